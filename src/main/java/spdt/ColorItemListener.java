/*
 * Maps the palette choice and the histogram checkbox onto the shared ColorPalleteObservable with
 * addressee 1. The observable notifies ColorPallete, which rebuilds its table and notifies the
 * image and the colour bar. The chooser and checkbox must be set before events arrive.
 */
package spdt;

import ida.interfaces.CheckBoxAble;
import ida.interfaces.ChoiceAble;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import pallete.ColorPallete;
import pallete.ColorPalleteObservable;

/**
 * Listens to the Color card's palette choice and Histogram Eq. checkbox and changes the
 * observable with them (addressee 1, the image). The image canvas and the colour bar observe the
 * <code>ColorPallete</code> that follows the observable, so they redraw themselves.
 */
public class ColorItemListener implements ItemListener {
    private ColorPalleteObservable observable;
    private ChoiceAble colorChooser;
    private CheckBoxAble heqCheckbox;

    /** The pallete is the one that follows the observable; it is not needed here. */
    public ColorItemListener(ColorPallete pallete, ColorPalleteObservable observable) {
        // The pallete argument is not stored.
        this.observable = observable;
    }

    public void itemStateChanged(ItemEvent ie) {
        if (ie.getItemSelectable() == colorChooser) {
            // A negative selection is skipped, so the palette is kept.
            if (colorChooser.getSelectedIndex() >= 0)
                observable.setColorPallete(1, colorChooser.getSelectedIndex());
        } else
            observable.setHistogramEq(1, heqCheckbox.getState());
    }

    public void setColorChooser(ChoiceAble c) {
        colorChooser = c;
    }

    public void setColorHEqCheckbox(CheckBoxAble c) {
        heqCheckbox = c;
    }
}
