/*
 * Routes the Coords card's events by source: the two grid checkboxes go to
 * ZoomActionListener.syncGrid together with the canvas, and the mark button turns the two fields
 * into a Coordinates for the canvas. All the setters must run before events arrive, since every
 * field but the status starts null.
 */
package spdt;

import coordinates.Coordinates;

import form.elements.DecInElement;
import form.elements.RAInElement;

import ida.interfaces.ButtonAble;
import ida.interfaces.CheckBoxAble;
import ida.interfaces.TextAreaAble;

import image.ImageCanvas;
import image.ZoomActionListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listens to the Coords card. Mark reads the RA and Dec fields and marks that sky position on the
 * image; input that can't be read, an empty field included, is reported in the status area and
 * nothing is marked. The card's "Coordinates Grid" checkbox turns the grid on and off and keeps
 * the Zoom card's checkbox in step.
 */
public class CoordinatesActionListener implements ActionListener {
    private TextAreaAble status;
    private RAInElement raElement;
    private DecInElement decElement;
    private ButtonAble markButton;
    private ImageCanvas imageCanvas;
    private CheckBoxAble zoomGrid, coordsGrid;

    public CoordinatesActionListener(TextAreaAble status) {
        this.status = status;
    }

    public void actionPerformed(ActionEvent ae) {
        Object source = ae.getSource();
        // Sources are compared by identity, so an event from a component never handed to a setter
        // matches no branch and is ignored.
        if (source == zoomGrid || source == coordsGrid) {
            ZoomActionListener.syncGrid(source, zoomGrid, coordsGrid, imageCanvas);
        } else if (source == markButton) {
            try {
                // RA is read first, so when it fails Dec is not read and the status shows only the
                // RA field's message.
                double ra = raElement.getRadians();
                double dec = decElement.getRadians();
                imageCanvas.setCoordinates(new Coordinates(ra, dec));
            } catch (Exception e) {
                status.setText(e.getMessage());
            }
        }
    }

    public void setRaInElement(RAInElement e) {
        raElement = e;
    }

    public void setDecInElement(DecInElement e) {
        decElement = e;
    }

    public void setSearchButton(ButtonAble b) {
        markButton = b;
    }

    public void setImageCanvas(ImageCanvas c) {
        imageCanvas = c;
    }

    public void setZoomGrid(CheckBoxAble zoomGrid, CheckBoxAble coordsGrid) {
        this.zoomGrid = zoomGrid;
        this.coordsGrid = coordsGrid;
    }
}
