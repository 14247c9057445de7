/*
 * The push-button methods the program calls, whatever class backs them.
 */
package ida.interfaces;

import java.awt.event.ActionListener;

/** A push button. */
public interface ButtonAble {
    void addActionListener(ActionListener l);
    void setEnabled(boolean b);
}
