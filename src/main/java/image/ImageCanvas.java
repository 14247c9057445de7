/*
 * Shows an Image in a scrollable, zoomable canvas and draws overlays on it: a sky-coordinate grid,
 * a rectangular selection, two editable circles, crosses for catalogue sources and a centre
 * marker. Canvas and image pixels are linked by canvas = -relativeX + pixel * zoom (and the same
 * for y), and 0.5 is added or removed when converting to sky coordinates. In plain mode a mouse
 * press zooms or centres the view; in rectangle or circle mode it builds a selection and writes
 * circle parameters to labels. Pointer moves refresh the pixel, flux and coordinate labels, and
 * revalidate rebuilds the grid bounds, canvas size and source positions after zoom or layout
 * changes.
 */
package image;

import coordinates.Coordinates;
import coordinates.CoordinatesException;
import coordinates.Pixel;

import graph.RTextLine;

import guiElements.CloseAbleFrame;

import ida.interfaces.ButtonAble;
import ida.interfaces.LabelAble;
import ida.interfaces.TextAreaAble;
import ida.interfaces.TextFieldAble;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import model.fields.Field;

import pallete.ColorPallete;

import util.AbstractFieldTools;

/**
 * This class is the heart of this package. It provides an area in which an <code>Image</code> can be displayed and also
 * manipulated through a variety of methods (zoom, center, switch color pallete, set coordinate grid) and display
 * auxiliary information such as coordinate grids, circular regions, and center markers. This class provides a useful
 * API for all these operations and for reverse operations such as changing coordinate grids and circle regions via by
 * moving the mouse.
 */
public class ImageCanvas extends ScrollCanvas implements Observer, ImageObserver {
    /**
     * Number of intervals per axis: the grid has divisions + 1 lines of constant right ascension
     * and divisions + 1 lines of constant declination, each with divisions + 1 points, so with 5
     * there are 12 polylines of 6 points.
     */
    static int divisions = 5;
    /**
     * Bounding box of every grid point in canvas pixels, built by updateBounds; the 1000 and -1
     * start values are restored by resetBounds, and revalidate and imageUpdate size the canvas
     * from maxX - minX + 200.
     */
    int minX = 1000, maxX = -1, minY = 1000, maxY = -1;
    /**
     * Grid polylines, one row per line, with right ascension lines first and declination lines
     * after them; a null x makes drawGrid allocate and recompute them.
     */
    private int[][] x, y;
    private String[] labels;
    /**
     * Cleared by computeGrid when grid points are closer than 10 canvas pixels, so labels are not
     * drawn on top of each other.
     */
    private boolean showLabels = true;
    /**
     * Enabled on mouse release only when both selection corners lie inside the canvas.
     */
    private ButtonAble wfButton;
    /**
     * wfon turns on rectangle selection and circleon turns on circle editing; when either is set,
     * a press starts a selection instead of zooming.
     */
    private boolean wfon = false;
    private boolean circleon = false;

    /**
     * A circle is painted only after it has been pressed on since the last setImage or reset.
     */
    private boolean circle1Dirty = false;
    private boolean circle2Dirty = false;
    private boolean gridon = false;
    /**
     * p1 is the press point and p2 the drag point, both in canvas pixels; during drags p2 is kept
     * inside the drawn image.
     */
    private Point p1, p2;
    /**
     * Chosen on press, from where the press lands on the active circle, and read on drag to decide
     * whether the drag resizes or moves that circle.
     */
    private boolean resize1, resize2, move1, move2;

    /**
     * On-screen circles in canvas pixels: tips1 is edited while circle1Active is true and tips2
     * otherwise.
     */
    private MyCircleTips tips1 = new MyCircleTips();
    private MyCircleTips tips2 = new MyCircleTips();
    /**
     * Copies of each circle as last painted.
     */
    private MyCircleTips previousTips1 = new MyCircleTips();
    private MyCircleTips previousTips2 = new MyCircleTips();
    /**
     * Circle centre and edge point in image pixels, each derived as (view position + canvas point)
     * / zoom rounded to the nearest integer.
     */
    private Point centro = new Point();
    private Point filo = new Point();

    private Color rectColor = Color.white;

    /**
     * drag is set by a press on the drawn image in rectangle or circle mode, and down stays true
     * from press to release.
     */
    protected boolean drag = false;
    protected boolean down = false;
    private CoordinatesMarker marker;
    private ColorPallete pallete;
    /**
     * Makes addColorObserver register this canvas with only the first pallete it is given.
     */
    private boolean observerAdded;
    private TextAreaAble status;
    /**
     * Image size in unzoomed pixels, or -1 while unknown; doPaint, applyZoom and imageUpdate fill
     * it in once the image reports it.
     */
    private int imageWidth, imageHeight;
    private boolean imageError;
    private boolean zoomInProgress;
    private TextFieldAble xValueLabel, yValueLabel;
    private TextFieldAble valueLabel;
    private TextFieldAble raValueLabel, decValueLabel;

    /**
     * Last pointer position in canvas pixels; ArrowKeys reads this object and, after a zoom click,
     * it holds where the clicked point lies at the new zoom.
     */
    private Point mouseLocation;
    /**
     * Component of the last mouse event; it stays null until the first event reaches the canvas.
     */
    private Component mouseComponent;
    private LabelAble sourceValueLabel;
    private LabelAble backgroundValueLabel;
    /**
     * Selects the circle that the mouse edits: true means tips1, which reports to
     * sourceValueLabel, and false means tips2, which reports to backgroundValueLabel.
     */
    private boolean circle1Active;
    private TextFieldAble sourceText;
    /**
     * sourceInfo holds one Vector of Field objects per table; sourceTable maps each source's
     * canvas position, as a MyDimension key, to its Source, and fillSources rebuilds it.
     */
    private Vector sourceInfo;
    private Hashtable sourceTable;
    private boolean sourceDisplay = true;
    private Image image;

    /**
     * Constructs a new <code>ImageCanvas</code> and attaches a <code>TextAreaAble</code> that will be updated. It makes
     * this canvas listen to <code>MouseEvent</code>s and sets up an image to display. All 3
     * parameters may be <code>null</code>
     * 
     * @param status
     *            the <code>TextArea</code>
     * @param image
     *            the <code>Image</code> to display.
     * @param pallete
     *            the <code>ColorPallete</code> to paint the image with
     * @param zoom
     *            data for <code>ScrollCanvas</code> to handle zooming behavior
     */
    public ImageCanvas(TextAreaAble status, Image image, ColorPallete pallete, Zoom zoom) {
        // The zoom must be assigned before setImage, because sizing the image reads it.
        super();
        this.pallete = pallete;
        this.status = status;
        this.zoom = zoom;
        observerAdded = false;
        // -1 marks the image size as unknown until the image reports it.
        imageWidth = imageHeight = -1;

        setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        yValueLabel = xValueLabel = valueLabel = raValueLabel = decValueLabel = null;
        mouseLocation = new Point();
        mouseComponent = null;
        sourceValueLabel = backgroundValueLabel = null;
        circle1Active = true;

        // Enabling these events sends mouse presses, moves and drags to processMouseEvent and
        // processMouseMotionEvent even when no listeners are registered.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

        // Runs last because it uses the pallete, status area and zoom assigned above.
        setImage(image);
    }

    /**
     * Constructs a new <code>ImageCanvas</code> and attaches a <code>TextAreaAble</code> that will be updated. It makes
     * this canvas listen to <code>MouseEvent</code>s and sets up an image to display.
     * 
     * @param status
     *            the <code>TextArea</code>
     * @param pallete
     *            the <code>ColorPallete</code> to paint the image with
     * @param zoom
     *            data for <code>ScrollCanvas</code> to handle zooming behavior
     */
    public ImageCanvas(TextAreaAble status, ColorPallete pallete, Zoom zoom) {
        this(status, null, pallete, zoom);
    }

    /**
     * Constructs a new <code>ImageCanvas</code>. It makes this canvas listen to <code>MouseEvent</code>s.
     * 
     * @param pallete
     *            the <code>ColorPallete</code> to paint the image with
     * @param zoom
     *            data for <code>ScrollCanvas</code> to handle zooming behavior
     */
    public ImageCanvas(ColorPallete pallete, Zoom zoom) {
        this(null, pallete, zoom);
    }

    /**
     * Gives ArrowKeys the canvas's own Point object, not a copy, so callers copy it before
     * changing it.
     */
    static Point getMouseLocation(ImageCanvas i) {
        return i.mouseLocation;
    }

    static Component getMouseComponent(ImageCanvas i) {
        return i.mouseComponent;
    }

    /**
     * adds a new <code>ColorPallete</code> for this candidate to observe.
     */
    public synchronized void addColorObserver(ColorPallete p) {
        if (observerAdded == false) {
            p.addObserver(this);
            observerAdded = true;
        }
    }

    /**
     * Draws nothing when the image has no reference coordinates. When g is null, it only makes
     * sure the grid arrays and bounds are computed, which is how revalidate uses it.
     */
    private void drawGrid(Graphics g) throws Exception {
        try {
            if (image.getReferenceCoordinates() == null)
                return;
            // Allocates the arrays lazily, so after resetBounds nulls x, the next call rebuilds
            // the whole grid at the current zoom and offset.
            if ((x == null) || (y == null)) {
                x = new int[divisions * 2 + 2][divisions + 1];
                y = new int[divisions * 2 + 2][divisions + 1];
                labels = new String[2 * divisions + 2];
                computeGrid();
            }
            if (g == null)
                return;
            if ((g != null) && (x != null) && (y != null)) {
                g.setColor(Color.red);
                Font f = new Font("Courier", Font.PLAIN, 11);
                RTextLine l = new RTextLine("", f);
                l.setDrawingComponent(this);
                // Each row is drawn as one polyline, and its label is attached to one of its end
                // points.
                for (int i = 0; i < 2 * divisions + 2; i++) {
                    g.drawPolyline(x[i], y[i], x[i].length);

                    if (showLabels) {
                        if (i < divisions + 1) // lines of constant right ascension
                        {
                            l.setText(labels[i]);
                            // If the first segment of a line is more vertical than horizontal, the
                            // label is turned 90 degrees and placed at the end with the larger y.
                            // A segment from (100,10) to (102,60) has dy 50 and dx 2, so it gets a
                            // turned label.
                            if (Math.abs(y[i][0] - y[i][1]) > Math.abs(x[i][0] - x[i][1])) {
                                l.setRotation(90);
                                if (y[i][0] > y[i][divisions])
                                    l.draw(g, x[i][0] + 5, y[i][0] + 90);
                                else
                                    l.draw(g, x[i][divisions] + 5, y[i][divisions] + 90);
                            } else {
                                l.setRotation(0);
                                // Horizontal labels go 90 pixels left of the end with the smaller
                                // x.
                                if (x[i][0] < x[i][divisions])
                                    l.draw(g, x[i][0] - 90, y[i][0] + 5);
                                else
                                    l.draw(g, x[i][divisions] - 90, y[i][divisions] + 5);
                            }
                        } else // lines of constant declination
                        {
                            l.setText(labels[i]);
                            // Declination lines use the opposite test, so a line whose first
                            // segment has equal dx and dy gets a turned label.
                            if (Math.abs(y[i][0] - y[i][1]) < Math.abs(x[i][0] - x[i][1])) {
                                l.setRotation(0);
                                if (x[i][0] < x[i][divisions])
                                    l.draw(g, x[i][0] - 90, y[i][0] + 5);
                                else
                                    l.draw(g, x[i][divisions] - 90, y[i][divisions] + 5);
                            } else {
                                l.setRotation(90);
                                if (y[i][0] > y[i][divisions])
                                    l.draw(g, x[i][0] + 5, y[i][0] + 90);
                                else
                                    l.draw(g, x[i][divisions] + 5, y[i][divisions] + 90);

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is printed and not rethrown, so a broken grid never stops the paint.
            System.out.println("Exception in: " + getClass().getName());
            e.printStackTrace();
        }
    }

    /**
     * Computes all the grid lines we will want to display (x,y arrays) and the labels for the corresponding axis
     * (labels array). The resulting array has the same number of lines and then labels in both directions so it can be
     * processed jointly when the grid is drawn.
     */
    private void computeGrid() {
        // Converts the four corners of the image area to sky coordinates; the lowest and highest
        // right ascension and declination among the corners bound the grid.
        Pixel vpos = getRelativePosition();
        vpos.x += -relativeX;
        vpos.y += -relativeY;
        Coordinates topLeft = pixelToCoordinates(vpos);
        vpos = getRelativePosition();
        vpos.x += -relativeX + image.getWidth();
        vpos.y += -relativeY;
        Coordinates topRight = pixelToCoordinates(vpos);
        vpos = getRelativePosition();
        vpos.x += -relativeX;
        vpos.y += -relativeY + image.getHeight();
        Coordinates bottomLeft = pixelToCoordinates(vpos);
        vpos = getRelativePosition();
        vpos.x += -relativeX + image.getWidth();
        vpos.y += -relativeY + image.getHeight();
        Coordinates bottomRight = pixelToCoordinates(vpos);

        try {
            // Each corner coordinate is rebuilt with the image's reference point, step and
            // rotation, using 360 minus the image rotation as the canvas does everywhere.
            Coordinates lowest = new Coordinates(Math.min(Math.min(topLeft.getRaRadians(), topRight.getRaRadians()), Math.min(bottomLeft.getRaRadians(), bottomRight.getRaRadians())), Math.min(Math.min(
                    topLeft.getDecRadians(), topRight.getDecRadians()), Math.min(bottomLeft.getDecRadians(), bottomRight.getDecRadians())), image.getReferenceCoordinates(), 360.0 - image.getRotation(), image
                    .getReferencePixel(), image.getStep(), 0);
            Coordinates highest = new Coordinates(Math.max(Math.max(topLeft.getRaRadians(), topRight.getRaRadians()), Math.max(bottomLeft.getRaRadians(), bottomRight.getRaRadians())), Math.max(Math.max(topLeft
                    .getDecRadians(), topRight.getDecRadians()), Math.max(bottomLeft.getDecRadians(), bottomRight.getDecRadians())), image.getReferenceCoordinates(), 360.0 - image.getRotation(), image
                    .getReferencePixel(), image.getStep(), 0);

            double increment1 = (highest.getRaRadians() - lowest.getRaRadians()) / divisions;
            double increment2 = (highest.getDecRadians() - lowest.getDecRadians()) / divisions;

            // A span of right ascension wider than pi is taken to wrap through zero. For corners
            // at 0.1 and 6.2 radians, lowest becomes 6.2 and highest becomes 0.1 + 2 pi (about
            // 6.38), so the increment with 5 divisions is about 0.037 instead of 1.22.
            if ((increment1 * divisions) > Math.PI) {
                double temp = lowest.getRaRadians();
                lowest = new Coordinates(highest.getRaRadians(), lowest.getDecRadians(), image.getReferenceCoordinates(), 360.0 - image.getRotation(), image.getReferencePixel(), image
                        .getStep(), 0);
                highest = new Coordinates(temp + Math.PI * 2.0, highest.getDecRadians(), image.getReferenceCoordinates(), 360.0 - image.getRotation(), image.getReferencePixel(), image
                        .getStep(), 0);
                increment1 = (highest.getRaRadians() - lowest.getRaRadians()) / divisions;
            }

            double r = increment1;
            double d = increment2;
            int i, j;
            Coordinates coord = lowest;
            // The "##" start values never match a real label, so the first line of each direction
            // always gets its full text.
            String previousHours = "##";
            String previousDegrees = "##";
            String previousMinutes = "##";

            // for ra we are inverted
            for (i = 0, r = highest.getRaRadians(); (r >= lowest.getRaRadians() - 0.00001) && (i < x.length); r -= increment1, i++) {
                for (j = 0, d = lowest.getDecRadians(); (d <= highest.getDecRadians() + 0.00001) && (j < x[i].length); d += increment2, j++) {
                    coord = new Coordinates(r, d, image.getReferenceCoordinates(), 360.0 - image.getRotation(), image.getReferencePixel(), image.getStep(), 0);

                    Pixel pix = coord.toPixel();
                    // Subtracting 0.5 undoes the half-pixel shift that pixelToCoordinates adds,
                    // before the point is scaled by zoom and offset into canvas pixels.
                    pix.x -= 0.5;
                    pix.y -= 0.5;
                    pix.x = -relativeX + pix.x * zoom.getZoom();
                    pix.y = -relativeY + pix.y * zoom.getZoom();
                    x[i][j] = (int)pix.x;
                    y[i][j] = (int)pix.y;
                }
                
                updateBounds(x[i], y[i]);
                
                // The label uses the coordinate of the last point on the line, after the inner
                // loop.
                String n = coord.getRaString();

                // When a label starts with the same text before 'h' as the previous one, only the
                // part after 'h' is shown, indented, so repeated hours are not printed again.
                if (n.startsWith(previousHours)) {
                    labels[i] = "   " + n.substring(n.indexOf("h") + 1, n.length());
                } else if (n.startsWith(previousMinutes)) {
                    labels[i] = "     " + n.substring(n.indexOf("m") + 1, n.length());
                } else {
                    labels[i] = n;
                }
                // Both prefixes are taken from this label for the next comparison; the label must
                // contain 'h' and 'm' for these substrings to work.
                previousMinutes = n.substring(0, n.indexOf("m"));
                previousHours = n.substring(0, n.indexOf("h"));
            }
            // the declination lines follow the right ascension lines in the same arrays
            for (d = lowest.getDecRadians(); d <= highest.getDecRadians() + 0.00001; d += increment2, i++) {
                for (j = 0, r = lowest.getRaRadians(); r <= highest.getRaRadians() + 0.00001; r += increment1, j++) {
                    coord = new Coordinates(r, d, image.getReferenceCoordinates(), 360.0 - image.getRotation(), image.getReferencePixel(), image.getStep(), 0);
                    Pixel pix = coord.toPixel();
                    pix.x -= 0.5;
                    pix.y -= 0.5;
                    pix.x = -relativeX + pix.x * zoom.getZoom();
                    pix.y = -relativeY + pix.y * zoom.getZoom();
                    x[i][j] = (int)pix.x;
                    y[i][j] = (int)pix.y;
                }
                updateBounds(x[i], y[i]);
                String n = coord.getDecString();
                // Declination labels drop the part before 'd' when the degrees repeat, or the part
                // before the quote when the minutes repeat.
                if (n.startsWith(previousDegrees)) {
                    labels[i] = "   " + n.substring(n.indexOf("d") + 1, n.length());
                } else if (n.startsWith(previousMinutes)) {
                    labels[i] = "     " + n.substring(n.indexOf("\'") + 1, n.length());
                } else
                    labels[i] = n;
                previousMinutes = n.substring(0, n.indexOf("\'"));
                previousDegrees = n.substring(0, n.indexOf("d"));

            }
        } catch (CoordinatesException coe) {
            System.out.println("Exception in: " + getClass().getName());
            coe.printStackTrace();
        }
        // the following numbers are chosen such that the smallest label couldn't
        // fit under the grid
        if (Math.pow((x[0][2] - x[0][1]), 2.0) + Math.pow((y[0][2] - y[0][1]), 2.0) < 100.0)
            showLabels = false;
        else
            showLabels = true;
    }

    /**
     * Paints the image, the center marker and the status messages.
     */
    public void doPaint(Graphics graph, int size_x, int size_y) {
        // Clears the canvas to white first, so overlays drawn afterwards by paint sit on a fresh
        // background.
        boolean outOfMemory = false;

        Color backgroundColor;
        if (status != null)
            status.setText("Updating image...");
        backgroundColor = getBackground();
        graph.setColor(Color.white);
        graph.fillRect(0, 0, getSize().width, getSize().height);
        if (image != null) {
            if (image.getImage() != null) {
                // While the size is unknown, it only asks the image for it and blanks the area;
                // the image is drawn on a later repaint that imageUpdate triggers once the size
                // arrives.
                if ((imageWidth < 0) || (imageHeight < 0)) {
                    imageWidth = image.getImage().getWidth(this);
                    imageHeight = image.getImage().getHeight(this);
                    graph.fillRect(0, 0, size_x, size_y);
                } else {
                    // A zoom within 0.001 of 1 draws the image unscaled; any other zoom scales it
                    // to width and height times zoom.
                    if (Math.abs(zoom.getZoom() - 1.0) < 1.0e-3) {
                        graph.drawImage(image.getImage(), (int)-relativeX, (int)-relativeY, backgroundColor, this);
                    } else {
                        try {
                            graph.drawImage(image.getImage(), (int)-relativeX, (int)-relativeY, (int)(image.getWidth() * zoom.getZoom()),
                                    (int)(image.getHeight() * zoom.getZoom()), backgroundColor, this);
                        } catch (OutOfMemoryError e) {
                            // A scaled draw that runs out of memory is reported in the status area
                            // instead of failing the paint.
                            outOfMemory = true;
                        }
                    }
                }
            } else {
                graph.fillRect(0, 0, size_x, size_y); // just clean it
            }
        }
        // draw center marker if present
        if (marker != null) {
            // The marker gets the current zoom and the canvas position of the image origin before
            // every draw, so it follows zooming and scrolling.
            marker.setZoom(zoom);
            marker.setCentrePixel(new Pixel(-relativeX, -relativeY));
            marker.draw(graph);
        }

        if (status == null)
            return;
        if (outOfMemory) {
            status.setText("Not enough memory available to zoom.");
        } else {
            status.setText("");
            if (status.getText().equals("Not enough memory available to zoom."))
                status.setText("Applet Running.");
        }
    }

    /**
     * This method applies a zoom to the current image.
     * 
     * @param zoom
     *            the zoom to apply
     */
    private void applyZoom(Zoom zoom) {
        // Recomputes the virtual canvas size for the given zoom and makes that zoom current.
        int oldImageHeight, oldImageWidth, newImageHeight, newImageWidth;
        int imagePanelX = 0, imagePanelY = 0, imagePanelWidth = 0, imagePanelHeight = 0;
        Pixel offset = getRelativePosition();

        if (image == null) {
            return;
        }

        // Polls the image until it reports both width and height.
        while ((imageWidth < 0) || (imageHeight < 0)) {
            imageWidth = image.getImage().getWidth(this);
            imageHeight = image.getImage().getHeight(this);
        }
        // An image 200 pixels wide at zoom 2 gives a new width of 400.
        newImageWidth = (int)(imageWidth * zoom.getZoom());
        newImageHeight = (int)(imageHeight * zoom.getZoom());
        oldImageWidth = (int)(imageWidth * this.zoom.getPreviousZoom());
        oldImageHeight = (int)(imageHeight * this.zoom.getPreviousZoom());

        if (newImageWidth != oldImageWidth) {
            offset.x += (newImageWidth - oldImageWidth) / 2;
        }
        if (newImageHeight != oldImageHeight) {
            offset.y += (newImageHeight - oldImageHeight) / 2;
        }
        zoomInProgress = false;

        setVirtualDimension(newImageWidth, newImageHeight);
        this.zoom = zoom;
        // Storing the applied zoom as the previous zoom makes setZoom ignore a later request for
        // the same zoom.
        this.zoom.setPreviousZoom(zoom.getZoom());
    }

    /**
     * Formats a positive number as mantissa "e" exponent.
     */
    private String formatExponent(double number, int decimals) {
        int exponent;
        String result = "";
        String sign = "";
        double decimal;

        // with log(e, number) we get the exponent associated with the
        // "shift" of digits in the number
        exponent = (int)(Math.log(number) / Math.log(10.0f));
        // we need a correction given that 0.00034 = 3.4e-4
        if (exponent < 0)
            exponent -= 1;
        // and we add a + if the exponent is positive
        if (exponent > 0)
            sign = "+";
        // next we shift to get the decimal part
        decimal = number / Math.pow(10, exponent);
        // and round it off
        decimal = roundTo(decimal, decimals);
        // if after rounding, number = 0, then exponent is irrelevant
        if (decimal == 0)
            exponent = 1;
        // and form the formatted expression
        result = result + decimal + "e" + sign + exponent;
        return result;
    }

    /**
     * Marks the image size as unknown, so applyZoom polls the image again before sizing the
     * canvas.
     */
    private void resetImageSize() {

        if (status != null)
            status.setText("Updating image...");
        imageError = false;
        zoomInProgress = false;
        imageWidth = imageHeight = -1;
        if (status != null)
            status.setText("");
        applyZoom(zoom);
    }

    /**
     * Rebuilds sourceTable from sourceInfo at the current zoom and offset; it does nothing when
     * there is no source information.
     */
    public void fillSources() throws Exception {
        Field firstField;
        Vector fields;

        if (sourceInfo == null || sourceInfo.size() <= 0)
            return;
        sourceTable = new Hashtable();

        // each element is a vector of fields describing the sources of one table
        for (Enumeration e = sourceInfo.elements(); e.hasMoreElements();) {
            fields = (Vector)e.nextElement();
            // we can use the name of the first field in all vector elements
            if (fields.size() <= 0)
                continue;

            // The first field's table and UI name marks the start of each source record, and
            // findFieldIndex steps from one record start to the next.
            firstField = new Field(((Field)fields.firstElement()).getUITableName(), ((Field)fields.firstElement()).getUIName());
            int index = AbstractFieldTools.findFieldIndex(firstField, fields, 0);
            // get the first index to begin the loop
            while (index >= 0) {
                // ra and dec are the fields at index and index + 1, the name follows them
                model.fields.Coordinates radec = new model.fields.Coordinates((Number)((Field)fields.elementAt(index)).getValue(), (Number)((Field)fields.elementAt(index + 1)).getValue());
                String name = ((Field)fields.elementAt(index + 2)).getValue().toString();
                String errorCounts = "";
                // Counts and their error come from the first pair of consecutive non-null values
                // after the name, formatted with at most one decimal and joined by a plus-minus
                // sign; if no such pair exists, the counts are empty.
                for (int i = index + 3; i + 1 < fields.size(); i++) // the first pair of non-null values gives the counts and their error
                {
                    if (((Field)fields.elementAt(i)).getValue() != null && ((Field)fields.elementAt(i + 1)).getValue() != null) {
                        errorCounts = AbstractFieldTools.formatNumber(((Field)fields.elementAt(i)).getValue(), "#####0.#", false) + '\u00B1'
                                + AbstractFieldTools.formatNumber(((Field)fields.elementAt(i + 1)).getValue(), "#####0.#", false);
                        break;
                    }
                }

                // Converts the position to canvas pixels the same way grid points are converted.
                Pixel pix = (new Coordinates(radec.getRaRad(), radec.getDecRad(), image.getReferenceCoordinates(), 360.0 - image.getRotation(), image.getReferencePixel(), image.getStep(), 0))
                        .toPixel();

                pix.x -= 0.5;
                pix.y -= 0.5;
                int xx = (int)(-relativeX + pix.x * zoom.getZoom());
                int yy = (int)(-relativeY + pix.y * zoom.getZoom());

                // Keys are truncated canvas positions, so two sources that land on the same canvas
                // pixel keep only the one stored later.
                sourceTable.put(new MyDimension(xx, yy), new Source(xx, yy, name, errorCounts));
                index = AbstractFieldTools.findFieldIndex(firstField, fields, index + 1);
            }
        }
    }

    /**
     * Transforms a <code>Pixel</code> into a <code>Point</code> only by applying zoom to the pixel coordinates.
     */
    public Point getImagePointFromPixel(Pixel pixel) {
        // Maps a reference-relative pixel to an image point by adding the reference pixel,
        // dividing by zoom and rounding: reference x 100, pixel x 20 and zoom 2 give 60.
        Pixel reference_pixel = image.getReferencePixel();
        return new Point((int)((reference_pixel.x + pixel.x) / zoom.getZoom() + 0.5), (int)((reference_pixel.y + pixel.y) / zoom.getZoom() + 0.5));
    }

    /**
     * returns the <code>Dimension</code> of the underlying image.
     */
    public Dimension getImageSize() {
        // Returns null until the image has reported its size; the mouse handlers call this inside
        // try blocks.
        if ((image == null) || (imageWidth < 0) || (imageHeight < 0))
            return null;
        return new Dimension(imageWidth, imageHeight);
    }

    /**
     * Transforms a <code>Point</code> into a <code>Pixel</code> applying zoom to the pixel coordinates.
     */
    public Pixel getPixelFromImagePoint(Point point) {
        // Inverse of getImagePointFromPixel, without rounding: point x 60 at zoom 2 with reference
        // x 100 gives 20.
        Pixel reference_pixel = image.getReferencePixel();
        return new Pixel(-reference_pixel.x + (point.x * zoom.getZoom()), -reference_pixel.y + (point.y * zoom.getZoom()));
    }

    /**
     * Returns null when there is no image.
     */
    private Coordinates pixelToCoordinates(Pixel pixel) {
        Coordinates reference = null;
        Coordinates coordinates = null;
        Pixel pxl;
        double rotation = 0;

        if (image == null)
            return coordinates;
        reference = image.getReferenceCoordinates();
        rotation = 360.0 - image.getRotation();
        Pixel reference_pixel = image.getReferencePixel();
        double[] step = image.getStep();
        pxl = new Pixel(reference, rotation, reference_pixel, step);
        // Adding 0.5 converts at the pixel centre; computeGrid and fillSources subtract it again
        // when going from sky coordinates back to pixels.
        pxl.x = pixel.x + 0.5;
        pxl.y = pixel.y + 0.5;
        coordinates = pxl.toCoordinates();
        return coordinates;
    }

    /**
     * Reports every old-style event as handled; mouse input arrives through processMouseEvent
     * instead.
     */
    public boolean handleEvent(Event evento) {
        return true;
    }

    /**
     * This method is used as monitoring tool to listen to changes in the loading image process. What can actually
     * happen are errors, abortion of the process or termination. This method is not meant to be called directly,
     * rather it is provided so that this object can act as an <code>ImageObserver</code>.
     */
    public boolean imageUpdate(java.awt.Image origImage, int infoflags, int x, int y, int w, int h) {
        boolean result = true;
        boolean repaint = false;

        // Updates for an image that is no longer displayed only repaint that area and keep
        // observing.
        if (origImage != image.getImage()) // this guy doesn't belong to us
        // but to previous set of images
        {
            repaint(100, x, y, origImage.getWidth(this), origImage.getHeight(this));
            return true;
        }

        // Once both dimensions are known, the canvas is centred and given a virtual size for the
        // current zoom; the canvas size also leaves room for the grid bounds plus a 200 pixel
        // margin.
        if (((infoflags & ImageObserver.WIDTH) != 0) && ((infoflags & ImageObserver.HEIGHT) != 0)) {
            if (scrollPanel != null) {
                imageWidth = w;
                imageHeight = h;
                int imageVirtualWidth = (int)(image.getWidth() * zoom.getZoom());
                int imageVirtualHeight = (int)(image.getHeight() * zoom.getZoom());
                centre(Math.max(imageVirtualWidth, maxX - minX + 200), Math.max(imageVirtualHeight, maxY - minY + 200), (int)(imageWidth * zoom.getZoom()), (int)(imageHeight
                        * zoom.getZoom()));
                if ((imageWidth > 0) && (imageHeight > 0)) {
                    setVirtualDimension((int)(imageWidth * zoom.getZoom()), (int)(imageHeight * zoom.getZoom()));
                }
            }
            repaint = true;
        }

        // ALLBITS or FRAMEBITS ends loading: the canvas repaints and returns false so that no more
        // updates are sent for this image.
        if ((infoflags & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) != 0) {
            imageError = true;
            repaint = true;
            result = false;
        }

        if ((infoflags & ImageObserver.ERROR) != 0) {
            result = false;
        }

        // Repaints after a 100 ms delay so that a burst of updates coalesces.
        if (repaint == true) {
            repaint(100, x, y, getSize().width, getSize().height);
        }

        return result;

    }

    /**
     * Layers are drawn in order: image, rectangle, circles, grid, sources, so later layers lie on
     * top.
     */
    public void paint(Graphics g) {
        if ((g == null) || (image == null)) {
            return;
        }
        if (image != null) {
            doPaint(g, (int)(-relativeX + image.getWidth() * zoom.getZoom()), (int)(-relativeY + image.getHeight() * zoom.getZoom()));
        }
        // redraw image
        if (wfon && p1 != null && p2 != null) // rewrite background
        {
            // Redraws the image before the rectangle so that the rectangle is drawn over a fresh
            // copy of the image.
            g.drawImage(image.getImage(), (int)-relativeX, (int)-relativeY, (int)(image.getWidth() * zoom.getZoom()), (int)(image.getHeight() * zoom.getZoom()), this);
            g.setColor(rectColor);
            g.drawRect(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y), Math.abs(p2.x - p1.x), Math.abs(p2.y - p1.y));
        }

        if (circleon) {
            if (circle1Dirty) {
                // Only the active circle shows its tips; each drawn circle is copied into
                // previousTips.
                tips1.initialiseTips();
                tips1.showTips = circle1Active;
                tips1.draw(g, Color.green);
                previousTips1 = new MyCircleTips(tips1.center, tips1.getRadius());
            }
            if (circle2Dirty) {
                tips2.initialiseTips();
                tips2.showTips = !circle1Active;
                tips2.draw(g, Color.blue);
                previousTips2 = new MyCircleTips(tips2.center, tips2.getRadius());
            }
        }
        // The grid is not drawn while a rectangle is being dragged.
        if (gridon && (wfon == false || down == false)) {
            try {
                drawGrid(g);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sourceDisplay) {
            drawSources(g);
        }

    }

    private void drawSources(Graphics g) {
        if (sourceTable == null)
            return;
        g.setColor(Color.white);
        // Each source is drawn as a cross with an empty centre: at zoom 2 each arm runs from 6 to
        // 14 pixels from the source position.
        int arm = (int)(4 * zoom.getZoom());
        int gap = (int)(3 * zoom.getZoom());
        for (Enumeration e = sourceTable.elements(); e.hasMoreElements();) {
            Source src = (Source)e.nextElement();
            g.drawLine(src.getX() - gap - arm, src.getY(), src.getX() - gap, src.getY());
            g.drawLine(src.getX() + gap + arm, src.getY(), src.getX() + gap, src.getY());
            g.drawLine(src.getX(), src.getY() - gap - arm, src.getX(), src.getY() - gap);
            g.drawLine(src.getX(), src.getY() + gap + arm, src.getX(), src.getY() + gap);
        }
    }

    /**
     * An empty override, so key events never reach listeners on the canvas; arrow keys are handled
     * by the ArrowKeys listener that setParentSPDT adds to the parent frame.
     */
    protected void processKeyEvent(KeyEvent keyEvent) { // do nothing, key events are captured by the GUI

    }

    /**
     * Handles presses, moves, releases and drags in one place, and ignores all of them while no
     * image is set. Each event first records its position and component for ArrowKeys.
     */
    public void processMouseEvent(MouseEvent mouseEvent) {
        if (image != null) {
            int x = mouseEvent.getX();
            int y = mouseEvent.getY();
            mouseLocation.setLocation(x, y);
            mouseComponent = mouseEvent.getComponent();
            // make sure the focus is on the parent frame
            getParentSPDT().requestFocus();

            int id = mouseEvent.getID();

            if (id == MouseEvent.MOUSE_PRESSED) {
                down = true;
                if ((!wfon) && (!circleon)) // we are not doing wf, just scroll
                {
                    // In plain mode, meta-click zooms out, alt-click centres on the point, and any
                    // other click zooms in.
                    if (id == MouseEvent.MOUSE_PRESSED) // zoom out with meta, centre with alt, zoom in otherwise
                    {
                        if (mouseEvent.isAltDown() == false && mouseEvent.isMetaDown() == true) {
                            if (!((x < 0) || (x >= getSize().width) || (y < 0) || (y >= getSize().height)))
                                ;
                            Pixel vpos = getRelativePosition();
                            vpos.x = (vpos.x + x) / zoom.getZoom();
                            vpos.y = (vpos.y + y) / zoom.getZoom();
                            try {
                                if (!((vpos.x < 0.0) || (vpos.x >= getImageSize().width) || (vpos.y < 0.0) || (vpos.y >= getImageSize().height))) {
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Keeps the old zoom and offset so that the clicked point can be
                            // placed on the rescaled image.
                            double temp_zoom = zoom.getZoom();
                            double tmp_relativeX = relativeX;
                            double tmp_relativeY = relativeY;
                            zoom.decrementZoom();
                            revalidate();
                            // The clicked position is scaled by new zoom / old zoom and shifted by
                            // the new offset. With relativeX 0 before and after, a click at x 100
                            // going from zoom 1 to 2 gives 200, where the same image point now
                            // lies, and the view is then centred there.
                            x = (int)((x + (int)tmp_relativeX) * (zoom.getZoom() / temp_zoom)) - (int)relativeX;
                            y = (int)((y + (int)tmp_relativeY) * (zoom.getZoom() / temp_zoom)) - (int)relativeY;
                            mouseLocation.setLocation(x, y);
                            scrollPanel.setCentreTo(x, y);

                        } else if (mouseEvent.isAltDown() == true && mouseEvent.isMetaDown() == false) {
                            if (!((x < 0) || (x >= getSize().width) || (y < 0) || (y >= getSize().height)))
                                ;

                            Pixel vpos = getRelativePosition();
                            vpos.x = (vpos.x + x) / zoom.getZoom();
                            vpos.y = (vpos.y + y) / zoom.getZoom();
                            try {

                                if (!((vpos.x < 0.0) || (vpos.x >= getImageSize().width) || (vpos.y < 0.0) || (vpos.y >= getImageSize().height))) {

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            scrollPanel.setCentreTo(x, y);

                        } else {
                            if (!((x < 0) || (x >= getSize().width) || (y < 0) || (y >= getSize().height)))
                                ;
                            Pixel vpos = getRelativePosition();
                            vpos.x = (vpos.x + x) / zoom.getZoom();
                            vpos.y = (vpos.y + y) / zoom.getZoom();

                            try {
                                if (!((vpos.x < 0.0) || (vpos.x >= getImageSize().width) || (vpos.y < 0.0) || (vpos.y >= getImageSize().height))) {

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            double temp_zoom = zoom.getZoom();
                            double tmp_relativeX = relativeX;
                            double tmp_relativeY = relativeY;
                            zoom.incrementZoom();
                            revalidate();
                            x = (int)((x + (int)tmp_relativeX) * (zoom.getZoom() / temp_zoom)) - (int)relativeX;
                            y = (int)((y + (int)tmp_relativeY) * (zoom.getZoom() / temp_zoom)) - (int)relativeY;
                            mouseLocation.setLocation(x, y);

                            scrollPanel.setCentreTo(x, y);
                            repaint();

                        }
                    }
                } else // making the rectangle for wf
                {

                    // Only a press on the drawn image starts a drag.
                    drag = true;
                    if (x < -relativeX || x >= -relativeX + image.getWidth() * zoom.getZoom() || y < -relativeY || y >= -relativeY + image.getHeight() * zoom.getZoom())
                        drag = false;
                    requestFocus();
                    Pixel vpos = getRelativePosition();

                    // Image pixel under the press, rounded: (view position + canvas point) / zoom
                    // + 0.5, truncated.
                    centro = new Point((int)((vpos.x + x) / zoom.getZoom() + 0.5), (int)((vpos.y + y) / zoom.getZoom() + 0.5));
                    filo = centro;

                    p1 = new Point(x, y);
                    // p2 starts 10 image pixels (times zoom) left of the press, so a new circle
                    // starts with a 10 pixel radius in image pixels; at zoom 2 that is 20 canvas
                    // pixels.
                    p2 = new Point(x - (int)(10 * zoom.getZoom() + 0.5), y);

                    if (circleon) {
                        vpos = getRelativePosition();
                        filo = new Point((int)((vpos.x + p2.x) / zoom.getZoom() + 0.5), (int)((vpos.y + p2.y) / zoom.getZoom() + 0.5));

                        MyCircle mc = new MyCircle(centro, filo);
                        resize1 = false;
                        resize2 = false;
                        move1 = false;
                        move2 = false;
                        // A press on a tip of the active circle resizes it. A press on its outline
                        // moves it, keeping its radius converted back to image pixels. Any other
                        // press replaces it with a new circle at the press point.
                        if (circle1Active) {

                            if (tips1.isOnTips(p1) != -1) {

                                resize1 = true;
                            } else {

                                circle1Dirty = true;

                                if (!tips1.isOnCircle(p1))
                                    tips1 = new MyCircleTips(p1, p2);
                                else {

                                    move1 = true;
                                    mc = new MyCircle(centro, tips1.getRadius() / zoom.getZoom());
                                    tips1.setCenter(p1);
                                }
                                // The label gets the circle in image pixels, not canvas pixels.
                                writeTextToLabel(sourceValueLabel, mc);
                            }

                        } else {

                            if (tips2.isOnTips(p1) != -1) {

                                resize2 = true;

                            } else {

                                circle2Dirty = true;

                                if (!tips2.isOnCircle(p1))
                                    tips2 = new MyCircleTips(p1, p2);

                                else {

                                    move2 = true;
                                    mc = new MyCircle(centro, tips2.getRadius() / zoom.getZoom());
                                    tips2.setCenter(p1);
                                }
                                writeTextToLabel(backgroundValueLabel, mc);
                            }
                        }

                        repaint();

                    }

                }
            }
            // Moves outside the drawn image change nothing; inside, they update the hovered source
            // text, the value labels and the cursor.
            if (id == MouseEvent.MOUSE_MOVED) {
                if ((x < -relativeX) || (x >= -relativeX + image.getWidth() * zoom.getZoom()) || (y < -relativeY) || (y >= -relativeY + image.getHeight() * zoom.getZoom())) {
                }

                else {
                    if (sourceTable != null && sourceDisplay) {
                        // The key is built from the exact pointer position, so the source text
                        // appears only when the pointer is on the pixel where that source's key
                        // was stored.
                        Source source = (Source)sourceTable.get(new MyDimension(x, y));
                        if (source != null) {
                            sourceText.setText("XMM Source: " + source.getName() + "     Total Counts: " + source.getCounts());
                        } else {
                            sourceText.setText("");
                        }
                    }

                    Pixel vpos = getRelativePosition();
                    vpos.x = ((vpos.x + x) / zoom.getZoom());
                    vpos.y = ((vpos.y + y) / zoom.getZoom());
                    try {
                        if ((vpos.x < 0.0) || (vpos.x >= getImageSize().width) || (vpos.y < 0.0) || (vpos.y >= getImageSize().height)) {
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    updateFluxLabel(vpos);
                    updateCoordinateLabels(vpos);
                    Point point = new Point(x, y);

                    if (circle1Active) {

                        // isOnTips returns -1 away from the tips and otherwise a value that is
                        // passed straight to getPredefinedCursor; the circle outline shows the
                        // move cursor and anywhere else shows the crosshair.
                        setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                        if (tips1.isOnTips(point) != -1) {

                            setCursor(Cursor.getPredefinedCursor(tips1.isOnTips(point)));

                        } else {
                            if (tips1.isOnCircle(point)) {

                                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                            }

                        }
                    } else {
                        setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                        if (tips2.isOnTips(point) != -1) {

                            setCursor(Cursor.getPredefinedCursor(tips2.isOnTips(point)));

                        } else {
                            if (tips2.isOnCircle(point)) {

                                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                            }

                        }
                    }

                }
            }

            if (id == MouseEvent.MOUSE_RELEASED) {
                down = false;

                if ((wfButton != null) && (p1 != null) && (p2 != null)) {
                    // Enables the selection button only when both corners satisfy 0 < x <= width
                    // and 0 < y <= height of the canvas; with a width of 400, x = 400 passes and x
                    // = 0 fails.
                    if (p1.x > 0 && p1.x <= getSize().width &&
                            p1.y > 0 && p1.y <= getSize().height &&
                            p2.x > 0 && p2.x <= getSize().width &&
                            p2.y > 0 && p2.y <= getSize().height)
                        wfButton.setEnabled(true);
                    else
                        wfButton.setEnabled(false);
                    repaint();
                }
            }

            if (id == MouseEvent.MOUSE_DRAGGED) {
                // Drags change a selection only in rectangle or circle mode, and only when the
                // press that started them was on the image.
                if ((wfon || circleon) && drag) {

                    p2.x = x;
                    p2.y = y;

                    if (p2.x < -relativeX)
                        p2.x = (int)-relativeX;
                    if (p2.y < -relativeY)
                        p2.y = (int)-relativeY;
                    // Keeps p2 inside the drawn image; with relativeX 0, width 100 and zoom 2, a
                    // drag to x 250 is held at 199.
                    if (p2.x > -relativeX + image.getWidth() * zoom.getZoom())
                        p2.x = (int)(-relativeX + image.getWidth() * zoom.getZoom()) - 1;
                    if (p2.y > -relativeY + image.getHeight() * zoom.getZoom())
                        p2.y = (int)(-relativeY + image.getHeight() * zoom.getZoom()) - 1;

                    if (circleon) {
                        Pixel vpos = getRelativePosition();
                        // filo is the image pixel under the pointer, and it sets the new radius or
                        // the new centre.
                        filo = new Point((int)((vpos.x + x) / zoom.getZoom() + 0.5), (int)((vpos.y + y) / zoom.getZoom() + 0.5));

                        if (circle1Active) {

                            if (resize1) {

                                // When resizing, the centre is recomputed in image pixels from the
                                // on-screen circle, so the label's radius runs from that centre to
                                // the pointer.
                                centro = new Point((int)((vpos.x + tips1.center.x) / zoom.getZoom() + 0.5), (int)((vpos.y + tips1.center.y) / zoom.getZoom() + 0.5));
                                MyCircle mc = new MyCircle(centro, filo);
                                writeTextToLabel(sourceValueLabel, mc);
                                circle1Dirty = true;
                                tips1.setRadius(p2);
                                repaint();
                            } else if (move1) {
                                // When moving, the circle keeps its radius, converted to image
                                // pixels, and its centre follows the clamped drag point on screen.
                                MyCircle mc = new MyCircle(filo, tips1.getRadius() / zoom.getZoom());
                                writeTextToLabel(sourceValueLabel, mc);
                                circle1Dirty = true;

                                tips1.setCenter(p2);
                                repaint();
                            }
                        } else {
                            if (resize2) {

                                centro = new Point((int)((vpos.x + tips2.center.x) / zoom.getZoom() + 0.5), (int)((vpos.y + tips2.center.y) / zoom.getZoom() + 0.5));
                                MyCircle mc = new MyCircle(centro, filo);
                                writeTextToLabel(backgroundValueLabel, mc);
                                circle2Dirty = true;
                                tips2.setRadius(p2);
                                repaint();

                            } else if (move2) {
                                MyCircle mc = new MyCircle(filo, tips2.getRadius() / zoom.getZoom());
                                writeTextToLabel(backgroundValueLabel, mc);
                                circle2Dirty = true;
                                tips2.setCenter(p2);
                                repaint();

                            }
                        }

                    } else
                        repaint();
                }
            }

            // pixel label
            if ((x < -relativeX) || (x >= -relativeX + image.getWidth() * zoom.getZoom())
                    || (y < -relativeY) || (y >= -relativeY + image.getHeight() * zoom.getZoom())) {
            } else {
                Pixel vpos = getRelativePosition();
                vpos.x = ((vpos.x + x) / zoom.getZoom());
                vpos.y = ((vpos.y + y) / zoom.getZoom());
                updateFluxLabel(vpos);
                updateCoordinateLabels(vpos);
            }
        }

        super.processMouseEvent(mouseEvent);
    }

    /**
     * Sends moves and drags through the same handler as presses and releases.
     */
    public void processMouseMotionEvent(MouseEvent e) {
        processMouseEvent(e);
    }

    public void refreshImage(Graphics g, MyCircleTips tips) {

        // Draws nothing for a missing circle or one without tips.
        if (tips == null)
            return;
        if (!tips.hasTips)
            return;
        g.drawImage(image.getImage(), (int)(tips.center.x - tips.getRadius()), (int)(tips.center.y - tips.getRadius()), (int)(2 * tips.getRadius()), (int)(2 * tips.getRadius()),
                getBackground(), this);

    }

    /**
     * Hides both circles until they are pressed again, then rebuilds the layout for the current
     * zoom.
     */
    public void reset() {
        circle1Dirty = false;
        circle2Dirty = false;
        if (image != null)
            revalidate();
    }

    /**
     * Nulling x makes the next drawGrid recompute the grid; the bounds return to their start
     * values so that the next grid sets them again.
     */
    private void resetBounds() {
        x = null;
        minX = 1000;
        maxX = -1;
        minY = 1000;
        maxY = -1;
    }

    /**
     * Scales the centre about the reference pixel: reference 100, centre 50, old zoom 1 and new
     * zoom 2 give (150 * 2) - 100 = 200, and a radius of 10 becomes 20. The same object is changed
     * and returned.
     */
    public MyCircleTips resizeCircle(MyCircleTips tips, double oldZoom, double newZoom) { // transforms an existing circle with zoom oldZoom into a new newZoom circle in the new
        // zoom.

        if (!tips.hasTips)
            return tips;
        System.out.println("antes/" + tips.center.x + "/" + tips.center.y + "/" + newZoom + "/" + oldZoom);
        Pixel referencePixel = image.getReferencePixel();
        Point newCenter = new Point((int)((referencePixel.x + tips.center.x) * newZoom / oldZoom - referencePixel.x), (int)((referencePixel.y + tips.center.y) * newZoom / oldZoom
                - referencePixel.y));
        double newRadius = tips.getRadius() * newZoom / oldZoom;
        tips.setCenter(newCenter);
        tips.setRadius(newRadius);
        System.out.println("despues/" + tips.center.x + "/" + tips.center.y + "/" + newZoom + "/" + oldZoom);

        return tips;
    }

    /**
     * Shows a wait cursor on the frame and canvas while it works, and restores the crosshair
     * afterwards.
     */
    public void revalidate() { // resizes the canvas and the virtual dimension to the current zoom

        if (this.getParentSPDT() != null) {
            getParentSPDT().setCursor(Frame.WAIT_CURSOR);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        // Computes the grid with a null Graphics only to get its bounds, which here give the
        // canvas size.
        resetBounds();
        if (gridon && (wfon == false || down == false)) {
            try {
                drawGrid(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        double z = zoom.getZoom();
        int imageVirtualWidth = (int)(image.getWidth() * z);
        int imageVirtualHeight = (int)(image.getHeight() * z);
        // The canvas is the larger of the zoomed image and the grid span plus 200 pixels for
        // labels: an image 300 wide at zoom 2 (600) with a grid span of 700 gives 900.
        int w = Math.max(imageVirtualWidth, maxX - minX + 200);
        int h = Math.max(imageVirtualHeight, maxY - minY + 200);
        resize(new Dimension(w, h)); // in case the image gets larger than the window we want to show that
        centre(w, h, (int)(image.getWidth() * z), (int)(image.getHeight() * z));

        setVirtualDimension((int)(imageWidth * zoom.getZoom()), (int)(imageHeight * zoom.getZoom()));

        scrollPanel.validate();

        // Clears the grid again so that the next paint rebuilds it at the offset that centring
        // just set.
        resetBounds();
        try {
            fillSources(); // source positions depend on the new zoom and offset
        } catch (Exception e) {
            e.printStackTrace();
        }

        repaint();
        if (this.getParentSPDT() != null) {
            getParentSPDT().setCursor(Frame.DEFAULT_CURSOR);
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        }
    }

    /**
     * Rounds half up to the given number of decimals through BigDecimal, for example 3.14159 to
     * 3.142 with 3 decimals; NaN or infinity makes the BigDecimal constructor fail, and the result
     * is then 0.
     */
    private double roundTo(double z, int decimals) {
        BigDecimal absValue = null;
        try {
            absValue = new BigDecimal(z);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
        BigDecimal roundedValue = null;
        try {
            roundedValue = absValue.setScale(decimals, BigDecimal.ROUND_HALF_UP);
        } catch (ArithmeticException e) {
            return 0;
        } catch (IllegalArgumentException e) {
            return 0;
        }
        return roundedValue.doubleValue();
    }

    public void setBackgroundValueLabel(LabelAble f) {
        backgroundValueLabel = f;
    }

    /**
     * Centres the scroll panel on the middle of the drawn image: with relativeX 0, width 200 and
     * zoom 2 the centre x is 200.
     */
    public void setCentreMedium() {
        if (image != null) {
            double x = -relativeX + image.getWidth() * zoom.getZoom() / 2;
            double y = -relativeY + image.getHeight() * zoom.getZoom() / 2;
            scrollPanel.setCentreTo(x, y);
        }
    }

    /**
     * Sets whether this canvas should allow circular regions to be drawn.
     */
    public void setCircle(boolean b) {
        circleon = b;
    }

    /**
     * Sets the color of free form regions.
     */
    public void setColor(Color c) {
        rectColor = c;
        repaint();
    }

    /**
     * Replaces the current <code>ColorPallete</code> for this image.
     */
    public void setColorPallete(ColorPallete p) {
        pallete = p;
    }

    /**
     * Sets new coordinates for the center marker. The marker is placed using the reference data of the associated
     * <code>Image</code>.
     * 
     * @param c
     *            the new <code>Coordinates</code>
     */
    public void setCoordinates(Coordinates c) {
        Coordinates referenceCoordinates;
        double rotationAngle;
        Pixel referencePixel;
        double[] step;

        // A null removes the marker; without an image, a non-null value leaves the marker
        // unchanged.
        if (c == null)
            marker = null;
        else if (image != null) {

            referenceCoordinates = image.getReferenceCoordinates();
            rotationAngle = 360 - image.getRotation();
            referencePixel = image.getReferencePixel();
            step = image.getStep();

            try {

                Coordinates coordinates = new Coordinates(c.getRaRadians(), c.getDecRadians(), referenceCoordinates, rotationAngle, referencePixel, step, 0);
                // The marker size is the average of the image width and height in unzoomed pixels.
                int mSize = (image.getWidth() + image.getHeight()) / 2;
                marker = new CoordinatesMarker(coordinates, mSize);
            } catch (CoordinatesException ce) {
                if (status != null)
                    status.setText(ce.getMessage());
                // On a conversion failure the message goes to the status area, and the old marker
                // stays without a repaint.
                return;
            }
        }
        repaint();
    }

    /**
     * Sets the <code>TextFieldAble</code> that shows the declination under the pointer.
     */
    public void setDecValueLabel(TextFieldAble f) {
        decValueLabel = f;
    }

    /**
     * Tells this canvas whether it should display the coordinate grid or not.
     */
    public void setGrid(boolean on) {
        gridon = on;
        // Revalidates because the grid changes the canvas size and needs its bounds recomputed.
        revalidate();
    }

    /**
     * Sets the image to display.
     */
    public void setImage(Image i) {
        // A new image hides both circles until they are pressed again.
        circle1Dirty = false;
        circle2Dirty = false;
        image = i;
        if (status != null)
            status.setText("Updating image...");
        try {
            if (image != null) {
                // The image is rendered with the current pallete here; a size of -1 means the size
                // is still loading, and resetImageSize then polls until it is known.
                imageWidth = image.getImage(pallete).getWidth(null);
                imageHeight = image.getImage().getHeight(null);
            }
        } catch (ImageException e) {
            if (status != null)
                status.setText(e.getMessage());
            // On a render failure, the image is kept but the canvas is not resized or repainted.
            return;
        }
        if (status != null)
            status.setText("");
        resetBounds();
        resetImageSize();
        repaint();
    }

    private void updateBounds(int[] xPosition, int[] yPosition) {

        for (int l = 0; l < xPosition.length; l++) {
            // Widens the box to cover every point given; because it starts from 1000 and -1, minX
            // never ends above 1000 and maxX never below -1.
            minX = (xPosition[l] < minX) ? xPosition[l] : minX;
            maxX = (xPosition[l] > maxX) ? xPosition[l] : maxX;
            minY = (yPosition[l] < minY) ? yPosition[l] : minY;
            maxY = (yPosition[l] > maxY) ? yPosition[l] : maxY;
        }
    }

    /**
     * Informa a ImageCanvas de su parent para que pueda agregarle keyListeners al parent y no al componente en si.
     */
    public void setParentSPDT(final CloseAbleFrame parentSPDT) {
        super.setParentSPDT(parentSPDT);
        // Each call adds another ArrowKeys listener to the frame.
        parentSPDT.addKeyListener(new ArrowKeys(this));
    }

    private void updateCoordinateLabels(Pixel pixel) {
        Coordinates coordinates = null;
        Coordinates reference = null;
        Pixel pxl;
        double rotation = 0;

        if (image != null) {
            reference = image.getReferenceCoordinates();
            // An image without reference coordinates shows "Undefined" for both coordinates.
            if (reference == null) {
                raValueLabel.setText("Undefined");
                decValueLabel.setText("Undefined");
                return;
            }
            rotation = 360 - image.getRotation();
            Pixel reference_pixel = image.getReferencePixel();
            double[] step = image.getStep();
            pxl = new Pixel(reference, rotation, reference_pixel, step);
            // Adding 0.5 reads the coordinates at the pixel centre, as pixelToCoordinates does.
            pxl.x = pixel.x + 0.5;
            pxl.y = pixel.y + 0.5;
            coordinates = pxl.toCoordinates();
            if (raValueLabel != null) {
                raValueLabel.setText(coordinates.getRaString());
            }
            if (decValueLabel != null) {
                decValueLabel.setText(coordinates.getDecString());
            }
        }
    }

    /**
     * Sets the <code>TextFieldAble</code> that shows the right ascension under the pointer.
     * 
     * @param f1
     *            The <code>TextField</code> to store the ra value in.
     */
    public void setRaValueLabel(TextFieldAble f1) {
        raValueLabel = f1;
    }

    /**
     * true makes the mouse edit the first circle, and false the second.
     */
    public void setSourceBoolean(boolean b) {
        circle1Active = b;
    }

    /**
     * Tells this canvas whether it should mark the sources on the image or not.
     */
    public void setSourceDisplay(boolean on) {
        sourceDisplay = on;
        repaint();
    }

    public void setSourceInfo(Vector sI) {
        sourceInfo = sI;
    }

    public void setSourceText(TextFieldAble f) {
        sourceText = f;
    }

    public void setSourceValueLabel(LabelAble f) {
        sourceValueLabel = f;
    }

    public void setStatus(TextAreaAble s) {
        status = s;
    }

    public void setValuePixelLabel(TextFieldAble flux) {
        valueLabel = flux;
    }

    public void setVirtualDimension(int w, int h) {
        // A zero width or height resets the zoom and leaves the virtual size unchanged.
        if (w == 0 || h == 0) {
            zoom.reset();
            return;
        }

        // Adds 200 pixels of height so that grid labels below the image can be scrolled into view.
        if (gridon) // reserve space for grid labels
            h += 200;
        // The virtual size also includes the image offset: relativeX -30 with a width of 400 gives
        // 430.
        virtualDimension = new Dimension((int)-relativeX + w, (int)-relativeY + h);
        invalidate();
        scrollPanel.validate();

    }

    /**
     * Tells this canvas whether it should allow for free form selections or not.
     */
    public void setWaveFlux(boolean on) {
        wfon = on;
    }

    /**
     * Sets the button that is enabled once a valid selection has been made.
     */
    public void setWaveFluxButton(ButtonAble b) {
        wfButton = b;
    }

    /**
     * Sets the <code>TextFieldAble</code> that shows the x pixel under the pointer.
     */
    public void setXPixelValueLabel(TextFieldAble f) {
        xValueLabel = f;
    }

    /**
     * Shows flux in the mantissa-exponent form of formatExponent with 3 decimals, or "Undefined"
     * for NaN.
     */
    private void updateFluxLabel(Pixel pixel) {
        String line = "";
        double flux = 0.0f;

        if (image != null) {
            flux = image.getFlux(pixel);
            if (!((new Double(flux)).toString()).equals("NaN")) {
                // Positive flux gets a leading space and any other value gets " -", so -0.00034
                // shows as " -3.4e-4".
                String flux_sign = (flux > 0.0) ? " " : " -";
                line = flux_sign + formatExponent(Math.abs(flux), 3);
                // Pads the text to at least 4 characters.
                while (line.length() < 4)
                    line = " " + line;
            } else
                line = "Undefined";
        }
        // X and Y name the image pixel drawn under the pointer, as the flux does.
        if (xValueLabel != null)
            xValueLabel.setText(String.valueOf((int)Math.floor(pixel.x)));
        if (yValueLabel != null)
            yValueLabel.setText(String.valueOf((int)Math.floor(pixel.y)));
        if (valueLabel != null)
            valueLabel.setText(line);
    }

    /**
     * Sets the <code>TextFieldAble</code> that shows the y pixel under the pointer.
     */
    public void setYPixelValueLabel(TextFieldAble f) {
        yValueLabel = f;
    }

    public void setZoom(Zoom z) {
        // Skips the zoom already applied last, as recorded by applyZoom.
        if ((image == null) || (z.getZoom() == zoom.getPreviousZoom()))
            return;
        applyZoom(z);
    }

    /**
     * 当 colorPallete改变时，更新当前image的颜色
     */
    public void update(Observable obs, Object arg) {
        if (image == null)
            return;
        // Reacts only when the current pallete's addressee is 3 or 1, read before the pallete is
        // replaced by the one that was sent.
        int addressee = pallete.getAddressee();
        if (addressee != 3 && addressee != 1) {
            return;
        }
        resetBounds();
        if (status != null)
            status.setText("Updating image...");
        pallete = (ColorPallete)arg;
        try {
            // Re-renders the image with the new pallete; the image is resized only after this
            // succeeds.
            image.getImage(pallete);
        } catch (ImageException e) {
            if (status != null)
                status.setText(e.getMessage());
            return;
        }
        resetImageSize();

        if (status != null)
            status.setText("");
        revalidate();
    }

    /**
     * Averages flux over every canvas pixel of the selection, both corners included. It uses the
     * displayed image when fluxImage is null. At zoom 2 several canvas pixels map to the same
     * image pixel, and each of them is counted.
     */
    public double waveFlux(Image fluxImage) // averages the flux over the selected rectangle
    {
        double total = 0;
        int howmany = 0;
        if (fluxImage == null)
            fluxImage = image;
        // Orders the corners so that p1 is the top-left; this changes the stored selection itself.
        if (p1.x > p2.x) {
            int tmpX = p1.x;
            p1.x = p2.x;
            p2.x = tmpX;
        }
        if (p1.y > p2.y) {
            int tmpY = p1.y;
            p1.y = p2.y;
            p2.y = tmpY;
        }

        double value;

        // Corners (10,10) and (12,11) give 3 by 2, so 6 samples.
        for (int i = p1.x; i <= p2.x; i++) {
            for (int j = p1.y; j <= p2.y; j++) {
                Pixel vpos = getRelativePosition();
                vpos.x = ((vpos.x + i) / zoom.getZoom());
                vpos.y = ((vpos.y + j) / zoom.getZoom());
                if ((vpos.x >= getImageSize().width) || (vpos.y < 0.0) || (vpos.y >= getImageSize().height)) {
                }

                value = fluxImage.getFlux(vpos);
                // NaN values are skipped; if every sample is NaN, howmany stays 0 and the result
                // is NaN.
                if (!(new Double(value)).toString().equals("NaN")) {
                    total += value;
                    howmany++;
                }

            }

        }
        return total / howmany;

    }

    public void writeTextToLabel(LabelAble label, MyCircle circle) {
        // Writes "(x,y,r)" with the radius rounded to the nearest integer: a radius of 4.6 is
        // shown as 5.
        label.setText("(" + circle.center.x + "," + circle.center.y + "," + (int)(circle.getRadius() + 0.5) + ")");

    }
}
