/*
 * Builds FITS files in a given folder with the nom.tam FITS library. image and images turn each
 * 2-D array into an image HDU with its keywords. spectrum packs parallel arrays into binary-table
 * columns behind a header-only primary HDU. All of them finish in write, and put turns the flat
 * key, value arrays into header cards.
 */
package testutil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTable;
import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.Header;
import nom.tam.fits.NullDataHDU;

/**
 * Writes the small FITS files the tests open (images, multi-wavelength images, spectra and
 * raster maps), following the conventions that fits.Fits reads (see README.md).
 */
public class FitsFiles {

  /** One image HDU; data[row][col], row 0 the FITS first row; keyValues = key, value, ... */
  public static File image(File dir, String name, double[][] data, Object... keyValues)
      throws Exception {
    return images(dir, name, new double[][][] {data}, new Object[][] {keyValues});
  }

  /** Several image HDUs in one file, the first in the primary HDU. */
  public static File images(File dir, String name, double[][][] data,
      Object[][] keyValuesPerImage) throws Exception {
    // One HDU per data[k]. When keyValuesPerImage is not null, it needs at least as many entries
    // as data.
    List<BasicHDU<?>> hdus = new ArrayList<>();
    for (int k = 0; k < data.length; k++) {
      BasicHDU<?> hdu = Fits.makeHDU(data[k]);
      put(hdu.getHeader(), keyValuesPerImage == null ? null : keyValuesPerImage[k]);
      hdus.add(hdu);
    }
    return write(dir, name, hdus);
  }

  /**
   * A primary HDU holding keyValues and a binary table with WAVE, FLUX (TUNITn units) and,
   * when not null, DET, LINE and POINT columns.
   */
  public static File spectrum(File dir, String name, double[] wave, double[] flux, String[] det,
      int[] line, int[] point, String waveUnit, String fluxUnit, Object... keyValues)
      throws Exception {
    // columns and names grow in step, so column c is named names.get(c). A null det, line or point
    // leaves its column out and shifts the later ones down.
    List<Object> columns = new ArrayList<>();
    List<String> names = new ArrayList<>();
    columns.add(wave);
    names.add("WAVE");
    columns.add(flux);
    names.add("FLUX");
    if (det != null) {
      columns.add(det);
      names.add("DET");
    }
    if (line != null) {
      columns.add(line);
      names.add("LINE");
    }
    if (point != null) {
      columns.add(point);
      names.add("POINT");
    }
    // fromColumnMajor takes one array per column, each holding one value per row, so every array
    // needs the same length.
    BinaryTableHDU table = BinaryTableHDU.wrap(BinaryTable.fromColumnMajor(columns.toArray()));
    for (int c = 0; c < names.size(); c++) {
      table.setColumnName(c, names.get(c), null);
    }
    // Units go only to columns 0 and 1, which are always WAVE and FLUX.
    if (waveUnit != null) {
      table.setColumnMeta(0, "TUNIT", waveUnit, null, false);
    }
    if (fluxUnit != null) {
      table.setColumnMeta(1, "TUNIT", fluxUnit, null, false);
    }
    // The primary HDU holds only keywords; the table becomes the first extension.
    NullDataHDU primary = new NullDataHDU();
    put(primary.getHeader(), keyValues);
    List<BasicHDU<?>> hdus = new ArrayList<>();
    hdus.add(primary);
    hdus.add(table);
    return write(dir, name, hdus);
  }

  private static void put(Header h, Object[] keyValues) throws Exception {
    // Takes keys and values in pairs. A trailing key with no value is ignored, and a null
    // keyValues adds nothing.
    for (int i = 0; keyValues != null && i + 1 < keyValues.length; i += 2) {
      String key = (String) keyValues[i];
      Object v = keyValues[i + 1];
      // Numbers and Booleans keep their FITS type. Anything else, null included, is written as the
      // text String.valueOf gives, so null becomes "null".
      if (v instanceof Number) {
        h.addValue(key, (Number) v, null);
      } else if (v instanceof Boolean) {
        h.addValue(key, (Boolean) v, null);
      } else {
        h.addValue(key, String.valueOf(v), null);
      }
    }
  }

  private static File write(File dir, String name, List<BasicHDU<?>> hdus) throws Exception {
    File f = new File(dir, name);
    // HDUs are written in list order, and try-with-resources closes the Fits object even when
    // writing fails.
    try (Fits fits = new Fits()) {
      for (BasicHDU<?> h : hdus) {
        fits.addHDU(h);
      }
      fits.write(f);
    }
    return f;
  }
}
