/*
 * Extends MyCircle with hit tests and drawing for an editable circle. Every change of centre or
 * radius goes through initialiseTips, so the handle positions always follow the circle.
 */
package image;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;

/**
 * A circle drawn on the ImageCanvas in canvas pixels, with four handles (tips) at its top, right,
 * bottom and left points. A press on a handle resizes the circle, a press on its outline moves it.
 * hasTips is false until the circle exists; showTips draws the handles (only the active circle's).
 */
public class MyCircleTips extends MyCircle {
    /** Half the side of a handle square, and how far off the outline a point still counts as on it. */
    static final int TIP = 3;
    /** The cursor types of the handles at the top, right, bottom and left points. */
    private static final int[] CURSORS = {Cursor.N_RESIZE_CURSOR, Cursor.E_RESIZE_CURSOR, Cursor.S_RESIZE_CURSOR, Cursor.W_RESIZE_CURSOR};

    /**
     * While false the hit tests always miss and draw paints nothing.
     */
    public boolean hasTips;
    public boolean showTips;
    /**
     * Null after the no-argument constructor until a centre or radius is set; the hasTips checks
     * keep them from being read then.
     */
    private Point[] tips = new Point[4];

    public MyCircleTips() {
        super(new Point(), 0);
        hasTips = false;
    }

    public MyCircleTips(Point center, Point edge) {
        this(center, center.distance(edge));
    }

    public MyCircleTips(Point center, double radius) {
        super(center, radius);
        hasTips = true;
        initialiseTips();
    }

    public void setCenter(Point p) {
        // The point is copied and the handles move with the centre.
        center = new Point(p);
        initialiseTips();
    }

    /** The radius becomes the distance from the centre to the given point. */
    public void setRadius(Point edge) {
        // Uses the current centre, so set the centre before the radius when both change.
        setRadius(center.distance(edge));
    }

    public void setRadius(double r) {
        radius = r;
        initialiseTips();
    }

    /** Places the handles at the top, right, bottom and left points of the circle. */
    public void initialiseTips() {
        // The radius is rounded to whole pixels: 10.6 places the handles 11 pixels off centre.
        int r = (int)(radius + 0.5);
        tips[0] = new Point(center.x, center.y - r);
        tips[1] = new Point(center.x + r, center.y);
        tips[2] = new Point(center.x, center.y + r);
        tips[3] = new Point(center.x - r, center.y);
    }

    /**
     * Returns -1 when p is on no handle, else the resize cursor type of the handle it is on
     * (within TIP pixels in x and y).
     */
    public int isOnTips(Point p) {
        if (hasTips)
            for (int i = 0; i < 4; i++)
                if (Math.abs(p.x - tips[i].x) <= TIP && Math.abs(p.y - tips[i].y) <= TIP)
                    return CURSORS[i];
        return -1;
    }

    /** True when p lies within TIP pixels of the outline. */
    public boolean isOnCircle(Point p) {
        // With radius 20, a point 22 pixels from the centre counts as on the outline; one 24
        // pixels away does not.
        return hasTips && Math.abs(center.distance(p) - radius) <= TIP;
    }

    public void draw(Graphics g, Color c) {
        if (!hasTips)
            return;
        int r = (int)(radius + 0.5);
        g.setColor(c);
        g.drawOval(center.x - r, center.y - r, 2 * r, 2 * r);
        if (showTips)
            for (int i = 0; i < 4; i++)
                g.fillRect(tips[i].x - TIP, tips[i].y - TIP, 2 * TIP + 1, 2 * TIP + 1);
    }
}
