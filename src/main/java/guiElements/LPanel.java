/*
 * Static factories for AWT Panels, returned typed as Container.
 */
package guiElements;

import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.Panel;

/** Creates the plain panels the frames are laid out with. */
public class LPanel {

    /** A panel with a FlowLayout. */
    public static Container createPanel() {
        return new Panel();
    }

    public static Container createPanel(LayoutManager layout) {
        // The layout is passed straight to the Panel's constructor.
        return new Panel(layout);
    }
}
