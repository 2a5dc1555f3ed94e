/*
 * Starts the shared video streaming service when executed; InitializeWebcamCommand queues it once
 * the camera is open.
 */
package com.prineno.face.commands;

import com.prineno.face.enums.CommandType;
import com.prineno.face.service.VideoStreamingService;

public class StartWebcamCommand implements ICommand,Comparable {


    @Override
    public void execute() {

        VideoStreamingService.getInstance().start();

    }

    @Override
    public CommandType getCommandType() {
        return CommandType.START_WEBCAM;
    }

    @Override
    public int compareTo(Object o) {
        return 1;
    }
}
