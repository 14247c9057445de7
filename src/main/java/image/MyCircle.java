/*
 * Stores a centre point and a radius, computing the radius from an edge point when one is given.
 */
package image;

import java.awt.Point;

/**
 * A circle given by its centre and either a point on its edge or its radius. ImageCanvas uses it
 * to write a region as "(x,y,r)" in image pixels.
 */
public class MyCircle {
    public Point center;
    protected double radius;

    public MyCircle(Point center, Point edge) {
        this(center, center.distance(edge));
    }

    public MyCircle(Point center, double radius) {
        // The centre is copied, so later changes to the caller's Point do not move the circle.
        this.center = new Point(center);
        this.radius = radius;
    }

    public double getRadius() {
        return radius;
    }
}
