package esa.neliota.archiving.gui;

import esa.neliota.archiving.ArcSys;
import esa.neliota.dataModels.EventDataModel;
import esa.neliota.dataModels.EventDbRecord;
import esa.neliota.external.NeliotaGUI;
import esa.neliota.utilities.SelectionTable;

import java.awt.BorderLayout;
import java.awt.Component;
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Implements Panel Class <code> ArchiveGuiSelectPanel </code>
 * <p>
 * Panel dedicated to retrieving information from Event Records, and allowing the user to :
 *     - browse the records obtained (a DefaultTableModel is created, with 1 row per record)
 *     - edit the values within any record obtained
 *     - delete a record
 *     - export the records to a file
 * <p>
 * Methods :
 *   - <code>ArchiveGuiSelectPanel(ArchiveGuiExpertPanel)</code> : Panel Constructor
 */
public class ArchiveGuiSelectPanel extends JPanel
{
	private JLabel lblTitle;
	
	private JCheckBox chckName;
	private JTextField txtName;
	
	private JCheckBox chckArchiveId;
	private JTextField txtArchiveId;
	
	private JCheckBox chckWebsiteId;
	private JTextField txtWebsiteId;
	
	private JCheckBox chckDirectory;
	private JTextField txtDirectory;
	private JButton btnBrowseDir;
	
	private JCheckBox chckIsProcessed;
	private JComboBox<Boolean> comboIsProcessed;
	
	private JCheckBox chckValidated;
	private JComboBox<EventDbRecord.ValidationFlag> comboValidated;
	
	private JButton btnGetRecords;
	private JButton btnEdit;
	private JButton btnDelete;
	private JButton btnExport;
	
	private DefaultTableModel model;
	private SelectionTable table;
	private JScrollPane scroll;
	/**
	 * Number of data rows shown, excluding the header row.
	 */
	int nRecords;
	String[] fields;
	/**
	 * Raw row values in table row order, parallel to the model rows.
	 */
	ArrayList<String[]> loadedRecordValues;
	
	private EventRecordEditPanel editFrame;
	private ArchiveGuiExpertPanel parent;
	
	// GUI components parameters
	private static final Font fntTitle = new Font("Tahoma", Font.BOLD, 16);
	private static final Font fntLabel = new Font("Tahoma", Font.PLAIN, 14);
	private static final Font fntVal = new Font("Tahoma", Font.ITALIC, 14);
	private static final Font fntButton = new Font("Tahoma", Font.PLAIN, 14);
	
	/**
	 * Constructor
	 * @param archiveGuiExpertPanel : reference to the expert panel
	 */
	public ArchiveGuiSelectPanel(ArchiveGuiExpertPanel archiveGuiExpertPanel)
	{ 
		parent = archiveGuiExpertPanel;
		
		createPanelComponents();
		placePanelComponents();
		addListeners();
	}
	
	/**
	 * Sets up the panel GUI components
	 * (Check boxes, text fields, combo boxes, buttons and the table)
	 */
	private void createPanelComponents()
	{
		chckName = new JCheckBox("Event Name");
		chckArchiveId = new JCheckBox("Archive ID");
		chckWebsiteId = new JCheckBox("Website ID");
		chckDirectory = new JCheckBox("Directory");
		chckIsProcessed = new JCheckBox("Processed");
		chckValidated = new JCheckBox("Validated As");
		
		txtName = createBrowseTextField();
		txtArchiveId = createBrowseTextField();
		txtWebsiteId = createBrowseTextField();
		txtDirectory = createBrowseTextField();
		
		comboIsProcessed = createBooleanCombobox();
		comboValidated = createValidationCombobox();
		
		btnBrowseDir = new JButton("...");
		btnGetRecords = new JButton("Get Records");
		btnEdit = new JButton("Edit");
		btnDelete = new JButton("Delete");
		btnExport = new JButton("Export");
		
		model = new DefaultTableModel();
		table = new SelectionTable(model);
		scroll = new JScrollPane(table,
							   	 JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
							   	 JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}
	
	/**
	 * Creates an editable JTextField into which the user can type an event attribute value
	 * used as a search filter
	 * @return the JTextField
	 */
	private JTextField createBrowseTextField()
	{
		JTextField txt = new JTextField();
		txt.setText("");
		txt.setEditable(true);
		txt.setFont(fntLabel);
		
		// The same size is used as minimum, maximum and preferred, so the layout can neither
		// stretch nor shrink the field.
		Dimension dim = new Dimension(200, 30);
		txt.setMinimumSize(dim);
		txt.setMaximumSize(dim);
		txt.setPreferredSize(dim);
		
		return txt;
	}
	
	private JComboBox<Boolean> createBooleanCombobox()
	{
		// The combo selects its first item by default, so "false" is preselected.
		Boolean[] flags = new Boolean[2]; // indexes 0=false ; 1=true
		flags[0] = new Boolean(false);
		flags[1] = new Boolean(true);
		
		JComboBox<Boolean> combo = new JComboBox<Boolean>(flags);
		
		Dimension dim = new Dimension(100,30);
		combo.setMinimumSize(dim);
		combo.setMaximumSize(dim);
		combo.setPreferredSize(dim);
		
		return combo;
	}
	
	private JComboBox<EventDbRecord.ValidationFlag> createValidationCombobox()
	{
		// All enum values appear in declaration order, and the first one is preselected.
		EventDbRecord.ValidationFlag[] flags = EventDbRecord.ValidationFlag.values();
		
		JComboBox<EventDbRecord.ValidationFlag> combo = new JComboBox<EventDbRecord.ValidationFlag>(flags);
		
		Dimension dim = new Dimension(100,30);
		combo.setMinimumSize(dim);
		combo.setMaximumSize(dim);
		combo.setPreferredSize(dim);
		
		return combo;
	}
	
	/**
	 * Assembles the different panels composing the current panel, and places them.
	 */
	private void placePanelComponents()
	{
		// TOP PART
		JPanel pnlTop = createTopPanel(); // contains all GUI elements, except table
				
		// TABLE PART
		JPanel pnlTableResult = createTablePanel();
		
		// MAIN PANEL
		JSplitPane split = new JSplitPane();
		split.setOrientation(JSplitPane.VERTICAL_SPLIT);
		split.setDividerLocation(0.80);
		split.setResizeWeight(0.5);
		split.setDividerSize(0);
		// A zero divider size and a disabled split together stop the user from moving the divider.
		split.setEnabled(false);
		split.setTopComponent(pnlTop);
		split.setBottomComponent(pnlTableResult);
		
		// MAIN PANEL
		this.add(split);
	}
	
	/**
	 * Part of <code>placePanelComponents()</code> ; This method creates
	 *     the panel containing the title, the buttons and the filter fields
	 * @return <code>pnlTop</code> : the top panel.
	 */
	private JPanel createTopPanel()
	{		
		// SUB-PANEL CONTAINING ALL BUTTONS, AND THEIR CONNECTED TEXT FIELDS
		JPanel pnlLeft = createTopLeftPanel(); // contains all filter check boxes and their connected fields
		JPanel pnlRight = createTopRightPanel(); // contains only the buttons
		
		JSplitPane split = new JSplitPane();
		split.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		split.setDividerLocation(0.65);
		split.setResizeWeight(0.50);
		split.setDividerSize(0);
		split.setEnabled(false);
		split.setLeftComponent(pnlLeft);
		split.setRightComponent(pnlRight);
		
		JPanel pnlTop = new JPanel();
		pnlTop.setLayout(new BorderLayout());
		pnlTop.add(split, BorderLayout.CENTER);
		
		lblTitle = new JLabel("Search for records to edit");
		lblTitle.setFont(fntTitle);
		lblTitle.setAlignmentY(Component.CENTER_ALIGNMENT);
		
		pnlTop.add(lblTitle, BorderLayout.NORTH);
		
		return pnlTop;
	}
	
	/**
	 * Part of <code>createTopPanel()</code> ; This method creates a panel
	 *     that contains all the filter check boxes with their connected fields
	 * @return <code>pnlLeft</code> : the panel containing all check boxes with their connected fields
	 */
	private JPanel createTopLeftPanel()
	{
		JPanel pnlLeft = new JPanel();
		pnlLeft.setLayout(new GridBagLayout());
		
		// Columns 0 and 1 hold the four text filters in rows 0 to 3. Columns 2 and 3 hold the two
		// combo filters in rows 0 and 1.
		pnlLeft.add(chckName, checkBoxConstraints(0, 0));
		pnlLeft.add(txtName, textAreaConstraints(1, 0));
		
		pnlLeft.add(chckArchiveId, checkBoxConstraints(0, 1));
		pnlLeft.add(txtArchiveId, textAreaConstraints(1, 1));
		
		pnlLeft.add(chckWebsiteId, checkBoxConstraints(0, 2));
		pnlLeft.add(txtWebsiteId, textAreaConstraints(1, 2));
		
		pnlLeft.add(chckDirectory, checkBoxConstraints(0, 3));
		pnlLeft.add(txtDirectory, textAreaConstraints(1, 3));
		
		pnlLeft.add(chckIsProcessed, checkBoxConstraints(2, 0));
		pnlLeft.add(comboIsProcessed, textAreaConstraints(3, 0));
		
		pnlLeft.add(chckValidated, checkBoxConstraints(2, 1));
		pnlLeft.add(comboValidated, textAreaConstraints(3, 1));
		
		// SIZE DEFINITION
		Dimension dim = new Dimension(800, 200);
		pnlLeft.setPreferredSize(dim);
		pnlLeft.setMinimumSize(dim);
		pnlLeft.setMaximumSize(dim);
		
		return pnlLeft;
	}
	
	/** 
	 * Part of <code>createTopPanel()</code> ; This method initialises a JPanel that
	 *     contains all 4 buttons : "Get Records", "Edit", "Delete", and "Export".
	 * @return <code>pnlRight</code> : the JPanel that contains the four buttons, without connected text fields.
	 */
	private JPanel createTopRightPanel()
	{
		JPanel pnlRight = new JPanel();
		// There are 7 rows because the 4 buttons are separated by 3 empty labels used as spacers.
		pnlRight.setLayout(new GridLayout(7, 1));
		
		pnlRight.add(btnGetRecords);
		pnlRight.add(new JLabel());
		pnlRight.add(btnEdit);
		pnlRight.add(new JLabel());
		pnlRight.add(btnDelete);
		pnlRight.add(new JLabel());
		pnlRight.add(btnExport);
		
		// SIZE DEFINITION
		Dimension dim = new Dimension(150, 100);
		pnlRight.setPreferredSize(dim);
		pnlRight.setMinimumSize(dim);
		pnlRight.setMaximumSize(dim);
		
		return pnlRight;
	}
	
	private JPanel createTablePanel()
	{
		JPanel pnlTable = new JPanel();
		pnlTable.setLayout(new BorderLayout());
		pnlTable.add(scroll, BorderLayout.CENTER);
		
		Dimension dim = new Dimension(1000, 500);
		pnlTable.setPreferredSize(dim);
		pnlTable.setMinimumSize(dim);
		pnlTable.setMaximumSize(dim);
		
		return pnlTable;
	}
	
	/**
	 * Grid constraints for a centered button at the given cell
	 * @param x : grid column
	 * @param y : grid row
	 * @return the constraints
	 */
	private GridBagConstraints buttonConstraints(int x, int y)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		
		gbc.ipadx = 0;
		gbc.ipady = 0;
		
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(0, 30, 0, 0);
		
		return gbc;
	}
	
	/**
	 * Grid constraints for a left-aligned check box at the given cell
	 * @param x : grid column
	 * @param y : grid row
	 * @return the constraints
	 */
	private GridBagConstraints checkBoxConstraints(int x, int y)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		
		gbc.ipadx = 0;
		gbc.ipady = 0;
		
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 30, 0, 0);
		
		return gbc;
	}
	
	/**
	 * Grid constraints for a centered input field at the given cell
	 * @param x : grid column
	 * @param y : grid row
	 * @return the constraints
	 */
	private GridBagConstraints textAreaConstraints(int x, int y)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		
		gbc.ipadx = 0;
		gbc.ipady = 0;
		
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(0, 30, 0, 0);
		
		return gbc;
	}
	
	/**
	 * Adds action listeners to the GUI components
	 * - On buttons : record retrieval, editing, deletion and export
	 */
	private void addListeners()
	{
		// BUTTON LISTENERS :
		btnGetRecords.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				assembleQueryFilters();
			}
		});
		
		btnEdit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Checked before the row lookup, so the list is never indexed when nothing was
				// loaded.
				if(nRecords == 0)
				{
					JOptionPane.showMessageDialog(null, "No records are found.");
					return;
				}
				
				// A selected row of -1 means no row is selected.
				int r = table.getSelectedRow();
				if(r == -1)
				{
					JOptionPane.showMessageDialog(null, "Please select a record in the table.");
					return;
				}
				
				// The header names and row values are passed together and line up by index.
				String[] values = loadedRecordValues.get(r);
				
				openEditFrame(fields, values);
			}
		});
		
		btnDelete.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(nRecords == 0)
				{
					JOptionPane.showMessageDialog(null, "No records are found.");
					return;
				}
				
				int r = table.getSelectedRow();
				if(r == -1)
				{
					JOptionPane.showMessageDialog(null, "Please select a record in the table.");
					return;
				}
				
				String[] values = loadedRecordValues.get(r);
				
				// The current filters are re-run after the call, even when the user cancelled, so
				// the table is reloaded either way.
				deleteRecord(fields, values);
				
				// once deleted, we reload all records
				assembleQueryFilters();
			}
		});
		
		btnExport.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				exportRecordFile();
			}
		});
	}
	
	/**
	 * filters records to be retrieved to only those with attribute value
	 *    matching the user's filters
	 */
	private void assembleQueryFilters()
	{
		ArrayList<String[]> filters = new ArrayList<>();
		
		if(chckName.isSelected())
		{
			// Unlike the ID fields, the name is not trimmed, so leading and trailing spaces stay
			// in the filter value.
			String name = txtName.getText();
			if(name.length() > 0)
			{
				// Each filter is a {column name, value} pair handed to ArcSys.getRecords.
				String[] nameFilter = {"Event_Name", name};
				filters.add(nameFilter);
			}
		}
		
		if(chckArchiveId.isSelected())
		{
			// A checked box with a blank or all-space field adds no filter.
			String id = txtArchiveId.getText().trim();
			if(id.length() > 0)
			{
				String[] idFilter = {"ArchiveID", id};
				filters.add(idFilter);
			}
		}
		
		if(chckWebsiteId.isSelected())
		{
			String id = txtWebsiteId.getText().trim();
			if(id.length() > 0)
			{
				String[] webidFilter = {"WebsiteID", id};
				filters.add(webidFilter);
			}
		}
		
		if(chckDirectory.isSelected())
		{ 
			// no directory filter is applied
		}
		
		if(chckIsProcessed.isSelected())
		{
			Boolean isProcessed = (Boolean) comboIsProcessed.getSelectedItem();
			
			// The Boolean is sent as "0" or "1". The combo only holds the two non-null values, so
			// unboxing cannot see null.
			String isProcessedStr = "0";
			if(isProcessed)
				isProcessedStr = "1";
			
			String[] isprocessedFilter = {"Processed_Status", isProcessedStr};
			filters.add(isprocessedFilter);
		}
		
		if(chckValidated.isSelected())
		{ 
			EventDbRecord.ValidationFlag flag = (EventDbRecord.ValidationFlag) comboValidated.getSelectedItem();
			// The enum is sent as its integer code from flag2int.
			int flagN = EventDbRecord.flag2int(flag);
			
			String[] flagFilter = {"Validation_Status", Integer.toString(flagN)};
			filters.add(flagFilter);
		}
		
		// An empty filter list is passed when no box is checked or every checked text field is
		// blank.
		ArcSys.getRecords(null, filters);
	}
	
	public void exportRecordFile()
	{
		ArcSys.exportRecordsToFile();
	}
	
	public void displayRecords(ArrayList<String[]> records)
	{
		// The list is rebuilt on every call. On null or empty input, fields is empty and nRecords
		// is 0, so Edit and Delete stop at the "No records are found" message.
		loadedRecordValues = new ArrayList<>();
		
		if(records == null)
		{
			fields = new String[0];
			nRecords = 0;
			return;
		}
		
		if(records.size() == 0)
		{
			fields = new String[0];
			nRecords = 0;
			return;
		}
		
		// The first list entry is the header row of field names, so the record count is one less
		// than the list size; a list of 4 entries gives 3 records.
		nRecords = records.size()-1;
		
		fields = records.get(0);
		
		// A fresh model is built on every display, with all cells read-only, so values are changed
		// only through the Edit button.
		model = new DefaultTableModel()
		{
			@Override
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
		
		for(int i=0; i < fields.length; i++)
			model.addColumn(fields[i]);
		
		model.fireTableDataChanged();
		
		// Data rows start at index 1, after the header. Each row is added to the table model and
		// to loadedRecordValues in the same order, because Edit and Delete index this list with
		// the table's selected row.
		for(int r = 1; r < records.size(); r++)
		{
			model.addRow(records.get(r));
			
			loadedRecordValues.add(records.get(r));
		}
		
		table.setModel(model);
		table.resizeColumnWidth();
	}
	
	private void openEditFrame(String[] names, String[] values)
	{
		parent.openEditRecordView(names, values);
	}
	
	private void deleteRecord(String[] names, String[] values)
	{
		
		// The record is rebuilt from the header and row values. If parsing fails, the method logs
		// and returns without asking for confirmation.
		EventDbRecord record = EventDbRecord.createRecord(names, values);
		if(record == null)
		{
			ArcSys.logMessage("Could not parse the selected row into a record. "+EventDataModel.conversionMessage);
			return;
		}
		
		String message = "Are you sure you want to delete the selected record?\n";
		message += record.getRecordName()+" ID = "+record.getArchiveId();
		message += "\nThe action CANNOT be undone.";
		
		// Deletion only happens after the user confirms.
		boolean isConfirmed = NeliotaGUI.isConfirmed("Delete record", message);
		
		if(isConfirmed)
		{
			ArcSys.deleteRecord(record);
		}
	}
}
