/*
 * Turns a Spectrum into a plot on an AWT canvas. paint renders into a cached off-screen image
 * through draw, which first calls computeRange to settle the shown range from the zoom limits, the
 * detector filter and the data. It then places ticks, titles, markers and one path per shown
 * sub-spectrum with px and py. The range written by computeRange is shared with mouseMoved, which
 * inverts the same mapping. The text fields and status area are optional: every use checks them
 * for null, so they can be attached in any order.
 */
package spectrum;

import graph.Markers;

import ida.interfaces.TextAreaAble;
import ida.interfaces.TextFieldAble;

import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Path2D;
import java.util.Locale;
import java.util.Vector;

/**
 * Draws a spectrum: flux against wavelength with axes, ticks, numbers and the axis titles, each
 * detector's sub-spectrum in its own colour, and the line markers that fall in the shown range.
 * Moving the pointer over the plot writes the wavelength and flux under it into the X-axis and
 * Y-axis fields. The shown range is the data's unless set by setXRange/setYRange; a new
 * spectrum brings back the full range.
 */
public class SpectrumCanvas extends Canvas implements MouseMotionListener {
    /**
     * Colours are picked by a sub-spectrum's index in the spectrum, modulo eight, so a detector
     * keeps its colour when others are hidden; the ninth sub-spectrum reuses blue.
     */
    private static final Color[] COLORS = {Color.blue, Color.red, new Color(0, 140, 0),
        Color.magenta, new Color(230, 120, 0), new Color(0, 150, 150), Color.black, Color.gray};
    /** Margins around the plot area. */
    private static final int LEFT = 85, RIGHT = 25, TOP = 35, BOTTOM = 45;

    /** The mission of the frame that shows this canvas. */
    private int mission;
    /**
     * Null until setSpectrum is called; draw then paints only the background and mouseMoved does
     * nothing.
     */
    private Spectrum spectrum;
    private Markers markers;
    private TextAreaAble status;
    /**
     * All six start null; setSpectrum clears the four zoom fields, and mouseMoved writes the two
     * readout fields only when both are set.
     */
    private TextFieldAble waveValue, fluxValue, waveMin, waveMax, fluxMin, fluxMax;
    /** Limits set through setXRange/setYRange; null means the data's own. */
    private Double xMin, xMax, yMin, yMax;
    /** Names of the detectors shown; null shows all. */
    private Vector detectors;
    /** The range drawn last, used by the pointer readout. */
    private double x0, x1, y0, y1;
    /**
     * Reused between paints and recreated only when the canvas size changes.
     */
    private Image offscreen;

    public SpectrumCanvas(int mission) {
        this.mission = mission;
        // The canvas listens to its own pointer so the readout follows moves and drags.
        addMouseMotionListener(this);
    }

    /**
     * Shows a spectrum over its full range. The detector choice is kept only when the same
     * spectrum comes back (as after a change of units); the zoom fields are emptied.
     */
    public void setSpectrum(Spectrum spectrum) {
        // Compared by identity: only the very same Spectrum object keeps the detector filter; any
        // other object shows all detectors again.
        if (spectrum != this.spectrum) detectors = null;
        this.spectrum = spectrum;
        // All zoom limits go back to null, so the next draw uses the data's full range.
        xMin = xMax = yMin = yMax = null;
        TextFieldAble[] fields = {waveMin, waveMax, fluxMin, fluxMax};
        for (int i = 0; i < fields.length; i++)
            if (fields[i] != null) fields[i].setText("");
        repaint();
    }

    /** Shows only this wavelength range; a null limit is the data's own. */
    public void setXRange(Double min, Double max) {
        // A rejected pair leaves the earlier limits and the plot as they were.
        if (!checkRange(min, max, "X")) return;
        xMin = min;
        xMax = max;
        repaint();
    }

    /** Shows only this flux range; a null limit is the data's own. */
    public void setYRange(Double min, Double max) {
        if (!checkRange(min, max, "Y")) return;
        yMin = min;
        yMax = max;
        repaint();
    }

    private boolean checkRange(Double min, Double max, String axis) {
        // Open-ended limits always pass; two limits pass only when min is strictly below max, so 5
        // to 5 is rejected and reported as "X min. must be smaller than X max.".
        if (min == null || max == null || min.doubleValue() < max.doubleValue()) return true;
        if (status != null) status.setText(axis + " min. must be smaller than " + axis + " max.");
        return false;
    }

    /** Shows only the sub-spectra of these detector names; null (or empty) shows all. */
    public void setDetectors(Vector names) {
        // An empty list is stored as null, so emptying the selection shows every detector rather
        // than none.
        detectors = (names == null || names.isEmpty()) ? null : names;
        repaint();
    }

    public void setMarkers(Markers markers) {
        this.markers = markers;
    }

    public void setStatus(TextAreaAble status) {
        this.status = status;
    }

    public TextAreaAble getStatus() {
        return status;
    }

    public void setWavelengthValueLabel(TextFieldAble field) {
        waveValue = field;
    }

    public void setFluxValueLabel(TextFieldAble field) {
        fluxValue = field;
    }

    public void setWavelengthMinTextField(TextFieldAble field) {
        waveMin = field;
    }

    public void setWavelengthMaxTextField(TextFieldAble field) {
        waveMax = field;
    }

    public void setFluxMinTextField(TextFieldAble field) {
        fluxMin = field;
    }

    public void setFluxMaxTextField(TextFieldAble field) {
        fluxMax = field;
    }

    /** The set size, so the scroll pane shows the whole plot. */
    public Dimension getPreferredSize() {
        return getSize();
    }

    public Dimension getMinimumSize() {
        return getSize();
    }

    private boolean isShown(SubSpectrum sub) {
        // Matching uses Vector.contains, that is equals on the names; a sub-spectrum with a null
        // detector is shown only when the filter is off or the list holds null.
        return detectors == null || detectors.contains(sub.getDetector());
    }

    /** Sets x0..x1 and y0..y1 from the limits and the shown data; false when nothing to show. */
    private boolean computeRange() {
        // First pass: the wavelength extent of every shown pair that has a number for flux and a
        // finite wavelength.
        double lo = Double.POSITIVE_INFINITY, hi = Double.NEGATIVE_INFINITY;
        for (int j = 0; j < spectrum.getSize(); j++) {
            if (!isShown(spectrum.subSpectrumAt(j))) continue;
            double[] d = spectrum.subSpectrumAt(j).getData().getData();
            // Stepping by two while i + 1 < length ignores a trailing unpaired value.
            for (int i = 0; i + 1 < d.length; i += 2)
                if (!Double.isNaN(d[i + 1]) && !Double.isInfinite(d[i])) {
                    lo = Math.min(lo, d[i]);
                    hi = Math.max(hi, d[i]);
                }
        }
        // No usable pair leaves lo > hi; the plot then reports no data unless both X limits are
        // set, which alone give a range.
        if (lo > hi && (xMin == null || xMax == null)) return false;
        x0 = xMin != null ? xMin.doubleValue() : lo;
        x1 = xMax != null ? xMax.doubleValue() : hi;
        // A zero or reversed span is widened: a single point at 2.0 gives 2.0 to 2.2, one at 0
        // gives 0 to 1. This also catches a single limit set beyond the data, which checkRange
        // cannot see.
        if (!(x1 > x0)) x1 = x0 + (x0 == 0 ? 1 : Math.abs(x0) * 0.1);
        lo = Double.POSITIVE_INFINITY;
        hi = Double.NEGATIVE_INFINITY;
        // Second pass: the flux extent only of pairs inside the chosen wavelength range, so
        // zooming in X rescales Y to what is visible.
        for (int j = 0; j < spectrum.getSize(); j++) {
            if (!isShown(spectrum.subSpectrumAt(j))) continue;
            double[] d = spectrum.subSpectrumAt(j).getData().getData();
            for (int i = 0; i + 1 < d.length; i += 2)
                if (d[i] >= x0 && d[i] <= x1 && !Double.isNaN(d[i + 1]) && !Double.isInfinite(d[i + 1])) {
                    lo = Math.min(lo, d[i + 1]);
                    hi = Math.max(hi, d[i + 1]);
                }
        }
        // With no pair in range the flux range falls back to 0 to 1.
        if (lo > hi) { lo = 0; hi = 1; }
        // Pads 5% on each side: fluxes 10 to 30 give 9 to 31; a flat flux of 4 gets 10% of its
        // size instead, 3.6 to 4.4.
        double pad = (hi > lo) ? (hi - lo) * 0.05 : (lo == 0 ? 1 : Math.abs(lo) * 0.1);
        y0 = yMin != null ? yMin.doubleValue() : lo - pad;
        y1 = yMax != null ? yMax.doubleValue() : hi + pad;
        // Same guard as for X, for Y limits that leave an empty span.
        if (!(y1 > y0)) y1 = y0 + (y0 == 0 ? 1 : Math.abs(y0) * 0.1);
        return true;
    }

    /**
     * Skipping the default clear-then-paint keeps the old picture on screen until the buffered
     * copy replaces it.
     */
    public void update(Graphics g) { paint(g); }

    /** Draws into an off-screen image first, so the plot does not flicker. */
    public void paint(Graphics screen) {
        Dimension d = getSize();
        if (d.width <= 0 || d.height <= 0) return;
        if (offscreen == null || offscreen.getWidth(null) != d.width || offscreen.getHeight(null) != d.height)
            offscreen = createImage(d.width, d.height);
        // createImage returns null while the canvas is not displayable; nothing is painted then.
        if (offscreen == null) return;
        Graphics g = offscreen.getGraphics();
        draw((Graphics2D) g, d.width, d.height);
        g.dispose();
        screen.drawImage(offscreen, 0, 0, null);
    }

    /**
     * With x0 = 0, x1 = 10 and a plot 100 pixels wide, wavelength 5 lands at 85 + 50 = 135. py
     * counts down from y1, so a larger flux is drawn higher.
     */
    private double px(double x, int pw) { return LEFT + (x - x0) / (x1 - x0) * pw; }
    private double py(double y, int ph) { return TOP + (y1 - y) / (y1 - y0) * ph; }

    private void draw(Graphics2D g, int w, int h) {
        g.setColor(getBackground() != null ? getBackground() : Color.white);
        g.fillRect(0, 0, w, h);
        if (spectrum == null) return;
        FontMetrics fm = g.getFontMetrics();
        g.setColor(Color.black);
        // computeRange must run before any px or py call, since both read the range it sets.
        if (!computeRange()) {
            g.drawString("No data", w / 2 - fm.stringWidth("No data") / 2, h / 2);
            return;
        }
        int pw = w - LEFT - RIGHT, ph = h - TOP - BOTTOM;
        g.drawRect(LEFT, TOP, pw, ph);
        // ticks and numbers
        double step = step(x0, x1);
        // Ticks sit at whole multiples of step from the first one at or above x0: for 0.3 to 1.7
        // the step is 0.2 and k runs from 2, giving 0.4 up to 1.6.
        for (long k = (long) Math.ceil(x0 / step); k * step <= x1; k++) {
            int x = (int) Math.round(px(k * step, pw));
            g.drawLine(x, TOP + ph, x, TOP + ph - 5);
            g.drawLine(x, TOP, x, TOP + 5);
            String s = format(k * step, step, x0, x1);
            g.drawString(s, x - fm.stringWidth(s) / 2, TOP + ph + fm.getAscent() + 3);
        }
        step = step(y0, y1);
        for (long k = (long) Math.ceil(y0 / step); k * step <= y1; k++) {
            int y = (int) Math.round(py(k * step, ph));
            g.drawLine(LEFT, y, LEFT + 5, y);
            g.drawLine(LEFT + pw, y, LEFT + pw - 5, y);
            String s = format(k * step, step, y0, y1);
            g.drawString(s, LEFT - 4 - fm.stringWidth(s), y + fm.getAscent() / 2 - 1);
        }
        // axis titles
        String xt = spectrum.getXAxisTitle() == null ? "" : spectrum.getXAxisTitle();
        String yt = spectrum.getYAxisTitle() == null ? "" : spectrum.getYAxisTitle();
        g.drawString(xt, LEFT + pw / 2 - fm.stringWidth(xt) / 2, h - 8);
        // A rotated copy draws the Y title upwards; after turning by -90 degrees its x is the
        // negated screen y, so the negated plot centre puts the title at mid-height.
        Graphics2D r = (Graphics2D) g.create();
        r.rotate(-Math.PI / 2);
        r.drawString(yt, -(TOP + ph / 2) - fm.stringWidth(yt) / 2, fm.getAscent() + 4);
        r.dispose();
        // line markers (their wavelengths are micrometres), names above the plot
        int unit = Conversion.getIndexBracket(xt);
        // Markers are drawn only when the index taken from the X title lies between 0 and 5.
        if (markers != null && unit >= 0 && unit <= 5) {
            g.setColor(Color.gray);
            Graphics2D dash = (Graphics2D) g.create();
            dash.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] {4, 4}, 0));
            // rowStart and rowEnd hold the extent of the last name drawn; starting rowEnd at
            // Integer.MIN_VALUE lets the first name always pass.
            int rowStart = 0, rowEnd = Integer.MIN_VALUE;
            for (int i = 0; i < markers.getSize(); i++) {
                // A marker at 6.2 becomes 6.2e-6 before fromMetres converts it to the axis unit;
                // markers outside the shown range are skipped entirely.
                double v = Conversion.fromMetres(markers.getWavelength(i) * 1e-6, unit);
                if (v < x0 || v > x1) continue;
                int x = (int) Math.round(px(v, pw));
                dash.drawLine(x, TOP, x, TOP + ph);
                // the name is drawn where it clears the last name drawn
                String name = markers.getName(i);
                int left = x - fm.stringWidth(name) / 2, right = left + fm.stringWidth(name);
                // A name is drawn only when it stays 4 pixels clear of the last drawn name on
                // either side; the dashed line is drawn regardless.
                if (left > rowEnd + 4 || right + 4 < rowStart) {
                    g.drawString(name, left, TOP - 4);
                    rowStart = left;
                    rowEnd = right;
                }
            }
            dash.dispose();
        }
        // the sub-spectra, clipped to the plot area
        Graphics2D c = (Graphics2D) g.create();
        // The clip starts one pixel inside the frame so curves do not paint over the border.
        c.clipRect(LEFT + 1, TOP + 1, pw - 1, ph - 1);
        for (int j = 0; j < spectrum.getSize(); j++) {
            SubSpectrum sub = spectrum.subSpectrumAt(j);
            if (!isShown(sub)) continue;
            c.setColor(COLORS[j % COLORS.length]);
            double[] d = sub.getData().getData();
            Path2D.Double path = new Path2D.Double();
            // A point that maps to NaN or infinity lifts the pen, leaving a gap instead of joining
            // its neighbours across it.
            boolean pen = false;
            for (int i = 0; i + 1 < d.length; i += 2) {
                double x = px(d[i], pw), y = py(d[i + 1], ph);
                if (Double.isNaN(x) || Double.isNaN(y) || Double.isInfinite(x) || Double.isInfinite(y)) {
                    pen = false;
                    continue;
                }
                if (pen) path.lineTo(x, y);
                else path.moveTo(x, y);
                pen = true;
            }
            c.draw(path);
        }
        c.dispose();
    }

    /** A tick step of 1, 2 or 5 times a power of ten giving about six ticks. */
    static double step(double lo, double hi) {
        double raw = (hi - lo) / 6;
        double p = Math.pow(10, Math.floor(Math.log10(raw)));
        double m = raw / p;
        return (m < 1.5 ? 1 : m < 3.5 ? 2 : m < 7.5 ? 5 : 10) * p;
    }

    /**
     * A tick number with as many digits as the step needs; an axis reaching 1e5 or more, or
     * only below 1e-3, gives all its numbers in exponent form.
     */
    static String format(double v, double step, double lo, double hi) {
        // Values within a millionth of a step of zero print as 0, hiding rounding residue such as
        // 5.6e-17.
        if (Math.abs(v) < step * 1e-6) return "0";
        double a = Math.max(Math.max(Math.abs(lo), Math.abs(hi)), step);
        // The 1e-9 nudge keeps a logarithm that lands a hair below a whole number in the right
        // decade.
        int stepExp = (int) Math.floor(Math.log10(step) + 1e-9);
        // Exponent form keeps one decimal per decade between the axis size and the step: an axis
        // to 2e5 with step 2e4 prints 40000 as 4.0e+04.
        if (a >= 1e5 || a < 1e-3) {
            int digits = Math.max(0, (int) Math.floor(Math.log10(a) + 1e-9) - stepExp);
            return String.format(Locale.US, "%." + digits + "e", v);
        }
        // Fixed form shows as many decimals as the step's negative exponent: step 0.2 gives one,
        // so 0.4 prints as 0.4; steps of 1 or more print none.
        return String.format(Locale.US, "%." + Math.max(0, -stepExp) + "f", v);
    }

    /** Writes the wavelength and flux under the pointer, or empties the fields outside the plot. */
    public void mouseMoved(MouseEvent e) {
        // Before the first draw x0 and x1 are both 0, so the !(x1 > x0) check below empties the
        // fields.
        if (spectrum == null || waveValue == null || fluxValue == null) return;
        int pw = getSize().width - LEFT - RIGHT, ph = getSize().height - TOP - BOTTOM;
        if (e.getX() < LEFT || e.getX() > LEFT + pw || e.getY() < TOP || e.getY() > TOP + ph || !(x1 > x0)) {
            waveValue.setText("");
            fluxValue.setText("");
            return;
        }
        // Inverts px and py with the range of the last draw: the pointer at the plot's middle
        // reads the midpoints of both ranges, printed with five significant digits.
        waveValue.setText(String.format(Locale.US, "%.5g", x0 + (e.getX() - LEFT) * (x1 - x0) / pw));
        fluxValue.setText(String.format(Locale.US, "%.5g", y1 - (e.getY() - TOP) * (y1 - y0) / ph));
    }

    /**
     * Dragging updates the readout the same way as moving.
     */
    public void mouseDragged(MouseEvent e) { mouseMoved(e); }
}
