/*
 * Drives a JavaFX face-capture dialog: the user picks a webcam, grabs up to three frames from the
 * live preview into thumbnail slots, chooses one with a radio button and hands it to a callback on
 * save. initialize wires three parallel sets of thumbnail, select and remove buttons, matched by
 * id (a thumbnail id plus "_SELECT" or "_REMOVE"). It also builds a FaceCaptureContext stored in
 * GlobalRegistry and starts the CommandController with a webcam initialization command.
 * capturedImages, keyed by thumbnail button id, is the state every thumbnail handler reads or
 * changes. Save and cancel both stop the command thread, the streaming service and the face
 * library before closing the window, and a webcam change runs a similar stop and restart on a
 * separate thread.
 */
package com.prineno.face.controller;

import com.github.sarxos.webcam.Webcam;
import com.innovatrics.iface.VisualObject;
import com.prineno.face.builder.FaceCaptureContext;
import com.prineno.face.callbacks.CaptureCompletedCallback;
import com.prineno.face.commands.DisposeWebcamCommand;
import com.prineno.face.commands.ICommand;
import com.prineno.face.commands.InitializeWebcamCommand;
import com.prineno.face.commands.controller.CommandController;
import com.prineno.face.model.Config;
import com.prineno.face.model.FrameData;
import com.prineno.face.registry.GlobalRegistry;
import com.prineno.face.service.VideoPreviewService;
import com.prineno.face.service.VideoStreamingService;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.swing.JOptionPane;

public class FaceCaptureController implements Initializable, ChangeListener<String> {
    
    @FXML
    private ComboBox deviceList;
    @FXML
    private Canvas previewCanvas;
    @FXML
    private Button thumbnailBtnOne;
    @FXML
    private Button thumbnailBtnTwo;
    @FXML
    private Button thumbnailBtnThree;
    @FXML
    private RadioButton thumbnailOneSelect;
    @FXML
    private RadioButton thumbnailTwoSelect;
    @FXML
    private RadioButton thumbnailThreeSelect;
    @FXML
    private Button thumbnailOneRemove;
    @FXML
    private Button thumbnailTwoRemove;
    @FXML
    private Button thumbnailThreeRemove;
    @FXML
    private Button cancelBtn;
    @FXML
    private Button saveBtn;
    @FXML
    private Button captureBtn;
    @FXML
    private Button pauseBtn;
    @FXML
    private Label lblPreviewStatus;

    private VideoPreviewService videoPreviewService;
    /**
     * Frames keyed by thumbnail button id; a slot is empty when its id has no entry, and entries
     * come only from the three thumbnail buttons.
     */
    private Map<String, FrameData> capturedImages;
    private List<Button> thumbnailButtons;
    private List<RadioButton> thumbnailSelectButtons;
    private List<Button> thumbnailRemoveButtons;
    /**
     * Receives the chosen frame on save, so it must be set before the save button is used.
     */
    private CaptureCompletedCallback captureCompleted;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        System.out.println(">>>>>>>>>>>start>>>>>>>>>>");
        
        // The three lists are built in the same order; select and remove button ids must be the
        // thumbnail id plus "_SELECT" or "_REMOVE" for the lookups in the capture and remove
        // handlers to find them.
        thumbnailButtons = Arrays.asList(thumbnailBtnOne, thumbnailBtnTwo, thumbnailBtnThree);
        for(Button nowBtn: thumbnailButtons) {
            setButtonGraphic(nowBtn, "/com/prineno/face/resource/thumbnail.jpg");
            nowBtn.setOnAction(event -> this.handleThumbnailPreview(event));
        }
        
        thumbnailSelectButtons = Arrays.asList(thumbnailOneSelect, thumbnailTwoSelect, thumbnailThreeSelect);
        ToggleGroup tg = new ToggleGroup();
        for(RadioButton nowRadioBtn: thumbnailSelectButtons) {
            nowRadioBtn.setToggleGroup(tg);
            // Select and remove buttons stay disabled until their slot holds a captured frame; the
            // shared ToggleGroup lets only one frame be chosen at a time.
            nowRadioBtn.setDisable(true);
            nowRadioBtn.setOnAction(event -> this.handleThumbnailSelectEvent(event));
        }
        
        thumbnailRemoveButtons = Arrays.asList(thumbnailOneRemove, thumbnailTwoRemove, thumbnailThreeRemove);
        for(Button nowBtn: thumbnailRemoveButtons) {
            setButtonGraphic(nowBtn, "/com/prineno/face/resource/thumbnailRemoveIcon.png");
            nowBtn.setOnAction(event -> this.handleThumbnailRemoveEvent(event));
            nowBtn.setDisable(true);
        }
        
        
        videoPreviewService = new VideoPreviewService(previewCanvas, lblPreviewStatus);
        capturedImages = new HashMap<>();

        List<Webcam> webCamList = Webcam.getWebcams();
        int i = 0;
        String webcamName = "";
        // Every webcam is listed, but only the first one's name is used to build the capture
        // context.
        for(Webcam webcam: webCamList) {
            if(i == 0) {
                webcamName = webcam.getName();
            }
            deviceList.getItems().add(i++, webcam.getName());
            // The selection is made before this controller is registered as the selection listener
            // further down, so it does not trigger changed and a webcam switch.
            deviceList.getSelectionModel().selectFirst();
        }

        Config config = new Config();
        
        // If the context cannot be built, the error is only printed and nothing is registered, so
        // the teardown and the device-change handler later find no context and stop early.
        try {
            FaceCaptureContext faceCaptureContext = 
                    new FaceCaptureContext.FaceCaptureContextBuilder()
                        .buildCaptureDevice(webcamName)
                        .buildFaceLibrary()
                        .buildStartTime()
                        .withObserver(videoPreviewService)
                        .withConfig(config)
                        .build();
                        
                        GlobalRegistry.add(GlobalRegistry.FACE_CAPTURE_CONTEXT_KEY, faceCaptureContext);
        } catch (Exception exc) {
            System.err.println(exc.getMessage());
        }

        saveBtn.setOnAction(event -> this.handleSaveEvent(event));
        cancelBtn.setOnAction(event -> this.handleCancelEvent(event));
        pauseBtn.setOnAction(event -> this.handlePauseEvent(event));
        captureBtn.setOnAction(event -> this.handleCaptureEvent(event));
        
        
        deviceList.getSelectionModel().selectedItemProperty().addListener(this);
        
        
        /* Start the command processing */
        CommandController.getInstance().start();
        
        /* Submit command to initialize webcam */
        ICommand initWebcam = new InitializeWebcamCommand(new Dimension(640, 480));
        // Frames are requested at 640 by 480; the command runs on the processor thread, so
        // initialize returns without waiting for the webcam.
        CommandController.getInstance().pushEvent(initWebcam);
    }

    public CaptureCompletedCallback getCaptureCompleted() {
        return captureCompleted;
    }

    public void setCaptureCompleted(CaptureCompletedCallback captureCompleted) {
        this.captureCompleted = captureCompleted;
    }
    
    /**
     * These lookups compare ids case-insensitively over the matching list and return null when no
     * button has the id.
     */
    private Button getThumbnailBtn(String id) {
        for(Button nowBtn: thumbnailButtons) {
            if(nowBtn.getId().equalsIgnoreCase(id)) {
                return nowBtn;
            }
        }
        return null;
    }
    
    private RadioButton getThumbnailSelectBtn(String id) {
        for(RadioButton selBtn: thumbnailSelectButtons) {
            if(selBtn.getId().equalsIgnoreCase(id)) {
                return selBtn;
            }
        }
        return null;
    }
    
    private Button getThumbnailRemoveBtn(String id) {
        for(Button removeBtn: thumbnailRemoveButtons) {
            if(removeBtn.getId().equalsIgnoreCase(id)) {
                return removeBtn;
            }
        }
        return null;
    }

    /**
     * Converts the Swing image to a JavaFX image and delegates to the Image overload.
     */
    private void setButtonGraphic(Button btn, BufferedImage image) {
        Image graphic = SwingFXUtils.toFXImage(image, null);
        setButtonGraphic(btn, graphic);
    }
    
    /**
     * A path without a URL scheme, like the resource paths used here, is resolved by the JavaFX
     * Image constructor against the classpath.
     */
    private void setButtonGraphic(Button btn, String image) {
        Image graphic = new Image(image);
        setButtonGraphic(btn, graphic);
    }
    
    private void setButtonGraphic(Button btn, Image image) {
        ImageView iv = new ImageView();
        iv.setFitWidth(btn.getWidth());
        iv.setFitHeight(btn.getHeight());
        iv.setPreserveRatio(true);
        
        btn.setGraphic(new ImageView(image));
    }
    
    /**
     * The button's own text holds the state: "Pause" pauses streaming and relabels it "Resume",
     * disabling capture until the stream is resumed.
     */
    private void handlePauseEvent(ActionEvent event) {
        Button nowBtn = (Button)event.getSource();
        if(nowBtn.getText().equalsIgnoreCase("Pause")) {
            VideoStreamingService.getInstance().pauseService();
            nowBtn.setText("Resume");
            captureBtn.setDisable(true);
        } else if(nowBtn.getText().equalsIgnoreCase("Resume")) {
            VideoStreamingService.getInstance().resumeService();
            nowBtn.setText("Pause");
            captureBtn.setDisable(false);
        }
    }
    
    /**
     * Streaming is paused while one frame is taken and resumed in the finally block even if
     * copying the frame fails.
     */
    private void handleCaptureEvent(ActionEvent event) {
        /* Pause video streaming */
        VideoStreamingService.getInstance().pauseService();
        try {
            // Fills only the first empty slot in list order and then stops; for example, if slot
            // one already holds a frame, the new frame goes to slot two. With all three filled,
            // the loop ends without taking a frame.
            for(Button nowBtn: thumbnailButtons) {
                /* if the image for the thumbnail already set, skip*/
                if(capturedImages.get(nowBtn.getId()) != null) {
                    continue;
                }
                FrameData frameData = videoPreviewService.getFrameData();

                ImageView iv = new ImageView();
                iv.setFitWidth(nowBtn.getWidth());
                iv.setFitHeight(nowBtn.getHeight() - 50);
                iv.setPreserveRatio(true);

                iv.setImage(SwingFXUtils.toFXImage(frameData.getBufferedImage(), null));

                nowBtn.setGraphic(iv);
                capturedImages.put(nowBtn.getId(), frameData);

                // The slot's select and remove buttons are found through the id suffix convention
                // set up in initialize.
                getThumbnailSelectBtn(nowBtn.getId() + "_SELECT").setDisable(false);
                getThumbnailRemoveBtn(nowBtn.getId() + "_REMOVE").setDisable(false);
                
                // After the third capture no slot is free, so capture stays off until a remove
                // frees one.
                if(capturedImages.size() >= 3) {
                    captureBtn.setDisable(true);
                }

                break;
            }
        } finally {
            VideoStreamingService.getInstance().resumeService();
        }
    }
    
    private void handleSaveEvent(ActionEvent event) {
        // The selected radio decides the slot, and keys are matched exactly here, so the thumbnail
        // buttons must carry these ids; radios are enabled only for filled slots.
        if(thumbnailOneSelect.isSelected()) {
            captureCompleted.captureCompleted(capturedImages.get("THUMBNAIL_ONE"));
        } else if(thumbnailTwoSelect.isSelected()) {
            captureCompleted.captureCompleted(capturedImages.get("THUMBNAIL_TWO"));
        } else if(thumbnailThreeSelect.isSelected()) {
            captureCompleted.captureCompleted(capturedImages.get("THUMBNAIL_THREE"));
        } else {
            // With nothing selected the dialog stays open and no teardown happens.
            JOptionPane.showMessageDialog(null, "Please select and image to save");
            return;
        }
        
        // Teardown runs only after the callback has received the frame; the dialog closes
        // afterwards.
        this.handleCancelEvent();
        
        Stage stage = (Stage) saveBtn.getScene().getWindow();
        stage.close();
    }

    /**
     * Shared teardown for save and cancel: both background threads are stopped and joined before
     * the face objects are closed and the engine terminated, so neither thread is still running at
     * that point. A failure at one stage is printed and the next stage still runs.
     */
    private void handleCancelEvent() {
        FaceCaptureContext faceCaptureContext = (FaceCaptureContext)GlobalRegistry.get(GlobalRegistry.FACE_CAPTURE_CONTEXT_KEY);
        if(faceCaptureContext == null) {
            System.out.println("Face capture context null");
            return;
        }
        /* Stop command processor */
        try {
            CommandController.getInstance().shutDown();
            CommandController.getInstance().join();
        } catch(Exception exc) {
            System.err.println(exc.getMessage());
        }
        
        /* Stop Video streaming*/
        try {
            VideoStreamingService.getInstance().stopService();
            VideoStreamingService.getInstance().join();
        } catch(Exception exc) {
            System.err.println(exc.getMessage());
        }
        
        // If any close throws, the remaining closes and terminate are skipped for this block.
        try {
            /* Close the face and its handlers */
            faceCaptureContext.getFace().close();
            faceCaptureContext.getFaceHandler().close();
            faceCaptureContext.getVisualObjectHandler().close();
            
            /* Close the visual objects */
            for(VisualObject nowObject: faceCaptureContext.getObjects()) {
                nowObject.close();
            }
            
            /* Terminate the engine */
            faceCaptureContext.getIface().terminate();
        } catch(Exception exc) {
            System.err.println(exc.getMessage());
        }
        
        // Outside the try, so the webcam closes and the registry entry goes even when library
        // cleanup fails; with the entry removed, a repeated teardown returns early.
        faceCaptureContext.getActiveWebCam().close();
        GlobalRegistry.remove(GlobalRegistry.FACE_CAPTURE_CONTEXT_KEY);

        
    }
    private void handleCancelEvent(ActionEvent event) {
        this.handleCancelEvent();
        
        Stage stage = (Stage) cancelBtn.getScene().getWindow();
        stage.close();
    }
    
    /**
     * The thumbnail id is recovered by stripping "_REMOVE" from the remove button's id, e.g.
     * THUMBNAIL_TWO_REMOVE gives THUMBNAIL_TWO.
     */
    private void handleThumbnailRemoveEvent(ActionEvent event) {
        if((event.getSource() instanceof Button)) {
            String id = ((Button)event.getSource()).getId();
            
            if(id == null) {
                return;
            }
            
            id = id.replace("_REMOVE", "");
            
            Button nowBtn = getThumbnailBtn(id);
            if(nowBtn != null) {
                capturedImages.remove(nowBtn.getId());
                // The slot returns to the placeholder image, and its radio is cleared and disabled
                // so the empty slot cannot be saved.
                setButtonGraphic(nowBtn, "/com/prineno/face/resource/thumbnail.jpg");
                
                RadioButton selBtn = getThumbnailSelectBtn(id + "_SELECT");
                if(selBtn != null) {
                    selBtn.setSelected(false);
                    selBtn.setDisable(true);
                }
                
                ((Button)event.getSource()).setDisable(true);
                // A slot is now free, so capture is enabled again. Save is disabled only when no
                // frame remains; if frames remain but the removed one was selected, a save with
                // nothing selected shows the prompt in handleSaveEvent.
                captureBtn.setDisable(false);
                
                if(capturedImages.isEmpty()) {
                    saveBtn.setDisable(true);
                }
                
                
            }
        }
    }
    
    /**
     * Any radio selection enables save, and radios are enabled only for filled slots.
     */
    private void handleThumbnailSelectEvent(ActionEvent event) {
        saveBtn.setDisable(false);
    }
    
    /**
     * Fires when the user picks another webcam; the switch runs on a new thread so the JavaFX
     * thread is not held by the polling and joins.
     */
    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        System.out.println(">>>> In change listener");
        System.out.println("New Value = " + newValue);
        
        Runnable r = new Runnable() {
            @Override
            public void run() {

                FaceCaptureContext faceCaptureContext = 
                    (FaceCaptureContext)GlobalRegistry.get(GlobalRegistry.FACE_CAPTURE_CONTEXT_KEY);
                if(faceCaptureContext == null) {
                    System.err.println("Face capture context is null");
                    return;
                }

                /* submit command to dispose webcam*/
                ICommand disposeWebcam = new DisposeWebcamCommand();
                // Disposal goes through the command processor, and the loop below polls every 100
                // ms until the webcam reports closed; shutting the processor down first would
                // leave the queued dispose command unexecuted.
                CommandController.getInstance().pushEvent(disposeWebcam);

                while(faceCaptureContext.getActiveWebCam().isOpen() == true) {
                    try {
                        Thread.sleep(100);
                    } catch(Exception exc) {
                        /* do  nothing */
                    }
                }
                
                /* Stop the command processor */
                try {
                    // Failures while stopping either thread are ignored so the switch carries on.
                    CommandController.getInstance().shutDown(); 
                    CommandController.getInstance().join();
                } catch(Exception exc) {
                    /* do nothing */
                }
                
                /* Stop the video streaming service */
                try {
                    VideoStreamingService.getInstance().stopService();
                    VideoStreamingService.getInstance().join();
                } catch(Exception exc) {
                    /* do nothing */
                }
                
                Webcam webCam = Webcam.getWebcamByName(newValue);

                // After the stop, getInstance builds a new processor thread because the old one
                // cleared the shared instance on exit; it then initializes the newly chosen webcam
                // at 640 by 480.
                faceCaptureContext.setActiveWebCam(webCam);

                /* Restart the command processor */
                CommandController.getInstance().start();
                
                /* Restart the video streaming service*/
                VideoStreamingService.getInstance().start();


                /* Submit command to initialize webcam */
                ICommand initWebcam = new InitializeWebcamCommand(new Dimension(640, 480));
                CommandController.getInstance().pushEvent(initWebcam);

            }
        };
        new Thread(r).start();
    }
    
    /**
     * Opens a window-modal preview of the frame captured for the clicked thumbnail; a placeholder
     * slot has no frame, so nothing opens.
     */
    private void handleThumbnailPreview(ActionEvent event) {
        Button sourceBtn = null;
        FrameData frameData = null;
        if((event.getSource() instanceof Button)) {
            sourceBtn = (Button)event.getSource();
            frameData = capturedImages.get(sourceBtn.getId());
        }
        
        if(frameData == null) {
            System.err.println("No frame data found.>>>>");
            return;
        }
        
        Stage s = new Stage(StageStyle.DECORATED);
        s.initModality(Modality.WINDOW_MODAL);
        s.setResizable(false);
        s.setTitle("Preview");
        
        Parent root = null;
        try {
            FXMLLoader loader = new FXMLLoader();
            root = loader.load(getClass().getResource("/com/prineno/face/view/ThumbnailPreview.fxml").openStream());
            Object controller = loader.getController();
            // The preview controller receives the frame and its stage, then draws the image and
            // fills its ICAO table.
            if(controller instanceof ThumbnailPreviewController) {
                ThumbnailPreviewController tc = (ThumbnailPreviewController)controller;
                tc.setFrameData(frameData);
                tc.setStage(s);
                tc.drawImage();
                tc.decorateICAOTable();
            }
            
        } catch (IOException e) {
            e.printStackTrace();
        }

        Scene scene = new Scene(root);
        s.setScene(scene);
        s.show();
    }
    
}
