/*
 * Drives the File menu of one frame shared by all tests. openImage builds the frame as the
 * stand-alone program, opens a 3x2 image through Open's file dialog, and waits for its OBJECT
 * value to show. The tests run in name order: the a tests use the open image, b saves it, c
 * prints, and d exits and closes every window, so it must stay last. choose finds the modal
 * FileDialog among the windows and types the path into its last text field. readout moves the
 * pointer over the canvas and joins the five readout fields, which are compared with RA and Dec
 * that sky computes independently.
 */
package spdt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import coordinates.Coordinates;
import coordinates.Pixel;
import image.ImageCanvas;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import javax.print.PrintServiceLookup;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;
import testutil.FitsFiles;

/** The File menu's items through the frame's listener, on an image opened with Open. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FileMenuTest {
    /**
     * A class rule, because the image is opened once for all tests and must outlive each one.
     */
    @ClassRule public static TemporaryFolder dir = new TemporaryFolder();
    private static SPDisplayTool tool;
    private static File image;

    static JMenuItem item(String text) {
        // Searches every JMenu in the frame and returns the first item whose text matches exactly.
        // Otherwise it returns null, and callers then fail on the doClick.
        for (JMenu m : MultiWavelengthTest.find(tool, JMenu.class))
            for (Component c : m.getMenuComponents())
                if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text)) return (JMenuItem) c;
        return null;
    }

    /** Clicks the item and, when its modal file dialog shows, enters the file's path in it. */
    static void choose(String text, File file) throws Exception {
        // invokeLater rather than invokeAndWait: the click opens a modal dialog that blocks until
        // it is closed, so waiting for it would stall the test thread.
        SwingUtilities.invokeLater(() -> item(text).doClick());
        FileDialog dialog = null;
        // Polls up to 100 times 100 ms for a showing FileDialog. If none appears, dialog stays
        // null and the search inside it fails.
        for (int t = 0; t < 100 && dialog == null; t++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) if (w instanceof FileDialog && w.isShowing()) dialog = (FileDialog) w;
        }
        FileDialog shown = dialog;
        SwingUtilities.invokeAndWait(() -> {  // on the event thread, which runs it once the dialog is built and modal
            List<TextField> fields = MultiWavelengthTest.find(shown, TextField.class);
            TextField selection = fields.get(fields.size() - 1);  // the toolkit's own dialog (pom.xml): Selection
            selection.setText(file.getPath());
            // An action event on the text field, as pressing Enter in it gives.
            selection.dispatchEvent(new ActionEvent(selection, ActionEvent.ACTION_PERFORMED, file.getPath()));
        });
    }

    static String status() {
        // The first TextArea found in the frame is taken as the status area.
        return MultiWavelengthTest.find(tool, TextArea.class).get(0).getText();
    }

    @BeforeClass
    public static void openImage() throws Exception {
        image = FitsFiles.image(dir.getRoot(), "sky.fits", new double[][] {{1, 2, 3}, {4, 5, 6}},
            "OBJECT", "NGC 1", "CRVAL1", 150.0, "CRVAL2", 20.0, "CDELT1", -0.001, "CDELT2", 0.001);
        SPDisplayTool.isApplication = true;  // only the stand-alone program has the open dialog
        tool = new SPDisplayTool("ISO Data Archive");
        SPDisplayTool.isApplication = false;  // so Exit does not end the test run
        choose("Open", image);
        // Waits up to ten seconds for a label reading NGC 1, the image's OBJECT value, as the sign
        // that the opened file has been displayed.
        for (int t = 0; t < 100 && !MultiWavelengthTest.find(tool, java.awt.Label.class).stream()
                .anyMatch(l -> l.getText().equals("NGC 1")); t++) Thread.sleep(100);
    }

    @AfterClass
    public static void close() {
        tool.dispose();
    }

    @Test
    public void aHeaderListsEveryCard() throws Exception {
        // The click runs on the event thread and is waited for, so the header window is expected
        // to be showing once it returns.
        SwingUtilities.invokeAndWait(() -> item("View FITS header").doClick());
        String text = "";
        // Collects text from every showing window other than the frame itself.
        for (Window w : Window.getWindows())
            if (w.isShowing() && w != tool)
                for (TextArea a : MultiWavelengthTest.find(w, TextArea.class)) text += a.getText();
        // A FITS card pads its keyword to eight characters before "= ", and a string value is
        // quoted and padded, hence 'NGC 1 with a trailing space. END is the last card of a header.
        assertTrue(text, text.contains("OBJECT  = 'NGC 1 ") && text.contains("CRVAL1  =")
            && text.contains("NAXIS1  =") && text.contains("\nEND"));
    }

    /** RA|Dec of FITS position (x, y) of sky.fits: TAN about (150, 20) at pixel (0, 0), 0.001 degrees a pixel. */
    static String sky(double x, double y) {
        // xi and eta are the plane offsets in radians: x times -0.001 degrees and y times 0.001
        // degrees.
        double d0 = Math.toRadians(20), xi = Math.toRadians(-0.001 * x), eta = Math.toRadians(0.001 * y);
        // Inverse gnomonic projection for the RA offset. At x = y = 0, xi is 0 and the offset is
        // 0.
        double ra = Math.atan(xi / (Math.cos(d0) - eta * Math.sin(d0)));
        // At x = y = 0, eta is 0 and this gives atan(tan 20 degrees), so Dec 20 at the reference
        // pixel.
        double dec = Math.atan((Math.sin(d0) + eta * Math.cos(d0)) * Math.cos(ra) / (Math.cos(d0) - eta * Math.sin(d0)));
        // Built in radians so the strings are formatted the same way as the tool's RA and Dec
        // fields.
        Coordinates c = new Coordinates(Math.toRadians(150) + ra, dec);
        return c.getRaString() + "|" + c.getDecString();
    }

    /** The readout at zoom 2, "RA|Dec|X|Y|Flux", with the pointer at (x, y) from the image's corner. */
    static String readout(ImageCanvas canvas, int x, int y) throws Exception {
        // The canvas position of the image's corner is the negated relative position.
        Pixel corner = canvas.getRelativePosition();
        // Screen point equals corner plus (x, y), dispatched on the event thread and waited for,
        // so the fields are read after the readout updates.
        SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0,
            (int) -corner.x + x, (int) -corner.y + y, 0, false)));
        String text = "";
        for (String f : new String[] {"raValue", "decValue", "xValue", "yValue", "fluxValue"})
            text += (text.isEmpty() ? "" : "|") + ((TextField) field(f)).getText();
        return text;
    }

    static Object field(String name) throws Exception {
        // Only fields declared on SPDisplayTool itself are found.
        java.lang.reflect.Field f = SPDisplayTool.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(tool);
    }

    /** X, Y and Flux name the pixel drawn under the pointer: at zoom 2 both screen pixels of a drawn one. */
    @Test
    public void aPointerReadoutAtTwoPixels() throws Exception {
        // The In button brings the view to zoom 2, which all the expected values below assume.
        MultiWavelengthTest.press(tool, "In");
        ImageCanvas canvas = (ImageCanvas) field("imageCanvas");
        // At zoom 2, screen (3, 1) lies in the drawn pixel covering columns 2 to 3 and rows 0 to
        // 1. That is the top middle pixel, FITS (2, 2), value 5, shown as X 1 and Y 0 counted from
        // the top left.
        assertEquals(sky(2, 2) + "|1|0| 5.0e0", readout(canvas, 3, 1));
        // Screen (2, 0) is the other corner of the same drawn pixel, so it must give the same X, Y
        // and flux.
        assertTrue(readout(canvas, 2, 0).endsWith("|1|0| 5.0e0"));
        // Screen (5, 3) halves to (2, 1): the bottom right pixel, FITS (3, 1), value 3.
        assertEquals(sky(3, 1) + "|2|1| 3.0e0", readout(canvas, 5, 3));
    }

    /** Open resets the view the last product left: palette and histogram equalisation. */
    @Test
    public void aReopenResetsTheView() throws Exception {
        Checkbox equalisation = (Checkbox) field("histogramEqCheck");
        // Equalisation is turned off first, so the assertion below can show that Open turns it
        // back on.
        SwingUtilities.invokeAndWait(() -> equalisation.setState(false));
        choose("Open", image);
        for (int t = 0; t < 100 && !equalisation.getState(); t++) Thread.sleep(100);
        assertTrue(equalisation.getState());
        // The reader thread is joined so it cannot still be working when the next test starts.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("Fits reader")) t.join(10000);
    }

    @Test
    public void bSaveWritesTheFileAsRead() throws Exception {
        File copy = new File(dir.getRoot(), "copy.fits");
        choose("Save", copy);
        SwingUtilities.invokeAndWait(() -> { });  // Save has run on the event thread
        // The saved file must be byte for byte the file that was opened.
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void cPrintWithoutPrinterReportsAndComesBackWhole() throws Exception {
        // Runs only where no print service is found; otherwise JUnit skips the test.
        assumeTrue("a printer is set up", PrintServiceLookup.lookupPrintServices(null, null).length == 0);
        String[] message = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            item("Print").doClick();
            message[0] = status();  // at once: a repaint of the image clears the status
        });
        assertTrue(message[0], message[0].startsWith("No printer"));
        // After the failed print every child of the frame is still visible and the menu bar still
        // shows.
        for (Component c : tool.getComponents()) assertTrue(c.isVisible());
        assertTrue(MultiWavelengthTest.find(tool, JMenuBar.class).get(0).isShowing());
    }

    @Test
    public void dExitClosesTheWindow() throws Exception {
        // isApplication was reset to false after the frame was built, so Exit disposes the frame
        // without ending the test run.
        SwingUtilities.invokeAndWait(() -> item("Exit").doClick());
        assertFalse(tool.isDisplayable());
        for (Window w : Window.getWindows()) assertFalse(w.isShowing());  // the header went with it
    }
}
