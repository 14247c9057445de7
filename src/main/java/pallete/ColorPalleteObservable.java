/*
 * Holds the Color card's settings and notifies observers, chiefly ColorPallete, after every setter
 * call. Each call also records the caller's addressee number. Indices are clamped to 0..255 and
 * the palette to 0..7, so readers never see an out-of-range value.
 */
package pallete;

import java.util.Observable;

/**
 * The colour settings chosen in the Color card: the palette (0 Gray, 1 Cool, 2
 * Green/Red/Blue/White, 3 Heat, 4 Blue/Green/Red/Yellow, 5 Standard Gamma II, 6 Rainbow, 7
 * Stripped Rainbow), histogram equalisation and the low and high colour indices (0..255). Each
 * setter records who made the change (the addressee) and notifies the observers.
 */
public class ColorPalleteObservable extends Observable {
    /**
     * The defaults (palette 0, indices 0 and 255) give the unstretched grey palette.
     */
    private int pallete, lowIndex = 0, highIndex = 255, addressee;
    private boolean histogramEq;

    public void setColorPallete(int addressee, int index) {
        // For example, 9 becomes 7 and -1 becomes 0.
        pallete = Math.max(0, Math.min(7, index));
        changed(addressee);
    }

    public void setHistogramEq(int addressee, boolean b) {
        histogramEq = b;
        changed(addressee);
    }

    public void setLowColorIndex(int addressee, int index) {
        // Low and high are clamped independently, so low may end up above high.
        lowIndex = Math.max(0, Math.min(255, index));
        changed(addressee);
    }

    public void setHighColorIndex(int addressee, int index) {
        highIndex = Math.max(0, Math.min(255, index));
        changed(addressee);
    }

    private void changed(int a) {
        addressee = a;
        // Without setChanged, notifyObservers would do nothing; observers are notified even when
        // the value did not change.
        setChanged();
        notifyObservers();
    }

    public int getColorPallete() {
        return pallete;
    }

    public boolean isHistogramEq() {
        return histogramEq;
    }

    public int getLowColorIndex() {
        return lowIndex;
    }

    public int getHighColorIndex() {
        return highIndex;
    }

    public int getAddressee() {
        return addressee;
    }
}
