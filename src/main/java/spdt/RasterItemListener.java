/*
 * Listens for item changes on a raster choice and, when the selected index falls inside the raster
 * map, shows that raster point's spectrum on the canvas and then refills the detector choice with
 * that spectrum's detectors. The map, canvas and detector choice start null and are supplied
 * through setters; until setRasterMap is called, events are ignored. Errors from either step are
 * written to the text area when one exists.
 */
package spdt;

import ida.interfaces.ChoiceAble;
import ida.interfaces.TextAreaAble;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.NoSuchElementException;

import spectrum.RasterMap;
import spectrum.RasterPoint;
import spectrum.SpectrumCanvas;

/**
* Represents an ItemEvent listener.
*
*/

public class RasterItemListener extends Component implements ItemListener {
    private ChoiceAble rasterChoice;
    private SpectrumCanvas spectrumCanvas;
    private RasterMap rasterMap;
    private ChoiceAble detectorChoice;
    private TextAreaAble textArea;


    public RasterItemListener( ChoiceAble rasterChoice, TextAreaAble textArea) {
       this.rasterChoice = rasterChoice;
       this.textArea = textArea;

       spectrumCanvas = null;
       rasterMap = null;
       detectorChoice = null;

    }

    public void itemStateChanged(ItemEvent ie) {
        Object source = ie.getSource();

        if (rasterChoice != null && rasterMap != null && source == rasterChoice ) {
            // Indexes at or past the map's size have no raster point, so nothing changes; with a
            // map of 3 points, index 3 returns here.
            if (rasterChoice.getSelectedIndex() >= rasterMap.getSize())
                return;

            try {
                // If this throws, the detector choice is not reconfigured, so it keeps the entries
                // of the previous point.
                spectrumCanvas.setSpectrum (((RasterPoint) rasterMap.elementAt (rasterChoice.getSelectedIndex()) ) .getSpectrum() );
            }catch (ArrayIndexOutOfBoundsException er){
                if (textArea != null) {// the textArea could be null sometime
                    textArea.setText(er.getMessage());
                       }
                return;
            }

            if (detectorChoice != null) {
                try {
                    // The detector choice is refilled from the spectrum just shown; on
                    // NoSuchElementException the message goes to the text area and the font step
                    // below is skipped.
                    detectorChoice.reconfigure(((RasterPoint) rasterMap.elementAt( rasterChoice.getSelectedIndex() )).getSpectrum().getDetectorList().elements());
                }catch(NoSuchElementException e){
                if (textArea != null) {
                                   textArea.setText(e.getMessage());
                               }
                    return;
                }
                detectorChoice.setFont(getFont());  // give the reconfigured detector choice box
                                                    // the font of this component.
            }
        }
    }

    public void setDetectorChoice(ChoiceAble detectorChoice) {
        this.detectorChoice = detectorChoice;
    }

    public void setRasterMap(RasterMap rasterMap) {
        this.rasterMap = rasterMap;
    }


    public void setSpectrumCanvas(SpectrumCanvas spectrumCanvas) {
        this.spectrumCanvas = spectrumCanvas;
    }
}
