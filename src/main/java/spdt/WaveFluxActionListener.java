package spdt;

import guiElements.CloseAbleFrame;

import ida.interfaces.ChoiceAble;
import ida.interfaces.TextAreaAble;

import image.Image;
import image.ImageCanvas;
import image.MultiWavelength;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

/**
* Represents a WaveFluxListener.
*
*/

public class WaveFluxActionListener implements ActionListener, ItemListener, Runnable  {
    private CloseAbleFrame frame;
    private MultiWavelength multiWavelength;
    private ImageCanvas imageCanvas;
    private TextAreaAble textArea;
    private ChoiceAble choice;
    private WaveFluxPlot waveFluxPlot;

    public WaveFluxActionListener(CloseAbleFrame frame, TextAreaAble textArea, ChoiceAble colorChoice) {
        this.frame = frame;
        this.choice = colorChoice;
        this.textArea  = textArea;

        imageCanvas = null;
        multiWavelength = null;
    }

    /**
    * Create a new Thread every time a new action is detected. The run()
    * method skips the computation if the MultiWavelength or ImageCanvas
    * is not set yet.
    *@param ae the event sent to the listener
    */
    public void actionPerformed(ActionEvent ae) {
        (new Thread(this)).start();
    }

    public void itemStateChanged(ItemEvent ie) {
        // Without a selection the ImageCanvas is left unchanged.
        if (choice.getSelectedItemString() == null)
            return;
        // Names must match exactly, including case; any other name falls back to white.
        // imageCanvas is not checked and must be set before colour events arrive.
        if (choice.getItem(choice.getSelectedIndex()).equals("White"))
            imageCanvas.setColor(Color.white);
        else if (choice.getItem(choice.getSelectedIndex()).equals("Black"))
            imageCanvas.setColor(Color.black);
        else if (choice.getItem(choice.getSelectedIndex()).equals("Blue"))
            imageCanvas.setColor(Color.blue);
        else if (choice.getItem(choice.getSelectedIndex()).equals("Red"))
            imageCanvas.setColor(Color.red);
        else if (choice.getItem(choice.getSelectedIndex()).equals("Yellow"))
            imageCanvas.setColor(Color.yellow);
        else
            imageCanvas.setColor(Color.white);

    }

    /**
    * Compute a vector of the Average flux of each image as
    * calculated by imageCanvas and a vector of the wavelength associated
    * with each one as well. The two vectors are then pass to the display
    * method of WaveFluxplot.
    */
    public void run() {
        if (imageCanvas != null && multiWavelength != null) {
            // textArea and frame are used unchecked here and at the end, so both must be non-null.
            textArea.setText("Calculating Average flux.");
            frame.setCursor(Frame.WAIT_CURSOR);

            Vector wav = new Vector();
            Vector flux = new Vector();
            Enumeration enumeration = multiWavelength.elements();
            /* Insert the wave and the flux in the two vector such that
            * sorted with respect to the wavelength
            */
            while (enumeration.hasMoreElements()) {
                Image img = (Image) enumeration.nextElement();
                int i = 0;
                // Insertion sort by wavelength: each image goes before the first strictly larger
                // one, so equal wavelengths keep their arrival order. Existing 1.0, 2.0 with a new
                // 2.0 gives index 2.
                while ((i < wav.size()) && !(img.getWavelength() < ((Double) wav.elementAt(i)).doubleValue()))
                    i++;

                wav.insertElementAt(new Double(img.getWavelength()), i);
                flux.insertElementAt(new Double(imageCanvas.waveFlux(img)), i);
            }
            int index = 0;
            int n;
            //Loop for de-serialization of vectors into a 1-d matrix
            double[] pairs = new double[wav.size()*2];
            // Interleaves pairs as wave, flux. Wavelengths 3 then 1 give 1, f(1), 3, f(3), and n
            // ends at 2, the pair count.
            for (n=0; n < wav.size(); n++){
                pairs[index++] = ((Double) wav.elementAt(n)).doubleValue(); //wave
                pairs[index++] = ((Double) flux.elementAt(n)).doubleValue(); //flux
            }//end for;
            try {
                // Display failures are only printed; the status text and cursor below are still
                // reset.
                waveFluxPlot.display(pairs, n);
            }catch(Exception e){ e.printStackTrace();}
        }
        // Runs even when nothing was computed. Each action starts its own thread, so overlapping
        // runs can reset the cursor while another is still calculating.
        textArea.setText("Applet Running.");
        frame.setCursor(Frame.DEFAULT_CURSOR);
    }

    public void setImageCanvas(ImageCanvas canvas) {
        imageCanvas = canvas;
    }
    public void setMultiWavelength(MultiWavelength multiWavelength) {
        this.multiWavelength = multiWavelength;
    }
    public void setWaveFluxPlot(WaveFluxPlot plot) {
        waveFluxPlot = plot;
    }
}
