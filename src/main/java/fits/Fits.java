/*
 * Reads every HDU of every listed file in order. Each header is kept for later keyword lookups.
 * Each two-axis image HDU becomes an Image, with its scaled minimum and maximum folded into
 * running extrema shared by all images. The first binary table with WAVE and FLUX columns becomes
 * a spectrum, or a raster map when LINE and POINT columns also exist. All this runs on a separate
 * thread, and the observers are called on that thread once the reading ends, so the getters are
 * meant to be read after that notification.
 */
package fits;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import coordinates.Coordinates;
import ida.interfaces.TextAreaAble;
import image.Image;
import image.MultiWavelength;
import jipa.fits.FITSInterface;
import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Header;
import nom.tam.fits.HeaderCard;
import nom.tam.fits.ImageHDU;
import pallete.ColorPallete;
import spectrum.RasterMap;
import spectrum.RasterPoint;
import spectrum.Spectrum;
import spectrum.SpectrumData;
import spectrum.SubSpectrum;

/**
 * Reads the survey product held by a list of FITS files and says what it is: every 2-D HDU is an
 * image (more than one make a multi-wavelength set), a binary table with WAVE and FLUX columns is
 * a spectrum (split by DET), and one with LINE and POINT too is a raster map. start() reads on its
 * own thread and then notifies the observers with null, or with the Exception that stopped it.
 * Header values come from the first HDU that has them; missing text is the literal "".
 */
public class Fits extends Observable {

    /**
     * Vector of FITSInterface objects; readAll casts each element to that type.
     */
    private Vector fitsList;
    private ColorPallete pallete;
    private boolean read;
    /**
     * Headers of all HDUs in reading order, images and tables alike. value() searches them front
     * to back, so the earliest header wins.
     */
    private Vector headers = new Vector();
    private Vector images = new Vector();
    private MultiWavelength multiWavelength;
    private Spectrum spectrum;
    private RasterMap rasterMap;
    /**
     * Counts of distinct LINE and POINT values; they stay 0 unless a raster map is read.
     */
    private int numberOfPoints, numberOfLines;
    /**
     * Set from the first image's BUNIT, but a spectrum table later overwrites it with its flux
     * TUNIT.
     */
    private String fluxUnits;
    /**
     * Null until a non-NaN pixel is seen, so both getters return null when there is no image data.
     */
    private Double imageMax, imageMin;

    /** The status area is not written to: the caller reports the outcome. */
    public Fits(Vector fitsList, ColorPallete pallete, TextAreaAble status) {
        this.fitsList = fitsList;
        this.pallete = pallete;
    }

    /** Reads the list on a new thread; the observers hear of the end. */
    public void start() {
        // Observable.notifyObservers calls observers on the calling thread, so they run here, not
        // on the AWT event thread.
        new Thread(new Runnable() {
            public void run() {
                readAll();
            }
        }, "Fits reader").start();
    }

    private void readAll() {
        Object result = null;
        try {
            for (int i = 0; i < fitsList.size(); i++) {
                FITSInterface file = (FITSInterface) fitsList.elementAt(i);
                // A file with status severity 4 stops the read, using its status text as the
                // message. Files read before it remain in the fields.
                if (file.getStatus().getSeverity() == 4) throw new Exception(file.getStatus().getText());
                BasicHDU[] hdus = file.getHDUs();
                for (int k = 0; k < hdus.length; k++) readHDU(hdus[k]);
            }
            // A single image gives no multi-wavelength set.
            if (images.size() > 1) {
                multiWavelength = new MultiWavelength();
                multiWavelength.addAll(images);
            }
            // Set only when every file has been read. After an exception it stays false, even
            // though partial results remain.
            read = true;
        } catch (Exception e) {
            result = e;
        }
        // Without setChanged, notifyObservers would do nothing.
        setChanged();
        notifyObservers(result);
    }

    private void readHDU(BasicHDU hdu) throws Exception {
        Header header = hdu.getHeader();
        headers.addElement(header);
        // Only exactly two axes qualify. Other image HDUs still add their header but give no
        // Image.
        if (hdu instanceof ImageHDU && hdu.getAxes() != null && hdu.getAxes().length == 2) {
            // Only the first image's BUNIT is taken.
            if (fluxUnits == null) fluxUnits = header.getStringValue("BUNIT");
            images.addElement(new Image(header, imageData(header, hdu.getKernel()), pallete));
        } else if (hdu instanceof BinaryTableHDU && spectrum == null && rasterMap == null) {
            readTable((BinaryTableHDU) hdu);
        }
    }

    /** The image's values scaled by BSCALE/BZERO, with BLANK and NaN as NaN; rows as in FITS. */
    private double[][] imageData(Header header, Object kernel) {
        // The defaults 1 and 0 leave values unscaled when the keywords are absent. For example,
        // BSCALE 2, BZERO 100 and raw 5 give 110.
        double scale = header.getDoubleValue("BSCALE", 1), zero = header.getDoubleValue("BZERO", 0);
        // A separate presence flag is needed because the NaN default never equals any raw value.
        boolean hasBlank = header.containsKey("BLANK");
        double blank = header.getDoubleValue("BLANK", Double.NaN);
        int rows = Array.getLength(kernel);
        double[][] data = new double[rows][];
        for (int j = 0; j < rows; j++) {
            Object row = Array.get(kernel, j);
            data[j] = new double[Array.getLength(row)];
            for (int i = 0; i < data[j].length; i++) {
                // Java bytes are signed, so & 0xff reads them as 0..255, turning -1 into 255.
                double raw = row instanceof byte[] ? ((byte[]) row)[i] & 0xff : Array.getDouble(row, i);
                // BLANK is compared with the raw value before scaling is applied.
                double v = hasBlank && raw == blank ? Double.NaN : zero + scale * raw;
                data[j][i] = v;
                // NaN pixels are left out of the extrema. The extrema span all images, not just
                // this one.
                if (!Double.isNaN(v)) {
                    if (imageMax == null || v > imageMax) imageMax = v;
                    if (imageMin == null || v < imageMin) imageMin = v;
                }
            }
        }
        return data;
    }

    private void readTable(BinaryTableHDU table) throws Exception {
        int wave = column(table, "WAVE"), flux = column(table, "FLUX");
        if (wave < 0 || flux < 0) return;
        int det = column(table, "DET"), line = column(table, "LINE"), point = column(table, "POINT");
        String waveUnit = table.getColumnMeta(wave, "TUNIT"), fluxUnit = table.getColumnMeta(flux, "TUNIT");
        // This overwrites any BUNIT taken from an image read earlier.
        fluxUnits = fluxUnit;
        Object w = table.getColumn(wave), f = table.getColumn(flux);
        Object d = det < 0 ? null : table.getColumn(det);
        int rows = table.getNRows();
        // Without both LINE and POINT, every row goes into one spectrum.
        if (line < 0 || point < 0) {
            spectrum = spectrum(w, f, d, all(rows), waveUnit, fluxUnit);
            return;
        }
        Object l = table.getColumn(line), p = table.getColumn(point);
        TreeMap positions = new TreeMap();
        TreeSet lines = new TreeSet(), points = new TreeSet();
        for (int r = 0; r < rows; r++) {
            int li = (int) Array.getDouble(l, r), pi = (int) Array.getDouble(p, r);
            lines.add(new Integer(li));
            points.add(new Integer(pi));
            Long key = new Long(((long) li << 32) + pi);
            Vector rowsAt = (Vector) positions.get(key);
            if (rowsAt == null) positions.put(key, rowsAt = new Vector());
            // Rows of one position are kept in table order.
            rowsAt.addElement(new Integer(r));
        }
        rasterMap = new RasterMap();
        for (Iterator i = positions.values().iterator(); i.hasNext(); ) {
            Vector rowsAt = (Vector) i.next();
            // All rows in a group share the same line and point, so the first row supplies them.
            int r = ((Integer) rowsAt.firstElement()).intValue();
            rasterMap.addElement(new RasterPoint((int) Array.getDouble(l, r), (int) Array.getDouble(p, r),
                    spectrum(w, f, d, rowsAt, waveUnit, fluxUnit)));
        }
        // These count distinct values, not the largest ones, so gaps in the numbering are not
        // counted.
        numberOfLines = lines.size();
        numberOfPoints = points.size();
    }

    private static Vector all(int rows) {
        Vector v = new Vector();
        for (int r = 0; r < rows; r++) v.addElement(new Integer(r));
        return v;
    }

    /** The spectrum of the given rows, one SubSpectrum per detector value in order of appearance. */
    private static Spectrum spectrum(Object w, Object f, Object d, Vector rows,
            String waveUnit, String fluxUnit) {
        Spectrum s = new Spectrum(waveUnit == null ? "Wavelength" : "Wavelength [" + waveUnit + "]",
                fluxUnit == null ? "Flux" : "Flux [" + fluxUnit + "]");
        // The LinkedHashMap keeps detectors in order of first appearance. With no DET column the
        // key is always null, which gives a single SubSpectrum.
        Map parts = new LinkedHashMap();
        for (int i = 0; i < rows.size(); i++) {
            int r = ((Integer) rows.elementAt(i)).intValue();
            // The trim removes the padding of fixed-width string cells before values are compared.
            String detector = d == null ? null : String.valueOf(Array.get(d, r)).trim();
            SpectrumData data = (SpectrumData) parts.get(detector);
            if (data == null) {
                parts.put(detector, data = new SpectrumData());
                s.addElement(new SubSpectrum(detector, data));
            }
            // Each row adds one (wavelength, flux) pair to its detector's data, in row order.
            data.append(new double[] {Array.getDouble(w, r), Array.getDouble(f, r)}, 1);
        }
        return s;
    }

    /** The index of the column named so (case ignored), or -1. */
    private static int column(BinaryTableHDU table, String name) {
        for (int c = 0; c < table.getNCols(); c++) {
            String n = table.getColumnName(c);
            // Names are trimmed and compared ignoring case, so a padded or lower-case TTYPE still
            // matches.
            if (n != null && n.trim().equalsIgnoreCase(name)) return c;
        }
        return -1;
    }

    /**
     * The first header value of the key, written as a string or a number, trimmed, or null when no
     * header has a non-blank one.
     */
    private String value(String key) {
        for (int i = 0; i < headers.size(); i++) {
            HeaderCard card = ((Header) headers.elementAt(i)).findCard(key);
            String v = card == null ? null : card.getValue();
            // Blank values count as absent, so the search moves on to the next header.
            if (v != null && v.trim().length() > 0) return v.trim();
        }
        return null;
    }

    private String text(String key) {
        String v = value(key);
        return v == null ? "" : v;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isImage() {
        return !images.isEmpty();
    }

    public boolean isMultiWavelength() {
        return images.size() > 1;
    }

    public boolean isSpectrum() {
        // Images take precedence: a product with both images and a table is reported only as an
        // image.
        return !isImage() && (spectrum != null || rasterMap != null);
    }

    public boolean isRasterMap() {
        return !isImage() && rasterMap != null;
    }

    public Image getImage() {
        return images.isEmpty() ? null : (Image) images.firstElement();
    }

    /** The images as a multi-wavelength set, or null for fewer than two images. */
    public MultiWavelength getMultiWavelength() {
        return multiWavelength;
    }

    public Spectrum getSpectrum() {
        return spectrum;
    }

    public RasterMap getRasterMap() {
        return rasterMap;
    }

    public int getNumberOfPoints() {
        return numberOfPoints;
    }

    public int getNumberOfLines() {
        return numberOfLines;
    }

    public String getType() {
        if (isMultiWavelength()) return "Multi-wavelength image";
        if (isImage()) return "Image";
        if (isRasterMap()) return "Raster map";
        // The empty string means nothing was recognised.
        return isSpectrum() ? "Spectrum" : "";
    }

    public String getObject() {
        return text("OBJECT");
    }

    /** CRVAL1/CRVAL2 (degrees) of the first header that has both, or null. */
    public Coordinates getReferenceCoordinates() {
        for (int i = 0; i < headers.size(); i++) {
            Header h = (Header) headers.elementAt(i);
            // Only a header with both keywords counts. Its degrees become radians in a plain
            // position with no image parameters.
            if (h.containsKey("CRVAL1") && h.containsKey("CRVAL2"))
                return new Coordinates(Math.toRadians(h.getDoubleValue("CRVAL1")),
                        Math.toRadians(h.getDoubleValue("CRVAL2")));
        }
        return null;
    }

    public String getObservationNumber() {
        return text("OBS_ID");
    }

    public String getWavelength() {
        return text("WAVELENG");
    }

    public String getInstrument() {
        // Unlike getObject or getFilter, this and the next two return null rather than "" when the
        // keyword is absent.
        return value("INSTRUME");
    }

    public String getAOT() {
        return value("AOT");
    }

    public String getObsMode() {
        return value("OBS_MODE");
    }

    public String getFilter() {
        return text("FILTER");
    }

    public String getFluxUnits() {
        // When no unit was found, or it is blank, the label "Primary Array" is returned instead.
        return fluxUnits == null || fluxUnits.trim().length() == 0 ? "Primary Array" : fluxUnits.trim();
    }

    public Number getImageMax() {
        return imageMax;
    }

    public Number getImageMin() {
        return imageMin;
    }

    /** Lets go of everything read. */
    public void nullAll() {
        // read, fluxUnits, the extrema and the counts are left as they are, so isRead still
        // answers true afterwards while isImage answers false.
        fitsList = null;
        pallete = null;
        headers = new Vector();
        images = new Vector();
        spectrum = null;
        rasterMap = null;
        multiWavelength = null;
    }
}
