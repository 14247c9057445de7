/*
 * Holds sub-spectra in order in Vector's own storage, with typed access by index and the two axis
 * titles that the canvas prints. Setting units rewrites the whole title in the fixed "Wavelength
 * [...]" or "Flux [...]" form, dropping any other text it had.
 */
package spectrum;

import java.util.Vector;

/**
 * A spectrum: one SubSpectrum per detector, with the titles of its wavelength and flux axes
 * ("Wavelength [unit]", "Flux [unit]").
 */
public class Spectrum extends Vector {

    private String xAxisTitle, yAxisTitle;

    public Spectrum(String xAxisTitle, String yAxisTitle) {
        this.xAxisTitle = xAxisTitle;
        this.yAxisTitle = yAxisTitle;
    }

    public int getSize() {
        return size();
    }

    public SubSpectrum subSpectrumAt(int index) {
        return (SubSpectrum) elementAt(index);
    }

    /** The detector names of the sub-spectra, in order; sub-spectra without one are left out. */
    public Vector getDetectorList() {
        Vector list = new Vector();
        for (int i = 0; i < size(); i++) {
            SubSpectrum s = (SubSpectrum) elementAt(i);
            // Sub-spectra without a detector are skipped, so the list can be shorter than the
            // spectrum and positions need not match sub-spectrum indices.
            if (s.getDetector() != null) list.addElement(s.getDetector());
        }
        return list;
    }

    public String getXAxisTitle() {
        return xAxisTitle;
    }

    public String getYAxisTitle() {
        return yAxisTitle;
    }

    public void setWavelengthUnits(String units) {
        xAxisTitle = "Wavelength [" + units + "]";
    }

    public void setFluxUnits(String units) {
        yAxisTitle = "Flux [" + units + "]";
    }
}
