/*
 * Lifecycle states of the video streaming thread, read through
 * VideoStreamingService.getStreamingState.
 */
package com.prineno.face.enums;

public enum StreamingState {
    INITIALIZED, STARTED, PAUSED, RUNNING, STOPPED
}
