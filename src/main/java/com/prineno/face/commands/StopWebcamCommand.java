/*
 * Asks the shared video streaming service to stop and then joins it, so execute waits on the
 * service after the stop request.
 */
package com.prineno.face.commands;

import com.prineno.face.builder.FaceCaptureContext;
import com.prineno.face.enums.CommandType;
import com.prineno.face.service.VideoStreamingService;

public class StopWebcamCommand implements ICommand,Comparable {


    public StopWebcamCommand(FaceCaptureContext faceCaptureContext){

    }

    @Override
    public CommandType getCommandType() {
        return CommandType.STOP_WEBCAM;
    }

    @Override
    public void execute() throws Exception {

        VideoStreamingService videoStreamingService = VideoStreamingService.getInstance();

        videoStreamingService.stopService();
        videoStreamingService.join();
    }

    /**
     * Returns 1 for any argument, like the other commands.
     */
    @Override
    public int compareTo(Object o) {
        return 1;
    }
}
