// Stand-in for the face library: one placed face feature.
package com.innovatrics.iface;

import com.innovatrics.commons.geom.PointF;

public class FaceFeature {

    private final PointF pos;

    public FaceFeature(PointF pos) {
        this.pos = pos;
    }

    public PointF getPos() {
        return pos;
    }
}
