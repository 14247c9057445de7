package spdt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.TextArea;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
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
    @ClassRule public static TemporaryFolder dir = new TemporaryFolder();
    private static SPDisplayTool tool;
    private static File image;

    static JMenuItem item(String text) {
        for (JMenu m : MultiWavelengthTest.find(tool, JMenu.class))
            for (Component c : m.getMenuComponents())
                if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text)) return (JMenuItem) c;
        return null;
    }

    /** Clicks the item and, when its modal file dialog shows, answers it with the file. */
    static void choose(String text, File file) throws Exception {
        SwingUtilities.invokeLater(() -> item(text).doClick());
        FileDialog dialog = null;
        for (int t = 0; t < 100 && dialog == null; t++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) if (w instanceof FileDialog && w.isShowing()) dialog = (FileDialog) w;
        }
        dialog.setDirectory(file.getParent());
        dialog.setFile(file.getName());
        dialog.setVisible(false);
    }

    static String status() {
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
        for (int t = 0; t < 100 && !MultiWavelengthTest.find(tool, java.awt.Label.class).stream()
                .anyMatch(l -> l.getText().equals("NGC 1")); t++) Thread.sleep(100);
    }

    @AfterClass
    public static void close() {
        tool.dispose();
    }

    @Test
    public void aHeaderListsEveryCard() throws Exception {
        SwingUtilities.invokeAndWait(() -> item("View FITS header").doClick());
        String text = "";
        for (Window w : Window.getWindows())
            if (w.isShowing() && w != tool)
                for (TextArea a : MultiWavelengthTest.find(w, TextArea.class)) text += a.getText();
        assertTrue(text, text.contains("OBJECT  = 'NGC 1 ") && text.contains("CRVAL1  =")
            && text.contains("NAXIS1  =") && text.contains("\nEND"));
    }

    @Test
    public void bSaveWritesTheFileAsRead() throws Exception {
        File copy = new File(dir.getRoot(), "copy.fits");
        choose("Save", copy);
        for (int t = 0; t < 50 && !status().startsWith("Saved"); t++) Thread.sleep(100);
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void cPrintWithoutPrinterReportsAndComesBackWhole() throws Exception {
        assumeTrue("a printer is set up", PrintServiceLookup.lookupPrintServices(null, null).length == 0);
        String[] message = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            item("Print").doClick();
            message[0] = status();  // at once: a repaint of the image clears the status
        });
        assertTrue(message[0], message[0].startsWith("No printer"));
        for (Component c : tool.getComponents()) assertTrue(c.isVisible());
        assertTrue(MultiWavelengthTest.find(tool, JMenuBar.class).get(0).isShowing());
    }

    @Test
    public void dExitClosesTheWindow() throws Exception {
        SwingUtilities.invokeAndWait(() -> item("Exit").doClick());
        assertFalse(tool.isDisplayable());
    }
}
