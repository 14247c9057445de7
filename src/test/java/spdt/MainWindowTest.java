/*
 * Builds one frame as the stand-alone program does, by setting isApplication before construction;
 * every test shares it. The frame is disposed and the flag reset after the class has run. The
 * tests check the title, size, menu items, first status and the hidden Zoom button. They also
 * check that About opens a modal dialog that OK closes, and that the print warning opens the help
 * window only the first time. find collects components of one type recursively and is also used by
 * the light curve test.
 */
package spdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import guiElements.HelpWindow;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stand-alone window as main builds it, and its About dialog. */
public class MainWindowTest {
    private static SPDisplayTool tool;

    @BeforeClass
    public static void open() {
        SPDisplayTool.isApplication = true;
        tool = new SPDisplayTool();
    }

    @AfterClass
    public static void close() {
        tool.dispose();
        SPDisplayTool.isApplication = false;
    }

    static <T> List<T> find(Container c, Class<T> type, List<T> found) {
        // Depth first in component order: a matching container is added before its own children.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) find((Container) child, type, found);
        }
        // Returns the same list it was given, so callers pass a new list each time.
        return found;
    }

    static String texts(JMenu menu) {
        StringBuilder s = new StringBuilder();
        for (Component c : menu.getMenuComponents())
            if (c instanceof JMenuItem) s.append(((JMenuItem) c).getText()).append('|');
        return s.toString();
    }

    @Test
    public void windowHasMenusStatusAndHiddenButtons() {
        assertEquals("Survey Product Display Tool", tool.getTitle());
        // The window is at least 800 by 850.
        assertTrue(tool.getWidth() >= 800 && tool.getHeight() >= 850);
        JMenuBar bar = find(tool, JMenuBar.class, new ArrayList<>()).get(0);
        assertTrue(bar.isShowing() && bar.getWidth() > 700);
        List<String> menus = new ArrayList<>();
        for (Component c : bar.getComponents())
            if (c instanceof JMenu) menus.add(((JMenu) c).getText() + ":" + texts((JMenu) c));
        // Both menus with their items in order: File has five items and Help has About only.
        assertEquals("[File:View FITS header|Open|Save|Print|Exit|, Help:About...|]", menus.toString());
        assertEquals("Applet running", find(tool, TextArea.class, new ArrayList<>()).get(0).getText());
        // Buttons labelled Zoom exist but must not be showing in the stand-alone window.
        for (Button b : find(tool, Button.class, new ArrayList<>()))
            if (b.getLabel().equals("Zoom")) assertFalse(b.isShowing());
    }

    @Test
    public void aboutShowsVersionAndCloses() throws Exception {
        // invokeLater because the click opens a modal dialog, which blocks until it is closed.
        SwingUtilities.invokeLater(() -> ((JMenuItem) tool.aboutMenuItem).doClick());
        AboutDialog about = null;
        // Polls up to ten seconds for the dialog to show.
        for (int i = 0; i < 100 && about == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof AboutDialog && w.isShowing()) about = (AboutDialog) w;
        }
        assertNotNull(about);
        assertTrue(about.isModal());
        assertEquals("This is version 6.3 of the SPDT",
            find(about, Label.class, new ArrayList<>()).get(0).getText());
        Button ok = find(about, Button.class, new ArrayList<>()).get(0);
        // The OK event is also queued with invokeLater, and its effect is polled below for up to
        // five seconds.
        SwingUtilities.invokeLater(() -> ok.dispatchEvent(
            new java.awt.event.ActionEvent(ok, java.awt.event.ActionEvent.ACTION_PERFORMED, "OK")));
        for (int i = 0; i < 50 && about.isShowing(); i++) Thread.sleep(100);
        assertFalse(about.isShowing());
    }
    /** The host's call: the help window's "Print Warning" section, once a process. */
    @Test
    public void printWarningShowsOnce() {
        HelpWindow help = new HelpWindow();
        // The help window is handed to the tool, so the static call below has a window to show.
        tool.setHelpFrame(help);
        SPDisplayTool.showPrintWarning();
        assertTrue(help.isShowing());
        assertEquals("Help - Print Warning", help.getTitle());
        assertTrue(find(help, TextArea.class, new ArrayList<>()).get(0).getText().contains("print"));
        help.setVisible(false);
        // After the window is hidden, a second call must not show it again: the warning appears
        // once a process.
        SPDisplayTool.showPrintWarning();
        assertFalse(help.isShowing());
        help.dispose();
    }
}
