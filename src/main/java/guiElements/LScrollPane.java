/*
 * An AWT ScrollPane behind ScrollPaneAble, showing scroll bars only when the held component is
 * larger than the view.
 */
package guiElements;

import ida.interfaces.ScrollPaneAble;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.ScrollPane;

/**
 * A scroll pane holding one component, which it sizes from the component's preferred size
 * (at least the view's size).
 */
public class LScrollPane extends ScrollPane implements ScrollPaneAble {

    public LScrollPane() {
        super(SCROLLBARS_AS_NEEDED);
    }

    public void addComponentToScroll(Component c) {
        add(c);
    }

    /** AWT draws its own components; nothing to set. */
    public void setDoubleBuffered(boolean b) {
    }

    public void setCentreTo(double x, double y) {
        // ScrollPane.setScrollPosition throws when there is no child, so an empty pane is left as
        // is.
        if (getComponentCount() == 0) return;
        // Laying out first makes the viewport size current before it is read.
        validate();
        Dimension view = getViewportSize();
        // A point at x 500 in a view 300 wide gives a scroll x of 350; ScrollPane clamps positions
        // past either end.
        setScrollPosition((int)(x - view.width / 2.0), (int)(y - view.height / 2.0));
    }
}
