/*
 * Closes the active webcam of the context stored in GlobalRegistry when executed.
 */
package com.prineno.face.commands;

import com.prineno.face.builder.FaceCaptureContext;
import com.prineno.face.enums.CommandType;
import com.prineno.face.registry.GlobalRegistry;

public class DisposeWebcamCommand implements ICommand, Comparable {


    public DisposeWebcamCommand() {


    }

    @Override
    public CommandType getCommandType() {
        return CommandType.DISPOSE_WEBCAM;
    }

    @Override
    public void execute() throws Exception {

        FaceCaptureContext faceCaptureContext = (FaceCaptureContext)GlobalRegistry.get(GlobalRegistry.FACE_CAPTURE_CONTEXT_KEY);

        //close webcam
        faceCaptureContext.getActiveWebCam().close();

    }

    /**
     * Returns 1 for any argument, so every command compares as greater than the other.
     */
    @Override
    public int compareTo(Object o) {
        return 1;
    }
}
