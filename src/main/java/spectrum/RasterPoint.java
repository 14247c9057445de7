/*
 * Pairs a line and point number with the spectrum measured there; all three are fixed at
 * construction, and the two numbers serve only to build the display text.
 */
package spectrum;

/**
 * One position of a raster map and the spectrum taken there.
 */
public class RasterPoint {

    private final int line, point;
    private final Spectrum spectrum;

    public RasterPoint(int line, int point, Spectrum spectrum) {
        this.line = line;
        this.point = point;
        this.spectrum = spectrum;
    }

    public Spectrum getSpectrum() {
        return spectrum;
    }

    /** The raster choice's text, e.g. "Line 1 Point 2". */
    public String toString() { return "Line " + line + " Point " + point; }
}
