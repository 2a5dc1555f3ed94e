/*
 * Checks the frame path below the dialog: the context builder's camera lookup, the command worker
 * that opens a camera and starts, pauses and stops the stream, the NewFrameCommand that is
 * expected to track faces and score ICAO attributes before notifying its observer, and the status
 * text VideoPreviewService derives from a frame. Tests that need the face library register a
 * context through TestSupport.registerLicensedContext and supply their own observer. The worker
 * and the stream are reached through getInstance, and stopAll after each test ends whatever a test
 * started. Two tests need no camera: the bounds helper and the status ranking, which is fed
 * hand-built attributes.
 */
package com.prineno.face;

import static com.prineno.face.TestSupport.onFx;
import static com.prineno.face.TestSupport.registerLicensedContext;
import static com.prineno.face.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.sarxos.webcam.Webcam;
import com.innovatrics.commons.geom.PointF;
import com.innovatrics.iface.enums.FaceAttributeDependenciesStatus;
import com.innovatrics.iface.enums.FaceAttributeId;
import com.innovatrics.iface.enums.FaceAttributeRangeStatus;
import com.prineno.face.builder.FaceCaptureContext;
import com.prineno.face.commands.DisposeWebcamCommand;
import com.prineno.face.commands.InitializeWebcamCommand;
import com.prineno.face.commands.NewFrameCommand;
import com.prineno.face.commands.StartWebcamCommand;
import com.prineno.face.commands.StopWebcamCommand;
import com.prineno.face.commands.controller.CommandController;
import com.prineno.face.enums.StreamingState;
import com.prineno.face.model.Config;
import com.prineno.face.model.FaceAttribute;
import com.prineno.face.model.FrameData;
import com.prineno.face.service.VideoPreviewService;
import com.prineno.face.service.VideoStreamingService;
import com.prineno.face.utils.Math;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Label;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FramePipelineTest {

    @AfterEach
    void stopAll() throws InterruptedException {
        TestSupport.stopAll();
    }

    @Test
    void builderFindsTheCameraByNameAndTheLicenceCheckStaysInForce() throws Exception {
        // Building only the capture device needs no licence; an unknown name is expected to fail
        // with exactly this message, and buildFaceLibrary is expected to throw because the licence
        // check applies.
        FaceCaptureContext context = new FaceCaptureContext.FaceCaptureContextBuilder()
                .buildCaptureDevice("2-two-faces.png").build();
        assertEquals("2-two-faces.png", context.getActiveWebCam().getName());

        Exception unknown = assertThrows(Exception.class,
                () -> new FaceCaptureContext.FaceCaptureContextBuilder().buildCaptureDevice("no such camera"));
        assertEquals("No face capture device attached.", unknown.getMessage());
        assertThrows(Exception.class, () -> new FaceCaptureContext.FaceCaptureContextBuilder().buildFaceLibrary());
    }

    @Test
    void initializedCameraStreamsFramesThatAreTrackedScoredAndObservedOnTheFxThread() throws Exception {
        CompletableFuture<FrameData> observed = new CompletableFuture<>();
        // The observer completes the future on the FX thread and fails it on any other thread, so
        // the get below also checks the thread that frames are delivered on.
        FaceCaptureContext context = registerLicensedContext("1-one-face.png", () -> (o, arg) -> {
            if (Platform.isFxApplicationThread()) {
                observed.complete(((NewFrameCommand) o).getFrameData());
            } else {
                observed.completeExceptionally(new AssertionError("observer called off the FX thread"));
            }
        });
        CommandController.getInstance().start();
        // Only an initialise command is sent, yet the test expects the camera open at 640 by 480
        // and a scored frame to reach the observer, so initialising must also start streaming.
        CommandController.getInstance().pushEvent(new InitializeWebcamCommand(new Dimension(640, 480)));

        FrameData frame = observed.get(10, TimeUnit.SECONDS);
        Webcam camera = context.getActiveWebCam();
        assertTrue(camera.isOpen());
        assertEquals(new Dimension(640, 480), camera.getViewSize());
        assertEquals(1, frame.getFaceList().size());
        assertEquals(1, frame.getVisualObjectList().size());
        List<FaceAttribute> scored = frame.getIcaoAttributes();
        // One scored attribute is expected per entry of Config.icaoAttributes; the entry at index
        // 2 must read OK, with its name as the failure message.
        assertEquals(new Config().icaoAttributes.size(), scored.size());
        assertEquals("OK", scored.get(2).getStatus(), scored.get(2).getName());
    }

    @Test
    void queuedCommandsStartAndStopTheStreamAndCloseTheCamera() throws Exception {
        // A do-nothing observer; the camera is opened by hand because no InitializeWebcamCommand
        // is sent in this test.
        FaceCaptureContext context = registerLicensedContext("1-one-face.png", () -> (o, arg) -> { });
        context.getActiveWebCam().open();
        CommandController.getInstance().start();

        CommandController.getInstance().pushEvent(new StartWebcamCommand());
        VideoStreamingService stream = VideoStreamingService.getInstance();
        waitFor("stream running", () -> stream.getStreamingState() == StreamingState.RUNNING);
        // pauseService is called directly rather than through a command, and the state is polled
        // because the stream thread changes it.
        stream.pauseService();
        waitFor("stream paused", () -> stream.getStreamingState() == StreamingState.PAUSED);

        // After StopWebcamCommand the stream thread is expected to end; join waits at most ten
        // seconds, and the state must then read STOPPED.
        CommandController.getInstance().pushEvent(new StopWebcamCommand(context));
        stream.join(10_000);
        assertEquals(StreamingState.STOPPED, stream.getStreamingState());
        // The camera is closed by the worker, not by this thread, so its state is polled.
        CommandController.getInstance().pushEvent(new DisposeWebcamCommand());
        waitFor("camera closed", () -> !context.getActiveWebCam().isOpen());
    }

    @Test
    void statusLineShowsTooManyObjectsOrTheFirstFailingCheck() throws Exception {
        Label status = onFx(Label::new);
        VideoPreviewService preview = onFx(() -> new VideoPreviewService(new Canvas(640, 480), status));
        BufferedImage twoFaces = ImageIO.read(new File("stubs/pictures/2-two-faces.png"));
        BufferedImage oneFace = ImageIO.read(new File("stubs/pictures/1-one-face.png"));
        // Scaling each colour component by 0.5 roughly halves every pixel's luma, and the expected
        // message makes brightness the first check to fail; RescaleOp creates the output image
        // because the destination is null.
        BufferedImage darkFace = new RescaleOp(0.5f, 0, null).filter(oneFace, null);

        // Each registration puts a new context, with a fresh tracker and fresh objects, under the
        // same key, so the one-face frames are processed without the tracking state left by the
        // two-face frame.
        registerLicensedContext("2-two-faces.png", () -> preview);
        assertEquals("Too many objects", statusAfter(preview, status, twoFaces));
        registerLicensedContext("1-one-face.png", () -> preview);
        assertEquals("Brightness not OK", statusAfter(preview, status, darkFace));
        // The same picture, undarkened, is expected to pass every check and leave the status
        // empty.
        assertEquals("", statusAfter(preview, status, oneFace));
    }

    private String statusAfter(VideoPreviewService preview, Label status, BufferedImage picture) throws Exception {
        // Runs the command on this thread with the preview as its only observer, then waits until
        // the preview holds this very frame, since observers are notified on the FX thread.
        NewFrameCommand frame = new NewFrameCommand(picture);
        frame.addObserver(preview);
        frame.execute();
        waitFor("frame shown", () -> preview.getFrameData() == frame.getFrameData());
        return onFx(status::getText);
    }

    @Test
    void boundsIncludeTheEdgesOfTheBuffer() {
        // Edges count as inside, so (0,0) and (640,480) pass; half a pixel or one pixel beyond any
        // side fails, and one point outside fails the whole array.
        assertTrue(Math.isWithinBounds(new PointF[]{new PointF(0, 0), new PointF(640, 480)}, 640, 480));
        assertFalse(Math.isWithinBounds(new PointF[]{new PointF(10, 10), new PointF(-0.5f, 10)}, 640, 480));
        assertFalse(Math.isWithinBounds(new PointF[]{new PointF(640.5f, 10)}, 640, 480));
        assertFalse(Math.isWithinBounds(new PointF[]{new PointF(10, -1)}, 640, 480));
        assertFalse(Math.isWithinBounds(new PointF[]{new PointF(10, 480.5f)}, 640, 480));
    }

    @Test
    void onlyTheFirstFailingCheckIsReportedAndGlassesAreJudgedByScore() {
        Label status = new Label();
        VideoPreviewService preview = new VideoPreviewService(new Canvas(640, 480), status);
        // A frame with no picture and no faces is enough here, since updateICAOStatus is expected
        // to read only the attributes set on it.
        FrameData frame = new FrameData(null, new ArrayList<>(), new ArrayList<>());
        preview.setFrameData(frame);

        // Glasses come first with score 0 but failing statuses, yet brightness is the expected
        // message: glasses are judged by score alone, sharpness passes, and only the first
        // failure, brightness rather than contrast, is reported.
        frame.setIcaoAttributes(List.of(attribute(FaceAttributeId.GLASS_STATUS, 0, false),
                attribute(FaceAttributeId.SHARPNESS, 5, true),
                attribute(FaceAttributeId.BRIGHTNESS, 50, false),
                attribute(FaceAttributeId.CONTRAST, 1, false)));
        preview.updateICAOStatus();
        assertEquals("Brightness not OK", status.getText());

        // With a score of 0.5, glasses are expected to be reported although both their statuses
        // pass, and ahead of the failing brightness.
        frame.setIcaoAttributes(List.of(attribute(FaceAttributeId.GLASS_STATUS, 0.5f, true),
                attribute(FaceAttributeId.BRIGHTNESS, 50, false)));
        preview.updateICAOStatus();
        assertEquals("Glasses present", status.getText());
    }

    private static FaceAttribute attribute(FaceAttributeId id, float score, boolean passes) {
        FaceAttribute attribute = new FaceAttribute(id, id.name(), false);
        attribute.setScore(score);
        // passes sets both statuses together: OK with IN_RANGE, or NOT_OK with TOO_LOW.
        attribute.setDependencyStatus(passes ? FaceAttributeDependenciesStatus.OK : FaceAttributeDependenciesStatus.NOT_OK);
        attribute.setRangeStatus(passes ? FaceAttributeRangeStatus.IN_RANGE : FaceAttributeRangeStatus.TOO_LOW);
        return attribute;
    }
}
