/*
 * Sets the view size of the active webcam and opens it. It then queues a StartWebcamCommand, so
 * streaming starts only after the camera is open.
 */
package com.prineno.face.commands;

import com.prineno.face.builder.FaceCaptureContext;
import com.prineno.face.commands.controller.CommandController;
import com.prineno.face.enums.CommandType;
import com.prineno.face.registry.GlobalRegistry;

import java.awt.Dimension;

public class InitializeWebcamCommand implements ICommand, Comparable {

    private Dimension viewSize;

    public InitializeWebcamCommand(Dimension viewSize) {
        this.viewSize = viewSize;
    }

    @Override
    public void execute() throws Exception {

        FaceCaptureContext faceCaptureContext = (FaceCaptureContext) GlobalRegistry.get(GlobalRegistry.FACE_CAPTURE_CONTEXT_KEY);
        if (faceCaptureContext == null)
            throw new Exception("Face context is null");


        // A null size falls back to 640 by 480. The size is set before open() because the webcam
        // library rejects size changes on an open camera.
        if (viewSize != null)
            faceCaptureContext.getActiveWebCam().setViewSize(viewSize);
        else
            faceCaptureContext.getActiveWebCam().setViewSize(new Dimension(640, 480));

        //OPEN WEBCAM
        faceCaptureContext.getActiveWebCam().open();

        //CREATE EVENT
        StartWebcamCommand startWebcamCommand = new StartWebcamCommand();
        CommandController.getInstance().pushEvent(startWebcamCommand);

    }

    @Override
    public CommandType getCommandType() {
        return CommandType.INITIALIZE_WEBCAM;
    }

    /**
     * Returns 1 for any argument, as the other commands do.
     */
    @Override
    public int compareTo(Object o) {
        return 1;
    }
}
