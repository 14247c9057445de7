/*
 * Frame whose close button disposes it. In the stand-alone program, the process exits once no
 * frame is left visible.
 */
package guiElements;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import spdt.SPDisplayTool;

/**
 * A frame that disposes itself when its window is closed. In the stand-alone program
 * (SPDisplayTool.isApplication) closing the last visible frame ends the process.
 */
public class CloseAbleFrame extends Frame {

    public CloseAbleFrame() {
        this("");
    }

    public CloseAbleFrame(String title) {
        super(title);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
                if (!SPDisplayTool.isApplication) return;
                // This frame has just been disposed and is no longer visible, so it does not count
                // as an open frame.
                Frame[] frames = Frame.getFrames();
                for (int i = 0; i < frames.length; i++)
                    if (frames[i].isVisible()) return;
                System.exit(0);
            }
        });
    }
}
