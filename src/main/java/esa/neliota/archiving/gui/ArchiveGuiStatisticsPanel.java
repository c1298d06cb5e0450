/*
 * Builds a two-half Swing panel for campaign statistics: the left half lists daily observation
 * records and editable campaign totals, and the right half lists statistics images in a set order.
 * All records live in the CampaignStatisticsLoader taken from ArcSys; the tables are read-only
 * views that are cleared and refilled from the loader after every add, edit, delete, swap or sync,
 * and showSums recomputes the totals from it. The constructor builds components, lays them out,
 * then attaches listeners, and initialiseContent must be called afterwards to fill the tables and
 * totals. Both upload buttons ask for confirmation and save to file before any upload, stopping
 * when the save reports a non-zero code.
 */
package esa.neliota.archiving.gui;

import esa.neliota.archiving.ArcSys;
import esa.neliota.archiving.CampaignStatisticsLoader;
import esa.neliota.dataModels.DailyObservationStats;
import esa.neliota.dataModels.StatisticsImageInfo;
import esa.neliota.external.NeliotaGUI;
import esa.neliota.utilities.DoubleStr;
import esa.neliota.utilities.ExceptionPrintWriter;
import esa.neliota.utilities.SelectionTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.table.DefaultTableModel;

public class ArchiveGuiStatisticsPanel extends JPanel{
    private JLabel lblTitle;
    private JLabel lblEvents, lblTime, lblData;
    private JTextField txtEvents, txtTime, txtData;
    private JButton btnUploadData;
                           
    private SelectionTable dailyStatsTable;
    private DefaultTableModel dailyStatsModel;
    private JScrollPane dailyStatsScroll;
    private JButton btnAddDailyStatsRow, btnEditDailyStatsRow, btnDeleteDailyStatsRow, btnUpdateNEvents;
    
    private JLabel lblImageTitle;
    private JButton btnUploadImages;
    private SelectionTable imageTable;
    private DefaultTableModel imageModel;
    private JScrollPane imageScroll;
    private JButton btnMoveUp, btnMoveDown, btnOpenImages, btnSyncImageList, btnEditImageInfo, btnDeleteImage;
    
    /**
     * Fonts are static, so every instance of the panel shares them; titles are 20 pt, labels and
     * buttons 14 pt, and the value fields are italic so typed totals stand out from their labels.
     */
    private static final Font fntTitle = new Font("Tahoma", Font.PLAIN, 20);
    private static final Font fntLabel= new Font("Tahoma", Font.PLAIN, 14);
    private static final Font fntVal = new Font("Tahoma", Font.ITALIC, 14);
    private static final Font fntButton = new Font("Tahoma", Font.PLAIN, 14);
    
    private final static Font fontTableHeader = new Font("Tahoma", Font.BOLD, 14);
    private final static Font fontTableContents = new Font("Tahoma", Font.PLAIN, 13);
    
    /**
     * Read once, when the panel is constructed, so ArcSys.statsLoader must already be set by then;
     * a later reassignment in ArcSys is not seen here, and if it was null the display methods only
     * log a message.
     */
    private CampaignStatisticsLoader statsLoader = ArcSys.statsLoader;
    
    /**
     * The order matters: placePanelComponents and addListeners use the fields that
     * createPanelComponents assigns, and running them first would hit null components.
     */
    public ArchiveGuiStatisticsPanel() {
        super();
        createPanelComponents();
        placePanelComponents();
        addListeners();
    }
    
    private void createPanelComponents() {
        lblTitle = createTitle("Upload campaign statistics on the website");
        lblEvents = createAttribute("Total number of events");
        lblTime = createAttribute("Total observation time in hours");
        lblData = createAttribute("Total volume of data recorded in TB");
        txtEvents = createValueTextField(); 
        txtTime = createValueTextField(); 
        txtData = createValueTextField();
        btnUploadData = new JButton("Confirm & Upload");
        
        // Cells are never editable in place, so the only way to change a record is through the
        // dialogs below, which write to the loader first and then rebuild the table from it.
        dailyStatsModel = new DefaultTableModel() {
            @Override 
			public boolean isCellEditable(int row, int column) {return false;}
        };
        // Headers come from columnsUnits, the labelled form, while the add and edit dialogs label
        // their fields from DailyObservationStats.columns.
        String[] columns = DailyObservationStats.columnsUnits;

        for(int i = 0; i < columns.length; i++) {
            dailyStatsModel.addColumn(columns[i]);
        }  

        dailyStatsTable = new SelectionTable(dailyStatsModel);
        dailyStatsTable.setFont(fontTableContents);
        dailyStatsTable.getTableHeader().setFont(fontTableHeader);
        dailyStatsScroll = new JScrollPane(dailyStatsTable,
          JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
          JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);        
        // Widths are fitted here to the headers alone, as the table is still empty;
        // displayCampaignStatus fits them again once rows are loaded.
        dailyStatsTable.resizeColumnWidth();
        
        btnAddDailyStatsRow = new JButton("Add Row");
        btnEditDailyStatsRow = new JButton("Edit Row");
        btnDeleteDailyStatsRow = new JButton("Delete Row");
        btnUpdateNEvents = new JButton("Get events update");
        
        lblImageTitle = createTitle("Upload statistics images on the website");
        
        imageModel = new DefaultTableModel() {
            @Override 
			public boolean isCellEditable(int row, int column) {return false;}
        };
        String[] imgColumns = StatisticsImageInfo.columns;

        for(int i = 0; i < imgColumns.length; i++) {
            imageModel.addColumn(imgColumns[i]);
        }  

        imageTable = new SelectionTable(imageModel);
        imageTable.setFont(fontTableContents);
        imageTable.getTableHeader().setFont(fontTableHeader);
        imageScroll = new JScrollPane(imageTable,
          JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
          JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);        
        imageTable.resizeColumnWidth();
                
        // Only the up arrow gets explicit colours; the down arrow keeps the look-and-feel
        // defaults.
        btnMoveUp = new BasicArrowButton(BasicArrowButton.NORTH, Color.WHITE, Color.BLACK, Color.GRAY, Color.YELLOW);
        btnMoveDown = new BasicArrowButton(BasicArrowButton.SOUTH);
        btnOpenImages = new JButton("Open Images...");
        btnSyncImageList = new JButton("Sync image list");
        btnEditImageInfo = new JButton("Edit Image info");
        btnDeleteImage = new JButton("Delete Image");
        
        btnUploadImages = new JButton("Confirm & Upload");
    }
    
    /**
     * One try block covers all three steps, so an exception in an earlier step skips the later
     * ones and is only logged with its stack trace, leaving the panel partly filled.
     */
    public void initialiseContent() {
        try {
            displayCampaignStatus();
            showSums();
            displayStatisticsImagesInfo();        
        } catch(Exception e) {
            String mess = "Could not initialise statistics content. Exception caught, stack trace:\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
            ArcSys.logMessage(mess);
        }        
    }
    
    /**
     * Overwrites whatever the user typed in the events field; uploadStatistics later reads the
     * field text, so this value is what gets uploaded unless the user edits it again.
     */
    public void displayNumberOfEvents(int n) {
        txtEvents.setText(Integer.toString(n));
    }
    
    private JLabel createTitle(String name) {
        JLabel lbl = new JLabel(name);
        lbl.setFont(fntTitle);
        return lbl;
    }
     
    private JLabel createAttribute(String name) {
        JLabel lbl = new JLabel(name);
        lbl.setFont(fntLabel);
        return lbl;
    }
    
    private JLabel createEmptyLabel() {
        return new JLabel("");
    }
    
    /**
     * Minimum, preferred and maximum are all set to 100x30, so layouts cannot stretch or shrink
     * the field. The field stays editable so the user can correct the totals that showSums writes
     * before uploading.
     */
    private JTextField createValueTextField() {
        JTextField txt = new JTextField();
        txt.setText("");
        txt.setEditable(true);
        txt.setFont(fntVal);
        
        Dimension dim = new Dimension(100,30);
        txt.setMaximumSize(dim);
        txt.setMinimumSize(dim);
        txt.setPreferredSize(dim);
        return txt;
    }
    
    /**
     * GridLayout(1,2) splits the width equally between the data half and the image half, whatever
     * their preferred sizes.
     */
    private void placePanelComponents() {
        JPanel pnlData = createDataPanel();
        JPanel pnlImage = createImagePanel();
        setLayout(new GridLayout(1,2));
        add(pnlData);
        add(pnlImage);
    }
    
    private JPanel createDataPanel() {
        JPanel pnlData = new JPanel();
        pnlData.setLayout(new BorderLayout());
        
        JPanel pnlUploads = createDataUploadPanel();
        
        JPanel pnlTable = createTablePanel();
        
        pnlData.add(lblTitle, BorderLayout.NORTH);
        pnlData.add(pnlTable, BorderLayout.CENTER);
        pnlData.add(pnlUploads, BorderLayout.SOUTH);
        
        // Leaves 30 pixels above and below and 100 pixels on each side of the data half.
        pnlData.setBorder(new EmptyBorder(30,100,30,100));
        
        return pnlData;
    }
    
    /**
     * The scroll pane is fixed at 600x400 inside a 630x430 holder, so the holder's default flow
     * layout keeps a small margin around the table instead of letting it fill the centre area.
     */
    private JPanel createTablePanel() {
        JPanel pnlTable = new JPanel();
        Dimension d = new Dimension(600,400);
        dailyStatsScroll.setPreferredSize(d);
        dailyStatsScroll.setMinimumSize(d);
        dailyStatsScroll.setMaximumSize(d);
    
        pnlTable.add(dailyStatsScroll);
        
        Dimension dim = new Dimension(630,430);
        pnlTable.setPreferredSize(dim);
        pnlTable.setMinimumSize(dim);
        pnlTable.setMaximumSize(dim);
        return pnlTable;
    }
    
    /**
     * Builds two grids side by side: the three totals and the upload button on the left, and the
     * four row actions stacked in one column on the right.
     */
    private JPanel createDataUploadPanel() {
        JPanel pnlSum = new JPanel();
        pnlSum.setLayout(new GridBagLayout());
        
        pnlSum.add(lblEvents, labelConstraints(0,0));
        pnlSum.add(txtEvents, textAreaConstraints(1,0));
        pnlSum.add(lblTime, labelConstraints(0,1));
        pnlSum.add(txtTime, textAreaConstraints(1,1));
        pnlSum.add(lblData, labelConstraints(0,2));
        pnlSum.add(txtData, textAreaConstraints(1,2));
        // The blank label fills column 0 of row 3 so the upload button sits in column 1, under the
        // text fields rather than under the labels.
        pnlSum.add(createEmptyLabel(), labelConstraints(0,3));
        pnlSum.add(btnUploadData, buttonConstraints(1,3));
        
        JPanel pnlActions = new JPanel();
        pnlActions.setLayout(new GridBagLayout());
        
        pnlActions.add(btnUpdateNEvents, buttonConstraints(0,0));
        pnlActions.add(btnAddDailyStatsRow, buttonConstraints(0,1));
        pnlActions.add(btnEditDailyStatsRow, buttonConstraints(0,2));
        pnlActions.add(btnDeleteDailyStatsRow, buttonConstraints(0,3));
        
        JPanel pnl = new JPanel();
        pnl.setLayout(new GridLayout(1,2));
        pnl.add(pnlSum);
        pnl.add(pnlActions);
        
        return pnl;
    }
    
    private JPanel createImagePanel() {
        JPanel pnlData = new JPanel();
        pnlData.setLayout(new BorderLayout());
        
        JPanel pnlUploads = createImageUploadPanel();
        
        JPanel pnlTable = createImageTablePanel();
        
        pnlData.add(lblImageTitle, BorderLayout.NORTH);
        pnlData.add(pnlTable, BorderLayout.CENTER);
        pnlData.add(pnlUploads, BorderLayout.SOUTH);
        
        pnlData.setBorder(new EmptyBorder(30,100,30,100));
        
        return pnlData;
    }
    
    /**
     * The arrows panel has ten equal rows: four blank labels, the two arrows, then four more blank
     * labels, so the arrows sit in rows 5 and 6 near the vertical middle of the table.
     */
    private JPanel createImageTablePanel() {
        JPanel pnlTable = new JPanel();
        pnlTable.setLayout(new BorderLayout());
        
        JPanel pnlArrows = new JPanel();
        pnlArrows.setLayout(new GridLayout(10,1));
        for(int i=0; i<4; i++) {
            pnlArrows.add(new JLabel());
        }
        pnlArrows.add(btnMoveUp);
        pnlArrows.add(btnMoveDown);
        for(int i=6; i<10; i++) {
            pnlArrows.add(new JLabel());
        }
        Dimension arrowDim = new Dimension(50,400);
        pnlArrows.setPreferredSize(arrowDim);
        pnlArrows.setMinimumSize(arrowDim);
        pnlArrows.setMaximumSize(arrowDim);
        
        Dimension d = new Dimension(600,400);
        imageScroll.setPreferredSize(d);
        imageScroll.setMinimumSize(d);
        imageScroll.setMaximumSize(d);
        pnlTable.add(imageScroll, BorderLayout.CENTER);
        pnlTable.add(pnlArrows, BorderLayout.WEST);
        
        // The 900 pixel width is room for the 50 pixel arrow column plus the table; BorderLayout
        // gives the scroll pane whatever width is left after the arrow column.
        Dimension dim = new Dimension(900,430);
        pnlTable.setPreferredSize(dim);
        pnlTable.setMinimumSize(dim);
        pnlTable.setMaximumSize(dim);
            
        return pnlTable;
    }
    
    private JPanel createImageUploadPanel() {
        JPanel pnlSum = new JPanel();
        pnlSum.setLayout(new GridBagLayout());
        
        // This grid has a single row, so the gridy value of 3 only matches the data half's button
        // constants and does not add blank rows above the button.
        pnlSum.add(createEmptyLabel(), labelConstraints(0,3));
        pnlSum.add(btnUploadImages, buttonConstraints(1,3));
        
        JPanel pnlActions = new JPanel();
        pnlActions.setLayout(new GridBagLayout());
        
        pnlActions.add(btnOpenImages, buttonConstraints(0,0));
        pnlActions.add(btnSyncImageList, buttonConstraints(0,1));
        pnlActions.add(btnEditImageInfo, buttonConstraints(0,2));
        pnlActions.add(btnDeleteImage, buttonConstraints(0,3));
            
        JPanel pnl = new JPanel();
        pnl.setLayout(new GridLayout(1,2));
        pnl.add(pnlSum);
        pnl.add(pnlActions);
        
        return pnl;
    }
    
    /**
     * The constraint helpers differ only in anchor, width and insets: labels anchor west with a 30
     * pixel left inset, text fields centre with the same inset, and buttons centre with no side
     * inset.
     */
    private GridBagConstraints labelConstraints(int x, int y) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 30, 10, 0);
        return gbc;
    }
    
    private GridBagConstraints textAreaConstraints(int x, int y) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(10, 30, 10, 0);
        return gbc;
    }
    
    /**
     * Used by editImageInfo, where short fields span two grid columns; largeTextConstraints spans
     * five for the two wide fields.
     */
    private GridBagConstraints mediumTextConstraints(int x, int y) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(10, 30, 10, 0);
        return gbc;
    }
    
    private GridBagConstraints largeTextConstraints(int x, int y) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.gridwidth = 5;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(10, 30, 10, 0);
        return gbc;
    }
    
    private GridBagConstraints buttonConstraints(int x, int y) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(10, 0, 10, 0);
        return gbc;
    }
    
    private void addListeners() {
        // Confirming first saves the loader's records to file; only when that save returns 0 are
        // the totals parsed and uploaded, so a failed save never reaches the website.
        btnUploadData.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				boolean conf = NeliotaGUI.isConfirmed("Upload campaign data", "Are you sure you want to update the campaign data on the website?");
				if(conf) {
					int save = updateStatistics();
					if(save==0) uploadStatistics();
				}
			}
		});
		
		// Delegates to ArcSys, which is expected to bring a new count back through
		// displayNumberOfEvents.
		btnUpdateNEvents.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                ArcSys.updateDisplayEventsNumber();
            }
        });
        
        btnAddDailyStatsRow.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                addNewDailyStats();
            }
        });
        
        btnDeleteDailyStatsRow.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // getSelectedRow gives -1 when no row is selected, which is turned into a prompt
                // instead of being passed on as a loader index.
                int r = dailyStatsTable.getSelectedRow();
                if(r==-1) {
                    JOptionPane.showMessageDialog(null,"Please select a row to delete.");
                } else deleteDailyStats(r);
            }
        });
        
        btnEditDailyStatsRow.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                int r = dailyStatsTable.getSelectedRow();
                if(r==-1) {
                    JOptionPane.showMessageDialog(null,"Please select a row to edit.");
                } else editDailyStats(r);
            }
        });
        
        
        btnOpenImages.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                openImageDirectory();
            }
        });
        
        btnSyncImageList.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
                syncStatisticsImageList();
			}
		});
        
        btnEditImageInfo.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                int r = imageTable.getSelectedRow();
                if (r == -1) {
                    JOptionPane.showMessageDialog(null, "Please select a row to edit.");
                } else editImageInfo(r);
            }
        });
        
        
        btnDeleteImage.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                int r = imageTable.getSelectedRow();
                if(r==-1) {
                    JOptionPane.showMessageDialog(null,"Please select a row to delete");
                } else deleteImageInfo(r);
            }
        });
        
        
        btnUploadImages.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				boolean conf = NeliotaGUI.isConfirmed("Upload statistics images", "Are you sure you want to update the statistics images on the website?");
				if(conf) updateImageList();
			}
		});
        
        // Moves the selected image one place up. With 3 images: row 2 swaps with 1, row 1 swaps
        // with 0, and row 0 or no selection (-1) does nothing. The count comes from the loader,
        // not the table model.
        btnMoveUp.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                int r = imageTable.getSelectedRow();
                int n = statsLoader.getNumberOfImages();

                if((r>0) && (n>1)) swapRecords(r, r-1);
            }
        });
        
        // Moves the selected image one place down. With 3 images, n-1 is 2, so rows 0 and 1 can
        // move down, while the last row 2 and no selection (-1) are ignored; with one image n>1
        // blocks any swap.
        btnMoveDown.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                int r = imageTable.getSelectedRow();
                int n = statsLoader.getNumberOfImages();

                if((r>=0) && (r<n-1) && (n>1)) swapRecords(r, r+1);
            }
        });
    }
    
    /**
     * Writes the loader's records to file and logs the loader's message whether or not the save
     * worked; the returned code is 0 on success, and the upload listener uses it to decide whether
     * to upload.
     */
    private int updateStatistics() {
        int saveOK = statsLoader.saveObservationStatistics();
        ArcSys.logMessage(statsLoader.getMessage());
        if(saveOK != 0) {
        	JOptionPane.showMessageDialog(null, "Could not save the statistics to the file.");
        }
    	return saveOK;    	
    }
    
    /**
     * Each of the three fields is parsed in its own try block, so one bad field does not stop the
     * others from being checked, and every failing field is coloured red in the same pass.
     */
    private void uploadStatistics() {
    	double hrsObserved = 0.0;
        double tbImgRecorded = 0.0;
        int nEvents = 0;
        
        boolean parsedHours = false;
        boolean parsedSize = false;
        boolean parsedEvents = false;
        
        try {
            hrsObserved = Double.parseDouble(txtTime.getText());
            // Zero and negative values are rejected, so an empty campaign with 0 hours cannot be
            // uploaded; the field turns red and parsedHours stays false.
            if(hrsObserved<=0) {
                String message = "Time of total lunar observations must be a positive number.";
                ArcSys.logMessage(message);
                txtTime.setBackground(Color.red);
            } else {
            	// Passing null restores the look-and-feel default background, clearing red from an
            	// earlier failed attempt.
            	txtTime.setBackground(null);
                parsedHours = true;
            }
        } catch(NumberFormatException e) {
        	ArcSys.logMessage("Could not parse time of total lunar observations.");
        	txtTime.setBackground(Color.red);
        } catch(Exception e) {
        	String message = "Exception while parsing time of total lunar observations :\n";
            	message = message + ExceptionPrintWriter.printExceptionStackTrace(e);
            	ArcSys.logMessage(message);
            	txtTime.setBackground(Color.red);
        }
               
        try {
            tbImgRecorded = Double.parseDouble(txtData.getText());
            if(tbImgRecorded<=0) {
                ArcSys.logMessage("Size of total lunar images must be a positive number.");
                txtData.setBackground(Color.red);
            } else {
            	txtData.setBackground(null);
                parsedSize = true;
            }
        } catch(NumberFormatException e) {
        	ArcSys.logMessage("Could not parse size of total lunar images.");
        	txtData.setBackground(Color.red);
        } catch(Exception e) {
        	String message = "Exception while parsing time of total lunar images :\n";
            	message = message + ExceptionPrintWriter.printExceptionStackTrace(e);
            	ArcSys.logMessage(message);
            	txtData.setBackground(Color.red);
        }
        
        try {
            // Integer.parseInt rejects decimals, so a value like "12.0" fails here with a
            // NumberFormatException, unlike the two double fields.
            nEvents = Integer.parseInt(txtEvents.getText());
            if(nEvents<=0) {
                ArcSys.logMessage("Number of NEO lunar impact events must be a positive number.");
                txtEvents.setBackground(Color.red);
            } else {
            	txtEvents.setBackground(null);
                parsedEvents = true;
            }
        } catch(NumberFormatException e) {
        	ArcSys.logMessage("Could not parse number of NEO lunar impact events.");
        	txtEvents.setBackground(Color.red);
        } catch(Exception e) {
        	String message = "Exception while parsing number of NEO lunar impact events :\n";
            	message = message + ExceptionPrintWriter.printExceptionStackTrace(e);
            	ArcSys.logMessage(message);
            	txtEvents.setBackground(Color.red);
        }
        
        // Uploads the values as typed, which may differ from the sums showSums wrote if the user
        // edited the fields.
        if(parsedEvents && parsedHours && parsedSize) ArcSys.uploadCampaignStatistics(hrsObserved, tbImgRecorded, nEvents);
    }
    
    /**
     * Rebuilds the daily table from the loader: all rows are removed, then each loader row is
     * added in loader order. Row i of the table is therefore record i of the loader, which the
     * edit and delete handlers rely on when they pass the selected row as an index.
     */
    private void displayCampaignStatus() {
        if(statsLoader==null) {
            ArcSys.logMessage("The statistics loader has not been initialised.");
            return;
        }
        
        int rowCount = dailyStatsModel.getRowCount();
        // Removing from the last row down keeps the remaining indices valid; removing upward by
        // index would skip every second row as rows shift.
        for(int i = rowCount - 1; i >= 0; i--) {
            dailyStatsModel.removeRow(i);
        }
        
        String[][] dailyObsStats = statsLoader.getDailyObservationStats();
        for(int i=0; i<dailyObsStats.length; i++) {
            dailyStatsModel.addRow(dailyObsStats[i]);
        }
        
        dailyStatsModel.fireTableDataChanged();
        dailyStatsTable.resizeColumnWidth();
    }
    
    /**
     * The loader sums are converted for display: time is divided by 3600, so 7200 becomes 2 hours,
     * and size by 1024, so 2048 becomes 2 TB. No null check on the loader is made here, unlike the
     * two display methods.
     */
    private void showSums() {
        double totalTime = statsLoader.sumTime();
        double totalSize = statsLoader.sumSize();
        
        txtTime.setText(DoubleStr.double2str(totalTime/60.0/60.0));
        txtData.setText(DoubleStr.double2str(totalSize/1024.0));
    }
    
    /**
     * Same clear-and-refill as displayCampaignStatus, for the image list; the move, edit and
     * delete handlers depend on table row i matching loader image i.
     */
    private void displayStatisticsImagesInfo() {
        if(statsLoader==null) {
            ArcSys.logMessage("The statistics loader has not been initialised.");
            return;
        }
        
        int rowCount = imageModel.getRowCount();
        for(int i = rowCount - 1; i >= 0; i--) {
            imageModel.removeRow(i);
        }
        
        String[][] imageList = statsLoader.getImageList();
        for(int i=0; i<imageList.length; i++) {
            imageModel.addRow(imageList[i]);
        }
        
        imageModel.fireTableDataChanged();
        imageTable.resizeColumnWidth();    
    }
    
    /**
     * Builds a dialog of one labelled text field per DailyObservationStats column; Cancel or
     * closing the dialog leaves the loader unchanged.
     */
    private void addNewDailyStats() {
        String[] cols = DailyObservationStats.columns;
        int N = cols.length;
        JTextField[] txt = new JTextField[N];
        
        JPanel pnl = new JPanel();
        pnl.setLayout(new GridLayout(N,2));
        for(int i=0; i<N; i++) {
            txt[i] = new JTextField(20);
            JLabel lbl = new JLabel(cols[i]);
            pnl.add(lbl);
            pnl.add(txt[i]);
        }
        
        int res = JOptionPane.showConfirmDialog(null, pnl, "Enter the new daily stats", JOptionPane.OK_CANCEL_OPTION);
        if (res == JOptionPane.OK_OPTION) {
            
            String[] statsStr = new String[N];
            for(int i=0; i<N; i++) statsStr[i] = txt[i].getText();
            
            // fromStrings gives back a record whose isValid reports whether every field converted,
            // with the reason in getConvertErrorMessage.
            DailyObservationStats stats = DailyObservationStats.fromStrings(statsStr);
            
            if(stats.isValid()) {
                statsLoader.addStats(stats);
                // After adding, the table and the totals are both rebuilt so the new record
                // appears and its time and size are counted.
                displayCampaignStatus();
                showSums();
            } else {
                JOptionPane.showMessageDialog(null, "Incorrect input");
                ArcSys.logMessage("Incorrect input values : " + stats.getConvertErrorMessage());
                // Invalid input reopens a fresh, empty dialog by calling this method again, so the
                // values just typed are lost; each retry adds a stack frame until the user enters
                // valid data or cancels.
                addNewDailyStats();
            }            
        }
    }
    
    /**
     * The stored record is checked first, so a record that fails conversion is reported and cannot
     * be edited through this dialog.
     */
    private void editDailyStats(int row) {
        DailyObservationStats stats = statsLoader.getObservation(row);
        if(!stats.isValid()) {
            JOptionPane.showMessageDialog(null, stats.getConvertErrorMessage());
            return;
        }
        
        String[] cols = DailyObservationStats.columns;
        int N = cols.length;
        JTextField[] txt = new JTextField[N];
        
        JPanel pnl = new JPanel();
        pnl.setLayout(new GridLayout(N,2));
        for(int i=0; i<N; i++) {
            txt[i] = new JTextField(20);
            JLabel lbl = new JLabel(cols[i]);
            pnl.add(lbl);
            pnl.add(txt[i]);
        }
        
        // Prefills each field from the stored record; toStringArray must give at least as many
        // entries as DailyObservationStats.columns has.
        String[] statsStr = stats.toStringArray();
        for(int i=0; i<N; i++) txt[i].setText(statsStr[i]);
        
        int res = JOptionPane.showConfirmDialog(null, pnl, "Enter the new daily stats", JOptionPane.OK_CANCEL_OPTION);
        if (res == JOptionPane.OK_OPTION) {
            String[] newStatsStr = new String[N];
            for(int i=0; i<N; i++) newStatsStr[i] = txt[i].getText();
            
            DailyObservationStats newStats = DailyObservationStats.fromStrings(newStatsStr);
            if(newStats.isValid()) {
                statsLoader.updateStats(row, newStats);
                displayCampaignStatus();
                showSums();
            } else {
                JOptionPane.showMessageDialog(null, "Incorrect input");
                ArcSys.logMessage("Incorrect input values : " + newStats.getConvertErrorMessage());
                // Retrying reloads the stored record, not the rejected input, so the user's edits
                // are discarded and the dialog shows the saved values again.
                editDailyStats(row);
            }            
        }
    }
    
    /**
     * Deletes only after confirmation, showing the record's text in the dialog; the table and
     * totals are then rebuilt from the loader.
     */
    private void deleteDailyStats(int i) {
        DailyObservationStats stats = statsLoader.getObservation(i);
        if(!stats.isValid()) {
            ArcSys.logMessage(stats.getConvertErrorMessage());
            return;
        }
        
        boolean conf = NeliotaGUI.isConfirmed("Delete stats", "Are you sure you want to delete the selected observation?\n" + stats.toString());
        if(conf) {
            statsLoader.deleteObservationStats(i);
            displayCampaignStatus();
            showSums();
        }
    }
    
    /**
     * A null or empty directory path does nothing with no message. Desktop.getDesktop can throw
     * when the platform has no desktop support, and that case is logged along with open failures.
     */
    private void openImageDirectory() {
        String imgDir = statsLoader.getStatisticsImageDirectory();
        if(imgDir!=null && imgDir.length()>0) {
            try {
                Desktop.getDesktop().open(new File(imgDir));
            } catch(Exception exc) {
                ArcSys.logMessage("Exception opening directory " + imgDir + " . Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(exc));
                ArcSys.logMessage("Could not open directory " + imgDir + " . Please browse it in the Windows explorer.");        
            }            
        }
    }
    
    /**
     * The loader rebuilds its own image list and the table is refilled from it, so any unsaved
     * order changes depend on what the loader keeps.
     */
    private void syncStatisticsImageList() { 
        statsLoader.syncStatisticsImageList();
        displayStatisticsImagesInfo();
    }
    
    /**
     * The dialog uses fixed positions: fields 0 to 7 are text fields and entry 8 is the visibility
     * check box, so it matches StatisticsImageInfo.columns only when that array has nine entries.
     */
    private void editImageInfo(int row) {
        StatisticsImageInfo info = statsLoader.getStatisticsImage(row);
        if(!info.isValid()) {
            JOptionPane.showMessageDialog(null, info.getConvertErrorMessage());
            return;
        }
        
        String[] cols = StatisticsImageInfo.columns;
        int N = cols.length;
        // the last column (visibility) is edited with a check box instead of a text field
        JTextField[] txt = new JTextField[N-1];
        
        JPanel pnl = new JPanel();
        pnl.setLayout(new GridBagLayout());
        
        // Fields 0 and 7 are shown but read-only, so their stored values pass back unchanged
        // through fromStrings; fields 1 and 2 are wider and span five grid columns.
        txt[0] = new JTextField(20);
        txt[0].setEditable(false);
        txt[1] = new JTextField(40);
        txt[2] = new JTextField(40);
        txt[3] = new JTextField(20);
        txt[4] = new JTextField(20);
        txt[5] = new JTextField(20);
        txt[6] = new JTextField(20);
        txt[7] = new JTextField(20);
        txt[7].setEditable(false);
        JCheckBox chckVisible = new JCheckBox();
        
        for(int i=0; i<N-1; i++) {            
            JLabel lbl = new JLabel(cols[i]);
            pnl.add(lbl, labelConstraints(0,i));
            if(i==1 || i==2) {
                pnl.add(txt[i], largeTextConstraints(1,i));
            } else pnl.add(txt[i], mediumTextConstraints(1,i));
        }
        // The check box sits in grid row 8, directly after the eight text rows, and takes its
        // label from the last column name.
        pnl.add(new JLabel(cols[8]), labelConstraints(0,8));
        pnl.add(chckVisible, labelConstraints(1,8));
        
                
        String[] infoStr = info.toStringArray();
        for(int i=0; i<N-1; i++) txt[i].setText(infoStr[i]);
        // info.visible is read directly rather than from infoStr, since the check box needs a
        // boolean.
        chckVisible.setSelected(info.visible);
        
        int res = JOptionPane.showConfirmDialog(null, pnl, "Enter image info", JOptionPane.OK_CANCEL_OPTION);
        if (res == JOptionPane.OK_OPTION) {
            // The array has N entries: the N-1 text values, then "true" or "false" from the check
            // box in slot 8, matching the string form fromStrings reads.
            String[] newInfoStr = new String[N];
            for(int i=0; i<N-1; i++) newInfoStr[i] = txt[i].getText();
            boolean vis = chckVisible.isSelected();
            if(vis) newInfoStr[8]="true"; else newInfoStr[8]="false";
            
            StatisticsImageInfo newInfo = StatisticsImageInfo.fromStrings(newInfoStr);
            if(newInfo.isValid()) {
                statsLoader.updateImageInfo(row, newInfo);
                displayStatisticsImagesInfo();
            } else {
                JOptionPane.showMessageDialog(null, "Incorrect input");
                ArcSys.logMessage("Incorrect input values : " + newInfo.getConvertErrorMessage());
                // As in editDailyStats, a rejected edit reopens the dialog with the stored values,
                // not the rejected ones.
                editImageInfo(row);
            }            
        }
    }
    
    /**
     * After a confirmed delete, only row i is removed from the model instead of reloading, which
     * keeps the table aligned with the loader as long as the loader also removed entry i.
     */
    private void deleteImageInfo(int i) {
        StatisticsImageInfo info = statsLoader.getStatisticsImage(i);
        if(!info.isValid()) {
            ArcSys.logMessage(info.getConvertErrorMessage());
            return;
        }
        
        boolean conf = NeliotaGUI.isConfirmed("Delete image", "Are you sure you want to delete the selected image?\n" + info.toString());
        if(conf) {            
            statsLoader.deleteStatisticsImage(i);
            imageModel.removeRow(i);
        }
    }
    
    /**
     * The loader's order is changed first and the table is then rebuilt, so the displayed order
     * always comes from the loader.
     */
    private void swapRecords(int a, int b) {
        statsLoader.swapRecords(a,b);
        displayStatisticsImagesInfo();
    }
    
    /**
     * Runs three stages in order: save the list, upload it, then mark it uploaded and save again.
     * Each failure shows a message and returns -1 at once, so a failed first save blocks the
     * upload. The listener ignores the return value.
     */
    private int updateImageList() {
    	int saveOK = statsLoader.saveImageStatistics();
        ArcSys.logMessage(statsLoader.getMessage());
        if(saveOK != 0) {
        	JOptionPane.showMessageDialog(null, "Could not save the statistics images list to the file.");
        	return -1;
        }
            
        int uplOK = statsLoader.uploadImageList();
        ArcSys.logMessage(statsLoader.getMessage());
        if(uplOK != 0) {
        	JOptionPane.showMessageDialog(null, "Could not upload the event statistics on the website.");
        	return -1;
        }
        
        // The second save writes the uploaded mark to file; if it fails, the upload has already
        // happened and the message says so.
        statsLoader.setStatisticsUploaded();
        saveOK = statsLoader.saveImageStatistics();
        ArcSys.logMessage(statsLoader.getMessage());
        if(saveOK != 0) {
        	JOptionPane.showMessageDialog(null, "Statistics were uploaded, but could not update the statistics images list to the file.");
        	return -1;
        }
        
        JOptionPane.showMessageDialog(null, "The event statistics were uploaded.");
        displayStatisticsImagesInfo(); 
                    
        return 0;
    }
}
