package com.prineno.face.utils;

import com.innovatrics.commons.geom.PointF;

public class Math {

    /**
     * True when every point lies inside 0..width and 0..height, edges included.
     */
    public static boolean isWithinBounds(PointF[] points, int width, int height) {
        for (PointF point : points) {
            if (point.getX() < 0 || point.getX() > width || point.getY() < 0 || point.getY() > height) {
                return false;
            }
        }
        return true;
    }
}
