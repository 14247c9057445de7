/*
 * Base for canvases whose content differs in size from the visible area: the virtual size drives
 * the scroll pane, relativeX and relativeY offset the drawing, and the zoom, scroll pane and
 * owning frame are held for subclasses.
 */
package image;

import coordinates.Pixel;

import guiElements.CloseAbleFrame;

import ida.interfaces.ScrollPaneAble;

import java.awt.Canvas;
import java.awt.Dimension;

/**
 * A canvas shown in a scroll pane. It has a virtual size (its preferred size) and draws its
 * content at (-relativeX, -relativeY), so a canvas point (x, y) is content point (relativeX + x,
 * relativeY + y).
 */
public class ScrollCanvas extends Canvas {
    protected Zoom zoom;
    protected double relativeX, relativeY;
    protected ScrollPaneAble scrollPanel;
    protected Dimension virtualDimension;
    private CloseAbleFrame parentSPDT;

    public Pixel getRelativePosition() {
        return new Pixel(relativeX, relativeY);
    }

    /**
     * Puts content of the given size in the middle of a canvas of the given size.
     */
    public void centre(int canvasWidth, int canvasHeight, int imageWidth, int imageHeight) {
        // A canvas 500 wide and content 300 wide give relativeX -100, drawing the content from x
        // 100. Integer halving drops a leftover pixel, and content wider than the canvas gives a
        // positive offset.
        relativeX = -((canvasWidth - imageWidth) / 2);
        relativeY = -((canvasHeight - imageHeight) / 2);
    }

    public void setVirtualDimension(int w, int h) {
        virtualDimension = new Dimension(w, h);
        // Invalidating marks the layout stale, so the scroll pane takes up the new preferred size
        // at its next validate.
        invalidate();
    }

    public Dimension getVirtualDimension() {
        return virtualDimension;
    }

    public Dimension getPreferredSize() {
        // A copy of the virtual size, or Canvas's default before one is set.
        return virtualDimension != null ? new Dimension(virtualDimension) : super.getPreferredSize();
    }

    public void setScrollPanel(ScrollPaneAble s) {
        scrollPanel = s;
    }

    public void setParentSPDT(CloseAbleFrame parentSPDT) {
        this.parentSPDT = parentSPDT;
    }

    public CloseAbleFrame getParentSPDT() {
        return parentSPDT;
    }
}
