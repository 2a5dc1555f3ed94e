/*
 * Receives the frame data once a capture is completed.
 */
package com.prineno.face.callbacks;

import com.prineno.face.model.FrameData;

public interface CaptureCompletedCallback {

    void captureCompleted(FrameData frameData);
}
