// Stand-in for the face library's integer point.
package com.innovatrics.commons.geom;

public class Point {

    private final int x;
    private final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public double getDistanceTo(Point other) {
        return java.lang.Math.hypot(other.x - x, other.y - y);
    }
}
