package com.welmelin.iQ.Utils;

/**
 * A coordinate pair for the search boxes: x is latitude, y is longitude.
 */
public class PointF {
    public double x;
    public double y;

    public PointF(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
