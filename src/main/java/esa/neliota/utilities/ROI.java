package esa.neliota.utilities;

/**
 * A rectangular region of interest in pixels, bounds inclusive. It may reach past the frame.
 */
public class ROI {

	public int xmin;
	public int xmax;
	public int ymin;
	public int ymax;

	/* The whole width of the region, including what falls off the frame */
	public int getWidthOutOfBounds() {
		return xmax - xmin + 1;
	}

	/* The whole height of the region, including what falls off the frame */
	public int getHeightOutOfBounds() {
		return ymax - ymin + 1;
	}

	/* Whether the pixel x, y lies on a frame of the given size */
	public boolean isInBounds( int x, int y, int width, int height ) {
		return x >= 0 && x < width && y >= 0 && y < height;
	}
}
