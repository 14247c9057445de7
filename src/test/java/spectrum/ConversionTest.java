/*
 * Checks Conversion.convert against fixed values for 10 µm and 1 Jy in each unit, in both
 * directions, and checks how Conversion reads the unit from the bracket of an axis title. convert
 * takes the source wavelength and flux unit indices, then the target ones, then an array of
 * wavelength, flux pairs.
 */
package spectrum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The Units card's conversions and the reading of units from axis titles. */
public class ConversionTest {
    private static final String MICRON = "\u00B5m";

    /** 10 µm and 1 Jy in every wavelength unit (flux in Jy) and every flux unit (at 10 µm). */
    private static final double[] WAVE = {1e-5, 10, 1e5, 1e-3, 2.99792458e13, 1000};
    /**
     * Index 3 is W/m2/µm, as read below. One Jy is 1e-26 W/m2/Hz, and multiplying by c / λ² =
     * 2.99792458e8 / 1e-10 gives 2.99792458e-8 W/m2/m, which is 2.99792458e-14 per µm.
     */
    private static final double[] FLUX = {1, 1e-6, 2.99792458e-18, 2.99792458e-14,
        2.99792458e-11, 2.99792458e-7};

    /**
     * The tolerance is 1e-9 of each expected value. Only the expected length is compared, so extra
     * output values pass.
     */
    private static void check(double[] expected, double[] actual) {
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], actual[i], Math.abs(expected[i]) * 1e-9);
    }

    /**
     * In the final two-point check, half the frequency is 20 µm. With equal F_lambda, F_nu grows
     * as λ², so the second flux is 4 Jy.
     */
    @Test
    public void everyUnitBothWays() {
        // Each index i is converted from and to µm at 10 µm, and from and to Jy at 1 Jy, in both
        // directions.
        for (int i = 0; i < 6; i++) {
            check(new double[] {WAVE[i], 1}, Conversion.convert(1, 0, i, 0, new double[] {10, 1}));
            check(new double[] {10, 1}, Conversion.convert(i, 0, 1, 0, new double[] {WAVE[i], 1}));
            check(new double[] {10, FLUX[i]}, Conversion.convert(1, 0, 1, i, new double[] {10, 1}));
            check(new double[] {10, 1}, Conversion.convert(1, i, 1, 0, new double[] {10, FLUX[i]}));
        }
        // F_lambda back to F_nu uses the wavelength given in Hz
        check(new double[] {10, 1, 20, 4}, Conversion.convert(4, 3, 1, 0,
            new double[] {WAVE[4], FLUX[3], WAVE[4] / 2, FLUX[3]}));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownUnitsAreRefused() {
        // getIndexBracket gives -1 for counts, as the next test shows, and convert refuses that
        // index with an IllegalArgumentException.
        Conversion.convert(Conversion.getIndexBracket("Flux [counts]"), 0, 1, 0, new double[] {1, 1});
    }

    @Test
    public void unitsReadFromTitles() {
        // Both "um" and "micron" map to µm; an unrecognised unit, or a title with no bracket,
        // gives "Unknown".
        assertEquals(MICRON, Conversion.getGeneralString("Wavelength [um]"));
        assertEquals(MICRON, Conversion.getGeneralString("Wavelength [micron]"));
        assertEquals("W/m2/" + MICRON, Conversion.getGeneralString("Flux [W/m2/um]"));
        assertEquals("Hz", Conversion.getGeneralString("Wavelength [Hz]"));
        assertEquals("Unknown", Conversion.getGeneralString("Flux [counts]"));
        assertEquals("Unknown", Conversion.getGeneralString("Flux"));
        // Wavelength and flux units are numbered separately: 1, 2 and 5 are wavelength units, 0
        // and 3 are flux units, and -1 marks an unknown unit.
        assertArrayEquals(new int[] {1, 1, 2, 5, 0, 3, -1},
            new int[] {Conversion.getIndexBracket("Wavelength [um]"),
                Conversion.getIndexBracket("Wavelength [micron]"),
                Conversion.getIndexBracket("Wavelength [Angstroms]"),
                Conversion.getIndexBracket("Wavelength [cm^-1]"),
                Conversion.getIndexBracket("Flux [Jy]"),
                Conversion.getIndexBracket("Flux [W/m2/" + MICRON + "]"),
                Conversion.getIndexBracket("Flux [counts]")});
    }
}
