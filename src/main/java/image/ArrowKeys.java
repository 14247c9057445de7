/*
 * Moves the mouse pointer over an ImageCanvas when an arrow key is pressed. It takes the pointer
 * position and component that the canvas last recorded, converts them to screen coordinates, and
 * moves the pointer one zoom step in the key's direction using java.awt.Robot, which it looks up
 * by reflection.
 */
package image;

import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;

import util.Config;

/*
 * Moves the mouse pointer with the arrow keys, by one zoom step per key press.
 */
class ArrowKeys extends KeyAdapter {
    /**
     * The canvas whose recorded pointer position, source component and zoom drive every move.
     */
    private final ImageCanvas canvas;

    public ArrowKeys(final ImageCanvas imageCanvas) {
        canvas = imageCanvas;
    }

    /**
     * Note that I am using reflection to access the new Robot class for mouse movement.
     */
    public void keyPressed(final KeyEvent e) {

        // Returns without moving the pointer when Config reports a Java version below 1.3.
        if (!(Config.javaVersionAsFloat() >= 1.3f)) {
            return;
        }

        // Copies the point so that the canvas's own recorded location is not changed here.
        Point previousMouseLocation = new Point(ImageCanvas.getMouseLocation(canvas));
        Point componentOnScreen = ImageCanvas.getMouseComponent(canvas).getLocationOnScreen();
        // Screen position is the component-relative point plus the component's screen origin: a
        // pointer at (10,20) in a component at (100,50) gives (110,70), and pressing Left at zoom
        // 2 then moves it to (108,70).
        int x = previousMouseLocation.x + componentOnScreen.x;
        int y = previousMouseLocation.y + componentOnScreen.y;

        try {
            Class robotClass = Class.forName("java.awt.Robot");
            Object r = robotClass.newInstance();
            Method m = r.getClass().getMethod("mouseMove", new Class[] { int.class, int.class });
            // Keys other than the four arrows match no case and leave the pointer where it is.
            switch (e.getKeyCode()) {
                case (KeyEvent.VK_LEFT): {
                    // The step is the zoom cast to int, so at any zoom below 1 the step is 0 and
                    // the pointer does not move.
                    m.invoke(r, new Object[] { new Integer(x - (int)canvas.zoom.getZoom()), new Integer(y) });
                    break;
                }
                case (KeyEvent.VK_UP): {
                    m.invoke(r, new Object[] { new Integer(x), new Integer(y - (int)canvas.zoom.getZoom()) });
                    break;
                }
                case (KeyEvent.VK_RIGHT): {
                    m.invoke(r, new Object[] { new Integer(x + (int)canvas.zoom.getZoom()), new Integer(y) });
                    break;
                }
                case (KeyEvent.VK_DOWN): {
                    m.invoke(r, new Object[] { new Integer(x), new Integer(y + (int)canvas.zoom.getZoom()) });
                    break;
                }
            }

        } catch (Throwable t) {
            // Any reflection or Robot failure is only printed, so a key press never throws to the
            // caller.
            t.printStackTrace();
        }
    }
}
