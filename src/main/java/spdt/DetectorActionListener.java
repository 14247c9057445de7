/*
 * On any action event, builds a list of detector names from the chooser's current selection and
 * hands it to the spectrum canvas, with an empty selection passed on as null.
 */
package spdt;

import ida.interfaces.ChoiceAble;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import spectrum.SpectrumCanvas;

/**
* Shows only the sub-spectra of the detectors chosen on the Detector card: one detector, or
* several through MULTIPLE and DONE. No detector chosen shows them all.
*
*/
public class DetectorActionListener implements ActionListener {
    private SpectrumCanvas spectrumCanvas;
    private ChoiceAble detectorChooser;

    public DetectorActionListener() {
    }

    public void actionPerformed(ActionEvent ae) {
        // Events that come before both setters have run are dropped.
        if (spectrumCanvas == null || detectorChooser == null) return;
        Vector chosen = new Vector();
        // A MultipleChoice supplies its whole selection; any other chooser gives at most its one
        // selected string.
        if (detectorChooser instanceof MultipleChoice)
            chosen = ((MultipleChoice) detectorChooser).getSelectedItems();
        else if (detectorChooser.getSelectedItemString() != null)
            chosen.addElement(detectorChooser.getSelectedItemString());
        // An empty vector becomes null rather than being passed on empty.
        spectrumCanvas.setDetectors(chosen.isEmpty() ? null : chosen);
    }

    public void setDetectorChooser(ChoiceAble detectorChooser) {
        this.detectorChooser = detectorChooser;
    }

    public void setSpectrumCanvas(SpectrumCanvas spectrumCanvas) {
        this.spectrumCanvas = spectrumCanvas;
    }
}
