/*
 * Button whose preferred width is raised to a given minimum, keeping AWT's own height.
 */
package guiElements;

import ida.interfaces.ButtonAble;

import java.awt.Button;
import java.awt.Dimension;

/** A push button at least a given width wide. */
public class LButton extends Button implements ButtonAble {
    private final int width;

    public LButton(String label, int width) {
        super(label);
        this.width = width;
    }

    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // A wider natural size, such as from a long label, is kept.
        return new Dimension(Math.max(d.width, width), d.height);
    }
}
