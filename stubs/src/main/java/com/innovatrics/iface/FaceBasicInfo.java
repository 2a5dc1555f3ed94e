// Stand-in for the face library: a face's score and eye positions.
package com.innovatrics.iface;

import com.innovatrics.commons.geom.PointF;

public class FaceBasicInfo {

    private final float score;
    private final PointF leftEye;
    private final PointF rightEye;

    public FaceBasicInfo(float score, PointF leftEye, PointF rightEye) {
        this.score = score;
        this.leftEye = leftEye;
        this.rightEye = rightEye;
    }

    public float getScore() {
        return score;
    }

    public PointF getLeftEye() {
        return leftEye;
    }

    public PointF getRightEye() {
        return rightEye;
    }
}
