/*
 * Each slider move sets the low or high index of the shared ColorPalleteObservable with addressee
 * 1. That makes ColorPallete rebuild its table, and the matching text field then shows either the
 * index or, for mission XMM, the data value interpolated between minimum and maximum. The sliders
 * and fields must be set through the setters before events arrive.
 */
package spdt;

import ida.interfaces.ScrollbarAble;
import ida.interfaces.TextFieldAble;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import pallete.ColorPalleteObservable;

/**
 * Listens to the Color card's Low and High Index sliders (0 to 255): each sets its colour index
 * of the observable (addressee 1, the image), and its value field shows the index. For XMM the
 * field shows instead the data value the index stands for within the range given by
 * setMinimum and setMaximum.
 */
public class ColorAdjustmentListener implements AdjustmentListener {
    private static final int XMM = 1;
    private ColorPalleteObservable observable;
    private int mission;
    private ScrollbarAble lowSlider, highSlider;
    private TextFieldAble lowField, highField;
    /**
     * With these defaults the XMM value equals the index until setMinimum and setMaximum are
     * called.
     */
    private int minimum, maximum = 255;

    public ColorAdjustmentListener(ColorPalleteObservable observable, int mission) {
        this.observable = observable;
        this.mission = mission;
    }

    public void adjustmentValueChanged(AdjustmentEvent ae) {
        int index = ae.getValue();
        // Any source other than the low slider is treated as the high slider.
        boolean low = ae.getSource() == lowSlider;
        if (low)
            observable.setLowColorIndex(1, index);
        else
            observable.setHighColorIndex(1, index);
        // As SPDisplayTool.resetColorPanel writes them: " 12" for an index, "12" for XMM data.
        String text = mission == XMM ? String.valueOf(minimum + (int)((long)(maximum - minimum) * index / 255)) : " " + index;
        (low ? lowField : highField).setText(text);
    }

    public void setColorLowIndexSlider(ScrollbarAble s) {
        lowSlider = s;
    }

    public void setColorHighIndexSlider(ScrollbarAble s) {
        highSlider = s;
    }

    public void setColorLowIndexValueLabel(TextFieldAble f) {
        lowField = f;
    }

    public void setColorHighIndexValueLabel(TextFieldAble f) {
        highField = f;
    }

    /** The data value of index 0 (XMM). */
    public void setMinimum(int min) {
        minimum = min;
    }

    /** The data value of index 255 (XMM). */
    public void setMaximum(int max) {
        maximum = max;
    }
}
