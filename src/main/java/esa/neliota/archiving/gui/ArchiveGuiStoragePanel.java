package esa.neliota.archiving.gui;

import esa.neliota.archiving.ArcSys;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Implements Panel Class <code> ArchiveGuiStoragePanel </code>
 * <p>
 * This panel in the GUI displays information about the archiving storage
 *   (link, transfers, archive and statistics directories, usable and total space,
 *   database state) together with a pie chart of usable vs used space,
 *   and allows the user to initialise the storage.
 * <p>
 * Methods :
 *   - <code>ArchiveGuiStoragePanel()</code> : Panel Constructor
 *   - <code>createPanelComponents()</code> : create GUI elements
 *   - <code>placePanelComponents()</code> : place different panels and sub-panels
 *   - <code>addListeners()</code> : add function to the interactive components used in the GUI
 *   - <code>displayStorageInfo()</code> : displays the storage attributes
 *   - <code>displayStorageSpaceGraphs()</code> : displays the usable space chart
 *   - <code>clearStorageSpaceGraphs()</code> : replaces the chart with a plain image
 */
public class ArchiveGuiStoragePanel extends JPanel
{	
	private JLabel lblStorage;
	private JLabel lblLink;
	private JLabel lblLinkOK;
	private JLabel lblTransferDir;
	private JLabel lblTransferDirPath;
	
	private JLabel lblArchiveDir;
	private JLabel lblArchiveDirPath;
	
	private JLabel lblUsableSpace;
	private JLabel lblUsableSpaceVal;
	
	private JLabel lblTotalSpace;
	private JLabel lblTotalSpaceVal;
	
	private JLabel lblCapacity;
	private JLabel lblCapacityVal;
	
	private JLabel lblVolumeGraph;
	
	private JButton btnInitSto;
	
	private JLabel lblDatabase;
	private JLabel lblDatabaseOK;
	private boolean databaseOpen;
	
	private JLabel lblStatisticsDir;
	private JLabel lblStatisticsDirPath;
	
	// Image size of the space chart
	private final int IMG_WIDTH = 500;
	private final int IMG_HEIGHT = 500;
	
	// GUI components parameters
	private static final Font fntTitle = new Font("Tahoma", Font.PLAIN, 16);
	private static final Font fntLabel = new Font("Tahoma", Font.PLAIN, 14);
	private static final Font fntVal = new Font("Tahoma", Font.ITALIC, 14);
	private static final Font fntButton = new Font("Tahoma", Font.PLAIN, 14);
	
	private static final Dimension dimAttTitle = new Dimension(20, 30);
	private static final Dimension dimAttVal = new Dimension(50, 30);
	
	/**
	 * Panel Constructor
	 */
	public ArchiveGuiStoragePanel()
	{
		createPanelComponents();
		placePanelComponents();
		addListeners();
	}
	
	/**
	 * Sets up the panel GUI components
	 * (labels, the init button and the graph label)
	 */
	private void createPanelComponents()
	{
		lblStorage = new JLabel("Storage");
		lblStorage.setFont(fntTitle);
		
		lblLink = createAttributeTitle("Link");
		lblLinkOK = createAttributeValue();
		lblTransferDir = createAttributeTitle("Transfers Directory");
		lblTransferDirPath = createAttributeValue();
		lblArchiveDir = createAttributeTitle("Archive Directory");
		lblArchiveDirPath = createAttributeValue();
		lblUsableSpace = createAttributeTitle("Usable space (GB)");
		lblUsableSpaceVal = createAttributeValue();
		lblTotalSpace = createAttributeTitle("Total space (GB)");
		lblTotalSpaceVal = createAttributeValue();
		lblCapacity = createAttributeTitle("Capacity (events)");
		lblCapacityVal = createAttributeValue();
		
		btnInitSto = new JButton("Init");
		
		lblVolumeGraph = new JLabel(""); // will display BufferedImages
		
		lblDatabase = createAttributeTitle("Database");
		lblDatabaseOK = createAttributeValue();
		
		lblStatisticsDir = createAttributeTitle("Statistics directory");
		lblStatisticsDirPath = createAttributeValue();
	}
	
	/**
	 * Generates a JLabel description of an attribute
	 * @param name : the attribute name displayed
	 * @return the title label
	 */
	private JLabel createAttributeTitle(String name)
	{
		JLabel lbl = new JLabel(name);
		lbl.setFont(fntLabel);
		
		lbl.setPreferredSize(dimAttTitle);
		lbl.setMinimumSize(dimAttTitle);
		lbl.setMaximumSize(dimAttTitle);
		
		return lbl;
	}
	
	/**
	 * Generates the field to be completed with the value for an attribute
	 * @return the empty value label
	 */
	private JLabel createAttributeValue()
	{
		JLabel lbl = new JLabel("");
		lbl.setFont(fntVal);
		
		lbl.setPreferredSize(dimAttVal);
		lbl.setMinimumSize(dimAttVal);
		lbl.setMaximumSize(dimAttVal);
		
		return lbl;
	}
	
	/**
	 * Assembles the different panels composing the current panel, and places them.
	 */
	private void placePanelComponents()
	{
		JPanel pnlStorage = new JPanel();
		placeStoragePanelComponents(pnlStorage);
		
		JPanel pnlGraph = new JPanel();
		placeGraphPanelComponents(pnlGraph);
		
		// The storage panel and the graph panel get two equal columns with a 100 pixel gap between
		// them.
		this.setLayout(new GridLayout(1, 2, 100, 0));
		this.add(pnlStorage);
		this.add(pnlGraph);
	}
	
	/**
	 * Places the title, the init button and the storage attributes in the given panel
	 * @param pnl : the storage panel
	 */
	private void placeStoragePanelComponents(JPanel pnl)
	{
		pnl.setLayout(new BorderLayout());
		// The border insets are top, left, bottom and right.
		pnl.setBorder(new EmptyBorder(30, 250, 300, 250));
		
		Dimension dim = new Dimension(1000, 500);
		
		// Title panel
		JPanel pnlTop = new JPanel();
		pnlTop.setLayout(new GridLayout(1, 2, 50, 0));
		pnlTop.add(lblStorage);
		
		JPanel pnlTopRight = new JPanel();
		btnInitSto.setHorizontalAlignment(JButton.CENTER);
		pnlTopRight.add(btnInitSto);
		
		pnlTop.add(pnlTopRight);
		
		pnl.add(pnlTop, BorderLayout.NORTH);
		
		JPanel pnlAttributes = new JPanel();
		// 8 rows times 2 columns give 16 cells for the title/value label pairs. Adding an
		// attribute means raising the row count.
		pnlAttributes.setLayout(new GridLayout(8, 2, 50, 0));
		
		pnlAttributes.add(lblLink);
		pnlAttributes.add(lblLinkOK);
		pnlAttributes.add(lblTransferDir);
		pnlAttributes.add(lblTransferDirPath);
		pnlAttributes.add(lblArchiveDir);
		pnlAttributes.add(lblArchiveDirPath);
		pnlAttributes.add(lblUsableSpace);
		pnlAttributes.add(lblUsableSpaceVal);
		pnlAttributes.add(lblTotalSpace);
		pnlAttributes.add(lblTotalSpaceVal);
		pnlAttributes.add(lblCapacity);
		pnlAttributes.add(lblCapacityVal);
		pnlAttributes.add(lblDatabase);
		pnlAttributes.add(lblDatabaseOK);
		
		pnlAttributes.add(lblStatisticsDir);
		pnlAttributes.add(lblStatisticsDirPath);
		
		pnlAttributes.setPreferredSize(dim);
		pnlAttributes.setMinimumSize(dim);
		pnlAttributes.setMaximumSize(dim);
		
		pnl.add(pnlAttributes, BorderLayout.CENTER);
		
	}
	
	/**
	 * Places the space chart label in the given panel
	 * @param pnl : the graph panel
	 */
	private void placeGraphPanelComponents(JPanel pnl)
	{
		pnl.setLayout(new BorderLayout());
		pnl.setBorder(new EmptyBorder(30, 100, 200, 100));
		pnl.add(lblVolumeGraph, BorderLayout.CENTER);
	}
	
	/**
	 * Adds action listeners to the GUI components
	 * - On buttons : storage initialisation
	 */
	private void addListeners()
	{
		// BUTTON LISTENERS :
		btnInitSto.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ArcSys.initialiseStorage();
			}
		});
	}
	
	/**
	 * Displays information about the storage
	 * @param info : String[]
	 * info[0] : isLinked
	 * info[1] : transfer directory path
	 * info[2] : archive directory path
	 * info[3] : the space usable
	 * info[4] : total space
	 * info[5] : statistics directory
	 * info[6] : database state
	 */
	public void displayStorageInfo(String[] info)
	{
		// info must have at least 7 entries. The indices are fixed even though the database row is
		// placed above the statistics row on screen.
		lblLinkOK.setText(info[0]);
		lblTransferDirPath.setText(info[1]);
		lblArchiveDirPath.setText(info[2]);
		lblUsableSpaceVal.setText(info[3]);
		lblTotalSpaceVal.setText(info[4]);
		lblStatisticsDirPath.setText(info[5]);
		lblDatabaseOK.setText(info[6]);
	}
	
	public void displayStorageSpaceGraphs(double[] space, String unit)
	{
		// space[0] is the usable space and space[1] the total space, so the array needs at least
		// two entries.
		BufferedImage graph = createUsableSpaceChart(space[0], space[1], unit);
		// A null chart, which happens when usable exceeds total, is replaced by the plain
		// background image.
		if(graph == null)
		{
			lblVolumeGraph.setIcon(new ImageIcon(plainImage()));
		}
		else
			lblVolumeGraph.setIcon(new ImageIcon(graph));
	}
	
	public void clearStorageSpaceGraphs()
	{
		// A blank image is used instead of removing the icon, so the label keeps its 500 by 500
		// size.
		lblVolumeGraph.setIcon(new ImageIcon(plainImage())); 
	}
	
	/**
	 * Creates a pie chart image of usable vs used space.
	 * @param usable : usable space
	 * @param total : total space
	 * @param unit : space unit
	 * @return the chart image, or null if usable exceeds total
	 */
	private BufferedImage createUsableSpaceChart(double usable, double total, String unit)
	{
		// Sanity check:
		if(usable>total) return null;
		// Create a simple pie chart
		DefaultPieDataset dataset = new DefaultPieDataset( );
		String usableStr = "Usable";
		String usedStr = "Used";
		
		dataset.setValue(usableStr, new Double( usable ) );
		// The used share is derived from the other two values; a total of 100 with 40 usable gives
		// 60 used.
		dataset.setValue(usedStr, new Double( total - usable ) );
		
		
		String title = "usable VS used space for Event Records";
		
		// The arguments request a legend and tooltips, without URLs.
		JFreeChart chart = ChartFactory.createPieChart(title, dataset, true, true, false);

		// Pie chart appearance
		PiePlot plot = (PiePlot) chart.getPlot();
		plot.setNoDataMessage("No data available");
		plot.setCircular(false);
		plot.setLabelGap(0.02);
		// These keys must match the dataset keys set above, or the colours are not applied.
		plot.setSectionPaint("Usable", Color.green);
		plot.setSectionPaint("Used", Color.red);
		
		chart.setBackgroundPaint(new Color(248,248,248));
		plot.setBackgroundPaint(new Color(248,248,248)); // change background color to gray
				
		BufferedImage graphImg = null;
		// The image has the same fixed size as the plain image, so the label keeps its size when
		// switching between the two.
		graphImg = new BufferedImage(IMG_WIDTH, IMG_HEIGHT, BufferedImage.TYPE_INT_ARGB);

		Graphics2D g = graphImg.createGraphics();
		chart.draw(g, new Rectangle2D.Double(0, 0, IMG_WIDTH, IMG_HEIGHT));
		// The graphics context is released once the chart has been drawn.
		g.dispose();
		
		return graphImg;
	}
	
	/**
	 * Creates an image filled with the background gray
	 * @return the plain image
	 */
	private BufferedImage plainImage()
	{
		// This uses the same 248 gray as the chart background, so clearing the chart leaves the
		// area looking unchanged.
		BufferedImage buffImg = new BufferedImage(IMG_WIDTH, IMG_HEIGHT, BufferedImage.TYPE_INT_RGB);
		
		int r = 248, g = 248, b = 248;
		
		// The components are packed as 0xRRGGBB; 248 is 0xF8, which gives 0xF8F8F8.
		int rgbCol = (r << 16) | (g << 8) | b;
		for(int x = 0; x < IMG_WIDTH; x++)
			for(int y = 0; y < IMG_HEIGHT; y++)
				buffImg.setRGB(x, y, rgbCol);
		
		return buffImg;		 
	}
}
