/*
 * Drives a live SPDisplayTool window the way a user would, but from the test thread. FITS files
 * written by FitsFiles go to display, which loads them in the background, so each test polls or
 * joins before it looks for controls. find walks the component tree to locate controls by type,
 * and press fires a labelled button on the event thread. Mouse and item events are sent to the
 * canvas and the choices by hand. Each test disposes the tool in a finally block, so a failed
 * assertion leaves no window open.
 */
package spdt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import coordinates.Pixel;
import guiElements.LChoice;
import image.ImageCanvas;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import javax.swing.SwingUtilities;
import jipa.fits.FITSFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import testutil.FitsFiles;

/** The Wave card and the wave/flux plot on a file of three images at three wavelengths. */
public class MultiWavelengthTest {
    /**
     * Each test gets a fresh folder that is removed afterwards, so the written FITS files never
     * meet between tests.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Searches the component tree depth first. A match is listed before its own descendants. A
     * component that is both of the wanted type and a container is listed and then searched as
     * well.
     */
    static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) found.addAll(find((Container) child, type));
        }
        return found;
    }

    /**
     * Fires every button whose label matches, after asserting that it is enabled. It calls that
     * button's first action listener on the event thread and waits for it to return. A label that
     * matches no button does nothing here, so a misspelt label fails only at a later assertion.
     */
    static void press(Container tool, String label) throws Exception {
        for (Button b : find(tool, Button.class))
            if (b.getLabel().equals(label)) {
                assertTrue(label, b.isEnabled());
                SwingUtilities.invokeAndWait(() -> b.getActionListeners()[0].actionPerformed(new ActionEvent(b, 0, label)));
            }
    }

    @Test
    public void waveChoiceShowsImageAndPlotHasTheRectangleMeans() throws Exception {
        // Each pixel holds (k + 1) * 100 + 10 * j + i, so a value names its image, row and column:
        // 331 is image 3, row 3, column 1. The wavelengths are not in ascending order, so the plot
        // has to sort them.
        int w = 6, h = 5;
        double[] waves = {12.0, 6.7, 15.0};
        double[][][] data = new double[3][h][w];
        Object[][] keys = new Object[3][];
        for (int k = 0; k < 3; k++) {
            for (int j = 0; j < h; j++)
                for (int i = 0; i < w; i++) data[k][j][i] = (k + 1) * 100 + 10 * j + i;
            keys[k] = new Object[] {"WAVELENG", waves[k], "CRVAL1", 10.0, "CRVAL2", 20.0, "CDELT1", -0.001, "CDELT2", 0.001};
        }
        data[1][3][2] = Double.NaN;  // inside the rectangle: left out of the mean
        File file = FitsFiles.images(dir.getRoot(), "multi.fits", data, keys);
        SPDisplayTool tool = new SPDisplayTool("ISO Data Archive");
        try {
            Vector<Object> list = new Vector<>();
            list.add(new FITSFile(file));
            tool.display(list);
            LChoice wave = null;
            // display loads asynchronously, so this polls up to 100 times, 100 ms apart, for the
            // wavelength choice, recognised by its three items. If it never appears, wave stays
            // null and the next assertion fails with a NullPointerException.
            for (int t = 0; t < 100 && wave == null; t++) {
                Thread.sleep(100);
                for (LChoice c : find(tool, LChoice.class)) if (c.getItemCount() == 3) wave = c;
            }
            // The items keep file order rather than sorted order, each printed with four
            // significant digits.
            assertEquals("12.00|6.700|15.00", wave.getItem(0) + "|" + wave.getItem(1) + "|" + wave.getItem(2));

            // Choosing 15.00 shows the third image: the readout gives its value at pixel (1, 1).
            ImageCanvas canvas = find(tool, ImageCanvas.class).get(0);
            // wave is assigned inside the loop above and so is not effectively final; this copy
            // lets the lambda use it.
            LChoice choice = wave;
            SwingUtilities.invokeAndWait(() -> {
                // AWT's select changes the selection without notifying listeners, so each item
                // listener is called by hand with the event that a user's choice would send.
                choice.select(2);
                for (ItemListener l : choice.getItemListeners())
                    l.itemStateChanged(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, "15.00", ItemEvent.SELECTED));
            });
            Pixel rel = canvas.getRelativePosition();
            // The negated relative position is taken as the canvas point of image pixel (0, 0),
            // with rows counted from the top; every mouse event below is offset from it.
            int x0 = (int) -rel.x, y0 = (int) -rel.y;
            SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(
                new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, x0 + 1, y0 + 1, 0, false)));
            assertTrue(find(tool, Label.class).stream().anyMatch(l -> l.getText().equals("15.00")));
            String readouts = "";
            for (TextField f : find(tool, TextField.class)) readouts += f.getText() + "|";
            // FITS rows are stored bottom up, so y = 1 from the top is data row h - 1 - 1 = 3 of
            // the third image.
            assertTrue(readouts, readouts.contains(" 3.31e+2|"));  // 300 + 10 * 3 + 1

            // Wave/Flux, a rectangle over image pixels x 1..3, y 1..2 from the top, then Plot.
            press(tool, "Wave/Flux");
            // Pressing at (1, 1) and dragging and releasing at (3, 2), with button 1, marks the
            // rectangle that Plot averages over.
            int[][] events = {{MouseEvent.MOUSE_PRESSED, 1, 1}, {MouseEvent.MOUSE_DRAGGED, 3, 2}, {MouseEvent.MOUSE_RELEASED, 3, 2}};
            for (int[] e : events)
                SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(
                    new MouseEvent(canvas, e[0], 0, 0, x0 + e[1], y0 + e[2], 1, false, MouseEvent.BUTTON1)));
            press(tool, "Plot");
            WaveFluxPlot plot = null;
            // Polls for up to 10 s for a showing WaveFluxPlot whose n has reached 3, one point per
            // image. A plot found earlier with fewer points is looked up again on the next round.
            for (int t = 0; t < 100 && (plot == null || plot.n != 3); t++) {
                Thread.sleep(100);
                for (Window win : Window.getWindows()) if (win instanceof WaveFluxPlot && win.isShowing()) plot = (WaveFluxPlot) win;
            }
            // expected holds wavelength and mean pairs in ascending wavelength. For 6.7 µm (image
            // 2), rows 3 and 2, columns 1 to 3, give 231, 233, 221, 222 and 223 once the NaN is
            // skipped, so the mean is 1130 / 5 = 226. The means for 12.0 and 15.0 are 127 and 327.
            double[] expected = new double[6];
            int[] order = {1, 0, 2};  // by wavelength
            for (int p = 0; p < 3; p++) {
                double sum = 0, count = 0;
                // y counts rows from the top, like the mouse events, so h - 1 - y gives the stored
                // row; copyOfRange with 1 and 4 takes columns 1 to 3 inclusive.
                for (int y = 1; y <= 2; y++)
                    for (double v : Arrays.copyOfRange(data[order[p]][h - 1 - y], 1, 4))
                        if (!Double.isNaN(v)) { sum += v; count++; }
                expected[2 * p] = waves[order[p]];
                expected[2 * p + 1] = sum / count;
            }
            assertArrayEquals(expected, plot.pairs, 1e-9);
            plot.dispose();
        } finally {
            tool.dispose();
        }
    }
    /** INTEGRAL has no Detector button or choice: a multi-wavelength product shows, and Reset runs whole. */
    @Test
    public void integralShowsImagesAndResets() throws Exception {
        // Two 1 by 2 images in one file, each with only a WAVELENG key and no CRVAL or CDELT keys.
        File file = FitsFiles.images(dir.getRoot(), "two.fits", new double[][][] {{{1, 2}}, {{3, 4}}},
            new Object[][] {{"WAVELENG", 12.0}, {"WAVELENG", 25.0}});
        // The name passed to the constructor picks the setup under test; the first test uses "ISO
        // Data Archive".
        SPDisplayTool tool = new SPDisplayTool("ISDA Integral");
        try {
            Vector<Object> list = new Vector<>();
            list.add(new FITSFile(file));
            tool.display(list);
            // Waits for the background load by joining every thread named "Fits reader", for up to
            // 10 s each.
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t.getName().equals("Fits reader")) t.join(10000);
            // press asserts that Color is enabled, so this step also fails if the display never
            // finished.
            press(tool, "Color");
            Checkbox equalisation = null;
            for (Checkbox c : find(tool, Checkbox.class)) if (c.getLabel().equals("Histogram Eq.")) equalisation = c;
            Checkbox check = equalisation;
            // setState changes the box without firing its item listeners, so only the box itself
            // is off when Reset runs. The assertion then shows that Reset turned it back on.
            SwingUtilities.invokeAndWait(() -> check.setState(false));
            press(tool, "Reset");
            assertTrue(equalisation.getState());
        } finally {
            tool.dispose();
        }
    }
}
