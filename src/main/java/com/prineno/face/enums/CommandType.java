/*
 * Lists the kinds of command that drive webcam setup, frame delivery and streaming control.
 */
package com.prineno.face.enums;

public enum CommandType {
    START_WEBCAM, NEW_FRAME, INITIALIZE_WEBCAM, STOP_WEBCAM, DISPOSE_WEBCAM, PAUSE_STREAMING, RESUME_STREAMING
}
