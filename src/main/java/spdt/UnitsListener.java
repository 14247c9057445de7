package spdt;

import ida.interfaces.ChoiceAble;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import spectrum.Conversion;
import spectrum.Spectrum;
import spectrum.SpectrumData;
import spectrum.SubSpectrum;

/**
* Represents a change in units listener.
*
*/
public class UnitsListener implements ItemListener {
    private ChoiceAble waveUnitsChoice = null;
    private ChoiceAble fluxUnitsChoice = null;
    private Spectrum spectrum;
    private SPDisplayTool displayTool;
    private boolean eventEnabled = true;

    public UnitsListener() {
    }

    /**
    * Converts the data of every SubSpectrum of the spectrum from the old units
    * to the newly selected ones, stores the converted SpectrumData back and
    * redisplays the spectrum. The SpectrumData is appended with half the length
    * of the converted wave/flux array, i.e. the number of pairs.
    * @param ie the event sent to the listener
    */
    public void itemStateChanged(ItemEvent ie) {
        if (!eventEnabled) return;
        if (waveUnitsChoice == null || fluxUnitsChoice == null) return;
        if (spectrum == null) return;
        // The old units are read from the axis titles, so both titles must be present.
        if (spectrum.getXAxisTitle() == null || spectrum.getYAxisTitle() == null)
            return;
        ItemSelectable selection = ie.getItemSelectable();
        if (selection == waveUnitsChoice || selection == fluxUnitsChoice) {
            // Only the firing choice's index is checked. The other choice must also have a
            // selection before getItem is called on it.
            if ((selection == waveUnitsChoice) && (waveUnitsChoice.getSelectedIndex() >= 0) ||
                (selection == fluxUnitsChoice) && (fluxUnitsChoice.getSelectedIndex() >= 0)) {
                String waveUnits = waveUnitsChoice.getItem(waveUnitsChoice.getSelectedIndex());
                String fluxUnits = fluxUnitsChoice.getItem(fluxUnitsChoice.getSelectedIndex());
                int waveInt = Conversion.getIndex(waveUnits);
                int fluxInt = Conversion.getIndex(fluxUnits);
                int oldWaveInt = Conversion.getIndexBracket(spectrum.getXAxisTitle());
                int oldFluxInt = Conversion.getIndexBracket(spectrum.getYAxisTitle());
                try {
                    //For each SubSpectrum do this
                    for (int j = 0; j < spectrum.getSize(); j++) {
                        SubSpectrum sub = spectrum.subSpectrumAt(j);
                        SpectrumData data = sub.getData();
                            // Converts in place: the same SpectrumData is emptied and refilled
                            // with the converted array, 200 values giving 100 pairs.
                            double[] waveFlux = Conversion.convert(oldWaveInt, oldFluxInt, waveInt, fluxInt, data.getData());
                        data.deleteData();
                        data.append(waveFlux, waveFlux.length / 2);
                        sub.setData(data);
                        spectrum.setElementAt(sub, j);
                    }//end spectrum loop
                    // Units are stored and the spectrum redrawn only after every sub-spectrum is
                    // converted. An exception during conversion is printed and skips these steps,
                    // leaving earlier sub-spectra already converted. An unset displayTool fails
                    // after the units are stored.
                    spectrum.setWavelengthUnits(waveUnits);
                    spectrum.setFluxUnits(fluxUnits);
                    displayTool.displaySpectrum(spectrum);
                    return;
                }
                catch (Exception e) {e.printStackTrace();}
            }//end existance of selection
        }//end validation of selection
    }//end method

    /**
     * Indicates whether the listener is set or not. i.e. true to run and false otherwise
     *@param do_set boolean
     */
    public void setEventToBeExecuted(boolean do_set){
        // false makes itemStateChanged ignore every event until it is set back to true.
        eventEnabled = do_set;
    }

    public void setFluxUnitsChoice(ChoiceAble fluxChoice) {
        fluxUnitsChoice = fluxChoice;
    }

    public void setSPDisplayTool(SPDisplayTool tool) {
        displayTool = tool;
    }

    public void setSpectrum(Spectrum spectrum) {
        this.spectrum = spectrum;
    }

    public void setWaveUnitsChoice(ChoiceAble waveChoice) {
        waveUnitsChoice = waveChoice;
    }
}
