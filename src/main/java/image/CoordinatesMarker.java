/*
 * Turns a sky position into image pixels once, at construction, then draws a green marker there on
 * each draw call, mapped to the canvas with the zoom and image corner set beforehand.
 */
package image;

import coordinates.Coordinates;
import coordinates.Pixel;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A marker drawn at a sky position on an image: a circle with four arms, both scaled with the
 * zoom. The size given is the image's own (ImageCanvas passes the mean of its width and height),
 * and the marker is a tenth of it across.
 */
public class CoordinatesMarker {
    /** The position in image pixels, as the grid projects sky positions (half a pixel off). */
    private double x, y;
    private int size;
    /**
     * Until setZoom and setCentrePixel are called the marker draws unzoomed, relative to the
     * canvas origin.
     */
    private double zoom = 1.0;
    private Pixel centrePixel = new Pixel(0, 0);

    /**
     * @param coordinates the position, made with the image's reference so that toPixel works
     * @param size the image's size in pixels
     */
    public CoordinatesMarker(Coordinates coordinates, int size) {
        Pixel p = coordinates.toPixel();
        x = p.x - 0.5;
        y = p.y - 0.5;
        this.size = size;
    }

    public void setZoom(Zoom z) {
        // The factor is copied, so the marker must be told again after each zoom change.
        zoom = z.getZoom();
    }

    /** The canvas position of the image's top-left corner. */
    public void setCentrePixel(Pixel p) {
        centrePixel = p;
    }

    public void draw(Graphics g) {
        int cx = (int)(centrePixel.x + x * zoom);
        int cy = (int)(centrePixel.y + y * zoom);
        // Radius is a twentieth of the zoomed size, never under 4 pixels: size 400 at zoom 2 gives
        // 40.
        int r = Math.max(4, (int)(size * zoom / 20));
        g.setColor(Color.green);
        g.drawOval(cx - r, cy - r, 2 * r, 2 * r);
        // Each arm runs from twice the radius to half of it off centre, 80 to 20 pixels in that
        // example, crossing the circle and leaving the centre open.
        g.drawLine(cx - 2 * r, cy, cx - r / 2, cy);
        g.drawLine(cx + r / 2, cy, cx + 2 * r, cy);
        g.drawLine(cx, cy - 2 * r, cx, cy - r / 2);
        g.drawLine(cx, cy + r / 2, cx, cy + 2 * r);
    }
}
