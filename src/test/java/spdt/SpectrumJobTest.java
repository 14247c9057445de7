/*
 * Exercises the spectrum display end to end through SPDisplayTool's private fields, read by
 * reflection, and the listeners attached to them. show hands a written FITS file to display and
 * waits for a given control to become enabled. Every step that touches components then runs on the
 * event thread through act, which waits for it and rethrows its failure. corners paints the plot
 * offscreen and moves the mouse to two points so the wavelength and flux readouts report the axis
 * ends. assertRange then compares the X ends with a relative tolerance.
 */
package spdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fits.Fits;
import ida.interfaces.TextAreaAble;
import ida.interfaces.TextFieldAble;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import jipa.fits.FITSFile;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spectrum.SpectrumCanvas;
import testutil.FitsFiles;

/** The spectrum job through the frame's own listeners: zoom, units, raster points and detectors. */
public class SpectrumJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Set by each test; close disposes it after every test, and it stays null only if a test
     * failed before building one.
     */
    private SPDisplayTool tool;

    @After
    public void close() {
        if (tool != null) tool.dispose();
    }

    @Test
    public void spectrumJob() throws Exception {
        tool = new SPDisplayTool("ISO Data Archive");
        // Three points per detector: SW1 covers 10 to 12 µm and SW2 covers 13 to 15 µm.
        String[] det = {"SW1", "SW1", "SW1", "SW2", "SW2", "SW2"};
        show(FitsFiles.spectrum(dir.getRoot(), "s.fits", new double[] {10, 11, 12, 13, 14, 15},
            new double[] {1, 2, 3, 4, 5, 6}, det, null, null, "um", "Jy"), "unitsButton");
        assertRange(10, 15, corners());

        ((TextFieldAble) get("wavelengthMinField")).setText("11");
        ((TextFieldAble) get("wavelengthMaxField")).setText("13");
        // Pressing the scale button applies the minimum and maximum typed into the fields.
        act(() -> press(get("wavelengthScaleButton")));
        assertRange(11, 13, corners());
        ((TextFieldAble) get("wavelengthMinField")).setText("abc");
        act(() -> press(get("wavelengthScaleButton")));
        assertTrue(((TextAreaAble) get("statusArea")).getText().indexOf("abc") >= 0);
        assertRange(11, 13, corners());

        // Hz then W/m2/µm, then back: the values follow, the zoom goes back to the full range
        double[] first = ((Fits) get("fits")).getSpectrum().subSpectrumAt(0).getData().getData();
        act(() -> choose(get("waveUnitsChoice"), "Hz"));
        act(() -> choose(get("fluxUnitsChoice"), "W/m2/\u00B5m"));
        // The data alternates wavelength and flux. In Hz the first point is c / 10 µm =
        // 2.99792458e8 / 1e-5 = 2.99792458e13. One Jy at 10 µm in W/m2/µm is 2.99792458e-14, the
        // same value ConversionTest uses.
        double[] data = ((Fits) get("fits")).getSpectrum().subSpectrumAt(0).getData().getData();
        assertEquals(2.99792458e13, data[0], 1e4);
        assertEquals(2.99792458e-14, data[1], 1e-23);
        // A unit change drops the zoom. X then spans the whole spectrum, from c / 15 µm on the
        // left to c / 10 µm on the right, because frequency falls as wavelength grows.
        assertRange(2.99792458e8 / 15e-6, 2.99792458e8 / 10e-6, corners());
        act(() -> choose(get("waveUnitsChoice"), "\u00B5m"));
        act(() -> choose(get("fluxUnitsChoice"), "Jy"));
        data = ((Fits) get("fits")).getSpectrum().subSpectrumAt(0).getData().getData();
        // Converting back restores every value to within 1e-9.
        for (int i = 0; i < 6; i++) assertEquals(first[i], data[i], 1e-9);

        // a raster map: one detector, then another raster point
        show(FitsFiles.spectrum(dir.getRoot(), "r.fits", new double[] {10, 11, 12, 13, 10, 11, 12, 13},
            new double[] {1, 2, 3, 4, 11, 12, 13, 14}, new String[] {"SW1", "SW1", "SW2", "SW2",
                "SW1", "SW1", "SW2", "SW2"}, new int[] {1, 1, 1, 1, 1, 1, 1, 1},
            new int[] {1, 1, 1, 1, 2, 2, 2, 2}, "um", "Jy"), "rastersButton");
        assertRange(10, 13, corners());
        act(() -> choose(get("detectorChoice"), "SW2"));
        // Only SW2's wavelengths remain, 12 to 13.
        assertRange(12, 13, corners());
        // Picks the second raster point by whatever label the choice gives it.
        act(() -> choose(get("rasterChoice"), ((Choice) get("rasterChoice")).getItem(1)));
        double[] c = corners();
        assertRange(10, 13, c);
        // A Y bottom above 10 and a Y top above 14 mean the plot shows point 2's fluxes, 11 to 14,
        // and not point 1's. The X range back at 10 to 13 shows both detectors again.
        assertTrue(c[2] > 10 && c[3] > 14);
    }

    /** A plain spectrum's detectors: listed once it is shown, one chosen narrows the plot, Reset shows all again. */
    @Test
    public void detectorChoice() throws Exception {
        tool = new SPDisplayTool("ISO Data Archive");
        show(FitsFiles.spectrum(dir.getRoot(), "d.fits", new double[] {10, 11, 12, 13, 14, 15},
            new double[] {1, 2, 3, 4, 5, 6}, new String[] {"SW1", "SW1", "SW1", "SW2", "SW2", "SW2"}, null, null,
            "um", "Jy"), "detectorButton");
        Choice detectors = (Choice) get("detectorChoice");
        assertEquals(3, detectors.getItemCount());
        assertEquals("SW1 SW2 MULTIPLE", detectors.getItem(0) + " " + detectors.getItem(1) + " " + detectors.getItem(2));
        assertRange(10, 15, corners());
        act(() -> choose(detectors, "SW2"));
        // SW2's points run from 13 to 15.
        assertRange(13, 15, corners());
        act(() -> press(get("resetButton")));
        // Reset selects MULTIPLE again and brings back the full range.
        assertEquals("MULTIPLE", detectors.getSelectedItem());
        assertRange(10, 15, corners());

        // A row taken from the popup list: the others stay chosen by name, and entries added later
        // keep MULTIPLE last in the Choice.
        MultipleChoice choice = (MultipleChoice) detectors;
        // A one-element array that carries the selection out of the lambda run on the event
        // thread.
        Vector[] chosen = new Vector[1];
        act(() -> {
            // Selecting both names and then removing SW1 from the multiple selection leaves only
            // SW2 chosen.
            choice.select(new Vector(Arrays.asList("SW1", "SW2")));
            choice.removeFromMultiple("SW1");
            chosen[0] = choice.getSelectedItems();
            choice.addItemNoMultiple("ALL");
            choice.add("LW1");
        });
        assertEquals(Arrays.asList("SW2"), chosen[0]);
        String entries = "";
        for (int i = 0; i < choice.getItemCount(); i++) entries += choice.getItem(i) + " ";
        // ALL, added through addItemNoMultiple, and LW1, added through add, both land ahead of
        // MULTIPLE.
        assertEquals("SW1 SW2 ALL LW1 MULTIPLE ", entries);
        // A choice with its own "any" entry keeps it when another choice names a different one.
        MultipleChoice any = new MultipleChoice(new Vector(Arrays.asList("SW1")).elements(), "Any detector");
        // This second choice is built and dropped. Only its effect on the first is checked: any
        // must still have nothing selected.
        new MultipleChoice(new Vector().elements(), "All");
        assertTrue(any.getSelectedItems().isEmpty());
    }

    /** Opens the file as File > Open does and waits until the (disabled) button is enabled by the display. */
    private void show(File file, String button) throws Exception {
        Vector list = new Vector();
        list.addElement(new FITSFile(file));
        tool.display(list);
        // Polls up to 100 times, 100 ms apart, for the button. A fixed 500 ms pause follows, then
        // an empty act, which returns only after the event thread has handled everything queued
        // before it, so the display's last updates are in place.
        for (int i = 0; i < 100 && !((Component) get(button)).isEnabled(); i++) Thread.sleep(100);
        Thread.sleep(500);
        act(() -> { });
    }

    /** Paints the plot, then points at its corners: {X left, X right, Y bottom, Y top}. */
    private double[] corners() throws Exception {
        // These fields are read by reflection, so renaming them in SPDisplayTool breaks the test
        // only at run time.
        SpectrumCanvas canvas = (SpectrumCanvas) get("spectrumCanvas");
        TextFieldAble x = (TextFieldAble) get("wavelengthField"), y = (TextFieldAble) get("fluxField");
        double[] r = new double[4];
        act(() -> {
            int w = canvas.getWidth(), h = canvas.getHeight();
            // Painting into an offscreen image lays out the axes for the canvas's current size
            // without the window being drawn.
            canvas.paint(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB).getGraphics());
            // A move to (85, 35), near the plot's top left, sets the X readout to the left end and
            // the Y readout to the top. A move to (w - 25, h - 45), near the bottom right, gives
            // the right end and the bottom. The readouts are parsed as doubles, so a blank or
            // non-numeric field throws here.
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, 85, 35, 0, false));
            r[0] = Double.parseDouble(x.getText());
            r[3] = Double.parseDouble(y.getText());
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, w - 25, h - 45, 0, false));
            r[1] = Double.parseDouble(x.getText());
            r[2] = Double.parseDouble(y.getText());
        });
        return r;
    }

    private static void assertRange(double min, double max, double[] corners) {
        // Only the X ends are checked, within a relative 1e-4: that is 0.001 for a value of 10 and
        // about 2e9 for the Hz range.
        assertEquals(min, corners[0], min * 1e-4);
        assertEquals(max, corners[1], max * 1e-4);
    }

    /**
     * Calls every action listener with an empty command. Unlike a real click, this also works on a
     * disabled button, and callers run it on the event thread through act.
     */
    private static void press(Object button) {
        for (ActionListener l : ((Button) button).getActionListeners())
            l.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
    }

    /** Selects the item and sends the choice the event a user's selection makes. */
    private static void choose(Object choice, String item) {
        ((Choice) choice).select(item);
        ((Choice) choice).dispatchEvent(new ItemEvent((Choice) choice, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
    }

    /**
     * Reads a field of the current tool that SPDisplayTool itself declares; inherited fields are
     * not found. Any failure is rethrown unchecked, so lambdas can call this method.
     */
    private Object get(String name) {
        try {
            java.lang.reflect.Field f = SPDisplayTool.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(tool);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Like Runnable, but allowed to throw checked exceptions.
     */
    private interface Step { void run() throws Exception; }

    /**
     * Runs the step on the event thread and waits for it. An Exception from the step is caught
     * there and rethrown here on the test thread. An AssertionError is not an Exception, so it
     * reaches invokeAndWait, which rethrows it wrapped in an InvocationTargetException; the test
     * fails either way.
     */
    private static void act(Step step) throws Exception {
        Exception[] failure = new Exception[1];
        EventQueue.invokeAndWait(() -> {
            try { step.run(); } catch (Exception e) { failure[0] = e; }
        });
        if (failure[0] != null) throw failure[0];
    }
}
