/*
 * Draws a text label at a baseline point, either horizontally or turned to read upwards. It draws
 * on a copy of the Graphics, so the font, translation and rotation do not affect the caller.
 */
package graph;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A line of text drawn horizontally (rotation 0) or reading upwards (rotation 90), used for the
 * coordinate grid labels. The position given to draw is the start of the text's baseline.
 */
public class RTextLine {
    private String text;
    private Font font;
    private int rotation;
    private Component component;

    public RTextLine(String text, Font font) {
        this.text = text;
        this.font = font;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** 0 or 90 degrees, counter-clockwise. */
    public void setRotation(int degrees) {
        rotation = degrees;
    }

    /** The component drawn on; its font is used when none was given. */
    public void setDrawingComponent(Component c) {
        component = c;
    }

    public void draw(Graphics g, int x, int y) {
        if (text == null)
            return;
        Graphics2D g2 = (Graphics2D)g.create();
        // The font is chosen in order: the one given, then the component's font, then whatever the
        // Graphics already uses.
        Font f = font != null ? font : component != null ? component.getFont() : null;
        if (f != null)
            g2.setFont(f);
        g2.translate(x, y);
        // Java2D's positive rotation turns clockwise on screen, because y points down. The
        // negation makes 90 read from bottom to top.
        g2.rotate(-Math.toRadians(rotation));
        g2.drawString(text, 0, 0);
        // Disposing the copy releases it; the caller's Graphics keeps its own state.
        g2.dispose();
    }
}
