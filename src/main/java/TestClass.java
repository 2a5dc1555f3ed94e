import javafx.application.Application;
import javafx.stage.Stage;

/**
 * Its start method is empty, so launching this shows no window.
 */
public class TestClass extends Application {


    public TestClass(){

    }

    @Override
    public void start(Stage primaryStage) throws Exception {

    }

}
