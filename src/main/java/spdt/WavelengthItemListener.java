/*
 * On each item change, the selected index picks an image from the MultiWavelength; that image is
 * set into the canvas, which is revalidated and repainted, and the item's text goes to the current
 * wave label. Only the choice is kept from the constructor; the canvas, set and label come through
 * setters and may be replaced on each load.
 */
package spdt;

import ida.interfaces.ChoiceAble;
import ida.interfaces.LabelAble;
import ida.interfaces.TextAreaAble;

import image.Image;
import image.ImageCanvas;
import image.MultiWavelength;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Listens to the Wave card's choice of a multi-wavelength set: the chosen image is shown in the
 * image canvas and the choice's text goes to the Filter row's label.
 */
public class WavelengthItemListener implements ItemListener {
    private ChoiceAble choice;
    private ImageCanvas imageCanvas;
    private LabelAble waveValueLabel;
    private MultiWavelength multiWavelength;

    public WavelengthItemListener(ChoiceAble choice, TextAreaAble textArea) {
        this.choice = choice;
    }

    /**
     * Item i of the choice is image i of the set, as showMultiWavelength builds the choice. Events
     * before setMultiWavelength or past the set's end change nothing.
     */
    public void itemStateChanged(ItemEvent ie) {
        int index = choice.getSelectedIndex();
        if (multiWavelength == null || imageCanvas == null || index < 0 || index >= multiWavelength.getSize())
            return;
        imageCanvas.setImage((Image) multiWavelength.elementAt(index));
        imageCanvas.revalidate();
        imageCanvas.repaint();
        // The label text is taken from the choice, not from the image, so it matches the item
        // picked; without a label, the image still changes.
        if (waveValueLabel != null) waveValueLabel.setText(choice.getItem(index));
    }

    public void setImageCanvas(ImageCanvas imageCanvas) {
        this.imageCanvas = imageCanvas;
    }

    public void setMultiWavelength(MultiWavelength multiWavelength) {
        this.multiWavelength = multiWavelength;
    }

    /** The label is recreated by each load, so SPDisplayTool hands over the new one each time. */
    public void setWaveValueLabel(LabelAble waveValueLabel) {
        this.waveValueLabel = waveValueLabel;
    }
}
