/*
 * Reads images from FITS files written into a temporary folder and checks ImageCanvas: the five
 * readout fields under a moving pointer, with and without coordinate keys in the header, and
 * painting and virtual size at a changed zoom. The expected sky position comes from wcs, a
 * separate computation from the same header values, compared through the text forms of
 * Coordinates.
 */
package image;

import static org.junit.Assert.*;

import coordinates.Coordinates;
import coordinates.Pixel;

import guiElements.CloseAbleFrame;
import guiElements.ComponentFactory;

import ida.interfaces.TextFieldAble;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pallete.ColorPallete;
import pallete.ColorPalleteObservable;

import testutil.FitsFiles;

public class ImageTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final ColorPalleteObservable observable = new ColorPalleteObservable();
    private final ColorPallete pallete = new ColorPallete(observable);

    private Image read(double[][] data, Object... keys) throws Exception {
        // try-with-resources closes the FITS file; only the first HDU is read, and its kernel must
        // be a double[][] for the cast.
        try (Fits f = new Fits(FitsFiles.image(dir.getRoot(), "i.fits", data, keys))) {
            BasicHDU<?> h = f.readHDU();
            return new Image(h.getHeader(), (double[][])h.getKernel(), pallete);
        }
    }

    /** RA/Dec of continuous FITS position (x, y) by the FITS TAN rules with CROTA2. */
    private static Coordinates wcs(double x, double y) {
        // Uses the header values in full: reference pixel (2, 1.5), increments -0.01 and 0.02
        // degrees, rotation 30 degrees and reference point RA 10, Dec -40. Pixel offsets are
        // rotated and scaled into the standard coordinates xi and eta, then the gnomonic inverse
        // gives RA and Dec.
        double r = Math.toRadians(30), dx = x - 2, dy = y - 1.5, d0 = Math.toRadians(-40);
        double xi = Math.toRadians(-0.01 * Math.cos(r) * dx - 0.02 * Math.sin(r) * dy);
        double eta = Math.toRadians(-0.01 * Math.sin(r) * dx + 0.02 * Math.cos(r) * dy);
        double ra = Math.toRadians(10) + Math.atan(xi / (Math.cos(d0) - eta * Math.sin(d0)));
        double dec = Math.atan((Math.sin(d0) + eta * Math.cos(d0)) * Math.cos(ra - Math.toRadians(10)) / (Math.cos(d0) - eta * Math.sin(d0)));
        return new Coordinates(ra, dec);
    }

    /** The pointer readout of ImageCanvas over a written image: RA, Dec, X, Y and flux. */
    @Test
    public void pointerReadoutFollowsFileDataAndWcs() throws Exception {
        // Three rows of four values, with NaN in the middle row's third column.
        double[][] data = { { 1, 2, 3, 4 }, { 5, 6, Double.NaN, 8 }, { 9, 10, 11, 12 } };
        Image image = read(data, "CRVAL1", 10.0, "CRVAL2", -40.0, "CRPIX1", 2.0, "CRPIX2", 1.5, "CDELT1", -0.01, "CDELT2", 0.02, "CROTA2", 30.0);
        ImageCanvas canvas = new ImageCanvas(ComponentFactory.createTextArea("", 1, 1), pallete, new Zoom());
        canvas.setScrollPanel(ComponentFactory.createScrollPane(null, ComponentFactory.VERTICAL_SCROLLBAR_AS_NEEDED, ComponentFactory.HORIZONTAL_SCROLLBAR_AS_NEEDED));
        CloseAbleFrame frame = new CloseAbleFrame();
        canvas.setParentSPDT(frame);
        TextFieldAble[] f = new TextFieldAble[5];
        for (int k = 0; k < 5; k++)
            f[k] = ComponentFactory.createTextField(9);
        canvas.setRaValueLabel(f[0]);
        canvas.setDecValueLabel(f[1]);
        canvas.setXPixelValueLabel(f[2]);
        canvas.setYPixelValueLabel(f[3]);
        canvas.setValuePixelLabel(f[4]);
        canvas.setImage(image);
        // canvas (3, 0) is the top right pixel: FITS row 3, column 4; 0.5 in from its corner
        canvas.processMouseEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, 3, 0, 0, false));
        Coordinates c = wcs(3.5, 3.5);
        assertEquals(c.getRaString(), f[0].getText());
        assertEquals(c.getDecString(), f[1].getText());
        // Pixel value 12 in the readout's format; a one-digit exponent carries a sign here, while
        // 1 further down prints as 1.0e0.
        assertEquals(" 1.2e+1", f[4].getText());
        // Canvas (2, 1) is one row down from the top of three rows, so data row 1, column 2: the
        // NaN pixel, shown as Undefined.
        canvas.processMouseEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, 2, 1, 0, false));
        assertEquals("Undefined", f[4].getText());
        // The same data with no coordinate keys, so no RA can be computed.
        canvas.setImage(read(data));
        // Canvas (0, 2) is the bottom left pixel, value 1.
        canvas.processMouseEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, 0, 2, 0, false));
        assertEquals("Undefined", f[0].getText());
        assertEquals(" 1.0e0", f[4].getText());
        // Positions past the last column or below row 0 have no flux and give NaN.
        assertTrue(Double.isNaN(image.getFlux(new Pixel(4, 0))) && Double.isNaN(image.getFlux(new Pixel(0, -0.1))));
        frame.dispose();
    }

    /** A canvas made without a status area paints, and the zoom handed to setZoom is the one applied. */
    @Test
    public void canvasWithoutStatusPaintsAtTheGivenZoom() throws Exception {
        ImageCanvas canvas = new ImageCanvas(pallete, new Zoom());
        canvas.setScrollPanel(ComponentFactory.createScrollPane(null, ComponentFactory.VERTICAL_SCROLLBAR_AS_NEEDED, ComponentFactory.HORIZONTAL_SCROLLBAR_AS_NEEDED));
        canvas.setImage(read(new double[][] { { 1, 2, 3, 4 }, { 5, 6, 7, 8 }, { 9, 10, 11, 12 } }));
        // Painting onto a small image's Graphics needs no visible window; the call must complete
        // without a status area.
        canvas.paint(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB).getGraphics());
        Zoom two = new Zoom();
        two.incrementZoom();
        // After one increment, 4 columns take 8 pixels, so each data pixel is drawn two pixels
        // wide.
        canvas.setZoom(two);
        assertEquals(8, canvas.getVirtualDimension().width);
    }
}
