/*
 * Runs the light curve workflow on a 120x100 EPN image served by ArchiveServer. A submit without a
 * registered user is refused first. With user jdoe, the Spectra/Light button shows the
 * LightCurveFrame, and presses and drags on the canvas draw a source circle at zoom 1 and then a
 * background circle at zoom 2. The test checks the region texts, the request and refusal messages,
 * and that closing the frame stops circle drawing. Each status is read inside the same
 * event-thread task as the submit.
 */
package spdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import archive.ArchiveServer;
import image.ImageCanvas;
import java.awt.Button;
import java.awt.EventQueue;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import model.user.UserRegistration;
import model.vector.ObsKeys;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import testutil.FitsFiles;

/** The light curve job: regions drawn on an XMM EPN image, requests sent to the archive stand-in. */
public class LightCurveTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Kept in a field because the mouse helpers convert image pixels through it.
     */
    private ImageCanvas canvas;

    @Test
    public void regionsDrawnAndRequestsSent() throws Exception {
        // 100 rows by 120 columns, carrying the observation, exposure and instrument that the
        // request message repeats.
        FitsFiles.image(dir.getRoot(), "epn.fits", new double[100][120], "OBS_ID", "0112233", "EXP_ID", "3", "INSTRUME", "EPN");
        ArchiveServer archive = new ArchiveServer(dir.getRoot(), 0);
        System.setProperty("spdt.archive", "http://127.0.0.1:" + archive.getPort() + "/");
        SPDisplayTool tool = new SPDisplayTool("XMM test");
        try {
            // GUEST counts as unregistered, as the first refusal below shows.
            tool.setUserRegistration(new UserRegistration("GUEST"));
            tool.displayObservation(new ObsKeys("0112233"));
            canvas = MainWindowTest.find(tool, ImageCanvas.class, new ArrayList<>()).get(0);
            // Waits up to ten seconds for the image to be loaded into the canvas.
            until(() -> canvas.getImageSize() != null);
            LightCurveFrame frame = null;
            // The frame is expected to exist, still hidden, once the observation is displayed;
            // otherwise the next line throws.
            for (Window w : Window.getWindows())
                if (w instanceof LightCurveFrame) frame = (LightCurveFrame) w;
            LightCurveListener listener = frame.listener;
            TextArea status = MainWindowTest.find(tool, TextArea.class, new ArrayList<>()).get(0);
            ActionEvent submit = new ActionEvent(frame.submitButton, ActionEvent.ACTION_PERFORMED, "Submit");
            String[] answer = new String[1];
            Runnable send = () -> { // on the event thread, before a repaint of the canvas clears the status
                listener.actionPerformed(submit);
                answer[0] = status.getText();
            };
            EventQueue.invokeAndWait(send);
            assertEquals("Light curve and spectrum requests need a registered user: nothing was sent.", answer[0]);

            tool.setUserRegistration(new UserRegistration("jdoe"));
            click(tool, "Spectra/Light");
            // The button is expected to make the frame show.
            until(frame::isShowing);
            press(30, 40, 1); // a click draws a circle of radius 10
            assertEquals("(30,40,10)", frame.sourceValue.getText());
            press(40, 40, 1); // on the right handle: resize
            drag(45, 40, 1);
            // Radius 15 is the distance from the centre at x 30 to the drag point at x 45.
            assertEquals("(30,40,15)", frame.sourceValue.getText());

            frame.backgroundCheck.setState(true);
            // The check box is set and the listener called directly, switching drawing to the
            // background region.
            listener.itemStateChanged(new ItemEvent(frame.backgroundCheck, ItemEvent.ITEM_STATE_CHANGED, "Background", ItemEvent.SELECTED));
            click(tool, "In");
            // Zoom 2 doubles the 120-pixel width to 240.
            until(() -> canvas.getImageSize() != null && canvas.getVirtualDimension().width == 240);
            press(50, 60, 2);
            assertEquals("(50,60,10)", frame.backgroundValue.getText());
            // (57, 67) is about 9.9 pixels from (50, 60), so on the radius-10 outline.
            press(57, 67, 2); // on the outline: move, radius still in image pixels
            drag(70, 80, 2);
            // The centre lands on the drag point (70, 80), and the radius stays 10 image pixels at
            // zoom 2.
            assertEquals("(70,80,10)", frame.backgroundValue.getText());
            // Editing the background leaves the source circle untouched.
            assertEquals("(30,40,15)", frame.sourceValue.getText());

            EventQueue.invokeAndWait(send);
            assertEquals("Request accepted for jdoe: LIGHTCURVE of observation 0112233 exposure 3, instrument EPN,"
                    + " source (30,40,15), background (70,80,10).", answer[0]);

            // After reset no source region remains, so the next submit is refused.
            tool.reset();
            EventQueue.invokeAndWait(send);
            assertEquals("Request refused: no source region given.", answer[0]);

            // Closing the window hides the frame and, as the press below shows, turns off circle
            // drawing.
            listener.windowClosing(null);
            assertFalse(frame.isVisible());
            press(30, 40, 2); // circle mode is off: no region drawn
            assertEquals("", frame.sourceValue.getText());
        } finally {
            tool.dispose();
            archive.stop();
        }
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Returns after ten seconds even when the condition never held; the assertion that follows
        // then reports the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
            Thread.sleep(100);
    }

    private static void click(SPDisplayTool tool, String label) throws Exception {
        // Calls every listener of every button with that label directly on the event thread. A
        // label that matches nothing does nothing.
        for (Button b : MainWindowTest.find(tool, Button.class, new ArrayList<>()))
            if (b.getLabel().equals(label))
                for (ActionListener l : b.getActionListeners())
                    EventQueue.invokeAndWait(() -> l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label)));
    }

    /** Mouse events at image pixel (x,y), 0-based from the top left, at zoom z. */
    private void mouse(int id, int x, int y, int z) throws Exception {
        // Converts an image pixel to canvas coordinates: scale by the zoom, then subtract the
        // canvas's relative position.
        int cx = (int)(x * z - canvas.getRelativePosition().x), cy = (int)(y * z - canvas.getRelativePosition().y);
        EventQueue.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, id, 0, 0, cx, cy, 1, false)));
    }

    private void press(int x, int y, int z) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, x, y, z);
    }

    private void drag(int x, int y, int z) throws Exception {
        mouse(MouseEvent.MOUSE_DRAGGED, x, y, z);
    }
}
