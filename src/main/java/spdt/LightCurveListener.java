/*
 * One listener instance serves the frame's button, checkboxes and window, and each event just
 * calls back into the frame that created it.
 */
package spdt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The listener of the light curve frame: the Source/Background choice tells the image canvas
 * which circle the mouse draws, Submit sends the request, and closing the window hides the frame.
 */
public class LightCurveListener extends WindowAdapter implements ActionListener, ItemListener {
    private LightCurveFrame frame;

    public LightCurveListener(LightCurveFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == frame.submitButton)
            frame.submit();
    }

    public void itemStateChanged(ItemEvent ie) {
        // Both region checkboxes fire this, and chooseRegion reads only the Source box's state, so
        // either change gives the same result.
        frame.chooseRegion();
    }

    public void windowClosing(WindowEvent we) {
        // Goes through the frame's own setVisible, so circle mode on the canvas is switched off as
        // well.
        frame.setVisible(false);
    }
}
