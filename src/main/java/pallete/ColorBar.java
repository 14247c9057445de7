/*
 * Paints the 256 entries of a ColorPallete's table as adjacent vertical strips across its width,
 * and repaints whenever that pallete notifies it.
 */
package pallete;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Observable;
import java.util.Observer;

/**
 * A horizontal bar of the colours of a <code>ColorPallete</code>, lowest data value at the left;
 * it repaints when the pallete changes.
 */
public class ColorBar extends Canvas implements Observer {
    private ColorPallete pallete;

    public void setColorPallete(ColorPallete p) {
        // Detaching from the old pallete stops it from triggering repaints of this bar.
        if (pallete != null)
            pallete.deleteObserver(this);
        pallete = p;
        // p must not be null.
        p.addObserver(this);
        repaint();
    }

    public void update(Observable o, Object arg) {
        repaint();
    }

    public Dimension getPreferredSize() {
        return new Dimension(256, 20);
    }

    public void paint(Graphics g) {
        if (pallete == null)
            return;
        int[] c = pallete.getColors();
        int w = getSize().width, h = getSize().height;
        for (int k = 0; k < 256; k++) {
            g.setColor(new Color(c[k]));
            // Integer division makes the strips tile the width exactly; with a width of 100, entry
            // 0 gets a strip 0 pixels wide, so some entries are skipped on bars narrower than 256.
            int x = k * w / 256;
            g.fillRect(x, 0, (k + 1) * w / 256 - x, h);
        }
    }
}
