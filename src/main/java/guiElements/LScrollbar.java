/*
 * An AWT Scrollbar behind ScrollbarAble, its arguments passed to Scrollbar unchanged and in the
 * same order.
 */
package guiElements;

import ida.interfaces.ScrollbarAble;

import java.awt.Scrollbar;

/** A slider. */
public class LScrollbar extends Scrollbar implements ScrollbarAble {

    public LScrollbar(int orientation, int value, int visible, int min, int max) {
        super(orientation, value, visible, min, max);
    }
}
