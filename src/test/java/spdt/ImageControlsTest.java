/*
 * Puts the image controls through their paces on a 40x30 image with a known gradient. The first
 * test pushes each control by dispatching the event it would get on the event thread. It then
 * reads private state by reflection (zoom, canvas offsets, grid flag, marker and rendered pixels)
 * and ends with Reset restoring every setting. The second test checks how the RA and Dec input
 * elements parse text into radians and reject bad input.
 */
package spdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import form.elements.DecInElement;
import form.elements.RAInElement;

import image.ImageCanvas;
import image.Zoom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.swing.SwingUtilities;

import jipa.fits.FITSFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.FitsFiles;

/** The image controls of the Zoom, Color and Coords cards, and the RA/Dec input rules. */
public class ImageControlsTest {
    /**
     * A fresh folder for each test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private SPDisplayTool tool;

    private Object get(Object o, String name) throws Exception {
        // Walks up the superclasses until the field is found. An unknown name ends in a
        // NullPointerException once the superclass of Object, null, is reached.
        Class<?> c = o.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    private Object field(String name) throws Exception {
        return get(tool, name);
    }

    /** A click on a button or check box of the frame, on the event thread. */
    private void click(String name) throws Exception {
        // A check box is toggled and told its new state. Any other component is cast to Button, so
        // passing anything else throws ClassCastException.
        Component c = (Component)field(name);
        SwingUtilities.invokeAndWait(() -> {
            if (c instanceof Checkbox) {
                Checkbox b = (Checkbox)c;
                b.setState(!b.getState());
                b.dispatchEvent(new ItemEvent(b, ItemEvent.ITEM_STATE_CHANGED, b.getLabel(), b.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
            } else
                c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ((Button)c).getLabel()));
        });
    }

    private int[] pixels() throws Exception {
        // Reads the whole rendered image of the canvas's image field as packed RGB, row by row.
        BufferedImage b = (BufferedImage)((image.Image)get(field("imageCanvas"), "image")).getImage();
        return b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth());
    }

    @Test
    public void zoomGridMarkColourAndReset() throws Exception {
        // data[row][column] = column squared plus row, so the minimum, 0, sits at row 0, column 0,
        // and values grow fastest across the 40 columns.
        double[][] data = new double[30][40];
        for (int j = 0; j < 30; j++)
            for (int i = 0; i < 40; i++)
                data[j][i] = i * i + j;
        // Reference pixel (20.5, 15.5) is the centre of the 40x30 image.
        File f = FitsFiles.image(dir.getRoot(), "m.fits", data, "CRVAL1", 161.265, "CRVAL2", -59.6844, "CRPIX1", 20.5, "CRPIX2", 15.5, "CDELT1", -0.001,
                "CDELT2", 0.001);
        tool = new SPDisplayTool("ISO Data Archive");
        try {
            Vector<Object> list = new Vector<>();
            list.add(new FITSFile(f));
            tool.display(list);
            ImageCanvas canvas = (ImageCanvas)field("imageCanvas");
            Zoom zoom = (Zoom)field("zoom");
            // The Reset button becoming enabled is taken as the sign that the image has loaded;
            // the wait is bounded at ten seconds.
            for (int i = 0; i < 100 && !((Component)field("resetButton")).isEnabled(); i++)
                Thread.sleep(100);
            // An empty task on the event thread waits until events already queued there have run.
            SwingUtilities.invokeAndWait(() -> { });

            // Virtual width at zoom 1, the base for the multiples below.
            int width = canvas.getVirtualDimension().width;
            click("zoomInButton");
            click("zoomInButton");
            // Two In steps from 1 reach 3, so each step adds 1, and the previous zoom is expected
            // to equal the current one.
            assertEquals(3.0, zoom.getZoom(), 0);
            assertEquals(3.0, zoom.getPreviousZoom(), 0);
            assertEquals(3 * width, canvas.getVirtualDimension().width);
            click("zoomOutButton");
            assertEquals(2.0, zoom.getZoom(), 0);
            // One Out step brings the zoom to 2, and the virtual width scales with it.
            assertEquals(2 * width, canvas.getVirtualDimension().width);
            click("zoomCentreButton");
            // After Centre, three In steps from zoom 2 reach zoom 5.
            for (int i = 0; i < 3; i++)
                click("zoomInButton");
            // At zoom 5 the image's bottom-left (its darkest pixel) is drawn 5 times larger.
            BufferedImage shot = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
            SwingUtilities.invokeAndWait(() -> canvas.paint(shot.getGraphics()));
            // Negating the relative offsets gives the canvas position of the image's top left
            // corner.
            double x = -(Double)get(canvas, "relativeX"), y = -(Double)get(canvas, "relativeY");
            // At zoom 5 the 30 rows are 150 screen pixels tall, so y + 148 lies in the bottom
            // drawn row and x + 2 in the first column. That is data value 0, expected to be black.
            assertEquals(0, shot.getRGB((int)x + 2, (int)y + 148) & 0xffffff);

            Checkbox grid = (Checkbox)field("gridCheck"), coordsGrid = (Checkbox)field("coordsGridCheck");
            assertFalse(grid.getState());
            // Turning the coordinate grid on must also turn the plain grid on.
            click("coordsGridCheck");
            assertTrue(grid.getState() && (Boolean)get(canvas, "gridon"));
            // Turning the plain grid off must also turn the coordinate grid off.
            click("gridCheck");
            assertFalse(coordsGrid.getState() || (Boolean)get(canvas, "gridon"));

            TextArea status = (TextArea)field("statusArea");
            ((RAInElement)field("raElement")).setText("10 45 03.6");
            ((DecInElement)field("decElement")).setText("-59 41 04");
            // With a valid RA and Dec in the fields, Mark places a marker on the canvas.
            click("markButton");
            assertNotNull(get(canvas, "marker"));
            // The canvas coordinates are cleared and RA emptied, so the next Mark must remove the
            // marker and report an RA error.
            canvas.setCoordinates(null);
            ((RAInElement)field("raElement")).setText("");
            // The message is read on the event thread at once: a repaint of the image clears it.
            String[] message = new String[1];
            Component mark = (Component)field("markButton");
            SwingUtilities.invokeAndWait(() -> {
                mark.dispatchEvent(new ActionEvent(mark, ActionEvent.ACTION_PERFORMED, "Mark"));
                message[0] = status.getText();
            });
            assertNull(get(canvas, "marker"));
            assertTrue(message[0], message[0].startsWith("RA"));

            // Pixels in the starting palette, which Reset is later expected to restore exactly.
            int[] heat = pixels();
            Choice palette = (Choice)field("paletteChoice");
            SwingUtilities.invokeAndWait(() -> {
                palette.select("Gray");
                palette.dispatchEvent(new ItemEvent(palette, ItemEvent.ITEM_STATE_CHANGED, "Gray", ItemEvent.SELECTED));
            });
            int[] gray = pixels();
            // Pixel 5 is compared because its colour must differ between the two palettes.
            assertNotEquals(heat[5], gray[5]);
            // In the gray palette the blue byte equals the red byte.
            assertEquals(gray[5] & 0xff, gray[5] >> 16 & 0xff);
            // Equalisation starts on, as Reset later asserts, so this click turns it off and must
            // change the pixels.
            click("histogramEqCheck");
            assertFalse(java.util.Arrays.equals(gray, pixels()));
            int[] beforeSlider = pixels();
            Scrollbar low = (Scrollbar)field("lowIndexScroll");
            SwingUtilities.invokeAndWait(() -> {
                // The value is set first and the event then carries it, as a user's drag would.
                // The text field echoes it.
                low.setValue(100);
                low.dispatchEvent(new AdjustmentEvent(low, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 100));
            });
            assertEquals("100", ((java.awt.TextField)field("lowIndexValue")).getText().trim());
            assertFalse(java.util.Arrays.equals(beforeSlider, pixels()));

            // Reset must undo the slider, zoom, palette, equalisation and RA/Dec text, and the
            // image must render as it first did.
            click("resetButton");
            assertEquals(0, low.getValue());
            assertEquals(1.0, zoom.getZoom(), 0);
            assertEquals("Heat", palette.getSelectedItem());
            assertTrue(((Checkbox)field("histogramEqCheck")).getState());
            assertTrue(java.util.Arrays.equals(heat, pixels()));
            assertEquals("", ((RAInElement)field("raElement")).getText() + ((DecInElement)field("decElement")).getText());
        } finally {
            tool.dispose();
        }
    }

    private static double ra(String s) {
        RAInElement e = new RAInElement();
        e.setText(s);
        // RA comes back in radians; dividing the degrees by 15 gives hours.
        return Math.toDegrees(e.getRadians()) / 15;
    }

    private static double dec(String s) {
        DecInElement e = new DecInElement();
        e.setText(s);
        return Math.toDegrees(e.getRadians());
    }

    /** One good and one bad input a rule: fields, decimals, minutes below 60, the limits, the sign. */
    @Test
    public void raAndDecInput() {
        // Three fields: 10 h 45 m 3.6 s.
        assertEquals(10 + 45 / 60.0 + 3.6 / 3600, ra("10 45 03.6"), 1e-9);
        // Colons separate fields and surrounding spaces are ignored; two fields give hours and
        // minutes, 10.75.
        assertEquals(10.75, ra(" 10:45 "), 1e-9);
        // A single field may carry decimals.
        assertEquals(23.5, ra("23.5"), 1e-9);
        // The minus sign applies to the whole value even when degrees are 0: -0 30 is -0.5
        // degrees.
        assertEquals(-0.5, dec("-0 30"), 1e-9);
        // 90 degrees is allowed as the limit.
        assertEquals(90, dec("90 00 00"), 1e-9);
        // Rejected in turn: empty text, four fields, decimals in a field before the last, 60
        // minutes, 24 hours, and a negative RA.
        for (String s : new String[] { "", "1 2 3 4", "10.5 30", "10 60 00", "24 00 00", "-10 00 00" })
            try {
                ra(s);
                fail("RA " + s);
            } catch (NumberFormatException e) {
                assertTrue(e.getMessage().startsWith("RA"));
            }
        try {
            // One arcsecond past the pole is refused.
            dec("90 00 01");
            fail("Dec 90 00 01");
        } catch (NumberFormatException e) {
            assertTrue(e.getMessage().startsWith("Dec"));
        }
    }
}
