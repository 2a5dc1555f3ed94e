/*
 * Runs one background thread that repeatedly grabs an image from the active webcam, wraps it in a
 * NewFrameCommand observed by the capture context's observer, and pushes it to the
 * CommandController. Other threads steer it with stopService, pauseService and resumeService,
 * which set flags under this object's lock and wake the loop. The loop reads those flags under the
 * same lock and records a StreamingState. When run ends, the singleton reference is cleared, so
 * getInstance creates a fresh thread.
 */
package com.prineno.face.service;

import com.prineno.face.builder.FaceCaptureContext;
import com.prineno.face.commands.NewFrameCommand;
import com.prineno.face.commands.controller.CommandController;
import com.prineno.face.enums.StreamingState;
import com.prineno.face.registry.GlobalRegistry;

import java.awt.image.BufferedImage;

public class VideoStreamingService extends Thread {

    private boolean shutDown = false;
    private boolean pause = false;
    private BufferedImage grabbedImage;

    private StreamingState state = StreamingState.INITIALIZED;

    /**
     * Cleared in run's finally block, so a call to getInstance after the thread ends returns a
     * new, unstarted instance.
     */
    private static volatile VideoStreamingService videoStreamingService = null;

    public static synchronized VideoStreamingService getInstance() {
        if (videoStreamingService == null) {
            videoStreamingService = new VideoStreamingService();
        }
        return videoStreamingService;
    }

    private VideoStreamingService() {

    }

    public synchronized void stopService() {
        shutDown = true;
        notifyAll();
    }

    public synchronized void pauseService() {
        pause = true;
        notifyAll();
    }

    public synchronized void resumeService() {
        pause = false;
        notifyAll();
    }

    @Override
    public void run() {
        System.out.println("Video Streaming Service started >>>");
        try {
            while (true) {
                synchronized (this) {
                    if (shutDown) {
                        state = StreamingState.STOPPED;
                        break;
                    }
                    // Waiting inside a loop means a spurious wakeup or an ignored interrupt
                    // rechecks the flags. stopService also ends the wait, because shutDown is
                    // tested here.
                    while (pause && !shutDown) {
                        state = StreamingState.PAUSED;
                        try {
                            wait();
                        } catch (Exception e) {
                        }

                    }
                    if (shutDown) {
                        state = StreamingState.STOPPED;
                        break;
                    }

                    state = StreamingState.RUNNING;
                }
                // The webcam read and the event push happen outside the lock, so control calls are
                // not held up by a slow capture. No delay is inserted between frames.
                grabbedImage = ((FaceCaptureContext) GlobalRegistry.get(GlobalRegistry.FACE_CAPTURE_CONTEXT_KEY)).getActiveWebCam().getImage();
                if (grabbedImage != null && !shutDown) {
                    NewFrameCommand nfcmd = new NewFrameCommand(grabbedImage);
                    nfcmd.addObserver(((FaceCaptureContext) GlobalRegistry.get(GlobalRegistry.FACE_CAPTURE_CONTEXT_KEY)).getObserver());
                    CommandController.getInstance().pushEvent(nfcmd);
                    grabbedImage.flush();
                }
            }
        } finally {
            videoStreamingService = null;
            System.out.println("Video Streaming Service exited >>>");
        }
    }

    public synchronized StreamingState getStreamingState() {
        return state;
    }

}
