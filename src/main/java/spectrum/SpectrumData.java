/*
 * Stores the pairs in one flat array that grows by copying on each append, so every append costs
 * the full current length.
 */
package spectrum;

import java.util.Arrays;

/**
 * Wavelength/flux pairs kept interleaved: w0, f0, w1, f1, ...
 */
public class SpectrumData {

    private double[] data = new double[0];

    public SpectrumData() {}

    /** The pairs, interleaved. */
    public double[] getData() {
        // The stored array itself, not a copy; append and deleteData replace it rather than change
        // it.
        return data;
    }

    /** Adds the first numberOfPairs pairs of the interleaved array. */
    public void append(double[] pairs, int numberOfPairs) {
        int old = data.length;
        data = Arrays.copyOf(data, old + 2 * numberOfPairs);
        System.arraycopy(pairs, 0, data, old, 2 * numberOfPairs);
    }

    public void deleteData() { data = new double[0]; }
}
