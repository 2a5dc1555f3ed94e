/*
 * Launches a JavaFX window from the face capture FXML view. It registers a callback on the view's
 * controller that prints the captured image size, the number of faces found and each ICAO
 * attribute with its status.
 */
import com.prineno.face.controller.FaceCaptureController;
import com.prineno.face.model.FaceAttribute;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Opens the face capture dialog and prints the frame that Save hands to the callback.
 */
public class TestClass extends Application {


    public TestClass(){

    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/com/prineno/face/view/FaceCapture.fxml"));
        Parent root = loader.load();
        // getController returns the controller only after load() has run, so this call must follow
        // the load.
        FaceCaptureController controller = loader.getController();
        controller.setCaptureCompleted(frameData -> {
            System.out.println("Captured " + frameData.getBufferedImage().getWidth() + "x" + frameData.getBufferedImage().getHeight()
                    + ", faces found: " + frameData.getFaceList().size());
            // The attribute list is set only when a face was detected and scored, so it can be
            // null here.
            if (frameData.getIcaoAttributes() != null) {
                for (FaceAttribute attribute : frameData.getIcaoAttributes()) {
                    System.out.println(attribute.getName() + ": " + attribute.getStatus());
                }
            }
        });
        primaryStage.setTitle("Face capture");
        primaryStage.setScene(new Scene(root));
        primaryStage.show();
    }

}
