// Stand-in for the face library's rectangle, given by its left, top, right and bottom edges.
package com.innovatrics.commons.geom;

public class RectangleF {

    private final float left;
    private final float top;
    private final float right;
    private final float bottom;

    public RectangleF(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public PointF getTopLeft() {
        return new PointF(left, top);
    }

    public PointF getTopRight() {
        return new PointF(right, top);
    }

    public PointF getBottomLeft() {
        return new PointF(left, bottom);
    }

    public PointF getBottomRight() {
        return new PointF(right, bottom);
    }
}
