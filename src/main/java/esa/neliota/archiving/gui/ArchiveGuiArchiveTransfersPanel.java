/*
 * Lists received record directories and statistics files in a one-column table, archives them
 * after the user confirms, and reports progress through the ProgressDisplayer callbacks. The List
 * button clears the table, fills contentDir and contentFiles from ArcSys.archiver, and adds each
 * name as a row. The Archive button then hands exactly those two lists to ArcSys, so it works on
 * the last successful listing, which is empty until List has succeeded. During a run,
 * initialiseProgressBar must come first to set the maximum and reset the counter; each updateBar
 * call then advances the bar by one record, and setErrorState turns it red.
 */
package esa.neliota.archiving.gui;

import esa.neliota.archiving.ArcSys;
import esa.neliota.external.ArcStoIF;
import esa.neliota.external.NeliotaGUI;
import esa.neliota.utilities.ProgressDisplayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

public class ArchiveGuiArchiveTransfersPanel extends JPanel implements ProgressDisplayer {

	private JLabel lblTitle;
	private JButton btnLoadRecords;
	private JButton btnArchive;
	private JButton btnTest;

	private JProgressBar barProgress;
	private JLabel lblInfo;
	/**
	 * Prefix of the progress label; updateBar appends the number of the next record and the total
	 * to it.
	 */
	private String basicProgressMsg;
	private boolean updateModePercent;
	/**
	 * Records counted so far in the current run; initialiseProgressBar resets it, and only
	 * updateBar's task on the event thread raises it.
	 */
	private int archivedRecordsCounter;
	private double step;
	private double progressPercent;
	private int countsPercent;
	private int counter;
	private Thread updateBarThread;
	private boolean updating;

	private JTable tblContents;
	private DefaultTableModel model;
	private JScrollPane scrollContents;
	/**
	 * The only column of the table; each row holds the name part of one listed path.
	 */
	private String[] columns = { "Name" };

	/**
	 * Paths of the received record directories from the last successful listing; the Archive
	 * button passes this list to ArcSys.archiveRecords.
	 */
	private ArrayList<String> contentDir = new ArrayList<String>();
	/**
	 * Paths of the received statistics files from the last successful listing; they are passed to
	 * ArcSys.addObservationStatistics after archiving.
	 */
	private ArrayList<String> contentFiles = new ArrayList<String>();
	/**
	 * Used here only to cut each listed path down to its name for display.
	 */
	private ArcStoIF storage = new ArcStoIF();

	/**
	 * Order matters: placement and listeners read the fields that createPanelComponents sets.
	 */
	public ArchiveGuiArchiveTransfersPanel() {
		basicProgressMsg = "";
		createPanelComponents();
		placePanelComponents();
		addListeners();
	}

	private void createPanelComponents() {
		btnLoadRecords = new JButton("List");
		btnArchive = new JButton("Archive");
		btnTest = new JButton("Test DB");

		// Hidden until initialiseProgressBar shows it at the start of a run.
		barProgress = new JProgressBar();
		barProgress.setForeground(new Color(50, 205, 50));
		barProgress.setFont(new Font("Tahoma", Font.PLAIN, 14));
		barProgress.setVisible(false);
		
		lblInfo = new JLabel("");
		lblInfo.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblInfo.setVisible(false);

		lblTitle = new JLabel("Archive received records");
		lblTitle.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblTitle.setVisible(true);
		
		model = new DefaultTableModel();
		for (int i = 0; i < columns.length; i++)
			model.addColumn(columns[i]);
		model.fireTableDataChanged();
		
		tblContents = new JTable(model);
		tblContents.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	}

	private void placePanelComponents() {
		JPanel pnlTop = createTopPanel();
		
		JPanel pnlTable = placeContentsPanel();

		JSplitPane split = new JSplitPane();
		split.setOrientation(JSplitPane.VERTICAL_SPLIT);
		split.setDividerLocation(0.4);
		split.setResizeWeight(0.5);
		// A divider of width zero plus setEnabled(false) keeps the user from moving the split
		// between the controls and the table.
		split.setDividerSize(0);
		split.setEnabled(false);
		split.setTopComponent(pnlTop);
		split.setBottomComponent(pnlTable);

		add(split);
	}

	private JPanel createTopPanel() {
		JPanel pnlInputSelection = placeSelectionPanel();
		JPanel pnlProgress = placeProgressPanel();
		
		JPanel pnlTopInfo = new JPanel();
		pnlTopInfo.setLayout(new GridLayout(2, 1));
		pnlTopInfo.add(pnlInputSelection);
		pnlTopInfo.add(pnlProgress);
		pnlTopInfo.setBorder(new EmptyBorder(0,20,0,20));
		
		JSplitPane splitTop = new JSplitPane();
		splitTop.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		splitTop.setDividerLocation(0.3);
		splitTop.setResizeWeight(0.5);
		splitTop.setDividerSize(0);
		splitTop.setEnabled(false);
		splitTop.setLeftComponent(lblTitle);
		splitTop.setRightComponent(pnlTopInfo);

		JPanel pnlTop = new JPanel();
		pnlTop.add(splitTop);
		pnlTop.setPreferredSize(new Dimension(1200, 100));
		return pnlTop;
	}

	private JPanel placeSelectionPanel() {
		JPanel pnlInputSelection = new JPanel();
		GridBagLayout gbLayout = new GridBagLayout();
		pnlInputSelection.setLayout(gbLayout);

		// Empty columns in a GridBagLayout take no width, so columns 1, 4 and 5 still put the
		// three buttons side by side, each 30 px after the previous one.
		pnlInputSelection.add(btnLoadRecords, buttonConstraints(1, 0));
		pnlInputSelection.add(btnArchive, buttonConstraints(4, 0));
		pnlInputSelection.add(btnTest, buttonConstraints(5, 0));
		
		pnlInputSelection.setPreferredSize(new Dimension(860, 50));
		pnlInputSelection.setMinimumSize(new Dimension(860, 50));
		pnlInputSelection.setMaximumSize(new Dimension(860, 50));
		return pnlInputSelection;
	}
	
	private JPanel placeProgressPanel() {
		JPanel pnlProgress = new JPanel();
		pnlProgress.setLayout(new GridLayout(2, 1));
		pnlProgress.add(lblInfo);
		pnlProgress.add(barProgress);
		pnlProgress.setPreferredSize(new Dimension(860, 50));
		pnlProgress.setMinimumSize(new Dimension(860, 50));
		pnlProgress.setMaximumSize(new Dimension(860, 50));
		return pnlProgress;
	}

	// Controls the setting of the components for line y of the GridBag
	private GridBagConstraints buttonConstraints(int x, int y) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(0, 30, 0, 0);
		return gbc;
	}

	private GridBagConstraints checkBoxConstraints(int x, int y) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(0, 30, 0, 0);
		return gbc;
	}

	private JPanel placeContentsPanel() {
		JPanel pnlContents = new JPanel();
		scrollContents = new JScrollPane(tblContents, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Both scroll bars start at their minimum, showing the top-left corner of the table.
		scrollContents.getVerticalScrollBar().setValue(scrollContents.getVerticalScrollBar().getMinimum());
		scrollContents.getHorizontalScrollBar().setValue(scrollContents.getHorizontalScrollBar().getMinimum());
		pnlContents.setLayout(new BorderLayout());
		pnlContents.add(scrollContents, BorderLayout.CENTER);
		JLabel lblContentsTitle = new JLabel("Event Records");
		lblContentsTitle.setFont(new Font("Tahoma", Font.PLAIN, 16));
		pnlContents.add(lblContentsTitle, BorderLayout.NORTH);
		pnlContents.setPreferredSize(new Dimension(700, 700));
		return pnlContents;
	}

	private void addListeners() {
		btnLoadRecords.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clearing happens before any check below, so if the storage or a listing fails
				// the table ends empty while the stored lists keep the last successful listing,
				// which Archive would still use.
				clearList();
				addRecords();
				// Statistics file names follow the directory names in the same column, so one
				// table shows both.
				addStatistics();
			}
		});

		btnArchive.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String confirmMessage = "Are you sure you want to insert these records in the archive?";
				String title = "Archive event records";
				// Nothing is archived unless the user confirms.
				if (NeliotaGUI.isConfirmed(title, confirmMessage)) {
					// Passes informWeb false and insertDB true; the statistics are inserted only
					// after the records.
					archiveRecords(false, true);
					insertStatistics();
				}
			}
		});

		btnTest.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only opens the database connection through ArcSys and leaves the table as it is.
				ArcSys.connectDatabase();
			}
		});
	}

	private void clearList() {
		// Rows are removed from the last index down, so each removal leaves the indices still to
		// be removed unchanged.
		int rowCount = model.getRowCount();
		for (int i = rowCount - 1; i >= 0; i--)
			model.removeRow(i);
    }
	
	private void addRecords() {
		ArcSys.logMessage("Loading the records from the temporary directory.");

		// The null test comes first, so checkStorageAccessibility is never called on a missing
		// archiver.
		if (ArcSys.archiver == null || !ArcSys.archiver.checkStorageAccessibility()) {
			ArcSys.logMessage("The storage has not been initialised.");
			return;
		}

		// Null means the listing failed and the method stops, the last listing kept. An empty list
		// just leaves the table empty.
		ArrayList<String> listed = ArcSys.archiver.loadReceivedDirectories();
		if (listed == null) {
			ArcSys.logMessage("Could not list the directory contents.");
			return;
		}
		contentDir = listed;

		for (int i = 0; i < contentDir.size(); i++)
			addContent(contentDir.get(i));
	}
	
	private void addStatistics() {
		ArcSys.logMessage("Loading any daily observation statistics.");

		// Statistics need both the loader and the storage; if either is missing, no file rows are
		// added but the directory rows stay.
		if (ArcSys.statsLoader == null) {
			ArcSys.logMessage("The statistics have not been initialised.");
			return;
		}

		if (ArcSys.archiver == null || !ArcSys.archiver.checkStorageAccessibility()) {
			ArcSys.logMessage("The storage has not been initialised.");
			return;
		}

		ArrayList<String> listed = ArcSys.archiver.loadReceivedFiles();
		if (listed == null) {
			ArcSys.logMessage("Could not list the directory contents.");
			return;
		}
		contentFiles = listed;

		for (int i = 0; i < contentFiles.size(); i++)
			addContent(contentFiles.get(i));
	}
	
	private void addContent(String content) {
		// Only the name part of the path is shown; the full path stays in contentDir or
		// contentFiles.
		String name = storage.getNameFromPath(content);
		String info[] = { name };
        model.addRow(info);
	}

	private void archiveRecords(boolean informWeb, boolean insertDB) {
		// Uses the list kept from the last successful List, not the rows now in the table.
		ArcSys.archiveRecords(contentDir, informWeb, insertDB);
	}

	private void insertStatistics() {
		ArcSys.addObservationStatistics(contentFiles);
		// After the statistics from the listed files are added, asks the controller to refresh
		// their display.
		ArcSys.controller.displayStatistics();
	}	
	
	@Override
	public void initialiseProgressBar(double progressStep, String message) { }
	
	@Override
	public void initialiseProgressBar(int maxVal, String message) {
		basicProgressMsg = new String(message);
		archivedRecordsCounter = 0;
		barProgress.setForeground(new Color(50, 205, 50));
		barProgress.setMaximum(maxVal);
		barProgress.setValue(0);
		lblInfo.setText(message);
		barProgress.setVisible(true);
		lblInfo.setVisible(true);
	}

	@Override
	public void displayProcessingStageInfo(String message) {
		// Queued onto the event thread so callers on other threads can report a stage.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				synchronized(lblInfo) {
					lblInfo.setText(message);
				}
			}
		});
	}

	@Override
	public void updateBar() {
		// Example with maximum 3 and message "Archiving ": the first call sets the bar to 1 and
		// the label to "Archiving 2 of 3.", and the third call sets the bar to 3 and shows
		// "Done.".
		SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                synchronized(this) {
        			archivedRecordsCounter++; 
        			barProgress.setValue(archivedRecordsCounter);
        			if (archivedRecordsCounter < barProgress.getMaximum()) {
        				// The label names the record about to be processed, hence the +1.
        				displayProcessingStageInfo(basicProgressMsg+(archivedRecordsCounter+1)+" of "+barProgress.getMaximum()+".");
        			} else {
        				updating = false;
        				displayProcessingStageInfo("Done.");
        			}
                }
            }
        });
	}
	
	@Override
	public void updateBar(int nSteps) { }
	
	@Override
	public void setErrorState(String message) {
		// The bar stays red until initialiseProgressBar starts the next run green.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				lblInfo.setText(message);
				barProgress.setForeground(Color.RED);
			}
		});
	}
	
}
