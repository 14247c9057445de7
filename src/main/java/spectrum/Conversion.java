/*
 * Maps unit texts to shared indices and converts pairs through SI units: wavelengths through
 * metres, and fluxes through W/m2/Hz for Jy and MJy or W/m2/µm for the others. getIndex,
 * getIndexBracket and getGeneralString all go through canonical, which normalises spellings before
 * matching the two lists, and convert takes the indices that getIndex gives.
 */
package spectrum;

/**
 * Converts spectra between the units of the Units card. Wavelength units, by index: m, µm,
 * Angstroms, cm, Hz, cm^-1; flux units: Jy, MJy, W/cm2/µm, W/m2/µm, erg/s/cm2/µm, erg/s/m2/µm.
 * The texts are those of SPDisplayTool.createUnitsPanel.
 */
public class Conversion {
    /** Speed of light in m/s. */
    private static final double C = 2.99792458e8;

    private static final String[] WAVE_UNITS = {"m", "\u00B5m", "Angstroms", "cm", "Hz", "cm^-1"};
    private static final String[] FLUX_UNITS = {"Jy", "MJy", "W/cm2/\u00B5m", "W/m2/\u00B5m",
        "erg/s/cm2/\u00B5m", "erg/s/m2/\u00B5m"};

    /** Metres per wavelength unit (m, µm, Angstroms, cm). */
    private static final double[] METRES = {1, 1e-6, 1e-10, 1e-2};
    /** W/m2/Hz per Jy and MJy; W/m2/µm per unit for the four F_lambda units. */
    private static final double[] FLUX_SI = {1e-26, 1e-20, 1e4, 1, 1e-3, 1e-7};

    /**
     * The index of a unit text in its list (wavelength or flux), or -1 when it is in neither.
     * "um", "micron(s)" and the Greek mu are read as µm, "Angstrom" as Angstroms.
     */
    public static int getIndex(String unit) {
        // Wave and flux texts share index numbers, so the result alone does not say which list
        // matched; the caller knows which axis the text came from.
        String u = canonical(unit);
        for (int i = 0; u != null && i < WAVE_UNITS.length; i++)
            if (WAVE_UNITS[i].equals(u) || FLUX_UNITS[i].equals(u)) return i;
        return -1;
    }

    /** The index of the unit in the axis title's brackets, e.g. "Wavelength [um]" gives 1. */
    public static int getIndexBracket(String axisTitle) {
        return getIndex(bracket(axisTitle));
    }

    /** The Units card's text for the unit in the axis title's brackets, or "Unknown". */
    public static String getGeneralString(String axisTitle) {
        String u = canonical(bracket(axisTitle));
        return u == null ? "Unknown" : u;
    }

    /** The text between the title's last brackets, or null. */
    private static String bracket(String title) {
        if (title == null) return null;
        int open = title.lastIndexOf('['), close = title.lastIndexOf(']');
        // Only the last bracket pair counts: "Flux [a] [b]" gives "b".
        return (open < 0 || close < open) ? null : title.substring(open + 1, close);
    }

    /** The list's own text for a unit, or null when it is none of them. */
    private static String canonical(String unit) {
        if (unit == null) return null;
        // "microns" is replaced before "micron" so that no stray s is left behind.
        String u = unit.trim().replace("microns", "\u00B5m").replace("micron", "\u00B5m")
            .replace("um", "\u00B5m").replace('\u03BC', '\u00B5');
        if (u.equals("Angstrom")) u = "Angstroms";
        for (int i = 0; i < WAVE_UNITS.length; i++) {
            if (WAVE_UNITS[i].equals(u)) return WAVE_UNITS[i];
            if (FLUX_UNITS[i].equals(u)) return FLUX_UNITS[i];
        }
        return null;
    }

    /** A wavelength value in the given wavelength unit turned into metres. */
    static double toMetres(double w, int unit) {
        // Frequency and wavenumber are reciprocal, so they skip METRES: 1e14 Hz gives about
        // 2.998e-6 m, and 1 cm^-1 gives 0.01 m.
        if (unit == 4) return C / w;
        if (unit == 5) return 0.01 / w;
        return w * METRES[unit];
    }

    /** A wavelength in metres turned into the given wavelength unit. */
    static double fromMetres(double m, int unit) {
        // The same reciprocal maps metres back, since C / (C / w) is w.
        if (unit == 4 || unit == 5) return toMetres(m, unit);
        return m / METRES[unit];
    }

    /**
     * Converts interleaved wavelength/flux pairs from the old units to the new ones (indices as
     * given by getIndex). Returns a new array; a trailing odd value is dropped.
     * @throws IllegalArgumentException when an index is not a known unit
     */
    public static double[] convert(int oldWave, int oldFlux, int newWave, int newFlux, double[] pairs) {
        // The index check runs before the array is read, so an unknown unit fails even for empty
        // input.
        if (oldWave < 0 || oldWave > 5 || newWave < 0 || newWave > 5 || oldFlux < 0 || oldFlux > 5
            || newFlux < 0 || newFlux > 5)
            throw new IllegalArgumentException("Unknown units");
        double[] out = new double[pairs.length / 2 * 2];
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            double lambda = toMetres(pairs[i], oldWave);
            double f = pairs[i + 1] * FLUX_SI[oldFlux];
            // F_lambda [W/m2/µm] = F_nu [W/m2/Hz] * c / lambda^2, per µm
            if (oldFlux < 2 && newFlux >= 2) f = f * C / (lambda * lambda) * 1e-6;
            // The inverse of the line above, using the same wavelength in metres.
            if (oldFlux >= 2 && newFlux < 2) f = f / (C / (lambda * lambda) * 1e-6);
            out[i] = fromMetres(lambda, newWave);
            out[i + 1] = f / FLUX_SI[newFlux];
        }
        return out;
    }
}
