/*
 * Builds the archive system's main window: a fixed-size frame split vertically into a tabbed area
 * of feature panels above and, below, a log panel beside a logo. Other code pushes output through
 * public methods that forward to the matching panel, such as storage information to the storage
 * tab, statistics to the statistics tab and records to the expert tab. Progress calls go to
 * whichever ProgressDisplayer initialiseTransferToArchiveComponents last selected, so that method
 * must run before updateBar, displayInfo or displayErrorInProcess. Closing the window asks for
 * confirmation, then shuts down ArcSys and exits the JVM.
 */
package esa.neliota.archiving.gui;

import esa.neliota.archiving.ArcSys;
import esa.neliota.external.NeliotaGUI;
import esa.neliota.external.NeliotaGuiLogger;
import esa.neliota.utilities.ProgressDisplayer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class ArcSysGUI extends JFrame implements NeliotaGuiLogger
{
	/**
	 * initialise subtracts one from each, so the frame is 1919 by 1029 pixels placed at the screen
	 * origin.
	 */
	public static final int FRAME_WIDTH = 1920;
	public static final int FRAME_HEIGHT = 1030;
	private ArchiveGuiPanelSysLogs scrollPaneSysLogs;
	
	// Input images names fully associated with corresponding paths
	public static String LOGO_50;
	/**
	 * These static paths are filled by loadInputImgNames each time a frame is constructed, so they
	 * stay null until the first ArcSysGUI is built.
	 */
	public static String LOGO_150;
	public static String ESA_LOGO_150;
	public static String IAA_LOGO_150;
	public static String img_Moon;
	
	private ArchiveGuiPanelHome panel_Home;
	private ArchiveGuiStoragePanel panel_Storage;
	private ArchiveGuiArchiveTransfersPanel panel_Transfer;
	private ArchiveGuiExpertPanel panel_Expert;
	private ArchiveGuiStatisticsPanel panel_Statistics;
	private JPanel panel_Help;

	private JTabbedPane tbdPane;
	
	/**
	 * Set only by initialiseTransferToArchiveComponents; until then the progress methods have no
	 * target.
	 */
	private ProgressDisplayer activeProgressDisplayer;
	
	public ArcSysGUI()
	{
		initialise();
	}

	private void initialise()
	{
		//size of frame
		setBounds(0, 0, FRAME_WIDTH - 1, FRAME_HEIGHT - 1);
		//avoids rescaling the window-frame
		setResizable(false);
		setTitle("NELIOTA - Archive");
		//find and assign image paths
		loadInputImgNames();
		//creates the icon that appears next to the title (top left of the window frame)
		setIconImage(new ImageIcon(LOGO_50).getImage());

		//defines what happens when the exit button is pressed
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// With DO_NOTHING_ON_CLOSE the window stays open unless this handler exits, so declining
		// the confirmation keeps the application running.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent we) 
			{ 
				if (NeliotaGUI.isConfirmed("NELIOTA Archive System", "Are you sure you want to exit?"))
				{
					ArcSys.closeSystem();
					System.exit(0);
				}
			} 
		});

		JSplitPane splitPaneVert = new JSplitPane();
		// A resize weight of 1.0 gives all extra height to the top tab area; the bottom split does
		// the same for the log panel over the logo.
		splitPaneVert.setResizeWeight(1.0);
        splitPaneVert.setOrientation(JSplitPane.VERTICAL_SPLIT);
        getContentPane().add(splitPaneVert, BorderLayout.CENTER);

		// The bottom pane is built first so scrollPaneSysLogs exists before the tab listener,
		// which writes to it, is installed.
		createPaneBot(splitPaneVert);
		createPaneTop(splitPaneVert);
		
	}

	private void loadInputImgNames()
	{
		// The absolute path of an empty File is the working directory, so with /data the small
		// logo resolves to /data/res/neliota_50x50.jpg.
		File workingDirectory = new File("");  
    	    	
		LOGO_50 = workingDirectory.getAbsolutePath() + File.separator + "res" + File.separator + "neliota_50x50.jpg";
		LOGO_150 = workingDirectory.getAbsolutePath() + File.separator + "res" + File.separator + "neliota_150x150.jpg";
    	ESA_LOGO_150 = workingDirectory.getAbsolutePath() + File.separator + "res" + File.separator + "Logo_ESA_120x75.jpg";
    	IAA_LOGO_150 = workingDirectory.getAbsolutePath() + File.separator + "res" + File.separator + "Logo_IAASARS_120x75.jpg";
    	img_Moon = workingDirectory.getAbsolutePath() + File.separator + "res" + File.separator + "GetImage.jpg";
	}
	
	private void createPaneBot(JSplitPane splitPaneVert)
	{
		JSplitPane splitPaneBot = new JSplitPane();
		splitPaneBot.setResizeWeight(1.0);
		splitPaneVert.setRightComponent(splitPaneBot);

		scrollPaneSysLogs = new ArchiveGuiPanelSysLogs();
		splitPaneBot.setLeftComponent(scrollPaneSysLogs);

		addPanelNelLogo(splitPaneBot);
	}
	
	private void addPanelNelLogo(JSplitPane splitPaneBotRight)
	{
		JLabel lblNewLabel = new JLabel("");
		lblNewLabel.setIcon(new ImageIcon(LOGO_150));
		splitPaneBotRight.setRightComponent(lblNewLabel);
	}

	private void createPaneTop(JSplitPane splitPaneVert)
	{
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setBorder(null); //no visible border
		splitPaneVert.setLeftComponent(tabbedPane);

        tabbedPane.setFont(new Font("Tahoma", Font.PLAIN, 16));
        
//        initialise tab panels
        panel_Home = new ArchiveGuiPanelHome();
        tabbedPane.addTab("Home", null, panel_Home, null);
        
        panel_Storage = new ArchiveGuiStoragePanel();
        tabbedPane.addTab("Storage", null, panel_Storage, null);
        
        panel_Transfer = new ArchiveGuiArchiveTransfersPanel();
        tabbedPane.addTab("Transfers", null, panel_Transfer, null);
        
        panel_Expert = new ArchiveGuiExpertPanel();
        tabbedPane.addTab("Expert", null, panel_Expert, null);
        
        panel_Statistics = new ArchiveGuiStatisticsPanel();
        tabbedPane.addTab("Statistics", null, panel_Statistics, null);
        
        panel_Help = new JPanel();
        tabbedPane.addTab("Help", null, panel_Help, null);

// 		add tab behaviour when clicked
		
		tabbedPane.addChangeListener(new ChangeListener() 
		{
            public void stateChanged(ChangeEvent e) 
            {
                if(e.getSource() instanceof JTabbedPane) 
                {
                    tbdPane = (JTabbedPane) e.getSource();
                    String strTabName = tbdPane.getTitleAt(tbdPane.getSelectedIndex());

                    scrollPaneSysLogs.updateLogsArea("Opened NELIOTA tab: " + strTabName);
                    
                    // Every case only breaks, so selecting a tab has no effect beyond the log line
                    // written above.
                    switch (strTabName)
                    {
                    case "Inform":
                    	break;
                    case "Home":
                    	break;
                    case "Expert":
                    	break;
                    case "Storage":
                    	break; 
                    case "Transfers":
                    	break;
                    case "Statistics":
                    	break;	
                    case "Help":
                    	break;
					default:
						break;
                    
                    }
                } 
            }
        });
	}
	
	/**
	 * Synchronizes on the frame so concurrent callers add their messages to the log panel one at a
	 * time.
	 */
	public void updateLogText(String logMessage)
	{
		synchronized(this)
		{
			scrollPaneSysLogs.updateLogsArea(logMessage);
		}
	}

	public void displayStorageInfo(String[] storageInfo)
	{
		panel_Storage.displayStorageInfo(storageInfo);
	}

	public void displayStorageSpace(double[] space, String unit)
	{
		panel_Storage.displayStorageSpaceGraphs(space, unit);
	}

	public void clearStorageSpace()
	{
		panel_Storage.clearStorageSpaceGraphs();
	}
	
	public void displayStatistics()
	{
		panel_Statistics.initialiseContent();
	}

	public void displayNumberOfEvents(int n)
	{
		panel_Statistics.displayNumberOfEvents(n);
	}
	
	/**
	 * Prepares the transfers panel's progress bar for nRecords steps with the label prefix
	 * "Archiving record " and makes that panel the target of the progress methods below.
	 */
	public void initialiseTransferToArchiveComponents(int nRecords)
	{
		panel_Transfer.initialiseProgressBar(nRecords, "Archiving record ");
		activeProgressDisplayer = panel_Transfer;
	}

	public void updateBar()
	{
		activeProgressDisplayer.updateBar();
	}

	public void displayInfo(String message)
	{
		activeProgressDisplayer.displayProcessingStageInfo(message);
	}

	public void displayErrorInProcess(String message)
	{
		activeProgressDisplayer.setErrorState(message);
	}

	public void displayRetrievedRecords(ArrayList<String[]> records)
	{
		panel_Expert.displayRecords(records);
	}
	
}
