/*
 * Maps each registered side button to a card name and flips the card panel to that card, switching
 * the canvas's rectangle selection on only for WaveFlux. Reset is handled first: it puts the
 * colour indices back through the shared observable and then calls SPDisplayTool.reset. reset here
 * brings back the Zoom card and the full spectrum ranges. setControlsInnerPanel must be called
 * before any click, because every card change goes through its layout.
 */
package spdt;

import guiElements.PanelInBox;

import ida.interfaces.ButtonAble;
import ida.interfaces.TextAreaAble;

import image.ImageCanvas;
import image.MultiWavelength;
import image.Zoom;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import model.user.UserRegistration;

import pallete.ColorPalleteObservable;

import spectrum.RasterMap;
import spectrum.SpectrumCanvas;

/**
 * Listens to the side buttons: each shows its card in the card panel, by the names SPDisplayTool
 * adds them under. Wave/Flux also turns on the canvas's rectangle selection, which every other
 * button turns off; Spectra/Light also shows the light curve frame; Reset puts the colour indices
 * back and resets the whole frame. The cards are shown by name, and SPDisplayTool resets the zoom
 * and palette itself, so the panels, zoom and status handed over are not needed here.
 */
public class ControlActionListener implements ActionListener {
    private PanelInBox cardPanel;
    private SPDisplayTool parent;
    private ImageCanvas imageCanvas;
    private SpectrumCanvas spectrumCanvas;
    private LightCurveFrame lightCurveFrame;
    private ButtonAble zoomButton, colorButton, coordsButton, detectorButton, waveFluxButton, lightCurveButton, unitsButton, resetButton,
            rasterButton, waveButton;
    private MultiWavelength multiWavelength;
    private RasterMap rasterMap;
    private UserRegistration userRegistration;
    private ColorPalleteObservable palleteObservable;

    public void actionPerformed(ActionEvent ae) {
        Object s = ae.getSource();
        if (s == resetButton) {
            if (palleteObservable != null) {
                // Each call notifies the pallete at once, so the table is rebuilt twice, first
                // with low 0 and then with high 255.
                palleteObservable.setLowColorIndex(1, 0);
                palleteObservable.setHighColorIndex(1, 255);
            }
            // Returning here means Reset shows no card itself.
            parent.reset();
            return;
        }
        // Sources are compared by identity; a button that was never set is null and matches no
        // real event source. Any other source gives null and is ignored.
        String card = s == zoomButton ? "Zoom" : s == colorButton ? "Color" : s == coordsButton ? "Coords" : s == detectorButton ? "Detector"
                : s == waveButton ? "Wave" : s == rasterButton ? "Raster" : s == waveFluxButton ? "WaveFlux" : s == lightCurveButton ? "LightCurve"
                : s == unitsButton ? "Units" : null;
        if (card == null)
            return;
        show(card);
        // The card is shown before the frame becomes visible; the frame is only ever shown here,
        // never hidden.
        if (s == lightCurveButton && lightCurveFrame != null)
            lightCurveFrame.setVisible(true);
    }

    /** Shows the Zoom card again, and the spectrum over its full range (as its emptied fields say). */
    public void reset() {
        // Showing Zoom also turns off the rectangle selection through show.
        show("Zoom");
        if (spectrumCanvas != null) {
            spectrumCanvas.setXRange(null, null);
            spectrumCanvas.setYRange(null, null);
        }
    }

    /**
     * cardPanel's layout must be a CardLayout with cards added under these names, or the cast or
     * the flip fails.
     */
    private void show(String card) {
        ((CardLayout)cardPanel.getLayout()).show(cardPanel, card);
        // Every card other than WaveFlux turns the rectangle selection off.
        if (imageCanvas != null)
            imageCanvas.setWaveFlux(card.equals("WaveFlux"));
    }

    /**
     * The mission argument is not used.
     */
    public void setControlsInnerPanel(PanelInBox p, int mission) {
        cardPanel = p;
    }

    public void setParent(SPDisplayTool p) {
        parent = p;
    }

    public void setImageCanvas(ImageCanvas c) {
        imageCanvas = c;
    }

    public void setLightCurveFrame(LightCurveFrame f) {
        lightCurveFrame = f;
    }

    /** Kept, and handed to the light curve frame. */
    public void setUserRegistration(UserRegistration u) {
        userRegistration = u;
        // The light curve frame gets the user only if it was set first, so setLightCurveFrame must
        // come before this call.
        if (lightCurveFrame != null)
            lightCurveFrame.setUserRegistration(u);
    }

    /** Kept for the Wave card's images. */
    public void setMultiWavelength(MultiWavelength m) {
        multiWavelength = m;
    }

    /** Kept for the Raster card's points. */
    public void setRasterMap(RasterMap r) {
        rasterMap = r;
    }

    public void setZoomButton(ButtonAble b) {
        zoomButton = b;
    }

    public void setColorButton(ButtonAble b) {
        colorButton = b;
    }

    public void setCoordinatesButton(ButtonAble b) {
        coordsButton = b;
    }

    public void setDetectorButton(ButtonAble b) {
        detectorButton = b;
    }

    public void setWaveFluxButton(ButtonAble b) {
        waveFluxButton = b;
    }

    public void setLightCurveButton(ButtonAble b) {
        lightCurveButton = b;
    }

    public void setUnitsButton(ButtonAble b) {
        unitsButton = b;
    }

    public void setResetButton(ButtonAble b) {
        resetButton = b;
    }

    public void setRasterButton(ButtonAble b) {
        rasterButton = b;
    }

    public void setWavelengthButton(ButtonAble b) {
        waveButton = b;
    }

    public void setZoomPanel(Container c) {
    }

    public void setColorPanel(Container c) {
    }

    public void setCoordinatesPanel(Container c) {
    }

    public void setDetectorPanel(Container c) {
    }

    public void setWaveFluxPanel(Container c) {
    }

    public void setLightCurvePanel(Container c) {
    }

    public void setUnitsPanel(Container c) {
    }

    public void setRasterPanel(Container c) {
    }

    public void setWavelengthPanel(Container c) {
    }

    /** Its colour indices go back to 0 and 255 on Reset, before the frame resets the sliders. */
    public void setColorPalleteObservable(ColorPalleteObservable o) {
        palleteObservable = o;
    }

    public void setStatus(TextAreaAble s) {
    }

    public void setZoom(Zoom z) {
    }

    public void setSpectrumCanvas(SpectrumCanvas c) {
        spectrumCanvas = c;
    }
}
