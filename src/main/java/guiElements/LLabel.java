/*
 * An AWT Label whose preferred width never drops below the width given at construction.
 */
package guiElements;

import ida.interfaces.LabelAble;

import java.awt.Dimension;
import java.awt.Label;

/** A line of text at least a given width wide. */
public class LLabel extends Label implements LabelAble {
    private final int width;

    public LLabel(String text, int alignment, int width) {
        super(text, alignment);
        this.width = width;
    }

    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Only the width is raised: text needing 40 pixels in a label made with width 100 asks for
        // 100, its height unchanged.
        return new Dimension(Math.max(d.width, width), d.height);
    }
}
