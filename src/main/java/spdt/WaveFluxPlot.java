/*
 * Stores a copy of the pairs under the frame's lock and repaints a canvas whose paint and update
 * both call drawPlot. drawPlot computes padded ranges for wavelength and flux, draws the box,
 * titles and ticks, then the points, with range, tickStep and number as its helpers. Until display
 * gives some defined pairs, only the empty-plot message appears.
 */
package spdt;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

/**
 * The window of the Wave/Flux card: the mean flux of a rectangle of each image of a
 * multi-wavelength set plotted against the image's wavelength, with axes, numbers and a point
 * for each image. One window is kept for the frame's life; closing it only hides it.
 */
public class WaveFluxPlot extends Frame {
    // Margins of the plot area inside the canvas, in pixels.
    private static final int LEFT = 80, RIGHT = 25, TOP = 35, BOTTOM = 50;

    /** Interleaved pairs wave0, flux0, wave1, flux1, ... as WaveFluxActionListener makes them. */
    double[] pairs = new double[0];
    /** Number of pairs in use. */
    int n = 0;
    private String fluxUnits = "";
    private Canvas canvas;

    public WaveFluxPlot() {
        super("Wavelength vs. Flux");
        canvas = new Canvas() {
            public void paint(Graphics g) { drawPlot(g, getSize()); }
            // Drawn into an off-screen image first, so a refresh does not flicker.
            public void update(Graphics g) {
                Dimension d = getSize();
                if (d.width <= 0 || d.height <= 0) return;
                Image buffer = createImage(d.width, d.height);
                Graphics bg = buffer.getGraphics();
                drawPlot(bg, d);
                bg.dispose();
                g.drawImage(buffer, 0, 0, null);
            }
        };
        canvas.setBackground(Color.white);
        add(canvas, BorderLayout.CENTER);
        setSize(520, 400);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { setVisible(false); }
        });
    }

    /**
     * Shows the first n pairs, opening the window if it is not showing. Pairs whose flux is
     * undefined (NaN) get no point.
     */
    public void display(double[] pairs, int n) {
        // Array and count are replaced together under the lock that drawPlot also holds, so a
        // paint never sees a new array with an old count; n must not exceed pairs.length / 2, or
        // drawing throws.
        synchronized (this) {
            this.pairs = pairs.clone();
            this.n = n;
        }
        if (!isVisible()) setVisible(true);
        toFront();
        canvas.repaint();
    }

    /** The units of the flux axis; "Primary Array" (no units given) is shown blank. */
    public void setFluxUnits(String units) {
        fluxUnits = (units == null || units.equals("Primary Array")) ? "" : units;
        canvas.repaint();
    }

    private synchronized void drawPlot(Graphics g, Dimension d) {
        g.setColor(Color.white);
        g.fillRect(0, 0, d.width, d.height);
        // Both ranges skip the same pairs (NaN in either value), so xr and yr are null together
        // and only xr is checked.
        double[] xr = range(0), yr = range(1);
        int w = d.width - LEFT - RIGHT, h = d.height - TOP - BOTTOM;
        FontMetrics fm = g.getFontMetrics();
        g.setColor(Color.black);
        g.drawRect(LEFT, TOP, w, h);
        g.drawString("Flux [" + fluxUnits + "]", 5, TOP - 12);
        String xTitle = "Wavelength [\u00B5m]";
        g.drawString(xTitle, LEFT + (w - fm.stringWidth(xTitle)) / 2, d.height - 10);
        if (xr == null) {
            g.drawString("No defined flux in the rectangle", LEFT + 10, TOP + h / 2);
            return;
        }
        // Ticks with their numbers along both axes.
        double step = tickStep(xr[1] - xr[0]);
        // The 1e-6 step tolerance keeps the last tick when rounding pushes it just past the end;
        // e.g. the range 0.9 to 3.1 gives step 0.5 and ticks 1.0, 1.5, 2.0, 2.5, 3.0.
        for (double v = Math.ceil(xr[0] / step) * step; v <= xr[1] + step * 1e-6; v += step) {
            int x = LEFT + (int) Math.round((v - xr[0]) / (xr[1] - xr[0]) * w);
            g.drawLine(x, TOP + h, x, TOP + h + 5);
            String s = number(v, step);
            g.drawString(s, x - fm.stringWidth(s) / 2, TOP + h + 7 + fm.getAscent());
        }
        step = tickStep(yr[1] - yr[0]);
        for (double v = Math.ceil(yr[0] / step) * step; v <= yr[1] + step * 1e-6; v += step) {
            // Screen y grows downwards, so the flux is measured up from the bottom edge at TOP +
            // h.
            int y = TOP + h - (int) Math.round((v - yr[0]) / (yr[1] - yr[0]) * h);
            g.drawLine(LEFT - 5, y, LEFT, y);
            String s = number(v, step);
            g.drawString(s, LEFT - 8 - fm.stringWidth(s), y + fm.getAscent() / 2);
        }
        // The points, joined in wavelength order.
        g.setColor(Color.blue);
        int lastX = -1, lastY = -1;
        // Points are joined in array order, skipping undefined pairs, so the line runs left to
        // right only when the pairs come sorted by wavelength.
        for (int i = 0; i < n; i++) {
            double wave = pairs[2 * i], flux = pairs[2 * i + 1];
            if (Double.isNaN(flux) || Double.isNaN(wave)) continue;
            int x = LEFT + (int) Math.round((wave - xr[0]) / (xr[1] - xr[0]) * w);
            int y = TOP + h - (int) Math.round((flux - yr[0]) / (yr[1] - yr[0]) * h);
            if (lastX >= 0) g.drawLine(lastX, lastY, x, y);
            g.fillOval(x - 4, y - 4, 9, 9);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * The axis range of the defined pairs for column 0 (wavelength) or 1 (flux), widened by 5%
     * each side (or by 1 when all values are equal); null when no pair is defined.
     */
    private double[] range(int column) {
        double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < n; i++) {
            if (Double.isNaN(pairs[2 * i]) || Double.isNaN(pairs[2 * i + 1])) continue;
            min = Math.min(min, pairs[2 * i + column]);
            max = Math.max(max, pairs[2 * i + column]);
        }
        if (min > max) return null;
        // Example: fluxes 1, 2, 3 pad by 0.1 to [0.9, 3.1]; a single value 4 pads by 0.2 to [3.8,
        // 4.2]; the 1e-30 floor keeps a tiny equal value from giving an empty span.
        double pad = (max > min) ? (max - min) * 0.05 : Math.max(Math.abs(min) * 0.05, 1e-30);
        // All-zero values would still get only the 1e-30 floor, so they get [-1, 1] instead.
        if (max == min && min == 0) pad = 1;
        return new double[] {min - pad, max + pad};
    }

    /** A step of 1, 2 or 5 times a power of ten giving about five ticks over the span. */
    private static double tickStep(double span) {
        // Example: span 2.2 gives span / 5 = 0.44, unit 0.1 and r 4.4, so the step is 5 × 0.1 =
        // 0.5; an r of 7.5 or more rounds up to the next power of ten.
        double unit = Math.pow(10, Math.floor(Math.log10(span / 5)));
        double r = span / 5 / unit;
        return unit * (r < 1.5 ? 1 : r < 3.5 ? 2 : r < 7.5 ? 5 : 10);
    }

    /** A tick number with as many decimals as the step needs; very large or small in e-notation. */
    private static String number(double v, double step) {
        // Snaps a value within a rounding error of zero to 0, so the tick reads 0.0 and not a tiny
        // negative number.
        if (Math.abs(v) < step * 1e-6) v = 0;
        // Example: step 0.5 gives floor(log10 0.5) = -1, so one decimal; steps of 1 or more give
        // none; a step of 0.00001 would need five and switches to e-notation.
        int decimals = (int) Math.max(0, -Math.floor(Math.log10(step)));
        // Locale.US keeps the decimal point a dot whatever the default locale is.
        if (decimals > 4 || Math.abs(v) >= 1e6) return String.format(Locale.US, "%.2e", v);
        return String.format(Locale.US, "%." + decimals + "f", v);
    }
}
