package guiElements;

import static org.junit.Assert.assertEquals;

import java.awt.Canvas;
import java.awt.Container;
import java.awt.Rectangle;

import org.junit.Test;

/** Rows of "left" components at their preferred sizes; "Fill" takes the whole width. */
public class StackLayoutTest {

    @Test
    public void leftSideBySideFillStretched() {
        Container panel = LPanel.createPanel(new StackLayout(2));
        Canvas a = new Canvas(), b = new Canvas(), fill = new Canvas();
        a.setPreferredSize(new java.awt.Dimension(30, 20));
        b.setPreferredSize(new java.awt.Dimension(40, 10));
        fill.setPreferredSize(new java.awt.Dimension(10, 15));
        panel.add("left", a);
        panel.add(b);
        panel.add("Fill", fill);
        assertEquals(new java.awt.Dimension(72, 37), panel.getPreferredSize());
        panel.setSize(300, 100);
        panel.doLayout();
        assertEquals(new Rectangle(0, 0, 30, 20), a.getBounds());
        assertEquals(new Rectangle(32, 5, 40, 10), b.getBounds());
        assertEquals(new Rectangle(0, 22, 300, 15), fill.getBounds());
    }
}
