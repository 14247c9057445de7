/*
 * The scroll pane methods used elsewhere; remove, setSize and validate match AWT Container and
 * Component methods.
 */
package ida.interfaces;

import java.awt.Component;

/** A scroll pane holding one component. */
public interface ScrollPaneAble {
    void addComponentToScroll(Component c);
    void remove(Component c);
    /**
     * LScrollPane ignores this call.
     */
    void setDoubleBuffered(boolean b);
    void setSize(int width, int height);
    /** Scrolls so that the point (x, y) of the held component is in the middle of the view. */
    void setCentreTo(double x, double y);
    void validate();
}
