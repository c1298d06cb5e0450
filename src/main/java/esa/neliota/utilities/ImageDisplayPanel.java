/*
 * Shows two camera frames side by side, one per channel (R and I), as 16-bit grey images stretched
 * to fill two label panes, and reads raw counts under the mouse. Each updateImage call rescales a
 * raw frame into the backing short array of its BufferedImage by the mode chosen with
 * changeDisplayScale. It also records the frame's extremes and those inside an optional central
 * disc, then repaints both panes. initializeImages must run first, because it allocates the
 * images, their backing arrays and the int frame copies that the other methods read. Overlays are
 * drawn straight into the image pixels and stay until a later update rewrites those pixels. The
 * mouse readout maps pane points to image pixels through the aspect ratios set by
 * setupDataPanelListener and reads the last int frame.
 */
package esa.neliota.utilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferUShort;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A JPanel that owns the two ImageDataCursorPane labels; the constructor builds both panes but
 * adds neither of them to this panel.
 */
public class ImageDisplayPanel extends JPanel {

	/**
	 * Channel selector that setDisplayThresholds takes; the other methods name a channel by string
	 * instead, either "R"/"I" or "RED"/"NIR".
	 */
	public enum Filter {R, I};
	
	/**
	 * Display modes accepted by changeDisplayScale. Each updateImage overload compares
	 * scaleForDisplay against them in turn; a value matching none leaves the images untouched and
	 * only resets the statistics.
	 */
	public static final int SCALE_MINMAX      = 10;
	public static final int SCALE_PERCENTILE  = 11;
	public static final int SCALE_LOG         = 12;
	public static final int SCALE_EQUALISATION= 13;
	public static final int SCALE_LINEAR      = 14;
	/**
	 * Half-width in pixels of the square that getRoiMaximumValue searches around a clicked pixel:
	 * 3 gives a 7 by 7 box away from the image edges.
	 */
	public static final int clickStarRadius = 3;
	
	protected int scaleForDisplay;
	/**
	 * Fraction of pixels kept inside the percentile stretch, with the rest cut equally from both
	 * ends; setPercentile accepts only values in (0, 1].
	 */
	protected double scalePercentile;
	/**
	 * Multiplier on log10(count + 1) in log mode; the log extremes are truncated to int, so a
	 * larger factor makes that truncation matter less.
	 */
	protected int scaleLogCoeff;
	
	/**
	 * Stroke widths in pixels for rectangles, full-width lines and integer circles drawn into the
	 * images.
	 */
	protected int roiStrokeWidth;
	protected int horizontalStrokeWidth;
	protected int circleStrokeWidth;
	
	/**
	 * Raw-count window per channel for linear mode, set by setDisplayThresholds and read only by
	 * the next update.
	 */
	protected int lowThresR;
	protected int highThresR;
	protected int lowThresI;
	protected int highThresI;
	
	/**
	 * Label panes that paint imgR and imgI scaled to their own size and, once attached, report
	 * counts under the mouse.
	 */
	protected ImageDataCursorPane imgPanelR;
	protected ImageDataCursorPane imgPanelI;

	/**
	 * imgBufferR is the live backing array of imgR's raster, so writing it changes what the next
	 * paint shows without any copy step; the same holds for imgBufferI and imgI.
	 */
	protected BufferedImage imgR;
	protected short[] imgBufferR;
	protected BufferedImage imgI;
	protected short[] imgBufferI;

	/**
	 * Copies of the last raw int frames, filled only by the int updateImage and read by the mouse
	 * readout, changeDisplayScale and setPercentile.
	 */
	protected int[] frameBufferR;
	protected int[] frameBufferI;

	/**
	 * Frame size passed to initializeImages; the width is the row stride when turning image x, y
	 * into a buffer index.
	 */
	protected int imgOriginalWidth;
	protected int imgOriginalHeight;
	/**
	 * Smallest and largest raw counts of the last frame per channel, returned by getRange.
	 */
	protected double maxCountsR, minCountsR;
	protected double maxCountsI, minCountsI;
	/**
	 * Smallest and largest raw counts inside the central disc, computed only while centralSetup is
	 * true.
	 */
	protected double maxCentralCountsR, minCentralCountsR;
	protected double maxCentralCountsI, minCentralCountsI;
	/**
	 * Row-major buffer indices of the pixels inside each channel's central disc, built by
	 * setupCentralRoiCountDisplay.
	 */
	protected int[] centralIdxR;
	protected int[] centralIdxI;
	protected boolean centralSetup;
	/**
	 * Central disc per channel as x centre, y centre and radius, in image pixels.
	 */
	protected double[] centerR;
	protected double[] centerI;
	
	/**
	 * Extremes of the stored display values compared as signed shorts, so a stored 65533 counts as
	 * -3; linear mode stores the raw threshold window here instead.
	 */
	protected short maxDisplayValR, minDisplayValR;
	protected short maxDisplayValI, minDisplayValI;
	
	/**
	 * Label that receives the cursor and click readouts; set to null whenever the listeners are
	 * cleared.
	 */
	protected JLabel valDisplay;
	protected ROI displayROI_R;
	protected ROI displayROI_I;
	/**
	 * Pane size divided by image size per axis, index 0 for x and 1 for y; screen coordinates are
	 * divided by these to reach image pixels.
	 */
	protected double[] aspectR;
	protected double[] aspectI;
	/**
	 * Gate checked by each deferred mouse handler; true only between setupMouseListenerDisplay and
	 * clearMouseListener.
	 */
	protected boolean listenerSetup;
	protected final int xc = 640;
	protected final int yc = 540;
	protected final int c  = 30;

	/**
	 * Sets defaults and builds the two panes. No image is allocated here, so initializeImages must
	 * run before any update, drawing or readout call.
	 */
	public ImageDisplayPanel(){
		super();
		scaleForDisplay = SCALE_MINMAX;
		scalePercentile = .999;
		scaleLogCoeff = 1000;
		
		roiStrokeWidth = 2;
		horizontalStrokeWidth = 2;
		circleStrokeWidth = 3;
				
		lowThresR = 0;
		highThresR= 5000;
		lowThresI = 0;
		highThresI= 5000;
		
		// build image panels
		imgPanelR = new ImageDataCursorPane(){
			// Paints the whole image stretched to the pane's current size, so one screen pixel
			// differs from one image pixel by the aspect ratios.
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.drawImage(imgR, 0, 0, this.getWidth(), this.getHeight(), null);
			}
		};
		imgPanelR.setBackground(Color.BLACK);
		imgPanelR.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		// The target filter decides which channel's aspect ratios and frame copy this pane's mouse
		// handlers read.
		imgPanelR.setTargetFilter("RED");
		imgPanelI = new ImageDataCursorPane(){
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.drawImage(imgI, 0, 0, this.getWidth(), this.getHeight(), null);
			}
		};
		imgPanelI.setBackground(Color.BLACK);
		imgPanelI.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		imgPanelI.setTargetFilter("NIR");
		
		// Starts with the readout listeners detached and the aspect arrays zeroed.
		clearMouseListener();
		// initialise the central ROI
		centralIdxR = new int[1];
		centralIdxI = new int[1];
		centerR=new double[3];
		centerI=new double[3];
		
	}
	/**
	 * Builds a new grey image from int values, keeping the low 16 bits of each, so 70000 becomes
	 * 4464. buffer needs at least width times height entries; a failure is printed and the image
	 * is returned with whatever was copied.
	 */
	public static BufferedImage createImageFromBuffer(int[] buffer, int width, int height){
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
		try{
			// Writes straight into the raster's backing array; the cast to DataBufferUShort
			// matches the TYPE_USHORT_GRAY image created above.
			short[] data = ((DataBufferUShort)img.getRaster().getDataBuffer()).getData();
			for (int i=0;i<data.length;i++) data[i] = (short)buffer[i];
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return img;
	}
	/**
	 * Allocates each channel's image, backing array and frame copy on the first call only. Later
	 * calls keep the existing images whatever size is passed, clear their pixels to black and draw
	 * the caption again, yet still store the passed size in imgOriginalWidth and
	 * imgOriginalHeight.
	 */
	public void initializeImages(final int width, final int height){
		
		if (imgR == null){
			// init display image
			imgR = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
			// get buffer
			imgBufferR = ((DataBufferUShort)imgR.getRaster().getDataBuffer()).getData();
			// init display buffer
			frameBufferR = new int[width*height];
		}
		// initialise image buffer
		for (int i=0;i<imgBufferR.length;i++) imgBufferR[i] = 0;
		// add text
		Graphics2D g = (Graphics2D)imgR.getGraphics();
		// The caption is drawn white at 100-point size into the pixels themselves, starting at the
		// image centre, so the first update overwrites it.
		g.setColor(Color.WHITE);
		g.setFont(new Font("Serif", Font.BOLD, 100));
		g.drawString("Camera R", imgR.getWidth()/2, imgR.getHeight()/2);
		
		if (imgI == null){
			// init display image
			imgI = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
			// get buffer
			imgBufferI = ((DataBufferUShort)imgI.getRaster().getDataBuffer()).getData();
			// init display buffer
			frameBufferI = new int[width*height];
		}
		// initialise image buffer
		for (int i=0;i<imgBufferI.length;i++) imgBufferI[i] = 0;
		// add text
		g = (Graphics2D)imgI.getGraphics();
		g.setColor(Color.WHITE);
		g.setFont(new Font("Serif", Font.BOLD, 100));
		g.drawString("Camera I", imgR.getWidth()/2, imgR.getHeight()/2);

		// The handler maps the pointer to image x, y by image size over pane size and sets a
		// tooltip with that pixel's value as eight hex digits.
		imgPanelR.addMouseListener(new MouseAdapter(){
			public void mouseMoved(MouseEvent e){
				if (imgR == null || imgBufferR == null) return;
				Point p = e.getPoint();
				// Example: pane 640 wide, image 1280 wide, pointer at x 100 gives 100*1280/640 =
				// 200; multiplying before dividing keeps the integer result exact here.
				int x = p.x * width/imgPanelR.getWidth();
				int y = p.y * height/imgPanelR.getHeight();
				// getRGB converts the 16-bit grey pixel to packed ARGB, so the tooltip shows the
				// converted colour rather than the raw stored short.
				int c = imgR.getRGB(x, y);
				setToolTipText(""+x+","+y+" : "+String.format("%08X", c));
			}
		});
		imgPanelI.addMouseListener(new MouseAdapter(){
			public void mouseMoved(MouseEvent e){
				if (imgI == null || imgBufferI == null) return;
				Point p = e.getPoint();
				int x = p.x * width/imgPanelI.getWidth();
				int y = p.y * height/imgPanelI.getHeight();
				int c = imgI.getRGB(x, y);
				setToolTipText(""+x+","+y+" : "+String.format("%08X", c));
			}
		});
		// Detaches the readout listeners and zeroes the aspect arrays, so setupDataPanelListener
		// and setupMouseListenerDisplay must follow every initialisation.
		clearMouseListener();
		
		imgOriginalWidth = width;
		imgOriginalHeight = height;
	}
	
	/**
	 * Rescales raw int frames into the display arrays by the current mode and repaints both panes.
	 * A null frame leaves that channel's image as it was, and its statistics at the reset values.
	 * A frame must hold no more values than the width times height given to initializeImages.
	 */
	public void updateImage(final int[] frameR, final int[] frameI){
		// compute new maximum and minimum
		int maxR = Short.MIN_VALUE;
		int maxI = Short.MIN_VALUE;
		int minR = Short.MAX_VALUE;
		int minI = Short.MAX_VALUE;
		maxDisplayValR = Short.MIN_VALUE;
		minDisplayValR = Short.MAX_VALUE;
		maxDisplayValI = Short.MIN_VALUE;
		minDisplayValI = Short.MAX_VALUE;
		maxCountsR = maxR;
		minCountsR = minR;
		maxCountsI = maxI;
		minCountsI = minI;
		maxCentralCountsR = maxR;
		minCentralCountsR = minR;
		maxCentralCountsI = maxI;
		minCentralCountsI = minI;
		// The copy keeps raw counts for the readout and for rebuilding the image when the mode or
		// percentile changes.
		if (frameR != null)System.arraycopy(frameR, 0, frameBufferR, 0, frameR.length);
		if (frameI != null)System.arraycopy(frameI, 0, frameBufferI, 0, frameI.length);

		// display values span the unsigned 16-bit range; the short cast wraps values above 32767
		if (scaleForDisplay == ImageDisplayPanel.SCALE_PERCENTILE){
			// The cut tails are split evenly: percentile 0.5 gives cuts at 0.25 and 0.75 of the
			// sorted values.
			double lowThres = (1.-scalePercentile)/2.;
			double highThres = lowThres + scalePercentile;
			if (frameR != null){
				// Boxing and sorting the whole frame gives the exact extremes and both percentile
				// cuts from one sort; a 1000-pixel frame at percentile 0.5 uses sorted positions
				// 250 and 750.
				ArrayList<Integer> valuesR = new ArrayList<Integer>(frameR.length);
				for (int i=0;i<frameR.length;i++)valuesR.add(frameR[i]);
				Collections.sort(valuesR);
				maxCountsR = valuesR.get(valuesR.size()-1);
				minCountsR = valuesR.get(0);
				// The central extremes start crossed, min at the frame maximum and max at the
				// frame minimum, so the first disc pixel sets both; with an empty index list they
				// stay crossed.
				if (centralSetup){
					minCentralCountsR = maxCountsR;
					maxCentralCountsR = minCountsR;
					for (int i=0;i<centralIdxR.length;i++){
						if (frameR[centralIdxR[i]] > maxCentralCountsR) maxCentralCountsR = frameR[centralIdxR[i]];
						if (frameR[centralIdxR[i]] < minCentralCountsR) minCentralCountsR = frameR[centralIdxR[i]];
					}
					// Prints the central extremes to standard output on every update while a disc
					// is set.
					System.out.println("Min - max in central : "+minCentralCountsR+" "+maxCentralCountsR);
				}
				int percLow = (int)(frameR.length * lowThres);
				int percHigh = (int)(frameR.length * highThres);
				// Percentile 1 makes highThres 1, which would index one past the end; the clamp
				// takes the last sorted value instead.
				if (percHigh >= frameR.length) percHigh = frameR.length-1;
				maxR = valuesR.get(percHigh);
				minR = valuesR.get(percLow);
				// When both cuts hold the same value the range is 0: pixels at or above it get
				// 65533, and pixels below it divide a negative number by zero, giving negative
				// infinity, which Math.max turns into 0.
				int rangeR = maxR-minR;
				synchronized(imgBufferR){
					for (int i=0;i<frameR.length;i++){
						// Pixels at or above the upper cut all get 65533, and pixels below the
						// lower cut 0. Between them the value is scaled up from minR. Example:
						// minR 100, maxR 1100 and a count of 600 give 500/1000*65533, stored as
						// 32766.
						imgBufferR[i] = (short)((frameR[i]<maxR)?Math.max(0.,(double)(frameR[i]-minR)/(double)rangeR*65533.):65533);
						if (imgBufferR[i] > maxDisplayValR) maxDisplayValR = imgBufferR[i];
						if (imgBufferR[i] < minDisplayValR) minDisplayValR = imgBufferR[i];
					}
				}
			}
			if (frameI != null){
				ArrayList<Integer> valuesI = new ArrayList<Integer>(frameI.length);
				for (int i=0;i<frameI.length;i++)valuesI.add(frameI[i]);
				Collections.sort(valuesI);
				maxCountsI = valuesI.get(valuesI.size()-1);
				minCountsI = valuesI.get(0);
				if (centralSetup){
					minCentralCountsI = maxCountsI;
					maxCentralCountsI = minCountsI;
					for (int i=0;i<centralIdxI.length;i++){
						if (frameI[centralIdxI[i]] > maxCentralCountsI) maxCentralCountsI = frameI[centralIdxI[i]];
						if (frameI[centralIdxI[i]] < minCentralCountsI) minCentralCountsI = frameI[centralIdxI[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsI+" "+maxCentralCountsI);
				}
				int percLow = (int)(frameI.length * lowThres);
				int percHigh = (int)(frameI.length * highThres);
				if (percHigh >= frameI.length) percHigh = frameI.length-1;
				maxI = valuesI.get(percHigh);
				minI = valuesI.get(percLow);
				int rangeI = maxI-minI;
				synchronized(imgBufferI){
					for (int i=0;i<frameI.length;i++){
						imgBufferI[i] = (short)((frameI[i]<maxI)?Math.max(0.,(double)(frameI[i]-minI)/(double)rangeI*65533.):65533);
						if (imgBufferI[i] > maxDisplayValI) maxDisplayValI = imgBufferI[i];
						if (imgBufferI[i] < minDisplayValI) minDisplayValI = imgBufferI[i];
					}
				}
			}
		}
		else if (scaleForDisplay == ImageDisplayPanel.SCALE_MINMAX){
			// Min-max stretch: the lowest count maps to 0 and any pixel at the maximum to 65533.
			// When every pixel has the same count none is below the maximum, so the division by a
			// zero range is never reached.
			if (frameR != null){
				for (int i=0;i<frameR.length;i++){
					if (frameR[i] > maxR) maxR = frameR[i];
					if (frameR[i] < minR) minR = frameR[i];
				}
				
				double rangeR = maxR-minR;
				maxCountsR = maxR;
				minCountsR = minR;
				
				if (centralSetup){
					minCentralCountsR = maxCountsR;
					maxCentralCountsR = minCountsR;
					for (int i=0;i<centralIdxR.length;i++){
						if (frameR[centralIdxR[i]] > maxCentralCountsR) maxCentralCountsR = frameR[centralIdxR[i]];
						if (frameR[centralIdxR[i]] < minCentralCountsR) minCentralCountsR = frameR[centralIdxR[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsR+" "+maxCentralCountsR);
				}
				
				synchronized(imgBufferR){
					for (int i=0;i<frameR.length;i++){
						// Example: counts from 0 to 200, a pixel of 50 gives 50/200*65533 =
						// 16383.25, truncated to 16383.
						imgBufferR[i] = (short)((frameR[i]<maxR)?((frameR[i]-minR)/rangeR*65533.):65533);
						if (imgBufferR[i] > maxDisplayValR) maxDisplayValR = imgBufferR[i];
						if (imgBufferR[i] < minDisplayValR) minDisplayValR = imgBufferR[i];
					}
				}
			}
			if (frameI != null){
				for (int i=0;i<frameI.length;i++){
					if (frameI[i] > maxI) maxI = frameI[i];
					if (frameI[i] < minI) minI = frameI[i];
				}
				double rangeI = maxI-minI;
				maxCountsI = maxI;
				minCountsI = minI;
				if (centralSetup){
					minCentralCountsI = maxCountsI;
					maxCentralCountsI = minCountsI;
					for (int i=0;i<centralIdxI.length;i++){
						if (frameI[centralIdxI[i]] > maxCentralCountsI) maxCentralCountsI = frameI[centralIdxI[i]];
						if (frameI[centralIdxI[i]] < minCentralCountsI) minCentralCountsI = frameI[centralIdxI[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsI+" "+maxCentralCountsI);
				}
				synchronized(this){
					for (int i=0;i<frameI.length;i++){
						imgBufferI[i] = (short)((frameI[i]<maxI)?((frameI[i]-minI)/rangeI*65533.):65533);
						if (imgBufferI[i] > maxDisplayValI) maxDisplayValI = imgBufferI[i];
						if (imgBufferI[i] < minDisplayValI) minDisplayValI = imgBufferI[i];
					}
				}
			}
		}
		else if (scaleForDisplay == ImageDisplayPanel.SCALE_LOG){
			
			int logCoeff = scaleLogCoeff;
			if (frameR != null){
				double[] logBufferR = new double[frameR.length];
				for (int i=0;i<frameR.length;i++){
					// Adding 1 maps a count of 0 to log 0. With factor 1000, counts 0, 9 and 99
					// give 0, 1000 and 2000; the log extremes are truncated to int, and the
					// raw-count extremes are tracked in the same loop.
					logBufferR[i]=logCoeff*Math.log10(frameR[i]+1);
					if (logBufferR[i] > maxR) maxR = (int)logBufferR[i];
					if (logBufferR[i] < minR) minR = (int)logBufferR[i];
					if (frameR[i] > maxCountsR) maxCountsR = frameR[i];
					if (frameR[i] < minCountsR) minCountsR = frameR[i];
				}
				if (centralSetup){
					minCentralCountsR = maxCountsR;
					maxCentralCountsR = minCountsR;
					for (int i=0;i<centralIdxR.length;i++){
						if (frameR[centralIdxR[i]] > maxCentralCountsR) maxCentralCountsR = frameR[centralIdxR[i]];
						if (frameR[centralIdxR[i]] < minCentralCountsR) minCentralCountsR = frameR[centralIdxR[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsR+" "+maxCentralCountsR);
				}
				
				double rangeR = maxR-minR;
				synchronized(imgBufferR){
					for (int i=0;i<logBufferR.length;i++){
						// Continuing the example, a count of 9 maps to 1000/2000*65533, stored as
						// 32766; any pixel whose log value is not below the truncated maximum gets
						// 65533.
						imgBufferR[i] = (short)((logBufferR[i]<maxR)?((logBufferR[i]-minR)/rangeR*65533.):65533);
						if (imgBufferR[i] > maxDisplayValR) maxDisplayValR = imgBufferR[i];
						if (imgBufferR[i] < minDisplayValR) minDisplayValR = imgBufferR[i];
					}
				}
			}
			if (frameI != null){
				double[] logBufferI = new double[frameI.length];
				for (int i=0;i<frameI.length;i++){
					logBufferI[i]=logCoeff*Math.log10(frameI[i]+1);
					if (logBufferI[i] > maxI) maxI = (int)logBufferI[i];
					if (logBufferI[i] < minI) minI = (int)logBufferI[i];
					if (frameI[i] > maxCountsI) maxCountsI = frameI[i];
					if (frameI[i] < minCountsI) minCountsI = frameI[i];
				}
				if (centralSetup){
					minCentralCountsI = maxCountsI;
					maxCentralCountsI = minCountsI;
					for (int i=0;i<centralIdxI.length;i++){
						if (frameI[centralIdxI[i]] > maxCentralCountsI) maxCentralCountsI = frameI[centralIdxI[i]];
						if (frameI[centralIdxI[i]] < minCentralCountsI) minCentralCountsI = frameI[centralIdxI[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsI+" "+maxCentralCountsI);
				}
				double rangeI = maxI-minI;
				synchronized(imgBufferI){
					for (int i=0;i<logBufferI.length;i++){
						imgBufferI[i] = (short)((logBufferI[i]<maxI)?((logBufferI[i]-minI)/rangeI*65533.):65533);
						if (imgBufferI[i] > maxDisplayValI) maxDisplayValI = imgBufferI[i];
						if (imgBufferI[i] < minDisplayValI) minDisplayValI = imgBufferI[i];
					}
				}
			}
		}
		else if (scaleForDisplay == ImageDisplayPanel.SCALE_EQUALISATION){
			// One histogram bin per 16-bit value, so every count minus the offset mi must lie in 0
			// to 65535 to index the arrays.
			int nBins = (int)Math.pow(2, 16);
			if (frameR != null){
				int[] hist = new int[nBins];
				int[] cumsum = new int[nBins];
				int nPixels = frameR.length;
				for (int i=0;i<nPixels;i++){
					if (frameR[i] > maxCountsR) maxCountsR = frameR[i];
					if (frameR[i] < minCountsR) minCountsR = frameR[i];
				}
				if (centralSetup){
					minCentralCountsR = maxCountsR;
					maxCentralCountsR = minCountsR;
					for (int i=0;i<centralIdxR.length;i++){
						if (frameR[centralIdxR[i]] > maxCentralCountsR) maxCentralCountsR = frameR[centralIdxR[i]];
						if (frameR[centralIdxR[i]] < minCentralCountsR) minCentralCountsR = frameR[centralIdxR[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsR+" "+maxCentralCountsR);
				}
				// The offset is the frame minimum when that is negative and 0 otherwise, so
				// negative counts shift up to start at bin 0 while non-negative frames keep bin
				// equal to count.
				int mi = (int)minCountsR;
				if (mi > 0) mi = 0;
				for (int i=0;i<nPixels;i++) hist[frameR[i]-mi]++;
				cumsum[0] = hist[0];
				// Running total: cumsum[v] is the number of pixels whose count minus mi is at most
				// v.
				for (int i=1; i<nBins;i++) cumsum[i] = cumsum[i-1]+hist[i];
				synchronized(imgBufferR){
					for (int i=0;i<nPixels;i++){
						// Each pixel maps to the fraction of pixels at or below its count.
						// Example: counts 10, 10, 20, 30 give 2, 3 and 4 of 4, which become 32766,
						// 49149 and 65533 as unsigned pixels.
						imgBufferR[i] = (short)(int)(cumsum[frameR[i]-mi]*65533./nPixels);
						if (imgBufferR[i] > maxR) maxR = imgBufferR[i];
						if (imgBufferR[i] < minR) minR = imgBufferR[i];
						if (imgBufferR[i] > maxDisplayValR) maxDisplayValR = imgBufferR[i];
						if (imgBufferR[i] < minDisplayValR) minDisplayValR = imgBufferR[i];
					}
				}
			}
			if (frameI != null){
				int[] hist = new int[nBins];
				int[] cumsum = new int[nBins];
				int nPixels = frameI.length;
				for (int i=0;i<nPixels;i++){
					if (frameI[i] > maxCountsI) maxCountsI = frameI[i];
					if (frameI[i] < minCountsI) minCountsI = frameI[i];
				}
				if (centralSetup){
					minCentralCountsI = maxCountsI;
					maxCentralCountsI = minCountsI;
					for (int i=0;i<centralIdxI.length;i++){
						if (frameI[centralIdxI[i]] > maxCentralCountsI) maxCentralCountsI = frameI[centralIdxI[i]];
						if (frameI[centralIdxI[i]] < minCentralCountsI) minCentralCountsI = frameI[centralIdxI[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsI+" "+maxCentralCountsI);
				}
				int mi = (int)minCountsI;
				if (mi > 0) mi = 0;
				for (int i=0;i<nPixels;i++) hist[frameI[i]-mi]++;
				cumsum[0] = hist[0];
				for (int i=1; i<nBins;i++) cumsum[i] = cumsum[i-1]+hist[i];
				synchronized(imgBufferI){
					for (int i=0;i<nPixels;i++){
						imgBufferI[i] = (short)(int)(cumsum[frameI[i]-mi]*65533./nPixels);
						if (imgBufferI[i] > maxI) maxI = imgBufferI[i];
						if (imgBufferI[i] < minI) minI = imgBufferI[i];
						if (imgBufferI[i] > maxDisplayValI) maxDisplayValI = imgBufferI[i];
						if (imgBufferI[i] < minDisplayValI) minDisplayValI = imgBufferI[i];
					}
				}
			}
		}
		else if (scaleForDisplay == ImageDisplayPanel.SCALE_LINEAR){
			
			// Linear mode scales by the threshold window, not by the frame's extremes: counts
			// below the low threshold show black, counts above the high one get -3, which is 65533
			// as an unsigned pixel, and those between scale across the window.
			if (frameR != null){
				synchronized(this.imgBufferR){
					for (int i=0;i<frameR.length;i++){
						if (frameR[i] > maxR) maxR = frameR[i];
						if (frameR[i] < minR) minR = frameR[i];
						
						if (frameR[i] < lowThresR) this.imgBufferR[i] = 0;
						else if (frameR[i] > highThresR) this.imgBufferR[i] = -3;
						else{
							// Example with the default window 0 to 5000: a count of 2500 gives
							// 2500/5000*65533 = 32766.5, kept as 32766, and a count equal to the
							// high threshold gives 65533.
							int num = (frameR[i]-lowThresR);
							int denom = (highThresR-lowThresR);
							double div = (double)num/(double)denom*65533.;
							int intDiv = (int)div;
							short val  = (short)intDiv;
							this.imgBufferR[i] = val;
						}
					}	
				}
				maxCountsR = maxR;
				minCountsR = minR;
				
				// In this mode the display extremes report the threshold window in raw counts,
				// cast to short.
				maxDisplayValR = (short)highThresR;
				minDisplayValR = (short)lowThresR;
				
				if (centralSetup){
					minCentralCountsR = maxCountsR;
					maxCentralCountsR = minCountsR;
					for (int i=0;i<centralIdxR.length;i++){
						if (frameR[centralIdxR[i]] > maxCentralCountsR) maxCentralCountsR = frameR[centralIdxR[i]];
						if (frameR[centralIdxR[i]] < minCentralCountsR) minCentralCountsR = frameR[centralIdxR[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsR+" "+maxCentralCountsR);
				}
			}
			if (frameI != null){
				synchronized(this.imgBufferI){
					for (int i=0;i<frameI.length;i++){
						if (frameI[i] > maxI) maxI = frameI[i];
						if (frameI[i] < minI) minI = frameI[i];
						
						if (frameI[i] < lowThresI) this.imgBufferI[i] = 0;
						else if (frameI[i] > highThresI) this.imgBufferI[i] = -3;
						else{
							int num = (frameI[i]-lowThresI);
							int denom = (highThresI-lowThresI);
							double div = (double)num/(double)denom*65533.;
							int intDiv = (int)div;
							short val  = (short)intDiv;
							this.imgBufferI[i] = val;
						}
					}	
				}
				maxCountsI = maxI;
				minCountsI = minI;
				
				maxDisplayValI = (short)highThresI;
				minDisplayValI = (short)lowThresI;
				
				if (centralSetup){
					minCentralCountsI = maxCountsI;
					maxCentralCountsI = minCountsI;
					for (int i=0;i<centralIdxI.length;i++){
						if (frameI[centralIdxI[i]] > maxCentralCountsI) maxCentralCountsI = frameI[centralIdxI[i]];
						if (frameI[centralIdxI[i]] < minCentralCountsI) minCentralCountsI = frameI[centralIdxI[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsI+" "+maxCentralCountsI);
				}
			}
		}
		// repaint only queues a paint request; the panes read the images when Swing paints them
		// later.
		synchronized(this){
			imgPanelR.repaint();
			imgPanelI.repaint();
		}
	}
	
	/**
	 * Same modes as the int version, but the frame is not copied into frameBuffer, so the cursor
	 * readout keeps the last int frame. Values are signed shorts, so a count above 32767 takes
	 * part in the scans and the sort as a negative number.
	 */
	public void updateImage(final short[] frameR, final short[] frameI){
		// compute new maximum and minimum
		int maxR = Short.MIN_VALUE;
		int maxI = Short.MIN_VALUE;
		int minR = Short.MAX_VALUE;
		int minI = Short.MAX_VALUE;
		maxDisplayValR = Short.MIN_VALUE;
		minDisplayValR = Short.MAX_VALUE;
		maxDisplayValI = Short.MIN_VALUE;
		minDisplayValI = Short.MAX_VALUE;
		maxCountsR = maxR;
		minCountsR = minR;
		maxCountsI = maxI;
		minCountsI = minI;
		maxCentralCountsR = maxR;
		minCentralCountsR = minR;
		maxCentralCountsI = maxI;
		minCentralCountsI = minI;

		if (scaleForDisplay == ImageDisplayPanel.SCALE_PERCENTILE){
			double lowThres = (1.-scalePercentile)/2.;
			double highThres = lowThres + scalePercentile;
			if (frameR != null){
				ArrayList<Short> valuesR = new ArrayList<Short>(frameR.length);
				for (int i=0;i<frameR.length;i++)valuesR.add(frameR[i]);
				Collections.sort(valuesR);
				maxCountsR = valuesR.get(valuesR.size()-1);
				minCountsR = valuesR.get(0);
				if (centralSetup){
					minCentralCountsR = maxCountsR;
					maxCentralCountsR = minCountsR;
					for (int i=0;i<centralIdxR.length;i++){
						if (frameR[centralIdxR[i]] > maxCentralCountsR) maxCentralCountsR = frameR[centralIdxR[i]];
						if (frameR[centralIdxR[i]] < minCentralCountsR) minCentralCountsR = frameR[centralIdxR[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsR+" "+maxCentralCountsR);
				}
				int percLow = (int)(frameR.length * lowThres);
				int percHigh = (int)(frameR.length * highThres);
				if (percHigh >= frameR.length) percHigh = frameR.length-1;
				maxR = valuesR.get(percHigh);
				minR = valuesR.get(percLow);
				int rangeR = maxR-minR;
				synchronized(imgBufferR){
					for (int i=0;i<frameR.length;i++){
						// In this overload values between the cuts are scaled by 65532 while the
						// top stays 65533, so a pixel halfway through the range gives 32766 and no
						// pixel below the upper cut reaches 65533.
						imgBufferR[i] = (short)((frameR[i]<maxR)?Math.max(0.,(double)(frameR[i]-minR)/(double)rangeR*65532.):65533);
						if (imgBufferR[i] > maxDisplayValR) maxDisplayValR = imgBufferR[i];
						if (imgBufferR[i] < minDisplayValR) minDisplayValR = imgBufferR[i];
					}
				}
			}
			if (frameI != null){
				ArrayList<Short> valuesI = new ArrayList<Short>(frameI.length);
				for (int i=0;i<frameI.length;i++)valuesI.add(frameI[i]);
				Collections.sort(valuesI);
				maxCountsI = valuesI.get(valuesI.size()-1);
				minCountsI = valuesI.get(0);
				if (centralSetup){
					minCentralCountsI = maxCountsI;
					maxCentralCountsI = minCountsI;
					for (int i=0;i<centralIdxI.length;i++){
						if (frameI[centralIdxI[i]] > maxCentralCountsI) maxCentralCountsI = frameI[centralIdxI[i]];
						if (frameI[centralIdxI[i]] < minCentralCountsI) minCentralCountsI = frameI[centralIdxI[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsI+" "+maxCentralCountsI);
				}
				int percLow = (int)(frameI.length * lowThres);
				int percHigh = (int)(frameI.length * highThres);
				if (percHigh >= frameI.length) percHigh = frameI.length-1;
				maxI = valuesI.get(percHigh);
				minI = valuesI.get(percLow);
				int rangeI = maxI-minI;
				synchronized(imgBufferI){
					for (int i=0;i<frameI.length;i++){
						imgBufferI[i] = (short)((frameI[i]<maxI)?Math.max(0.,(double)(frameI[i]-minI)/(double)rangeI*65532.):65533);
						if (imgBufferI[i] > maxDisplayValI) maxDisplayValI = imgBufferI[i];
						if (imgBufferI[i] < minDisplayValI) minDisplayValI = imgBufferI[i];
					}
				}
			}
		}
		else if (scaleForDisplay == ImageDisplayPanel.SCALE_MINMAX){
			if (frameR != null){
				for (int i=0;i<frameR.length;i++){
					if (frameR[i] > maxR) maxR = frameR[i];
					if (frameR[i] < minR) minR = frameR[i];
				}
				
				double rangeR = maxR-minR;
				maxCountsR = maxR;
				minCountsR = minR;
				
				if (centralSetup){
					minCentralCountsR = maxCountsR;
					maxCentralCountsR = minCountsR;
					for (int i=0;i<centralIdxR.length;i++){
						if (frameR[centralIdxR[i]] > maxCentralCountsR) maxCentralCountsR = frameR[centralIdxR[i]];
						if (frameR[centralIdxR[i]] < minCentralCountsR) minCentralCountsR = frameR[centralIdxR[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsR+" "+maxCentralCountsR);
				}
				
				synchronized(imgBufferR){
					for (int i=0;i<frameR.length;i++){
						// Example: counts 0 to 400, a pixel of 100 gives 100/400*65532 = 16383.
						imgBufferR[i] = (short)((frameR[i]<maxR)?((frameR[i]-minR)/rangeR*65532.):65533);
						if (imgBufferR[i] > maxDisplayValR) maxDisplayValR = imgBufferR[i];
						if (imgBufferR[i] < minDisplayValR) minDisplayValR = imgBufferR[i];
					}
				}
			}
			if (frameI != null){
				for (int i=0;i<frameI.length;i++){
					if (frameI[i] > maxI) maxI = frameI[i];
					if (frameI[i] < minI) minI = frameI[i];
				}
				double rangeI = maxI-minI;
				maxCountsI = maxI;
				minCountsI = minI;
				if (centralSetup){
					minCentralCountsI = maxCountsI;
					maxCentralCountsI = minCountsI;
					for (int i=0;i<centralIdxI.length;i++){
						if (frameI[centralIdxI[i]] > maxCentralCountsI) maxCentralCountsI = frameI[centralIdxI[i]];
						if (frameI[centralIdxI[i]] < minCentralCountsI) minCentralCountsI = frameI[centralIdxI[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsI+" "+maxCentralCountsI);
				}
				synchronized(this){
					for (int i=0;i<frameI.length;i++){
						imgBufferI[i] = (short)((frameI[i]<maxI)?((frameI[i]-minI)/rangeI*65532.):65533);
						if (imgBufferI[i] > maxDisplayValI) maxDisplayValI = imgBufferI[i];
						if (imgBufferI[i] < minDisplayValI) minDisplayValI = imgBufferI[i];
					}
				}
			}
		}
		else if (scaleForDisplay == ImageDisplayPanel.SCALE_LOG){

			int logCoeff = scaleLogCoeff;
			if (frameR != null){
				double[] logBufferR = new double[frameR.length];
				for (int i=0;i<frameR.length;i++){
					// Same log mapping as the int overload, with in-between values scaled by 65532
					// further down.
					logBufferR[i]=logCoeff*Math.log10(frameR[i]+1);
					if (logBufferR[i] > maxR) maxR = (int)logBufferR[i];
					if (logBufferR[i] < minR) minR = (int)logBufferR[i];
					if (frameR[i] > maxCountsR) maxCountsR = frameR[i];
					if (frameR[i] < minCountsR) minCountsR = frameR[i];
				}
				if (centralSetup){
					minCentralCountsR = maxCountsR;
					maxCentralCountsR = minCountsR;
					for (int i=0;i<centralIdxR.length;i++){
						if (frameR[centralIdxR[i]] > maxCentralCountsR) maxCentralCountsR = frameR[centralIdxR[i]];
						if (frameR[centralIdxR[i]] < minCentralCountsR) minCentralCountsR = frameR[centralIdxR[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsR+" "+maxCentralCountsR);
				}
				
				double rangeR = maxR-minR;
				synchronized(imgBufferR){
					for (int i=0;i<logBufferR.length;i++){
						imgBufferR[i] = (short)((logBufferR[i]<maxR)?((logBufferR[i]-minR)/rangeR*65532.):65533);
						if (imgBufferR[i] > maxDisplayValR) maxDisplayValR = imgBufferR[i];
						if (imgBufferR[i] < minDisplayValR) minDisplayValR = imgBufferR[i];
					}
				}
			}
			if (frameI != null){
				double[] logBufferI = new double[frameI.length];
				for (int i=0;i<frameI.length;i++){
					logBufferI[i]=logCoeff*Math.log10(frameI[i]+1);
					if (logBufferI[i] > maxI) maxI = (int)logBufferI[i];
					if (logBufferI[i] < minI) minI = (int)logBufferI[i];
					if (frameI[i] > maxCountsI) maxCountsI = frameI[i];
					if (frameI[i] < minCountsI) minCountsI = frameI[i];
				}
				if (centralSetup){
					minCentralCountsI = maxCountsI;
					maxCentralCountsI = minCountsI;
					for (int i=0;i<centralIdxI.length;i++){
						if (frameI[centralIdxI[i]] > maxCentralCountsI) maxCentralCountsI = frameI[centralIdxI[i]];
						if (frameI[centralIdxI[i]] < minCentralCountsI) minCentralCountsI = frameI[centralIdxI[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsI+" "+maxCentralCountsI);
				}
				double rangeI = maxI-minI;
				synchronized(imgBufferI){
					for (int i=0;i<logBufferI.length;i++){
						imgBufferI[i] = (short)((logBufferI[i]<maxI)?((logBufferI[i]-minI)/rangeI*65532.):65533);
						if (imgBufferI[i] > maxDisplayValI) maxDisplayValI = imgBufferI[i];
						if (imgBufferI[i] < minDisplayValI) minDisplayValI = imgBufferI[i];
					}
				}
			}
		}
		else if (scaleForDisplay == ImageDisplayPanel.SCALE_EQUALISATION){
			int nBins = (int)Math.pow(2, 16);
			if (frameR != null){
				int[] hist = new int[nBins];
				int[] cumsum = new int[nBins];
				int nPixels = frameR.length;
				for (int i=0;i<nPixels;i++){
					if (frameR[i] > maxCountsR) maxCountsR = frameR[i];
					if (frameR[i] < minCountsR) minCountsR = frameR[i];
				}
				if (centralSetup){
					minCentralCountsR = maxCountsR;
					maxCentralCountsR = minCountsR;
					for (int i=0;i<centralIdxR.length;i++){
						if (frameR[centralIdxR[i]] > maxCentralCountsR) maxCentralCountsR = frameR[centralIdxR[i]];
						if (frameR[centralIdxR[i]] < minCentralCountsR) minCentralCountsR = frameR[centralIdxR[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsR+" "+maxCentralCountsR);
				}
				// Short counts above 32767 arrive negative, which makes mi negative and shifts
				// them upward: with a minimum of -100 that count lands in bin 0.
				int mi = (int)minCountsR;
				if (mi > 0) mi = 0;
				for (int i=0;i<nPixels;i++) hist[frameR[i]-mi]++;
				cumsum[0] = hist[0];
				for (int i=1; i<nBins;i++) cumsum[i] = cumsum[i-1]+hist[i];
				synchronized(imgBufferR){
					for (int i=0;i<nPixels;i++){
						imgBufferR[i] = (short)(int)(cumsum[frameR[i]-mi]*65533./nPixels);
						if (imgBufferR[i] > maxR) maxR = imgBufferR[i];
						if (imgBufferR[i] < minR) minR = imgBufferR[i];
						if (imgBufferR[i] > maxDisplayValR) maxDisplayValR = imgBufferR[i];
						if (imgBufferR[i] < minDisplayValR) minDisplayValR = imgBufferR[i];
					}
				}
			}
			if (frameI != null){
				int[] hist = new int[nBins];
				int[] cumsum = new int[nBins];
				int nPixels = frameI.length;
				for (int i=0;i<nPixels;i++){
					if (frameI[i] > maxCountsI) maxCountsI = frameI[i];
					if (frameI[i] < minCountsI) minCountsI = frameI[i];
				}
				if (centralSetup){
					minCentralCountsI = maxCountsI;
					maxCentralCountsI = minCountsI;
					for (int i=0;i<centralIdxI.length;i++){
						if (frameI[centralIdxI[i]] > maxCentralCountsI) maxCentralCountsI = frameI[centralIdxI[i]];
						if (frameI[centralIdxI[i]] < minCentralCountsI) minCentralCountsI = frameI[centralIdxI[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsI+" "+maxCentralCountsI);
				}
				int mi = (int)minCountsI;
				if (mi > 0) mi = 0;
				for (int i=0;i<nPixels;i++) hist[frameI[i]-mi]++;
				cumsum[0] = hist[0];
				for (int i=1; i<nBins;i++) cumsum[i] = cumsum[i-1]+hist[i];
				synchronized(imgBufferI){
					for (int i=0;i<nPixels;i++){
						imgBufferI[i] = (short)(int)(cumsum[frameI[i]-mi]*65533./nPixels);
						if (imgBufferI[i] > maxI) maxI = imgBufferI[i];
						if (imgBufferI[i] < minI) minI = imgBufferI[i];
						if (imgBufferI[i] > maxDisplayValI) maxDisplayValI = imgBufferI[i];
						if (imgBufferI[i] < minDisplayValI) minDisplayValI = imgBufferI[i];
					}
				}
			}
		}
		else if (scaleForDisplay == ImageDisplayPanel.SCALE_LINEAR){

			if (frameR != null){
				synchronized(this.imgBufferR){
					for (int i=0;i<frameR.length;i++){
						if (frameR[i] > maxR) maxR = frameR[i];
						if (frameR[i] < minR) minR = frameR[i];
						
						// Each short is widened to int before the threshold tests, so the window
						// is compared against signed values.
						if (frameR[i] < lowThresR) this.imgBufferR[i] = 0;
						else if (frameR[i] > highThresR) this.imgBufferR[i] = -3;
						else{
							int num = (frameR[i]-lowThresR);
							int denom = (highThresR-lowThresR);
							double div = (double)num/(double)denom*65533.;
							int intDiv = (int)div;
							short val  = (short)intDiv;
							this.imgBufferR[i] = val;
						}
					}	
				}
				maxCountsR = maxR;
				minCountsR = minR;
				
				maxDisplayValR = (short)highThresR;
				minDisplayValR = (short)lowThresR;
				
				if (centralSetup){
					minCentralCountsR = maxCountsR;
					maxCentralCountsR = minCountsR;
					for (int i=0;i<centralIdxR.length;i++){
						if (frameR[centralIdxR[i]] > maxCentralCountsR) maxCentralCountsR = frameR[centralIdxR[i]];
						if (frameR[centralIdxR[i]] < minCentralCountsR) minCentralCountsR = frameR[centralIdxR[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsR+" "+maxCentralCountsR);
				}
			}
			if (frameI != null){
				synchronized(this.imgBufferI){
					for (int i=0;i<frameI.length;i++){
						if (frameI[i] > maxI) maxI = frameI[i];
						if (frameI[i] < minI) minI = frameI[i];
						
						if (frameI[i] < lowThresI) this.imgBufferI[i] = 0;
						else if (frameI[i] > highThresI) this.imgBufferI[i] = -3;
						else{
							int num = (frameI[i]-lowThresI);
							int denom = (highThresI-lowThresI);
							double div = (double)num/(double)denom*65533.;
							int intDiv = (int)div;
							short val  = (short)intDiv;
							this.imgBufferI[i] = val;
						}
					}	
				}
				maxCountsI = maxI;
				minCountsI = minI;
				
				maxDisplayValI = (short)highThresI;
				minDisplayValI = (short)lowThresI;
				
				if (centralSetup){
					minCentralCountsI = maxCountsI;
					maxCentralCountsI = minCountsI;
					for (int i=0;i<centralIdxI.length;i++){
						if (frameI[centralIdxI[i]] > maxCentralCountsI) maxCentralCountsI = frameI[centralIdxI[i]];
						if (frameI[centralIdxI[i]] < minCentralCountsI) minCentralCountsI = frameI[centralIdxI[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsI+" "+maxCentralCountsI);
				}
			}
		}
		synchronized(this){
			imgPanelR.repaint();
			imgPanelI.repaint();
		}
	}

	/**
	 * Same five modes for fractional frames. Like the short overload it leaves frameBufferR and
	 * frameBufferI alone, so a later mode or percentile change redraws from the last int frame.
	 */
	public void updateImage(final double[] frameR, final double[] frameI){
		// compute new maximum and minimum
		double maxR = Short.MIN_VALUE;
		double maxI = Short.MIN_VALUE;
		double minR = Short.MAX_VALUE;
		double minI = Short.MAX_VALUE;
		maxDisplayValR = Short.MIN_VALUE;
		minDisplayValR = Short.MAX_VALUE;
		maxDisplayValI = Short.MIN_VALUE;
		minDisplayValI = Short.MAX_VALUE;
		maxCountsR = maxR;
		minCountsR = minR;
		maxCountsI = maxI;
		minCountsI = minI;
		maxCentralCountsR = maxR;
		minCentralCountsR = minR;
		maxCentralCountsI = maxI;
		minCentralCountsI = minI;
		if (scaleForDisplay == ImageDisplayPanel.SCALE_PERCENTILE){
			double lowThres = (1.-scalePercentile)/2.;
			double highThres = lowThres + scalePercentile;
			if (frameR != null){
				// Sorting boxed Doubles orders NaN after every number, so a NaN in the frame would
				// become its maximum.
				ArrayList<Double> valuesR = new ArrayList<Double>(frameR.length);
				for (int i=0;i<frameR.length;i++)valuesR.add(frameR[i]);
				Collections.sort(valuesR);
				maxCountsR = valuesR.get(valuesR.size()-1);
				minCountsR = valuesR.get(0);
				if (centralSetup){
					minCentralCountsR = maxCountsR;
					maxCentralCountsR = minCountsR;
					for (int i=0;i<centralIdxR.length;i++){
						if (frameR[centralIdxR[i]] > maxCentralCountsR) maxCentralCountsR = frameR[centralIdxR[i]];
						if (frameR[centralIdxR[i]] < minCentralCountsR) minCentralCountsR = frameR[centralIdxR[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsR+" "+maxCentralCountsR);
				}
				int percLow = (int)(frameR.length * lowThres);
				int percHigh = (int)(frameR.length * highThres);
				if (percHigh >= frameR.length) percHigh = frameR.length-1;
				maxR = valuesR.get(percHigh);
				minR = valuesR.get(percLow);
				double rangeR = maxR-minR;
				synchronized(imgBufferR){
					for (int i=0;i<frameR.length;i++){
						// The difference is already a double here, so no cast is needed before
						// dividing.
						imgBufferR[i] = (short)((frameR[i]<maxR)?Math.max(0.,(frameR[i]-minR)/rangeR*65533.):65533);
						if (imgBufferR[i] > maxDisplayValR) maxDisplayValR = imgBufferR[i];
						if (imgBufferR[i] < minDisplayValR) minDisplayValR = imgBufferR[i];
					}
				}
			}
			if (frameI != null){
				ArrayList<Double> valuesI = new ArrayList<Double>(frameI.length);
				for (int i=0;i<frameI.length;i++)valuesI.add(frameI[i]);
				Collections.sort(valuesI);
				maxCountsI = valuesI.get(valuesI.size()-1);
				minCountsI = valuesI.get(0);
				if (centralSetup){
					minCentralCountsI = maxCountsI;
					maxCentralCountsI = minCountsI;
					for (int i=0;i<centralIdxI.length;i++){
						if (frameI[centralIdxI[i]] > maxCentralCountsI) maxCentralCountsI = frameI[centralIdxI[i]];
						if (frameI[centralIdxI[i]] < minCentralCountsI) minCentralCountsI = frameI[centralIdxI[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsI+" "+maxCentralCountsI);
				}
				int percLow = (int)(frameI.length * lowThres);
				int percHigh = (int)(frameI.length * highThres);
				if (percHigh >= frameI.length) percHigh = frameI.length-1;
				maxI = valuesI.get(percHigh);
				minI = valuesI.get(percLow);
				double rangeI = maxI-minI;
				synchronized(imgBufferI){
					for (int i=0;i<frameI.length;i++){
						imgBufferI[i] = (short)((frameI[i]<maxI)?Math.max(0.,(frameI[i]-minI)/rangeI*65533.):65533);
						if (imgBufferI[i] > maxDisplayValI) maxDisplayValI = imgBufferI[i];
						if (imgBufferI[i] < minDisplayValI) minDisplayValI = imgBufferI[i];
					}
				}
			}
		}
		else if (scaleForDisplay == ImageDisplayPanel.SCALE_MINMAX){
			if (frameR != null){
				for (int i=0;i<frameR.length;i++){
					if (frameR[i] > maxR) maxR = frameR[i];
					if (frameR[i] < minR) minR = frameR[i];
				}
				double rangeR = maxR-minR;
				maxCountsR = maxR;
				minCountsR = minR;
				if (centralSetup){
					minCentralCountsR = maxCountsR;
					maxCentralCountsR = minCountsR;
					for (int i=0;i<centralIdxR.length;i++){
						if (frameR[centralIdxR[i]] > maxCentralCountsR) maxCentralCountsR = frameR[centralIdxR[i]];
						if (frameR[centralIdxR[i]] < minCentralCountsR) minCentralCountsR = frameR[centralIdxR[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsR+" "+maxCentralCountsR);
				}
				synchronized(imgBufferR){
					for (int i=0;i<frameR.length;i++){
						imgBufferR[i] = (short)((frameR[i]<maxR)?((frameR[i]-minR)/rangeR*65533.):65533);
						if (imgBufferR[i] > maxDisplayValR) maxDisplayValR = imgBufferR[i];
						if (imgBufferR[i] < minDisplayValR) minDisplayValR = imgBufferR[i];
					}
				}
			}
			if (frameI != null){
				for (int i=0;i<frameI.length;i++){
					if (frameI[i] > maxI) maxI = frameI[i];
					if (frameI[i] < minI) minI = frameI[i];
				}
				double rangeI = maxI-minI;
				maxCountsI = maxI;
				minCountsI = minI;
				if (centralSetup){
					minCentralCountsI = maxCountsI;
					maxCentralCountsI = minCountsI;
					for (int i=0;i<centralIdxI.length;i++){
						if (frameI[centralIdxI[i]] > maxCentralCountsI) maxCentralCountsI = frameI[centralIdxI[i]];
						if (frameI[centralIdxI[i]] < minCentralCountsI) minCentralCountsI = frameI[centralIdxI[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsI+" "+maxCentralCountsI);
				}
				synchronized(this){
					for (int i=0;i<frameI.length;i++){
						imgBufferI[i] = (short)((frameI[i]<maxI)?((frameI[i]-minI)/rangeI*65533.):65533);
						if (imgBufferI[i] > maxDisplayValI) maxDisplayValI = imgBufferI[i];
						if (imgBufferI[i] < minDisplayValI) minDisplayValI = imgBufferI[i];
					}
				}
			}
		}
		else if (scaleForDisplay == ImageDisplayPanel.SCALE_LOG){

			int logCoeff = scaleLogCoeff;
			if (frameR != null){
				double[] logBufferR = new double[frameR.length];
				for (int i=0;i<frameR.length;i++){
					logBufferR[i]=logCoeff*Math.log10(frameR[i]+1);
					// The int cast truncates: a log value of 1500.7 sets maxR to 1500, so that
					// pixel is not below the maximum and gets 65533.
					if (logBufferR[i] > maxR) maxR = (int)logBufferR[i];
					if (logBufferR[i] < minR) minR = (int)logBufferR[i];
					if (frameR[i] > maxCountsR) maxCountsR = frameR[i];
					if (frameR[i] < minCountsR) minCountsR = frameR[i];
				}
				if (centralSetup){
					minCentralCountsR = maxCountsR;
					maxCentralCountsR = minCountsR;
					for (int i=0;i<centralIdxR.length;i++){
						if (frameR[centralIdxR[i]] > maxCentralCountsR) maxCentralCountsR = frameR[centralIdxR[i]];
						if (frameR[centralIdxR[i]] < minCentralCountsR) minCentralCountsR = frameR[centralIdxR[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsR+" "+maxCentralCountsR);
				}
				double rangeR = maxR-minR;
				synchronized(imgBufferR){
					for (int i=0;i<logBufferR.length;i++){
						imgBufferR[i] = (short)((logBufferR[i]<maxR)?((logBufferR[i]-minR)/rangeR*65533.):65533);
						if (imgBufferR[i] > maxDisplayValR) maxDisplayValR = imgBufferR[i];
						if (imgBufferR[i] < minDisplayValR) minDisplayValR = imgBufferR[i];
					}
				}
			}
			if (frameI != null){
				double[] logBufferI = new double[frameI.length];
				for (int i=0;i<frameI.length;i++){
					logBufferI[i]=logCoeff*Math.log10(frameI[i]+1);
					if (logBufferI[i] > maxI) maxI = (int)logBufferI[i];
					if (logBufferI[i] < minI) minI = (int)logBufferI[i];
					if (frameI[i] > maxCountsI) maxCountsI = frameI[i];
					if (frameI[i] < minCountsI) minCountsI = frameI[i];
				}
				if (centralSetup){
					minCentralCountsI = maxCountsI;
					maxCentralCountsI = minCountsI;
					for (int i=0;i<centralIdxI.length;i++){
						if (frameI[centralIdxI[i]] > maxCentralCountsI) maxCentralCountsI = frameI[centralIdxI[i]];
						if (frameI[centralIdxI[i]] < minCentralCountsI) minCentralCountsI = frameI[centralIdxI[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsI+" "+maxCentralCountsI);
				}
				double rangeI = maxI-minI;
				synchronized(imgBufferI){
					for (int i=0;i<logBufferI.length;i++){
						imgBufferI[i] = (short)((logBufferI[i]<maxI)?((logBufferI[i]-minI)/rangeI*65533.):65533);
						if (imgBufferI[i] > maxDisplayValI) maxDisplayValI = imgBufferI[i];
						if (imgBufferI[i] < minDisplayValI) minDisplayValI = imgBufferI[i];
					}
				}
			}
		}
		else if (scaleForDisplay == ImageDisplayPanel.SCALE_EQUALISATION){
			int nBins = (int)Math.pow(2, 16);
			if (frameR != null){
				int[] hist = new int[nBins];
				int[] cumsum = new int[nBins];
				int nPixels = frameR.length;
				for (int i=0;i<nPixels;i++){
					if (frameR[i] > maxCountsR) maxCountsR = frameR[i];
					if (frameR[i] < minCountsR) minCountsR = frameR[i];
				}
				if (centralSetup){
					minCentralCountsR = maxCountsR;
					maxCentralCountsR = minCountsR;
					for (int i=0;i<centralIdxR.length;i++){
						if (frameR[centralIdxR[i]] > maxCentralCountsR) maxCentralCountsR = frameR[centralIdxR[i]];
						if (frameR[centralIdxR[i]] < minCentralCountsR) minCentralCountsR = frameR[centralIdxR[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsR+" "+maxCentralCountsR);
				}
				// mi is a double here and each shifted count is truncated to its bin: with mi 0,
				// counts 10.2 and 10.9 share bin 10 and so get the same output.
				double mi = minCountsR;
				if (mi > 0) mi = 0;
				for (int i=0;i<nPixels;i++) hist[(int)(frameR[i]-mi)]++;
				cumsum[0] = hist[0];
				for (int i=1; i<nBins;i++) cumsum[i] = cumsum[i-1]+hist[i];
				synchronized(imgBufferR){
					for (int i=0;i<nPixels;i++){
						imgBufferR[i] = (short)(int)(cumsum[(int)(frameR[i]-mi)]*65533./nPixels);
						if (imgBufferR[i] > maxR) maxR = imgBufferR[i];
						if (imgBufferR[i] < minR) minR = imgBufferR[i];
						if (imgBufferR[i] > maxDisplayValR) maxDisplayValR = imgBufferR[i];
						if (imgBufferR[i] < minDisplayValR) minDisplayValR = imgBufferR[i];
					}
				}
			}
			if (frameI != null){
				int[] hist = new int[nBins];
				int[] cumsum = new int[nBins];
				int nPixels = frameI.length;
				for (int i=0;i<nPixels;i++){
					if (frameI[i] > maxCountsI) maxCountsI = frameI[i];
					if (frameI[i] < minCountsI) minCountsI = frameI[i];
				}
				if (centralSetup){
					minCentralCountsI = maxCountsI;
					maxCentralCountsI = minCountsI;
					for (int i=0;i<centralIdxI.length;i++){
						if (frameI[centralIdxI[i]] > maxCentralCountsI) maxCentralCountsI = frameI[centralIdxI[i]];
						if (frameI[centralIdxI[i]] < minCentralCountsI) minCentralCountsI = frameI[centralIdxI[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsI+" "+maxCentralCountsI);
				}
				// For this channel mi is truncated to int first: a minimum of -2.5 gives mi -2, so
				// that count becomes -0.5 and is cast to bin 0.
				int mi = (int)minCountsI;
				if (mi > 0) mi = 0;
				for (int i=0;i<nPixels;i++) hist[(int)(frameI[i]-mi)]++;
				cumsum[0] = hist[0];
				for (int i=1; i< nBins;i++) cumsum[i] = cumsum[i-1]+hist[i];
				synchronized(imgBufferI){
					for (int i=0;i<nPixels;i++){
						imgBufferI[i] = (short)(int)(cumsum[(int)(frameI[i]-mi)]*65533./nPixels);
						if (imgBufferI[i] > maxI) maxI = imgBufferI[i];
						if (imgBufferI[i] < minI) minI = imgBufferI[i];
						if (imgBufferI[i] > maxDisplayValI) maxDisplayValI = imgBufferI[i];
						if (imgBufferI[i] < minDisplayValI) minDisplayValI = imgBufferI[i];
					}
				}
			}
		}
		else if (scaleForDisplay == ImageDisplayPanel.SCALE_LINEAR){

			if (frameR != null){
				synchronized(this.imgBufferR){
					for (int i=0;i<frameR.length;i++){
						if (frameR[i] > maxR) maxR = frameR[i];
						if (frameR[i] < minR) minR = frameR[i];
						
						if (frameR[i] < lowThresR) this.imgBufferR[i] = 0;
						else if (frameR[i] > highThresR) this.imgBufferR[i] = -3;
						else{
							// num stays a double, so fractional counts scale smoothly: 2500.5 in
							// the default window gives 2500.5/5000*65533, truncated to 32773.
							double num = (frameR[i]-lowThresR);
							int denom = (highThresR-lowThresR);
							double div = (num/denom*65533.);
							int intDiv = (int)div;
							short val  = (short)intDiv;
							this.imgBufferR[i] = val;
						}
					}	
				}
				maxCountsR = maxR;
				minCountsR = minR;
				
				maxDisplayValR = (short)highThresR;
				minDisplayValR = (short)lowThresR;
				
				if (centralSetup){
					minCentralCountsR = maxCountsR;
					maxCentralCountsR = minCountsR;
					for (int i=0;i<centralIdxR.length;i++){
						if (frameR[centralIdxR[i]] > maxCentralCountsR) maxCentralCountsR = frameR[centralIdxR[i]];
						if (frameR[centralIdxR[i]] < minCentralCountsR) minCentralCountsR = frameR[centralIdxR[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsR+" "+maxCentralCountsR);
				}
			}
			if (frameI != null){
				synchronized(this.imgBufferI){
					for (int i=0;i<frameI.length;i++){
						if (frameI[i] > maxI) maxI = frameI[i];
						if (frameI[i] < minI) minI = frameI[i];
						
						if (frameI[i] < lowThresI) this.imgBufferI[i] = 0;
						else if (frameI[i] > highThresI) this.imgBufferI[i] = -3;
						else{
							double num = (frameI[i]-lowThresI);
							int denom = (highThresI-lowThresI);
							double div = num/denom*65533.;
							int intDiv = (int)div;
							short val  = (short)intDiv;
							this.imgBufferI[i] = val;
						}
					}	
				}
				maxCountsI = maxI;
				minCountsI = minI;
				
				maxDisplayValI = (short)highThresI;
				minDisplayValI = (short)lowThresI;
				
				if (centralSetup){
					minCentralCountsI = maxCountsI;
					maxCentralCountsI = minCountsI;
					for (int i=0;i<centralIdxI.length;i++){
						if (frameI[centralIdxI[i]] > maxCentralCountsI) maxCentralCountsI = frameI[centralIdxI[i]];
						if (frameI[centralIdxI[i]] < minCentralCountsI) minCentralCountsI = frameI[centralIdxI[i]];
					}
					System.out.println("Min - max in central : "+minCentralCountsI+" "+maxCentralCountsI);
				}
			}
		}
		synchronized(this){
			imgPanelR.repaint();
			imgPanelI.repaint();
		}
	}

	/**
	 * Draws a white rectangle outline into one channel's image and repaints its pane; filt must be
	 * "R" or "I" in any case. Corners outside the image are clamped first, so a box from -5 to
	 * 2000 on a 1280-wide frame runs from column 0 to 1279.
	 */
	private void drawROI(int minX, int maxX, int minY, int maxY, String filt){
		BufferedImage lunarFrame = null;
		JLabel pnlDetectedFrame = null;
		if (filt.compareToIgnoreCase("R") == 0){
			lunarFrame = imgR;
			pnlDetectedFrame = imgPanelR;
		}
		else if (filt.compareToIgnoreCase("I") == 0){
			lunarFrame = imgI;
			pnlDetectedFrame = imgPanelI;
		}
		if (minX < 0) minX = 0;
		if (minY < 0) minY = 0;
		if (maxX >= (lunarFrame.getWidth())) maxX = lunarFrame.getWidth()-1;
		if (maxY >= (lunarFrame.getHeight())) maxY = lunarFrame.getHeight()-1;
		// Drawing and the repaint run under the panel lock, the same lock the update methods hold
		// while repainting.
		synchronized(this){
			Graphics2D g1 = (Graphics2D)lunarFrame.getGraphics();
			g1.setColor(Color.WHITE);
			g1.setStroke(new BasicStroke(roiStrokeWidth));
			g1.drawLine(minX, minY, maxX, minY);
			g1.drawLine(maxX, minY, maxX, maxY);
			g1.drawLine(maxX, maxY, minX, maxY);
			g1.drawLine(minX, maxY, minX, minY);
			pnlDetectedFrame.repaint();
		}
	}
	/**
	 * These wrappers only fix the channel letter for drawROI.
	 */
	public void drawROIinR(int minX, int maxX, int minY, int maxY){
		drawROI(minX, maxX, minY, maxY, "R");
	}
	public void drawROIinI(int minX, int maxX, int minY, int maxY){
		drawROI(minX, maxX, minY, maxY, "I");
	}
	public void drawHorizontalLineInR(int h){
		drawHorizontalLine(h, "R");
	}
	public void drawHorizontalLineInI(int h){
		drawHorizontalLine(h, "I");
	}
	/**
	 * Draws a white line across the full width of the chosen image at row h; h is not clamped, and
	 * rows outside the image are clipped away by the graphics context.
	 */
	public void drawHorizontalLine(int h, String filt){
		BufferedImage lunarFrame = null;
		JLabel pnlDetectedFrame = null;
		if (filt.compareToIgnoreCase("R") == 0){
			lunarFrame = imgR;
			pnlDetectedFrame = imgPanelR;
		}
		else if (filt.compareToIgnoreCase("I") == 0){
			lunarFrame = imgI;
			pnlDetectedFrame = imgPanelI;
		}
		int minX = 0;
		// The line spans column 0 to the last column of the image, not of the pane.
		int maxX = lunarFrame.getWidth()-1;
		synchronized(this){
			Graphics2D g1 = (Graphics2D)lunarFrame.getGraphics();
			g1.setColor(Color.WHITE);
			g1.setStroke(new BasicStroke(horizontalStrokeWidth));
			g1.drawLine(minX, h, maxX, h);
			g1.drawLine(maxX, h, maxX, h);
			pnlDetectedFrame.repaint();
		}
	}
	public void drawHorizontalLinesInR(int[] h){
		drawHorizontalLines(h, "R");
	}
	public void drawHorizontalLinesInI(int[] h){
		drawHorizontalLines(h, "I");
	}
	/**
	 * Same as drawHorizontalLine for each row in h, drawn under one lock and followed by one
	 * repaint.
	 */
	public void drawHorizontalLines(int[] h, String filt){
		BufferedImage lunarFrame = null;
		JLabel pnlDetectedFrame = null;
		if (filt.compareToIgnoreCase("R") == 0){
			lunarFrame = imgR;
			pnlDetectedFrame = imgPanelR;
		}
		else if (filt.compareToIgnoreCase("I") == 0){
			lunarFrame = imgI;
			pnlDetectedFrame = imgPanelI;
		}
		int minX = 0;
		int maxX = lunarFrame.getWidth()-1;
		synchronized(this){
			Graphics2D g1 = (Graphics2D)lunarFrame.getGraphics();
			g1.setColor(Color.WHITE);
			g1.setStroke(new BasicStroke(horizontalStrokeWidth));
			for (int i=0;i<h.length;i++){
				g1.drawLine(minX, h[i], maxX, h[i]);
				g1.drawLine(maxX, h[i], maxX, h[i]);
			}
			pnlDetectedFrame.repaint();
		}
	}
	public void drawCircleInR(int x, int y, int r){
		drawCircle(x, y, r, "R");
	}
	public void drawCircleInI(int x, int y, int r){
		drawCircle(x, y, r, "I");
	}
	/**
	 * Draws a green circle outline with circleStrokeWidth. drawOval takes the bounding box, hence
	 * the corner at x-r, y-r and size 2r: centre 100, 100 with radius 10 gives the box 90, 90 to
	 * 110, 110.
	 */
	public void drawCircle(int x, int y, int r, String filt){
		BufferedImage lunarFrame = null;
		JLabel pnlDetectedFrame = null;
		if (filt.compareToIgnoreCase("R") == 0){
			lunarFrame = imgR;
			pnlDetectedFrame = imgPanelR;
		}
		else if (filt.compareToIgnoreCase("I") == 0){
			lunarFrame = imgI;
			pnlDetectedFrame = imgPanelI;
		}
		synchronized(this){
			Graphics2D g1 = (Graphics2D)lunarFrame.getGraphics();
			g1.setColor(Color.green);
			g1.setStroke(new BasicStroke(circleStrokeWidth));
			g1.drawOval (x-r,y-r,2*r,2*r);
			pnlDetectedFrame.repaint();
		}
	}
	public void drawCircleInR(double x, double y, double r){
		drawCircle(x, y, r, "R");
	}
	public void drawCircleInI(double x, double y, double r){
		drawCircle(x, y, r, "I");
	}
	/**
	 * The double version draws in white, antialiased, with pure stroke control so fractional
	 * centres and radii are kept, using the default one-pixel stroke rather than
	 * circleStrokeWidth, and disposes its graphics afterwards.
	 */
	public void drawCircle(double x, double y, double r, String filt){
		BufferedImage lunarFrame = null;
		JLabel pnlDetectedFrame = null;
		if (filt.compareToIgnoreCase("R") == 0){
			lunarFrame = imgR;
			pnlDetectedFrame = imgPanelR;
		}
		else if (filt.compareToIgnoreCase("I") == 0){
			lunarFrame = imgI;
			pnlDetectedFrame = imgPanelI;
		}
		synchronized(this){
			Graphics2D g1 = (Graphics2D)lunarFrame.getGraphics();
			g1.setColor(Color.WHITE);
			g1.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g1.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
			Ellipse2D.Double shape = new Ellipse2D.Double(x-r, y-r, 2.*r, 2.*r);
			g1.draw(shape);
			g1.dispose();
			pnlDetectedFrame.repaint();
		}
	}
	/**
	 * Accepts only the five SCALE_ constants; any other value leaves both the mode and the image
	 * unchanged.
	 */
	public void changeDisplayScale(int scale){
		if (scale == ImageDisplayPanel.SCALE_MINMAX
				|| scale == ImageDisplayPanel.SCALE_PERCENTILE
				|| scale == ImageDisplayPanel.SCALE_LOG
				|| scale == ImageDisplayPanel.SCALE_EQUALISATION
				|| scale == ImageDisplayPanel.SCALE_LINEAR){
			scaleForDisplay = scale;
			// The image is rebuilt from the raw counts of the last int frame.
			updateImage(frameBufferR, frameBufferI);
		}
	}
	/**
	 * Values outside (0, 1] are ignored. A new value redraws at once only in percentile mode;
	 * otherwise it takes effect when that mode is next chosen.
	 */
	public void setPercentile(double percent){
		if (percent <= 1. && percent > 0.){
			scalePercentile = percent;
			if (scaleForDisplay == ImageDisplayPanel.SCALE_PERCENTILE){
				 updateImage(frameBufferR, frameBufferI);
			}
		}
	}
	/**
	 * Stores the linear window for one channel, low from thres[0] and high from thres[1]; nothing
	 * is redrawn until the next update.
	 */
	public void setDisplayThresholds(int[] thres, Filter filter){
		switch (filter){
		case R:
			lowThresR = thres[0];
			highThresR= thres[1];
			break;
			
		case I:
			lowThresI = thres[0];
			highThresI= thres[1];
			break;
		}
	}
	/**
	 * Returns min and max raw counts of the last update for "RED" or "NIR" in any case; any other
	 * name gives zeros, and before the first update both are the field defaults of 0.
	 */
	public double[] getRange(String filter){
		double[] range = new double[2];
		if (filter.compareToIgnoreCase("RED") == 0){
			range[0] = minCountsR;
			range[1] = maxCountsR;
			return range;
		}
		else if (filter.compareToIgnoreCase("NIR") == 0){
			range[0] = minCountsI;
			range[1] = maxCountsI;
			return range;
		}
		return new double[2];
	}
	/**
	 * Same lookup for the central disc; if no disc was set during the last update, the values are
	 * the reset sentinels 32767 and -32768.
	 */
	public double[] getCentralRange(String filter){
		double[] range = new double[2];
		if (filter.compareToIgnoreCase("RED") == 0){
			range[0] = minCentralCountsR;
			range[1] = maxCentralCountsR;
			return range;
		}
		else if (filter.compareToIgnoreCase("NIR") == 0){
			range[0] = minCentralCountsI;
			range[1] = maxCentralCountsI;
			return range;
		}
		return new double[2];
	}
	
	/**
	 * Records pane size over image size for one channel: a 1280-wide image shown 640 wide gives
	 * 0.5, so screen x 100 maps to image x 200. It needs the size stored by initializeImages and
	 * must follow any clearMouseListener, which zeroes these ratios.
	 */
	public void setupDataPanelListener(int width, int height, String filter){
		if (filter.compareToIgnoreCase("RED") == 0){
			this.aspectR[0] = (double)width/(double)this.imgOriginalWidth;
			this.aspectR[1] = (double)height/(double)this.imgOriginalHeight;
		}
		else if (filter.compareToIgnoreCase("NIR") == 0){
			this.aspectI[0] = (double)width/(double)this.imgOriginalWidth;
			this.aspectI[1] = (double)height/(double)this.imgOriginalHeight;
		}
	}
	/**
	 * Turns on the readout: both panes listen to themselves and write to lbl.
	 * setupDataPanelListener is needed for both channels as well, since the readout divides by the
	 * aspect ratios.
	 */
	public void setupMouseListenerDisplay(JLabel lbl){
		this.valDisplay = lbl;
		this.imgPanelR.setupMouseMotionListener();
		this.imgPanelI.setupMouseMotionListener();
		this.imgPanelR.setupMouseListener();
		this.imgPanelI.setupMouseListener();
		listenerSetup = true;
	}
	/**
	 * Removes the panes' readout listeners, clears the gate, replaces the aspect arrays with zeros
	 * and drops the label; mouse events already queued then find listenerSetup false and do
	 * nothing.
	 */
	public void clearMouseListener(){
		imgPanelR.stopMouseListener();
		imgPanelI.stopMouseListener();
		imgPanelR.stopMouseMotionListener();
		imgPanelI.stopMouseMotionListener();
		listenerSetup = false;
		this.aspectR = new double[2];
		this.aspectI = new double[2];
		valDisplay  = null;
	}
	
	/**
	 * Drops both central discs; updateImage then skips the central statistics and
	 * getCentralDisplayCircle returns zeros.
	 */
	public void resetCentralRoiCountDisplay(){
		synchronized(centralIdxR){
			centralIdxR = new int[1];
			centralIdxI = new int[1];
			centerR = new double[3];
			centerI = new double[3];			
		}
		centralSetup = false;
	}
	
	/**
	 * Collects each pixel of an imgWidth by imgHeight grid within each radius of its centre,
	 * inclusive, and stores them as indices x + imgWidth*y. imgWidth must equal the width of
	 * frames passed later. Example: centre 2, 2, radius 1, width 10 gives points (1,2), (2,1),
	 * (2,2), (2,3), (3,2), stored as 21, 12, 22, 32, 23 in that order, since x is the outer loop.
	 */
	public void setupCentralRoiCountDisplay(int imgWidth, int imgHeight, double xc_R, double yc_R, double r_R, double xc_I, double yc_I, double r_I){
		ArrayList<Point> pts_R = new ArrayList<Point>();
		ArrayList<Point> pts_I = new ArrayList<Point>();
		for (int x=0;x<imgWidth;x++){
			for (int y=0;y<imgHeight;y++){
				double xx=x;
				double yy=y;
				double dist_R = Math.sqrt((xx-xc_R)*(xx-xc_R)+(yy-yc_R)*(yy-yc_R));
				double dist_I = Math.sqrt((xx-xc_I)*(xx-xc_I)+(yy-yc_I)*(yy-yc_I));
				if (dist_R <= r_R) pts_R.add(new Point(x,y));
				if (dist_I <= r_I) pts_I.add(new Point(x,y));
			}
		}
		int N_R = pts_R.size();
		int N_I = pts_I.size();
		synchronized(centralIdxR){
			centralIdxR = new int[N_R];
			centralIdxI = new int[N_I];
			for (int i=0;i<N_R;i++) centralIdxR[i] = pts_R.get(i).x+imgWidth*pts_R.get(i).y;
			for (int i=0;i<N_I;i++) centralIdxI[i] = pts_I.get(i).x+imgWidth*pts_I.get(i).y;
			// centralSetup and the centres are written under the same lock as the index arrays.
			centralSetup = true;
			
			centerR[0]=xc_R;
			centerR[1]=yc_R;
			centerR[2]=r_R;
			centerI[0]=xc_I;
			centerI[1]=yc_I;
			centerI[2]=r_I;
		}
	}
	
	/**
	 * Returns a copy of x, y and r for "RED" or "NIR"; other names, and any channel after a reset,
	 * give zeros.
	 */
	public double[] getCentralDisplayCircle(String filter){
		double[] c= new double[3];
		if (filter.compareToIgnoreCase("RED") == 0){
			c[0]=centerR[0];
			c[1]=centerR[1];
			c[2]=centerR[2];
		}
		else if (filter.compareToIgnoreCase("NIR") == 0){
			c[0]=centerI[0];
			c[1]=centerI[1];
			c[2]=centerI[2];
		}
		return c;
	}
	
	public boolean hasSetupCentralDisplay(){
		return this.centralSetup;
	}
	
	/**
	 * Maps a pane point to an image pixel by dividing by that channel's aspect ratios and
	 * truncating, then shows the raw count from the last int frame. Example: aspect 0.5 and screen
	 * (100, 50) give image (200, 100), read at index 200 + 100*width. An index past the end of the
	 * frame copy is reported as out of bounds with both coordinate pairs.
	 */
	private void cursorCountDisplay(int x, int y, String filter){
		int xx=0;
		int yy=0;
		try{
			String str = "Mouse Point ("+x+", "+y+")";
			if (filter.compareToIgnoreCase("RED") == 0){
				// The double division truncates toward zero: with aspect 0.3, a screen x of 10
				// gives image x 33.
				xx = (int)(x/aspectR[0]);
				yy = (int)(y/aspectR[1]);
				str = "Point : ";
				str += "screen ("+x+", "+y+") -> ";
				str += "image ("+xx+", "+yy+")";
				str += " = "+frameBufferR[xx+yy*this.imgOriginalWidth];
			}
			else if (filter.compareToIgnoreCase("NIR") == 0){
				xx = (int)(x/aspectI[0]);
				yy = (int)(y/aspectI[1]);
				
				str = "Point : ";
				str += "screen ("+x+", "+y+") -> ";
				str += "image ("+xx+", "+yy+")";
				str += " = "+frameBufferI[xx+yy*this.imgOriginalWidth];
			}
			valDisplay.setText(str);
		}
		catch (ArrayIndexOutOfBoundsException oob){
			valDisplay.setText("Out of bounds : screen (x,y) = "+x+", "+y+" -> image (x,y) = "+xx+", "+yy+" Source "+ filter);
		}
		catch (Exception exc){
			valDisplay.setText("Exception : "+exc.getMessage());
			exc.printStackTrace();
		}
	}
	
	/**
	 * Same mapping as cursorCountDisplay for a click, but it reports the largest raw count in the
	 * box around the pixel.
	 */
	private void roiCountDisplay(int x, int y, String filter){
		int xx=0;
		int yy=0;
		try{
			String str = "Mouse Point ("+x+", "+y+")";
			if (filter.compareToIgnoreCase("RED") == 0){
				xx = (int)(x/aspectR[0]);
				yy = (int)(y/aspectR[1]);
				str = "ROI centered : ";
				str += "screen ("+x+", "+y+") -> ";
				str += "image ("+xx+", "+yy+")";
				str += " = "+getRoiMaximumValue(xx, yy, frameBufferR);
			}
			else if (filter.compareToIgnoreCase("NIR") == 0){
				xx = (int)(x/aspectI[0]);
				yy = (int)(y/aspectI[1]);
				
				str = "ROI centered : ";
				str += "screen ("+x+", "+y+") -> ";
				str += "image ("+xx+", "+yy+")";
				str += " = "+getRoiMaximumValue(xx, yy, frameBufferI);
			}
			valDisplay.setText(str);
		}
		catch (ArrayIndexOutOfBoundsException oob){
			valDisplay.setText("Out of bounds : screen (x,y) = "+x+", "+y+" -> image (x,y) = "+xx+", "+yy+" Source "+ filter);
		}
		catch (Exception exc){
			valDisplay.setText("Exception : "+exc.getMessage());
			exc.printStackTrace();
		}
	}
	
	/**
	 * Scans the square of half-width clickStarRadius around xx, yy, clamped to the image, printing
	 * each pixel to standard output and returning the highest value. Because max starts at 0, a
	 * box of only negative counts returns 0. Example: a click at (1, 1) clamps to columns and rows
	 * 0 to 4, a 5 by 5 box.
	 */
	private int getRoiMaximumValue(int xx, int yy, int[] buf){
		int max = 0;
		int xmin = xx-clickStarRadius;
		if (xmin < 0) xmin = 0;
		int xmax = xx+clickStarRadius;
		// Clamping uses the image size, not the pane size, since xx and yy are already image
		// coordinates.
		if (xmax > imgOriginalWidth-1) xmax = imgOriginalWidth-1;
		int ymin = yy-clickStarRadius;
		if (ymin < 0) ymin = 0;
		int ymax = yy+clickStarRadius;
		if (ymax > imgOriginalHeight-1) ymax = imgOriginalHeight-1;
		
		for (int x=xmin;x<=xmax;x++){
			for (int y=ymin;y<=ymax;y++){
				// Row-major index with the image width as stride, matching how frameBufferR and
				// frameBufferI are laid out.
				int val = buf[x+y*imgOriginalWidth];
				System.out.println("I("+x+","+y+") = "+val);
				if (val > max) max = val;
			}
		}
		return max;
	}
	
	/**
	 * Label pane that becomes its own mouse and motion listener once attached; its filter string,
	 * "RED" or "NIR", picks the channel each readout uses.
	 */
	protected class ImageDataCursorPane extends JLabel implements MouseMotionListener, MouseListener{

		private static final long serialVersionUID = 1L;
		private String filter = "";
		private boolean drawCircleEnabled;
		
		/**
		 * Starts with an empty icon; the anonymous subclasses in the outer constructor paint the
		 * image themselves.
		 */
		public ImageDataCursorPane(){
			super();
			setIcon(new ImageIcon());
		}
		
		/**
		 * Icon from a blank grey image of the given size, which gives the label that preferred
		 * size.
		 */
		public ImageDataCursorPane(int width, int height){
			super();
			ImageIcon emptyIcon = createEmptyIcon(width, height);
			setIcon(emptyIcon);
		}
		public ImageDataCursorPane(BufferedImage img){
			super();
			ImageIcon imgIcon = new ImageIcon(img);
			setIcon(imgIcon);
		}
		
		/**
		 * Null and empty strings are ignored and the previous filter stays; the default empty
		 * filter matches neither channel, so the readout then shows only the plain mouse-point
		 * text.
		 */
		public void setTargetFilter(String f){
			if (f == null) return;
			if (f.length() <= 0) return;
			filter = new String(f);
		}
		
		/**
		 * Attach and detach pairs called by setupMouseListenerDisplay and clearMouseListener.
		 */
		public void setupMouseMotionListener(){
			this.addMouseMotionListener(this);
		}
		public void stopMouseMotionListener(){
			this.removeMouseMotionListener(this);
		}
		public void setupMouseListener(){
			this.addMouseListener(this);
		}
		public void stopMouseListener(){
			this.removeMouseListener(this);
		}
		

		/**
		 * invokeLater defers the readout to the Swing event queue; the event is captured in the
		 * closure, and listenerSetup is checked when the task runs, not when the event arrived.
		 */
		@Override
		public void mouseDragged(final MouseEvent e) {
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					if (listenerSetup){
						cursorCountDisplay(e.getX(), e.getY(), filter);
					}
				}
			});
		}

		@Override
		public void mouseMoved(final MouseEvent e) {
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					if (listenerSetup){
						cursorCountDisplay(e.getX(), e.getY(), filter);
					}
				}
			});			
		}

		/**
		 * A click reports the box maximum instead of the single pixel under the pointer.
		 */
		@Override
		public void mouseClicked(final MouseEvent e) {
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					if (listenerSetup){
						roiCountDisplay(e.getX(), e.getY(), filter);
					}
				}
			});			
		}

		/**
		 * Required by MouseListener and left empty.
		 */
		@Override
		public void mouseEntered(MouseEvent arg0) {
		}

		@Override
		public void mouseExited(MouseEvent arg0) {
		}

		@Override
		public void mousePressed(MouseEvent arg0) {
		}

		@Override
		public void mouseReleased(MouseEvent arg0) {
		}
		
		/**
		 * A new TYPE_USHORT_GRAY image starts with every pixel at 0, so the icon is black.
		 */
		private ImageIcon createEmptyIcon(int width, int height){
			BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
			ImageIcon icon = new ImageIcon(img);
			return icon;
		}
	}
}
