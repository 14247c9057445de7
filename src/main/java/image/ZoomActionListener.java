/*
 * Routes each event by comparing its source with the registered widgets. Either grid checkbox goes
 * to syncGrid. The two scale buttons read a pair of limit fields and set one spectrum range. Any
 * other source, once an image is loaded, steps the shared Zoom and then redraws or centres the
 * canvas. Every widget comes in through a setter after construction, so an event from a widget
 * that has not been set matches nothing.
 */
package image;

import ida.interfaces.ButtonAble;
import ida.interfaces.CheckBoxAble;
import ida.interfaces.TextAreaAble;
import ida.interfaces.TextFieldAble;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import spectrum.SpectrumCanvas;

/**
 * Listens to the Zoom card. For images: In and Out step the zoom and redraw the canvas at the new
 * size, Centre centres the image, and the "Coordinates Grid" checkbox turns the grid on and off,
 * keeping the Coords card's checkbox in step. For spectra: X-Zoom and Y-Zoom show only the range
 * typed in the limit fields (an empty field means the full range).
 */
public class ZoomActionListener implements ActionListener {
    private Zoom zoom;
    private ImageCanvas imageCanvas;
    private SpectrumCanvas spectrumCanvas;
    private ButtonAble inButton, outButton, centreButton, xScaleButton, yScaleButton;
    private CheckBoxAble gridCheck, coordsGridCheck;
    private TextFieldAble xMinField, xMaxField, yMinField, yMaxField;

    public ZoomActionListener(Zoom zoom) {
        this.zoom = zoom;
    }

    public void actionPerformed(ActionEvent ae) {
        Object source = ae.getSource();
        if (source == gridCheck || source == coordsGridCheck) {
            syncGrid(source, gridCheck, coordsGridCheck, imageCanvas);
        } else if (source == xScaleButton || source == yScaleButton) {
            // The axis is picked once: true reads the wavelength fields and sets the X range,
            // false reads the flux fields and sets the Y range.
            boolean x = source == xScaleButton;
            Double min = null, max = null;
            String message = "";
            try {
                // Both limits are read before anything changes, so if the max field fails after
                // the min field succeeded, no range is touched.
                min = readLimit(x ? xMinField : yMinField);
                max = readLimit(x ? xMaxField : yMaxField);
            } catch (NumberFormatException e) {
                // For example, a max field holding abc gives the status text X-Zoom: "abc" is not
                // a number.
                message = (x ? "X" : "Y") + "-Zoom: " + e.getMessage();
            }
            // A message from an earlier try is cleared once the limits can be read.
            TextAreaAble status = spectrumCanvas.getStatus();
            // spectrumCanvas must be set before a scale button fires, because getStatus is called
            // on it; only the status area itself may be null.
            if (status != null)
                status.setText(message);
            if (message.length() > 0)
                return;
            // A null limit comes from an empty field, and that end then covers the full range; one
            // end may be given without the other.
            if (x)
                spectrumCanvas.setXRange(min, max);
            else
                spectrumCanvas.setYRange(min, max);
        } else if (imageCanvas != null && imageCanvas.getImageSize() != null) {
            // Without an image revalidate has nothing to size, so the image buttons do nothing.
            if (source == inButton)
                zoom.incrementZoom();
            else if (source == outButton)
                zoom.decrementZoom();
            // In and Out reach this point after the index has moved, and any other source falls
            // through to revalidate as well; Centre recentres without changing the zoom.
            if (source == centreButton)
                imageCanvas.setCentreMedium();
            else
                imageCanvas.revalidate();
        }
    }

    /** The field's number, or null for an empty field (the full range). */
    private static Double readLimit(TextFieldAble f) {
        // Surrounding blanks are dropped, so a field holding only spaces counts as empty and gives
        // null.
        String s = f.getText().trim();
        if (s.length() == 0)
            return null;
        try {
            Double d = Double.valueOf(s);
            // Double.valueOf accepts NaN, Infinity and overflowing text such as 1e400, which
            // becomes Infinity; all of these are refused.
            if (!d.isNaN() && !d.isInfinite())
                return d;
        } catch (NumberFormatException e) {
        }
        // Thrown both for text that cannot be parsed and for non-finite text; the message quotes
        // the trimmed text.
        throw new NumberFormatException("\"" + s + "\" is not a number.");
    }

    /**
     * Gives both grid checkboxes the state of the one clicked and turns the canvas grid on or off
     * with it. Used by this listener and by spdt.CoordinatesActionListener.
     */
    public static void syncGrid(Object clicked, CheckBoxAble zoomGrid, CheckBoxAble coordsGrid, ImageCanvas canvas) {
        // The clicked source must be a CheckBoxAble; its state after the click is copied to both
        // boxes.
        boolean on = ((CheckBoxAble)clicked).getState();
        zoomGrid.setState(on);
        coordsGrid.setState(on);
        // The boxes stay in step even with no image loaded; the canvas grid is switched only once
        // an image size exists.
        if (canvas != null && canvas.getImageSize() != null)
            canvas.setGrid(on);
    }

    public void setZoomInButton(ButtonAble b) {
        inButton = b;
    }

    public void setZoomOutButton(ButtonAble b) {
        outButton = b;
    }

    public void setZoomCentreButton(ButtonAble b) {
        centreButton = b;
    }

    public void setZoomGrid(CheckBoxAble zoomGrid, CheckBoxAble coordsGrid) {
        gridCheck = zoomGrid;
        coordsGridCheck = coordsGrid;
    }

    public void setImageCanvas(ImageCanvas c) {
        imageCanvas = c;
    }

    public void setSpectrumCanvas(SpectrumCanvas c) {
        spectrumCanvas = c;
    }

    public void setWavelengthScaleButton(ButtonAble b) {
        xScaleButton = b;
    }

    public void setFluxScaleButton(ButtonAble b) {
        yScaleButton = b;
    }

    public void setWavelengthMinTextField(TextFieldAble f) {
        xMinField = f;
    }

    public void setWavelengthMaxTextField(TextFieldAble f) {
        xMaxField = f;
    }

    public void setFluxMinTextField(TextFieldAble f) {
        yMinField = f;
    }

    public void setFluxMaxTextField(TextFieldAble f) {
        yMaxField = f;
    }
}
