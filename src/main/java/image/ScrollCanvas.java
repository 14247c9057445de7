package image;

import coordinates.Pixel;

import guiElements.CloseAbleFrame;

import ida.interfaces.ScrollPaneAble;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.ScrollPane;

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
    /** True when the last centre call did not know the size of the scroll pane's view. */
    private boolean viewUnknown;

    public Pixel getRelativePosition() {
        return new Pixel(relativeX, relativeY);
    }

    /**
     * Puts content of the given size in the middle of a canvas of the given size, or of the
     * scroll pane's view when that is larger (the pane stretches the canvas to its view).
     */
    public void centre(int canvasWidth, int canvasHeight, int imageWidth, int imageHeight) {
        Dimension view = getParent() instanceof ScrollPane ? ((ScrollPane)getParent()).getViewportSize() : new Dimension();
        viewUnknown = view.width <= 0 || view.height <= 0;
        relativeX = -((Math.max(canvasWidth, view.width) - imageWidth) / 2);
        relativeY = -((Math.max(canvasHeight, view.height) - imageHeight) / 2);
    }

    /**
     * A canvas centred while its pane had no size yet (it was hidden) is laid out again once the
     * pane has one.
     */
    public void reshape(int x, int y, int width, int height) {
        super.reshape(x, y, width, height);
        if (viewUnknown && getParent() instanceof ScrollPane && ((ScrollPane)getParent()).getViewportSize().width > 0) {
            viewUnknown = false;
            revalidate();
        }
    }

    public void setVirtualDimension(int w, int h) {
        virtualDimension = new Dimension(w, h);
        invalidate();
    }

    public Dimension getVirtualDimension() {
        return virtualDimension;
    }

    public Dimension getPreferredSize() {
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
