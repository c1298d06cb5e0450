package esa.neliota.utilities;

/**
 * Maps a position in the I camera into the R camera by offset coefficients:
 * xR = cx[0] + cx[1] * xI + cx[2] * yI and yR = cy[0] + cy[1] * xI + cy[2] * yI.
 */
public class ImageShifter {

	private double[] cx = new double[3];
	private double[] cy = new double[3];

	/**
	 * The project holds no calibration of the two cameras, so the default maps a point to itself.
	 */
	public void setDefaultOffsetCoefficients() {
		cx = new double[] { 0.0, 1.0, 0.0 };
		cy = new double[] { 0.0, 0.0, 1.0 };
	}

	public double[] applyOffsets( double[] position ) {
		double x = position[0];
		double y = position[1];
		return new double[] { cx[0] + cx[1] * x + cx[2] * y, cy[0] + cy[1] * x + cy[2] * y };
	}
}
