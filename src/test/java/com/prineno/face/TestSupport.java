/*
 * Shared setup, run once when a test class first uses it: the webcam driver serves the pictures in
 * stubs/pictures as cameras, and the JavaFX toolkit is started once for all tests.
 * registerLicensedContext builds a FaceCaptureContext whose face library objects are made
 * directly, with no licence read, and registers it under the context key. onFx and waitFor put a
 * ten-second bound on FX work and on polled conditions, and stopAll undoes what a test left
 * running.
 */
package com.prineno.face;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.sarxos.webcam.Webcam;
import com.innovatrics.iface.FaceHandler;
import com.innovatrics.iface.VisualObject;
import com.innovatrics.iface.VisualObjectHandler;
import com.innovatrics.iface.enums.Parameter;
import com.innovatrics.iface.enums.SegmentationMatting;
import com.prineno.face.builder.FaceCaptureContext;
import com.prineno.face.commands.controller.CommandController;
import com.prineno.face.model.Config;
import com.prineno.face.registry.GlobalRegistry;
import com.prineno.face.service.VideoStreamingService;

import java.io.File;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javafx.application.Platform;
import stubs.PictureCamera;

/** JavaFX started once, the picture cameras of stubs/pictures, and a context behind the licence check. */
final class TestSupport {

    static {
        Webcam.setDriver(new PictureCamera(new File("stubs/pictures")));
        // With implicit exit on, hiding the last dialog window in one test would end the toolkit,
        // and later tests could not run work on it.
        Platform.setImplicitExit(false);
        // Returns once the toolkit runs; the runnable must not be a lambda of this class, which
        // is still initialising.
        Platform.startup(Thread::yield);
    }

    private TestSupport() {
    }

    /**
     * Registers a context that holds what buildFaceLibrary makes once a licence was read: the same
     * handler parameters and ten tracking slots.
     */
    static FaceCaptureContext registerLicensedContext(String camera, Supplier<Observer> observer) {
        FaceHandler faceHandler = new FaceHandler();
        faceHandler.setParam(Parameter.FACE_CROP_FULLFRONTAL_EXTENDED_SCALE, "50");
        faceHandler.setParam(Parameter.SEGMENTATION_MATTING_TYPE, SegmentationMatting.GLOBAL.toString());
        faceHandler.setParam(Parameter.FACEDET_SPEED_ACCURACY_MODE, "accurate");
        VisualObjectHandler tracker = new VisualObjectHandler(faceHandler);
        tracker.setParam(Parameter.TRACK_MIN_EYE_DISTANCE, "50");
        tracker.setParam(Parameter.TRACK_MAX_EYE_DISTANCE, "100");
        tracker.setParam(Parameter.TRACK_FACE_DISCOVERY_FREQUENCE_MS, "2000");
        // Every object is bound to the same tracker; getObjects returns this array itself, so all
        // callers share these ten objects.
        VisualObject[] objects = new VisualObject[10];
        for (int i = 0; i < objects.length; i++) {
            objects[i] = new VisualObject(tracker);
        }
        Config config = new Config();
        FaceCaptureContext context = new FaceCaptureContext() {
            @Override
            public FaceHandler getFaceHandler() {
                return faceHandler;
            }

            @Override
            public VisualObjectHandler getVisualObjectHandler() {
                return tracker;
            }

            @Override
            public VisualObject[] getObjects() {
                return objects;
            }

            @Override
            public Observer getObserver() {
                // The supplier is asked again on every call, so a test can return an observer that
                // exists only after this method has returned.
                return observer.get();
            }

            @Override
            public Config getConfig() {
                return config;
            }
        };
        // The name is looked up through the picture driver set in the static block, so it must be
        // one of the picture files.
        context.setActiveWebCam(Webcam.getWebcamByName(camera));
        GlobalRegistry.add(GlobalRegistry.FACE_CAPTURE_CONTEXT_KEY, context);
        return context;
    }

    static <T> T onFx(Callable<T> work) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        // Any Throwable, failed assertions included, is passed to the future, so get rethrows it
        // wrapped in an ExecutionException in the calling test instead of losing it on the FX
        // thread.
        Platform.runLater(() -> {
            try {
                result.complete(work.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        // Work that never runs or blocks ends in a TimeoutException after ten seconds.
        return result.get(10, TimeUnit.SECONDS);
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only after a failed poll, so a condition that is already
            // true returns at once.
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Stops whatever worker, stream and camera a test left running, and clears the registry. */
    static void stopAll() throws InterruptedException {
        CommandController commands = CommandController.getInstance();
        // A worker never started, or already ended, is skipped; join has no time limit.
        if (commands.isAlive()) {
            commands.shutDown();
            commands.join();
        }
        VideoStreamingService stream = VideoStreamingService.getInstance();
        if (stream.isAlive()) {
            stream.stopService();
            stream.join();
        }
        // Closes every camera the driver lists, whichever ones the test opened.
        Webcam.getWebcams().forEach(Webcam::close);
        GlobalRegistry.remove(GlobalRegistry.FACE_CAPTURE_CONTEXT_KEY);
    }
}
