/*
 * Exercises Fits and SPDisplayTool against FITS files that FitsFiles writes into a temporary
 * folder. One helper reads a file through a Fits thread and waits for its observer notice. Another
 * feeds a file to the tool, waits for the reader thread and the AWT event queue, then flattens the
 * frame's component texts into one "|"-separated string. Assertions then look for whole labels in
 * that string, or read private fields of the tool by reflection.
 */
package fits;

import static org.junit.Assert.*;

import java.awt.*;
import java.io.File;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jipa.fits.FITSFile;
import pallete.ColorPallete;
import pallete.ColorPalleteObservable;
import spdt.SPDisplayTool;
import testutil.FitsFiles;

public class FitsTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    private static final double[][] DATA = {{-1, 2, 3}, {4, 5, 6}};

    /** Reads the file through a Fits, waiting for its notice; the notice is kept in arg[0]. */
    private Fits read(File f, Object[] arg) throws Exception {
        Vector<Object> list = new Vector<>();
        list.add(new FITSFile(f));
        Fits fits = new Fits(list, new ColorPallete(new ColorPalleteObservable()), null);
        // A null notice is stored as "" so the wait loop, which waits for non-null, still ends;
        // any other argument is kept as it is.
        fits.addObserver((o, a) -> { synchronized (arg) { arg[0] = a == null ? "" : a; arg.notify(); } });
        // Holding the lock from before start means the observer cannot store and notify until this
        // thread is waiting, so no notice is lost; the 5-second timeout only rechecks, and the
        // loop ends only once a notice is stored.
        synchronized (arg) {
            fits.start();
            while (arg[0] == null) arg.wait(5000);
        }
        return fits;
    }

    private Fits read(File f) throws Exception {
        Object[] arg = new Object[1];
        Fits fits = read(f, arg);
        // A successful read must send a null or empty notice.
        assertEquals("", arg[0]);
        return fits;
    }

    /** Absent text values are the literal "" SPDisplayTool tests for; BLANK is left out; a number is a value too. */
    @Test public void headerValues() throws Exception {
        Fits fits = read(FitsFiles.image(dir.getRoot(), "i.fits", DATA, "BLANK", -1, "WAVELENG", 6.7));
        // The data's minimum is -1, but that is the BLANK value, so the smallest counted pixel is
        // 2.
        assertEquals(2.0, fits.getImageMin().doubleValue(), 0);
        assertEquals("6.7", fits.getWavelength());
        assertSame("", fits.getObject());
        assertSame("", fits.getObservationNumber());
        assertSame("", fits.getFilter());
        // Unlike the text values above, a missing instrument is null.
        assertNull(fits.getInstrument());
        assertEquals("Primary Array", fits.getFluxUnits());
    }

    /** A second product, as File > Open hands it on, replaces the rows and raster points of the first. */
    @Test public void aSecondProductReplacesTheFirst() throws Exception {
        // Three raster positions: line numbers 1, 1, 2 with point numbers 1, 2, 1, so two lines
        // and three points.
        File raster = FitsFiles.spectrum(dir.getRoot(), "r.fits", new double[] {1, 2, 3}, new double[] {1, 2, 3},
                null, new int[] {1, 1, 2}, new int[] {1, 2, 1}, "um", "Jy", "OBJECT", "ORION BAR");
        File image = FitsFiles.image(dir.getRoot(), "open.fits", DATA, "OBJECT", "NGC 1068", "OBS_ID", "98765432");
        SPDisplayTool tool = new SPDisplayTool("ISO Data Archive");
        try {
            String texts = show(tool, raster);
            // Showing the same product twice must give the same texts, so the second display
            // replaces rather than adds labels.
            String again = show(tool, raster);
            assertTrue(again, again.contains("|Number of lines (N):|2|"));
            // The lines label must have been laid out with a real width, not left at zero size.
            assertTrue(((Component) get(tool, "linesLabel")).getWidth() > 0);
            assertEquals(texts, again);
            java.awt.Choice points = (java.awt.Choice) get(tool, "rasterChoice");
            assertEquals(3, points.getItemCount());
            // The image has no raster: its texts must drop the raster labels and the first
            // product's target name, and hold a single Target name label.
            texts = show(tool, image);
            assertTrue(texts, texts.contains("|NGC 1068|"));
            for (String s : new String[] {"ORION BAR", "Number of points (M):", "Number of lines (N):"})
                assertFalse(texts, texts.contains("|" + s + "|"));
            assertEquals(texts.indexOf("|Target name:|"), texts.lastIndexOf("|Target name:|"));
        } finally {
            // Disposing in finally closes the frame even when an assertion fails.
            tool.dispose();
        }
    }

    /** Displays the file as File > Open does and waits for the display; the frame's texts. */
    private static String show(SPDisplayTool tool, File f) throws Exception {
        Vector<Object> list = new Vector<>();
        list.add(new FITSFile(f));
        // Clears the previous product before the new one is displayed.
        tool.resetForNewProduct();
        tool.display(list);
        // Waits up to 10 seconds for each thread named "Fits reader"; a thread that has already
        // finished is not listed and needs no wait.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("Fits reader")) t.join(10000);
        // An empty task run with invokeAndWait returns only after the events queued before it,
        // such as the frame's updates, have been handled.
        EventQueue.invokeAndWait(() -> { });
        return texts(tool);
    }

    private static Object get(Object o, String name) throws Exception {
        // Reads a private field declared in SPDisplayTool by reflection.
        java.lang.reflect.Field f = SPDisplayTool.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The texts of the frame's labels, text areas and buttons, a button's followed by + or -. */
    private static String texts(Container c) {
        // Every text is followed by "|" and the string starts with one, so a search for "|text|"
        // matches only whole texts; containers are walked depth first.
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
