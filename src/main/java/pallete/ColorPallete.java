/*
 * Turns the observable's palette number and low/high indices into a 256-entry RGB table.
 * getPalleteColors builds the raw palette, from linear stops for 0 to 5 or from HSB for 6 and 7,
 * and compute stretches it. The table is rebuilt in the constructor and in update, which runs on
 * every observable change and is then passed on to this object's own observers, such as ColorBar.
 */
package pallete;

import java.awt.Color;
import java.util.Observable;
import java.util.Observer;

/**
 * The colours images are drawn with. It follows a <code>ColorPalleteObservable</code> and, after
 * each change there, notifies its own observers with itself as the argument. Its table has 256
 * colours: the chosen palette stretched so that colour index low maps to the first entry and
 * high to the last (entries below low take the palette's first colour, above high its last).
 */
public class ColorPallete extends Observable implements Observer {
    /** Stops of the piecewise linear palettes: position, red, green, blue. */
    private static final int[][][] STOPS = {
            { { 0, 0, 0, 0 }, { 255, 255, 255, 255 } },
            { { 0, 0, 0, 0 }, { 100, 0, 0, 255 }, { 190, 0, 255, 255 }, { 255, 255, 255, 255 } },
            { { 0, 0, 0, 0 }, { 64, 0, 255, 0 }, { 128, 255, 0, 0 }, { 192, 0, 0, 255 }, { 255, 255, 255, 255 } },
            { { 0, 0, 0, 0 }, { 96, 192, 0, 0 }, { 160, 255, 128, 0 }, { 224, 255, 255, 128 }, { 255, 255, 255, 255 } },
            { { 0, 0, 0, 0 }, { 64, 0, 0, 255 }, { 128, 0, 255, 0 }, { 192, 255, 0, 0 }, { 255, 255, 255, 0 } },
            { { 0, 0, 0, 0 }, { 70, 0, 0, 200 }, { 140, 220, 0, 60 }, { 200, 255, 200, 0 }, { 255, 255, 255, 255 } } };
    private final ColorPalleteObservable observable;
    /**
     * Copied from the observable in update, so it names whoever made the latest change.
     */
    private int addressee;
    private int[] colors;

    public ColorPallete(ColorPalleteObservable observable) {
        this.observable = observable;
        observable.addObserver(this);
        colors = compute();
    }

    /**
     * The 256 colours (RGB) of palette index (0..7), before any stretch.
     */
    public static int[] getPalleteColors(int index) {
        int[] t = new int[256];
        for (int k = 0; k < 256; k++) {
            // Palettes 6 and 7 do not use STOPS. Hue falls from 0.75 at k=0 to 0 at k=255, and
            // brightness ramps over the first 32 entries, so k=16 has brightness 0.5. Callers pass
            // 0 to 7, and the observable clamps its palette to that range.
            if (index >= 6) {
                // rainbow from violet to red, rising from black; the stripped one darkens every
                // other band of 16
                float b = Math.min(1f, k / 32f) * (index == 7 && (k & 16) != 0 ? 0.55f : 1f);
                // The mask drops the alpha byte that HSBtoRGB sets.
                t[k] = Color.HSBtoRGB(0.75f * (255 - k) / 255f, 1f, b) & 0xffffff;
                continue;
            }
            int[][] s = STOPS[index];
            // Finds the first stop at or beyond k; every table starts at 0 and ends at 255, so the
            // search always stops inside it.
            int i = 1;
            while (s[i][0] < k)
                i++;
            // For example, in palette 0 at k=128, f is 128/255 and each channel rounds to 128,
            // giving the grey 0x808080.
            double f = (k - s[i - 1][0]) / (double)(s[i][0] - s[i - 1][0]);
            // Red, green and blue are shifted in in that order, giving 0xRRGGBB.
            for (int c = 1; c < 4; c++)
                t[k] = (t[k] << 8) | (int)Math.round(s[i - 1][c] + f * (s[i][c] - s[i - 1][c]));
        }
        return t;
    }

    private int[] compute() {
        int[] base = getPalleteColors(observable.getColorPallete()), t = new int[256];
        int low = observable.getLowColorIndex(), high = observable.getHighColorIndex();
        for (int k = 0; k < 256; k++) {
            // With low=64 and high=192, k=128 gives f=0.5 and takes base[128], while k=32 is
            // clamped to base[0]. When low equals high the table steps from the first colour
            // straight to the last at low, and when low exceeds high the palette runs backwards.
            double f = high == low ? (k < low ? 0 : 1) : (k - low) / (double)(high - low);
            t[k] = base[(int)Math.round(255 * Math.max(0, Math.min(1, f)))];
        }
        return t;
    }

    public void update(Observable o, Object arg) {
        addressee = observable.getAddressee();
        // The table is rebuilt before notifying, so observers reading getColors see the new
        // colours.
        colors = compute();
        setChanged();
        notifyObservers(this);
    }

    /**
     * The stretched table: 256 RGB values, index 0 for the lowest data value.
     */
    public int[] getColors() {
        // Returns the internal array, not a copy.
        return colors;
    }

    public boolean isHistogramEq() {
        return observable.isHistogramEq();
    }

    /**
     * Who made the last change (the addressee given to the observable's setter).
     */
    public int getAddressee() {
        return addressee;
    }
}
