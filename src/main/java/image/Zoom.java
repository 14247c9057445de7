/*
 * Keeps the zoom as an index into a fixed ladder of eleven factors. After every step or reset it
 * hands itself to the attached canvas, which reads getZoom for the new factor. previousZoom
 * changes only through setPreviousZoom, which nothing here calls, so it holds whatever value the
 * canvas last recorded.
 */
package image;

/**
 * The zoom factor of an <code>ImageCanvas</code>. It steps up and down through a fixed set of
 * factors, starts at 1.0 and keeps the previous (last applied) factor, which the canvas uses to
 * resize around the centre. Each change is passed on to the canvas set with setImageCanvas.
 */
public class Zoom {
    /** The factors the zoom steps through; index ONE is 1.0. */
    private static final double[] FACTORS = { 0.125, 0.25, 0.5, 1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 8.0, 10.0 };
    /**
     * The index of 1.0 in FACTORS; both the starting state and reset use it.
     */
    private static final int ONE = 3;
    private int index = ONE;
    private double previousZoom = 1.0;
    private ImageCanvas imageCanvas;

    public double getZoom() {
        return FACTORS[index];
    }

    /** The factor the canvas last applied. */
    public double getPreviousZoom() {
        return previousZoom;
    }

    public void setPreviousZoom(double z) {
        previousZoom = z;
    }

    /** One step larger; at the largest factor it stays. */
    public void incrementZoom() {
        if (index < FACTORS.length - 1)
            index++;
        // The canvas is told even when the index is already at an end, so a click at 10.0 applies
        // 10.0 again.
        tellCanvas();
    }

    /** One step smaller; at the smallest factor it stays. */
    public void decrementZoom() {
        if (index > 0)
            index--;
        tellCanvas();
    }

    /** Back to 1.0. */
    public void reset() {
        index = ONE;
        tellCanvas();
    }

    public void setImageCanvas(ImageCanvas c) {
        imageCanvas = c;
    }

    private void tellCanvas() {
        // Until setImageCanvas is called, the steps only move the index.
        if (imageCanvas != null)
            imageCanvas.setZoom(this);
    }
}
