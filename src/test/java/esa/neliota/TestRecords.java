package esa.neliota;

import java.io.File;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.Header;
import nom.tam.util.ArrayFuncs;

/** Writes event records as the telescope side delivers them: a directory of small FITS cubes. */
public class TestRecords {

    public static final int WIDTH = 64;
    public static final int HEIGHT = 48;
    public static final int FRAMES = 4;
    public static final String DATE_OBS = "2017-04-15T20:11:12.123";

    /** Writes dir/name/name_R.fits and/or name_I.fits; returns the record directory. */
    public static File writeRecord(File dir, String name, boolean withR, boolean withI) throws Exception {
        return writeRecord(dir, name, withR, withI, short.class);
    }

    /** The same, the data stored as the number type: short.class (BITPIX 16), int.class (32), float.class (-32)... */
    public static File writeRecord(File dir, String name, boolean withR, boolean withI, Class<?> type) throws Exception {
        File record = new File(dir, name);
        record.mkdirs();
        if (withR) {
            writeFits(new File(record, name + "_R.fits"), DATE_OBS, 30, 20, type);
        }
        if (withI) {
            writeFits(new File(record, name + "_I.fits"), DATE_OBS, 31, 21, type);
        }
        return record;
    }

    /** A cube whose frame f holds 100 + f everywhere and 1000 + f at the event position. */
    public static void writeFits(File file, String dateObs, int eventX, int eventY, Class<?> type) throws Exception {
        int[][][] cube = new int[FRAMES][HEIGHT][WIDTH];
        for (int f = 0; f < FRAMES; f++) {
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    cube[f][y][x] = 100 + f;
                }
            }
            cube[f][eventY][eventX] = 1000 + f;
        }
        BasicHDU<?> hdu = Fits.makeHDU(ArrayFuncs.convertArray(cube, type));
        Header h = hdu.getHeader();
        h.addValue("DATE-OBS", dateObs, null);
        h.addValue("NFRMHEAD", 1, null);
        h.addValue("EVNTPOSX", (double) eventX, null);
        h.addValue("EVNTPOSY", (double) eventY, null);
        h.addValue("EVNTLAT", 12.345, null);
        h.addValue("EVNTLONG", -45.5, null);
        h.addValue("RMAG", 9.87, null);
        h.addValue("NFRAMESR", 2, null);
        h.addValue("DURATION", 0.066, null);
        h.addValue("AZIMUTH", 250.5, null);
        h.addValue("ALTITUDE", 35.25, null);
        h.addValue("AIRMASS", 1.72, null);
        try (Fits fits = new Fits()) {
            fits.addHDU(hdu);
            fits.write(file);
        }
    }
}
