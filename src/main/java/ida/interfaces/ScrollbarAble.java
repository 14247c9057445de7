/*
 * The slider methods used elsewhere; value changes reach the AdjustmentListeners.
 */
package ida.interfaces;

import java.awt.Dimension;
import java.awt.event.AdjustmentListener;

/** A slider. */
public interface ScrollbarAble {
    void addAdjustmentListener(AdjustmentListener l);
    void setPreferredSize(Dimension d);
    void setValue(int value);
}
