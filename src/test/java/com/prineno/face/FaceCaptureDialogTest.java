/*
 * Drives the face capture dialog end to end on the JavaFX thread, with cameras served from the
 * pictures that TestSupport installs as the webcam driver. Most tests open the dialog through
 * openLicensedDialog. It registers a context whose observer is the controller's own preview
 * service, loads the FXML with that same controller and waits until a one-face frame is shown.
 * Each test then fires buttons by CSS id through fire and reads state back through onFx, so every
 * control is touched on the FX thread. After each test, close hides every window, and
 * TestSupport.stopAll stops the worker, the stream and the cameras and clears the registered
 * context.
 */
package com.prineno.face;

import static com.prineno.face.TestSupport.onFx;
import static com.prineno.face.TestSupport.registerLicensedContext;
import static com.prineno.face.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prineno.face.builder.FaceCaptureContext;
import com.prineno.face.commands.controller.CommandController;
import com.prineno.face.controller.FaceCaptureController;
import com.prineno.face.enums.StreamingState;
import com.prineno.face.model.FrameData;
import com.prineno.face.registry.GlobalRegistry;
import com.prineno.face.service.VideoPreviewService;
import com.prineno.face.service.VideoStreamingService;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FaceCaptureDialogTest {

    private Stage stage;
    private FaceCaptureContext context;
    private VideoPreviewService preview;
    /**
     * Completed by the capture-completed callback set in openLicensedDialog; the save test waits
     * on it for at most ten seconds.
     */
    private final CompletableFuture<FrameData> saved = new CompletableFuture<>();

    @AfterEach
    void close() throws Exception {
        onFx(() -> {
            // Iterates a copy because hiding a window removes it from Window.getWindows, so the
            // live list would shrink under the loop.
            for (Window window : List.copyOf(Window.getWindows())) {
                window.hide();
            }
            return null;
        });
        // Runs after the windows are gone, so the next test starts with no worker, stream, open
        // camera or registered context left from this one.
        TestSupport.stopAll();
    }

    @Test
    void dialogStartedAsTestClassListsTheCamerasWithTheFirstSelected() throws Exception {
        // No context is registered before start, so the dialog runs as it would without a licence;
        // the assertions expect the camera list to hold the two picture names with the first one
        // selected.
        stage = onFx(() -> {
            Stage shown = new Stage();
            // TestClass is in the default package, which a named package can only reach this way.
            Class.forName("TestClass").asSubclass(Application.class).getDeclaredConstructor().newInstance().start(shown);
            return shown;
        });
        ComboBox<?> devices = node("#deviceList");
        assertEquals(List.of("1-one-face.png", "2-two-faces.png"), devices.getItems());
        assertEquals("1-one-face.png", devices.getSelectionModel().getSelectedItem());
        assertTrue(stage.isShowing());
        assertNull(GlobalRegistry.get(GlobalRegistry.FACE_CAPTURE_CONTEXT_KEY), "no licence, no face library");
    }

    /** Opens the dialog behind the licence check, its context notifying the controller's own preview. */
    private void openLicensedDialog() throws Exception {
        // The controller is made here rather than by FXMLLoader, so the test can read its private
        // videoPreviewService by reflection and hand this same instance to the loader through the
        // controller factory.
        FaceCaptureController controller = new FaceCaptureController();
        Field previewField = FaceCaptureController.class.getDeclaredField("videoPreviewService");
        previewField.setAccessible(true);
        // The supplier reads the field on every getObserver call rather than once now, so the
        // observer is whatever preview the controller holds when a frame is published, not the
        // value the field had before loading.
        context = registerLicensedContext("1-one-face.png", () -> {
            try {
                return (VideoPreviewService) previewField.get(controller);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        stage = onFx(() -> {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/com/prineno/face/view/FaceCapture.fxml"));
            loader.setControllerFactory(type -> controller);
            Stage shown = new Stage();
            shown.setScene(new Scene(loader.load()));
            shown.show();
            return shown;
        });
        // Set after the stage is shown; the save test expects the selected FrameData to arrive in
        // saved through this callback.
        controller.setCaptureCompleted(saved::complete);
        preview = (VideoPreviewService) previewField.get(controller);
        // Returns only once a frame with exactly one tracked face has been shown, so the first
        // capture has a frame to take.
        waitForFaces(1);
    }

    private void waitForFaces(int faces) throws InterruptedException {
        // A null frame means nothing has been shown yet and counts as not ready; polling runs
        // every 20 ms for up to ten seconds (see TestSupport.waitFor).
        waitFor(faces + " faces shown", () -> preview.getFrameData() != null && preview.getFrameData().getFaceList().size() == faces);
    }

    @SuppressWarnings("unchecked")
    private <T extends Node> T node(String selector) {
        // Unchecked cast to whatever node type the caller expects, so a wrong type fails only
        // where the caller uses it; a selector that matches nothing gives null.
        return (T) stage.getScene().lookup(selector);
    }

    private void fire(String selector) throws Exception {
        // Runs on the FX thread and waits for it, so the button's action handler has returned
        // before fire does.
        onFx(() -> {
            ((ButtonBase) node(selector)).fire();
            return null;
        });
    }

    private boolean enabled(String selector) throws Exception {
        return onFx(() -> !node(selector).isDisabled());
    }

    @Test
    void pauseAndResumeTheStream() throws Exception {
        openLicensedDialog();
        VideoStreamingService stream = VideoStreamingService.getInstance();
        // The label and the capture button are expected to change within the handler, but the
        // stream state changes on the stream's own thread, so that state is polled rather than
        // asserted at once.
        fire("#pauseBtn");
        assertEquals("Resume", onFx(() -> ((Button) node("#pauseBtn")).getText()));
        assertFalse(enabled("#captureBtn"));
        waitFor("stream paused", () -> stream.getStreamingState() == StreamingState.PAUSED);

        fire("#pauseBtn");
        assertEquals("Pause", onFx(() -> ((Button) node("#pauseBtn")).getText()));
        assertTrue(enabled("#captureBtn"));
        waitFor("stream running", () -> stream.getStreamingState() == StreamingState.RUNNING);
    }

    @Test
    void captureFillsTheFirstFreeThumbnailAndStopsAfterThree() throws Exception {
        openLicensedDialog();
        // Each capture should fill the next empty slot: after one capture only slot one can be
        // selected or removed, and after three the capture button is expected to turn off.
        fire("#captureBtn");
        assertTrue(enabled("#THUMBNAIL_ONE_SELECT"));
        assertTrue(enabled("#THUMBNAIL_ONE_REMOVE"));
        assertFalse(enabled("#THUMBNAIL_TWO_SELECT"));
        assertEquals(640.0, onFx(() -> ((ImageView) ((Button) node("#THUMBNAIL_ONE")).getGraphic()).getImage().getWidth()));

        fire("#captureBtn");
        fire("#captureBtn");
        assertTrue(enabled("#THUMBNAIL_THREE_SELECT"));
        assertFalse(enabled("#captureBtn"));
    }

    @Test
    void removeEmptiesTheThumbnailAndAllowsCaptureAgain() throws Exception {
        openLicensedDialog();
        fire("#captureBtn");
        fire("#captureBtn");
        fire("#captureBtn");
        // Slot two is selected before removal so the test can check that removing it also clears
        // the selection, not only the picture.
        fire("#THUMBNAIL_TWO_SELECT");
        fire("#THUMBNAIL_TWO_REMOVE");
        assertFalse(onFx(() -> ((RadioButton) node("#THUMBNAIL_TWO_SELECT")).isSelected()), "Save must not pick the emptied slot");
        assertFalse(enabled("#THUMBNAIL_TWO_SELECT"));
        assertFalse(enabled("#THUMBNAIL_TWO_REMOVE"));
        assertTrue(enabled("#captureBtn"));

        // A fourth capture should land in the freed middle slot, the first free one, rather than
        // after slot three.
        fire("#captureBtn");
        assertTrue(enabled("#THUMBNAIL_TWO_SELECT"));
    }

    @Test
    void saveHandsTheSelectedFrameToTheCallbackAndCloses() throws Exception {
        openLicensedDialog();
        fire("#captureBtn");
        // The second capture is fired inside the same FX call that reads the shown frame, so, with
        // frames reaching observers on the FX thread, no newer frame can replace it in between;
        // captured is then the frame stored in slot two.
        FrameData captured = onFx(() -> {
            FrameData shown = preview.getFrameData();
            ((ButtonBase) node("#captureBtn")).fire();
            return shown;
        });
        // Save is expected to stay off until a slot is selected.
        assertFalse(enabled("#saveBtn"));
        fire("#THUMBNAIL_TWO_SELECT");
        assertTrue(enabled("#saveBtn"));

        fire("#saveBtn");
        // assertSame requires the callback to hand over the very FrameData object that was
        // captured.
        assertSame(captured, saved.get(10, TimeUnit.SECONDS));
        assertFalse(stage.isShowing());
        assertNull(GlobalRegistry.get(GlobalRegistry.FACE_CAPTURE_CONTEXT_KEY));
    }

    @Test
    void cancelStopsTheWorkerAndTheStreamAndClosesTheCamera() throws Exception {
        openLicensedDialog();
        // Liveness is asserted straight after fire, with no polling, so cancelling is expected to
        // have ended both threads before its handler returns.
        Thread worker = CommandController.getInstance();
        Thread stream = VideoStreamingService.getInstance();
        fire("#cancelBtn");
        assertFalse(worker.isAlive());
        assertFalse(stream.isAlive());
        assertFalse(context.getActiveWebCam().isOpen());
        assertFalse(stage.isShowing());
        assertNull(GlobalRegistry.get(GlobalRegistry.FACE_CAPTURE_CONTEXT_KEY));
    }

    @Test
    void choosingAnotherCameraMakesItActive() throws Exception {
        openLicensedDialog();
        // The camera switch completes off the FX thread, so the active camera's name and open
        // state are polled, and then a frame with two faces is awaited.
        onFx(() -> {
            ((ComboBox<String>) node("#deviceList")).getSelectionModel().select("2-two-faces.png");
            return null;
        });
        waitFor("second camera open", () -> context.getActiveWebCam().getName().equals("2-two-faces.png") && context.getActiveWebCam().isOpen());
        waitForFaces(2);
    }

    @Test
    void thumbnailOpensThePreviewWithItsIcaoTable() throws Exception {
        openLicensedDialog();
        fire("#captureBtn");
        // Clicking a filled thumbnail should open a window titled Preview; it is found by title
        // among all windows, and orElseThrow fails the test through onFx when none is showing.
        fire("#THUMBNAIL_ONE");
        Stage window = onFx(() -> (Stage) Window.getWindows().stream()
                .filter(w -> w instanceof Stage && "Preview".equals(((Stage) w).getTitle())).findFirst().orElseThrow());
        Parent root = window.getScene().getRoot();
        assertNotNull(((ImageView) root.lookup("#previewImage")).getImage());
        // The table rows are the frame's ICAO attributes as added by decorateICAOTable, so twenty
        // is the number scored for the captured frame.
        assertEquals(20, ((TableView<?>) root.lookup("#icaoTable")).getItems().size());
    }
}
