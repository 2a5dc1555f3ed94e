// Stand-in for the face library's float point.
package com.innovatrics.commons.geom;

public class PointF {

    private final float x;
    private final float y;

    public PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Point toPoint() {
        return new Point(java.lang.Math.round(x), java.lang.Math.round(y));
    }
}
