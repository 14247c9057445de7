/*
 * Links a detector name, fixed at construction, with wavelength/flux data that setData may
 * replace; Spectrum reads the name to list detectors and SpectrumCanvas reads the data to draw.
 */
package spectrum;

/**
 * The part of a spectrum measured by one detector (null when the file names no detectors).
 */
public class SubSpectrum {

    private final String detector;
    private SpectrumData data;

    public SubSpectrum(String detector, SpectrumData data) {
        this.detector = detector;
        this.data = data;
    }

    public String getDetector() {
        return detector;
    }

    public SpectrumData getData() {
        return data;
    }

    public void setData(SpectrumData data) {
        this.data = data;
    }
}
