package fits;

import static org.junit.Assert.*;

import java.awt.*;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jipa.fits.FITSFile;
import pallete.ColorPallete;
import pallete.ColorPalleteObservable;
import spdt.SPDisplayTool;
import spectrum.RasterMap;
import spectrum.Spectrum;
import testutil.FitsFiles;

public class FitsTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    private static final double[][] DATA = {{-1, 2, 3}, {4, 5, 6}};

    /** Reads the file through a Fits, waiting for its notice; the notice is kept in arg[0]. */
    private Fits read(File f, Object[] arg) throws Exception {
        Vector<Object> list = new Vector<>();
        list.add(new FITSFile(f));
        Fits fits = new Fits(list, new ColorPallete(new ColorPalleteObservable()), null);
        fits.addObserver((o, a) -> { synchronized (arg) { arg[0] = a == null ? "" : a; arg.notify(); } });
        synchronized (arg) {
            fits.start();
            while (arg[0] == null) arg.wait(5000);
        }
        return fits;
    }

    private Fits read(File f) throws Exception {
        Object[] arg = new Object[1];
        Fits fits = read(f, arg);
        assertEquals("", arg[0]);
        return fits;
    }

    @Test public void imageKeywordsAndAbsentValues() throws Exception {
        Fits fits = read(FitsFiles.image(dir.getRoot(), "i.fits", DATA, "OBJECT", "M31", "BLANK", -1,
                "CRVAL1", 10.0, "CRVAL2", 41.0, "OBS_ID", "12345678", "INSTRUME", "CAM", "BUNIT", "mJy"));
        assertTrue(fits.isRead() && fits.isImage());
        assertFalse(fits.isMultiWavelength() || fits.isSpectrum());
        assertNull(fits.getMultiWavelength());
        assertEquals("Image", fits.getType());
        assertEquals("M31", fits.getObject());
        assertEquals("12345678", fits.getObservationNumber());
        assertEquals("CAM", fits.getInstrument());
        assertEquals("mJy", fits.getFluxUnits());
        assertEquals(10.0, Math.toDegrees(fits.getReferenceCoordinates().getRaRadians()), 1e-9);
        assertEquals(3, fits.getImage().getWidth());
        assertEquals(2.0, fits.getImageMin().doubleValue(), 0);  // BLANK left out
        assertSame("", fits.getWavelength());
        assertSame("", fits.getFilter());
        assertNull(fits.getAOT());
        assertNull(fits.getObsMode());

        fits = read(FitsFiles.image(dir.getRoot(), "bare.fits", DATA));
        assertSame("", fits.getObject());
        assertSame("", fits.getObservationNumber());
        assertNull(fits.getReferenceCoordinates());
        assertNull(fits.getInstrument());
        assertEquals("Primary Array", fits.getFluxUnits());
    }

    @Test public void severalImagesAreMultiWavelength() throws Exception {
        Fits fits = read(FitsFiles.images(dir.getRoot(), "m.fits", new double[][][] {DATA, DATA, DATA},
                new Object[][] {{"WAVELENG", 12.0}, {"WAVELENG", 25.0}, {"WAVELENG", 60.0}}));
        assertTrue(fits.isImage() && fits.isMultiWavelength());
        assertEquals("Multi-wavelength image", fits.getType());
        assertEquals(3, fits.getMultiWavelength().getSize());
        assertEquals(25.0, ((image.Image) fits.getMultiWavelength().elementAt(1)).getWavelength(), 0);
    }

    @Test public void spectrumSplitByDetector() throws Exception {
        Fits fits = read(FitsFiles.spectrum(dir.getRoot(), "s.fits", new double[] {1, 2, 3, 4},
                new double[] {10, 20, 30, 40}, new String[] {"A", "B", "A", "B"}, null, null, "um", "Jy"));
        assertTrue(fits.isSpectrum() && !fits.isRasterMap() && !fits.isImage());
        assertEquals("Spectrum", fits.getType());
        assertEquals("Jy", fits.getFluxUnits());
        Spectrum s = fits.getSpectrum();
        assertEquals("Wavelength [um]", s.getXAxisTitle());
        assertEquals("Flux [Jy]", s.getYAxisTitle());
        assertEquals(2, s.getSize());
        assertEquals("[A, B]", s.getDetectorList().toString());
        assertArrayEquals(new double[] {2, 20, 4, 40}, s.subSpectrumAt(1).getData().getData(), 0);
    }

    @Test public void rasterMapPointsAndLines() throws Exception {
        Fits fits = read(FitsFiles.spectrum(dir.getRoot(), "r.fits", new double[] {1, 2, 3, 4, 5},
                new double[] {1, 2, 3, 4, 5}, null, new int[] {2, 1, 1, 1, 2}, new int[] {1, 3, 1, 3, 1},
                "um", "Jy"));
        assertTrue(fits.isSpectrum() && fits.isRasterMap());
        assertEquals("Raster map", fits.getType());
        assertEquals(2, fits.getNumberOfLines());
        assertEquals(2, fits.getNumberOfPoints());
        RasterMap map = fits.getRasterMap();
        assertEquals("[Line 1 Point 1, Line 1 Point 3, Line 2 Point 1]", map.toString());
        assertArrayEquals(new double[] {1, 1, 5, 5}, map.elementAt(2).getSpectrum().subSpectrumAt(0).getData().getData(), 0);
    }

    @Test public void notFitsIsRefused() throws Exception {
        File text = dir.newFile("notes.txt");
        Files.writeString(text.toPath(), "just some text\n");
        FITSFile file = new FITSFile(text);
        assertEquals(4, file.getStatus().getSeverity());
        assertTrue(file.getStatus().getText(), file.getStatus().getText().matches("File notes.txt .*FITS.*: .+"));
        Object[] arg = new Object[1];
        assertFalse(read(text, arg).isRead());
        assertTrue(arg[0] instanceof Exception);
    }

    @Test public void openShowsImage() throws Exception {
        File f = FitsFiles.image(dir.getRoot(), "open.fits", DATA, "OBJECT", "NGC 1068", "CRVAL1", 40.67,
                "CRVAL2", -0.01, "CRPIX1", 2.0, "CRPIX2", 1.0, "CDELT1", -0.001, "CDELT2", 0.001,
                "OBS_ID", "98765432", "FILTER", "LW2");
        SPDisplayTool tool = new SPDisplayTool("ISO Data Archive");
        try {
            Vector<Object> list = new Vector<>();
            list.add(new FITSFile(f));
            tool.display(list);
            String texts = "";
            for (int i = 0; i < 100 && !texts.contains("|Reset+|"); i++) {
                Thread.sleep(100);
                texts = texts(tool);
            }
            for (String s : new String[] {"Image", "NGC 1068", "98765432", "LW2", "Reference coords.:",
                    "Zoom+", "Color+", "Coords+", "Reset+", "Wave-"})
                assertTrue(s + " in " + texts, texts.contains("|" + s + "|"));
        } finally {
            tool.dispose();
        }
    }

    /** The texts of the frame's labels, text areas and buttons, a button's followed by + or -. */
    private static String texts(Container c) {
        StringBuilder b = new StringBuilder("|");
        for (Component k : c.getComponents()) {
            if (k instanceof Label) b.append(((Label) k).getText()).append("|");
            if (k instanceof TextComponent) b.append(((TextComponent) k).getText()).append("|");
            if (k instanceof Button) b.append(((Button) k).getLabel()).append(k.isEnabled() ? "+|" : "-|");
            if (k instanceof Container) b.append(texts((Container) k));
        }
        return b.toString();
    }
}
