/*
 * A Panel that paints a sunken 3D frame around its children.
 */
package guiElements;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/** A panel drawn inside a sunken box. */
public class PanelInBox extends Panel {

    public Insets getInsets() {
        // Four pixels on each side keep the children clear of the frame line.
        return new Insets(4, 4, 4, 4);
    }

    public void paint(Graphics g) {
        g.setColor(getBackground() != null ? getBackground() : Color.lightGray);
        // Drawn at 1,1 and 3 pixels narrower so the sunken frame fits inside the bounds; the
        // children are painted afterwards, over it.
        g.draw3DRect(1, 1, getWidth() - 3, getHeight() - 3, false);
        super.paint(g);
    }
}
