package esa.neliota.archiving.gui;

import esa.neliota.archiving.ArcSys;
import esa.neliota.archiving.DatabaseWorker;
import esa.neliota.dataModels.EventDbRecord;
import esa.neliota.external.NeliotaGUI;
import esa.neliota.utilities.ExceptionPrintWriter;
import esa.neliota.utilities.TimePoint;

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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Read-only view of one event database record with an Update path. Each input's enabled or
 * editable state follows the per-column flags from DatabaseWorker. Update rebuilds a full
 * EventDbRecord from the fields on a worker thread.
 */
public class EventRecordInfoPanel extends JPanel{
	
	// The title of the panel.
	private JLabel lblTitle;
	
	/**
	 * Per-column edit flags, indexed by EventDbRecord.getColumnIndexByName, so the array must
	 * follow the same column order as the record.
	 */
	private boolean[] editable;
	
	
	private JLabel lblEventName;
	private JLabel lblDateTime;
	private JLabel lblArchiveId;
	private JLabel lblEventDirectory;
	private JLabel lblProcessed;
	private JLabel lblValidated;
	private JLabel lblWebsiteId;
	private JLabel lblVisible;
	// the R, I filter values
	private JLabel lblFilter;
	private JLabel lblMagnitudeR;
	private JLabel lblMagnitudeI;
	private JLabel lblMagnitudeRerror;
	private JLabel lblMagnitudeIerror;
	private JLabel lblLatitude;
	private JLabel lblLatError;
	private JLabel lblLongitude;
	private JLabel lblLongError;
	private JLabel lblNFramesR;
	private JLabel lblNFramesI;
	private JLabel lblDuration;
	private JLabel lblAirmass;
	private JLabel lblComment;
	
	private JLabel lblSwClass;
	private JLabel lblExpClass;
	private JLabel lblDateInserted;
	private JLabel lblInsertedBy;
	private JLabel lblDateUpdated;
	private JLabel lblUpdatedBy;
	
	private JTextField txtEventName;
	private JTextField txtDateTime;
	private JTextField txtArchiveID;
	private JTextField txtEventDir;
	
	private JCheckBox chckProcessed;
	private JComboBox<EventDbRecord.ValidationFlag> comboValidated;
	private JTextField txtInformID;
	private JCheckBox chckVisible;
	private JCheckBox chckFilterR;
	private JCheckBox chckFilterI;
	private JTextField txtMagnitudeR;
	private JTextField txtMagnitudeI;
	private JTextField txtMagnitudeRerror;
	private JTextField txtMagnitudeIerror;
	private JTextField txtLatitude;
	private JTextField txtLatError;
	private JTextField txtLongitude;
	private JTextField txtLongError;
	private JTextField txtNFramesR;
	private JTextField txtNFramesI;
	private JTextField txtDuration;
	private JTextField txtAirmass;
	private JTextField txtComment;
	
	
	private JTextField txtSwClass;
	private JTextField txtExpClass;
	private JTextField txtDateInserted;
	private JTextField txtInsertedBy;
	private JTextField txtDateUpdated;
	private JTextField txtUpdatedBy;
		
	private JButton btnUpdate;
	private JButton btnClose;
	private JButton btnOpenEventDir;
	
	// The database record to display to this panel.
	private EventDbRecord rec;
	
	
	private static final Font fntTitle = new Font("Tahoma", Font.PLAIN, 16);
	private static final Font fntLabel = new Font("Tahoma", Font.PLAIN, 14);
	private static final Font fntVal = new Font("Tahoma", Font.ITALIC, 14);
	private static final Font fntButton = new Font("Tahoma", Font.PLAIN, 14);
		
	private static final Dimension dimText = new Dimension(30, 300);
	private static final Dimension dimVal = new Dimension(30, 150);
	private static final Dimension dimValMag = new Dimension(30, 70);
	private static final Dimension dimButton = new Dimension(30, 60);
	
	/**
	 * Owner frame; the Close button hands closing to it instead of disposing this panel itself.
	 */
	private EventRecordEditPanel parent;
		
	public EventRecordInfoPanel(EventRecordEditPanel parentFrame, EventDbRecord record)
	{
		// The order of steps matters. The edit flags must exist before the components are built,
		// and the components must be placed before they are filled. Listeners come last, so that
		// setSelectedItem on the validation combo during filling does not fire its listener and
		// tick the processed box.
		super();
		
		this.parent = parentFrame;
		
		editable = DatabaseWorker.getColumnEditable();
		
		createPanelComponents();
		
		placePanelComponents();
	
		// Kept after filling because the Open File Location button reads the directory from this
		// loaded record, not from the edited text field.
		rec = record;
		
		fillPanelComponents(rec);
		
		addListeners();
			
	} // end of constructor
	
	
	/**
	 * Creates the JLabels, JTextFields, JButtons and JCheckBoxes that are used to display the database record on this JPanel.
	 */
	private void createPanelComponents()
	{
		lblTitle = new JLabel("Event Record Information");
		lblTitle.setFont(fntTitle);
		
		lblEventName = createAttributeTitle("Event_Name");
		lblDateTime = createAttributeTitle("Date_Time");
		lblArchiveId = createAttributeTitle("ArchiveID");
		lblEventDirectory = createAttributeTitle("Event_Directory");
		lblProcessed = createAttributeTitle("Processed_Status");
		lblValidated = createAttributeTitle("Validation_Status");
		lblWebsiteId = createAttributeTitle("WebsiteID");
		lblVisible = createAttributeTitle("Visible");
		lblFilter = createAttributeTitle("Filter");
		lblMagnitudeR = createAttributeTitle("Rmag");
		lblMagnitudeRerror = createAttributeTitle("error");
		lblMagnitudeI = createAttributeTitle("Imag");
		lblMagnitudeIerror = createAttributeTitle("error");
		lblLatitude = createAttributeTitle("Lunar_Latitude");
		lblLatError = createAttributeTitle("error");
		lblLongitude = createAttributeTitle("Lunar_Longitude");
		lblLongError = createAttributeTitle("error");
		lblNFramesR = createAttributeTitle("NFrames_R");
		lblNFramesI = createAttributeTitle("NFrames_I");
		lblDuration = createAttributeTitle("Duration");
		lblAirmass = createAttributeTitle("Airmass");
		lblComment = createAttributeTitle("Comment");
		
		lblSwClass = createAttributeTitle("Software_Class");
		lblExpClass = createAttributeTitle("Expert_Class");
		lblDateInserted = createAttributeTitle("Date_Inserted");
		lblInsertedBy = createAttributeTitle("Inserted_By");
		lblDateUpdated = createAttributeTitle("Date_Updated");
		lblUpdatedBy = createAttributeTitle("Updated_By");
		
		// Each input takes its enabled or editable state from its own database column. The error
		// fields reuse the flag of the value they belong to (Rmag, Imag, Lunar_Latitude,
		// Lunar_Longitude).
		txtEventName = createTextField(editable[EventDbRecord.getColumnIndexByName("Event_Name")]);
		txtDateTime = createValueTextField(editable[EventDbRecord.getColumnIndexByName("Date_Time")]);
		txtArchiveID = createValueTextField(editable[EventDbRecord.getColumnIndexByName("ArchiveID")]);
		txtEventDir = createTextField(editable[EventDbRecord.getColumnIndexByName("Event_Directory")]);
		
		chckProcessed = createCheckBox(editable[EventDbRecord.getColumnIndexByName("Processed_Status")]);
		comboValidated = createValidationCombobox(editable[EventDbRecord.getColumnIndexByName("Validation_Status")]);
		txtInformID = createValueTextField(editable[EventDbRecord.getColumnIndexByName("WebsiteID")]);
		chckVisible = createCheckBox(editable[EventDbRecord.getColumnIndexByName("Visible")]);
		// Both filter check boxes share the single Filter column flag, so they are always editable
		// or locked together.
		chckFilterR = createCheckBox(editable[EventDbRecord.getColumnIndexByName("Filter")], "R");
		chckFilterI = createCheckBox(editable[EventDbRecord.getColumnIndexByName("Filter")], "I");
		txtMagnitudeR = createMagnitudeValueTextField(editable[EventDbRecord.getColumnIndexByName("Rmag")]);
		txtMagnitudeI = createMagnitudeValueTextField(editable[EventDbRecord.getColumnIndexByName("Imag")]);
		txtMagnitudeRerror = createMagnitudeValueTextField(editable[EventDbRecord.getColumnIndexByName("Rmag")]);
		txtMagnitudeIerror = createMagnitudeValueTextField(editable[EventDbRecord.getColumnIndexByName("Imag")]);
		txtLatitude = createValueTextField(editable[EventDbRecord.getColumnIndexByName("Lunar_Latitude")]);
		txtLongitude = createValueTextField(editable[EventDbRecord.getColumnIndexByName("Lunar_Longitude")]);
		txtLatError = createMagnitudeValueTextField(editable[EventDbRecord.getColumnIndexByName("Lunar_Latitude")]);
		txtLongError = createMagnitudeValueTextField(editable[EventDbRecord.getColumnIndexByName("Lunar_Longitude")]);
		txtNFramesR = createValueTextField(editable[EventDbRecord.getColumnIndexByName("NFrames_R")]);
		txtNFramesI = createValueTextField(editable[EventDbRecord.getColumnIndexByName("NFrames_I")]);
		txtDuration = createValueTextField(editable[EventDbRecord.getColumnIndexByName("Duration")]);
		txtAirmass = createValueTextField(editable[EventDbRecord.getColumnIndexByName("Airmass")]);
		txtComment = createTextField(editable[EventDbRecord.getColumnIndexByName("Comment")]);
		
		txtSwClass = createTextField(editable[EventDbRecord.getColumnIndexByName("Software_Class")]);
		txtExpClass = createTextField(editable[EventDbRecord.getColumnIndexByName("Expert_Class")]);
		txtDateInserted = createTextField(editable[EventDbRecord.getColumnIndexByName("Date_Inserted")]);
		txtInsertedBy = createTextField(editable[EventDbRecord.getColumnIndexByName("Inserted_By")]);
		txtDateUpdated = createTextField(editable[EventDbRecord.getColumnIndexByName("Date_Updated")]);
		txtUpdatedBy = createTextField(editable[EventDbRecord.getColumnIndexByName("Updated_By")]);
		
		btnUpdate = createButton("Update");
		btnClose = createButton("Close");
		btnOpenEventDir = createButton("Open File Location");
		
	} // end of method createPanelComponents
	
	/**
	   * Creates the JLabel that names a record attribute.
	   * @param name The name of the attribute.
	   * @return The JLabel that displays the name.
	   */
	private JLabel createAttributeTitle(String name)
	{
		JLabel lbl = new JLabel(name);
		lbl.setFont(fntLabel);
		return lbl;
	} // end of method createAttributeTitle

	/**
	 * Creates a JTextField that displays a small string.
	 * @return A JTextField.
	 */
	private JTextField createTextField(boolean editable)
	{
		JTextField txt = new JTextField();
		txt.setText("");
		txt.setEditable(editable);
		txt.setFont(fntLabel);
		
		txt.setMaximumSize(dimText);
		txt.setPreferredSize(dimText);
		
		return txt;
	} // end of method createTextField
	
	/**
	 * Creates a JButton with a name.
	 * @param name The name written on the button.
	 * @return The button.
	 */
	private JButton createButton(String name)
	{
		JButton btn = new JButton(name);
		btn.setFont(fntButton);
		
		btn.setMaximumSize(dimButton);
		btn.setMinimumSize(dimButton);
		btn.setPreferredSize(dimButton);
		
		return btn;
	} // end of method createButton
	
	/**
	 * Creates a JTextField that displays an attribute value.
	 * @return The JTextField.
	 */
	private JTextField createValueTextField(boolean editable)
	{
		JTextField txt = new JTextField();
		
		txt.setText("");
		txt.setEditable(editable);
		txt.setFont(fntLabel);
		txt.setMaximumSize(dimVal);
		txt.setPreferredSize(dimVal);
		
		return txt;
	}
	
	/**
	 * Creates a JTextField that displays an attribute value for a magnitude value.
	 * @return The JTextField.
	 */
	private JTextField createMagnitudeValueTextField(boolean editable)
	{
		JTextField txt = new JTextField();
		
		txt.setText("");
		txt.setEditable(editable);
		txt.setFont(fntLabel);
		txt.setMaximumSize(dimValMag);
		txt.setPreferredSize(dimValMag);
		
		return txt;
	}
	/**
	 * Creates a JCheckBox that indicates the state of a flag recorded as a boolean value. 
	 * You only need to check if the flag is true.
	 * @return The JCheckBox.
	 */
	private JCheckBox createCheckBox(boolean editable)
	{
		JCheckBox box = new JCheckBox();
		box.setEnabled(editable);
		return box;
	}
	
	private JCheckBox createCheckBox(boolean editable, String name)
	{
		JCheckBox box = new JCheckBox(name);
		box.setEnabled(editable);
		return box;
	}
	
	/**
	 * Creates a combo-box being able to show the enum of validation flags
	 * @param editable Whether the user may choose another flag.
	 * @return The combo-box.
	 */
	private JComboBox<EventDbRecord.ValidationFlag> createValidationCombobox(boolean editable)
	{
		EventDbRecord.ValidationFlag[] flags = EventDbRecord.ValidationFlag.values();
		JComboBox<EventDbRecord.ValidationFlag> combo = new JComboBox<EventDbRecord.ValidationFlag>(flags);
		combo.setEnabled(editable);
		return combo;
	}
	
	/**
	 * Places the displayed components on the panel.
	 */
	private void placePanelComponents()
	{
		// The panel is hidden while the sub-panels are built and added, and shown again once the
		// layout is complete.
		this.setVisible(false);
		
		JPanel pnlMid = placeMidComponents();
		JPanel pnlBottom = placeBottomComponents();
		
		this.setLayout(new BorderLayout());
		this.add(lblTitle, BorderLayout.NORTH);
		this.add(pnlMid, BorderLayout.CENTER);
		this.add(pnlBottom, BorderLayout.SOUTH);
		
		this.setVisible(true);
		
	} // end of method placePanelComponents
	
	/**
	 * Creates the panel that contains a pair of sub-panels. 
	 * One sub-panel contains the main record attributes and the other the measured values and classifications.
	 * @return The panel.
	 */
	private JPanel placeMidComponents()
	{
		// GridLayout(1, 2) splits the middle area into two equal halves: identity and bookkeeping
		// fields on the left, measurements and classes on the right.
		JPanel pnl = new JPanel();
		
		pnl.setLayout(new GridLayout(1, 2));
		
		JPanel pnlLeft = new JPanel();
		pnlLeft.setLayout(new GridBagLayout());
				
		pnlLeft.add(lblEventName, labelConstraints(0,0));
		pnlLeft.add(txtEventName, textFieldConstraints(1,0));
		
		pnlLeft.add(lblDateTime, labelConstraints(0,1));
		pnlLeft.add(txtDateTime, textFieldConstraints(1,1));
		
		pnlLeft.add(lblArchiveId, labelConstraints(0,2));
		pnlLeft.add(txtArchiveID, valueFieldConstraints(1,2));
		
		pnlLeft.add(lblEventDirectory, labelConstraints(0,3));
		pnlLeft.add(txtEventDir, textFieldConstraints(1,3));
		
		pnlLeft.add(lblProcessed, labelConstraints(0,4));
		pnlLeft.add(chckProcessed, checkBoxConstraints(1,4));
		
		pnlLeft.add(lblValidated, labelConstraints(0,5));
		pnlLeft.add(comboValidated, comboBoxConstraints(1,5));
		
		pnlLeft.add(lblWebsiteId, labelConstraints(0,6));
		pnlLeft.add(txtInformID, valueFieldConstraints(1,6));
		
		pnlLeft.add(lblVisible, labelConstraints(0,7));
		pnlLeft.add(chckVisible, checkBoxConstraints(1,7));
		
		
		pnlLeft.add(lblDateInserted, labelConstraints(0,8));
		pnlLeft.add(txtDateInserted, textFieldConstraints(1,8));
		
		pnlLeft.add(lblInsertedBy, labelConstraints(0,9));
		pnlLeft.add(txtInsertedBy, textFieldConstraints(1,9));
		
		pnlLeft.add(lblDateUpdated, labelConstraints(0,10));
		pnlLeft.add(txtDateUpdated, textFieldConstraints(1,10));
		
		pnlLeft.add(lblUpdatedBy, labelConstraints(0,11));
		pnlLeft.add(txtUpdatedBy, textFieldConstraints(1,11));

		
		pnlLeft.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 3));
		
		
		
		JPanel pnlRight = new JPanel();
		pnlRight.setLayout(new GridBagLayout());
		
		// The right grid uses four columns: a label, a value, an error label and an error value.
		// Wider fields span the remaining columns through their gridwidth.
		pnlRight.add(lblFilter, labelConstraints(0,0));
		pnlRight.add(chckFilterR, labelConstraints(1,0));
		pnlRight.add(chckFilterI, labelConstraints(2,0));
		
		pnlRight.add(lblMagnitudeR, labelConstraints(0,1));
		pnlRight.add(txtMagnitudeR, valueFieldConstraints_small(1,1));
		pnlRight.add(lblMagnitudeRerror, labelConstraints(2,1));
		pnlRight.add(txtMagnitudeRerror, valueFieldConstraints_error(3,1));
		
		pnlRight.add(lblMagnitudeI, labelConstraints(0,2));
		pnlRight.add(txtMagnitudeI, valueFieldConstraints_small(1,2));
		pnlRight.add(lblMagnitudeIerror, labelConstraints(2,2));
		pnlRight.add(txtMagnitudeIerror, valueFieldConstraints_error(3,2));
		
		pnlRight.add(lblLatitude, labelConstraints(0,3));
		pnlRight.add(txtLatitude, valueFieldConstraints_large(1,3));
		pnlRight.add(lblLatError, labelConstraints(2,3));
		pnlRight.add(txtLatError, valueFieldConstraints_error(3,3));
		
		pnlRight.add(lblLongitude, labelConstraints(0,4));
		pnlRight.add(txtLongitude, valueFieldConstraints_large(1,4));
		pnlRight.add(lblLongError, labelConstraints(2,4));
		pnlRight.add(txtLongError, valueFieldConstraints_error(3,4));
		
		pnlRight.add(lblNFramesR, labelConstraints(0,5));
		pnlRight.add(txtNFramesR, valueFieldConstraints_small(1,5));
		pnlRight.add(lblNFramesI, labelConstraints(2,5));
		pnlRight.add(txtNFramesI, valueFieldConstraints_error(3,5));
		
		pnlRight.add(lblDuration, labelConstraints(0,6));
		pnlRight.add(txtDuration, valueFieldConstraints_small(1,6));
		
		pnlRight.add(lblAirmass, labelConstraints(0,7));
		pnlRight.add(txtAirmass, valueFieldConstraints_small(1,7));
		
		pnlRight.add(lblSwClass, labelConstraints(0,8));
		pnlRight.add(txtSwClass, textFieldConstraints_large(1,8));
		
		pnlRight.add(lblExpClass, labelConstraints(0,9));
		pnlRight.add(txtExpClass, textFieldConstraints_large(1,9));
		
		pnlRight.add(lblComment, labelConstraints(0,10));
		pnlRight.add(txtComment, textFieldConstraints_large(1,10));
		
		pnlRight.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 3));
		
		pnl.add(pnlLeft);
		pnl.add(pnlRight);
		
		// A fixed 700 x 400 size keeps the two halves from growing or shrinking with the window.
		Dimension dim = new Dimension(700, 400);
		pnl.setMinimumSize(dim);
		pnl.setMaximumSize(dim);
		pnl.setPreferredSize(dim);
		
		return pnl;
	} // end of method placeMidComponents
	/**
	 * The layout constraints for a JLabel on a JPanel that has a GridBagLayout.
	 * @param x The label column number.
	 * @param y The label row number.
	 * @return The layout constraints.
	 */
	private GridBagConstraints labelConstraints(int x, int y)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.ipadx = 40;// The padding of the columns with respect to a calculated default. The same for all the columns.
		gbc.ipady = 20;//The padding of the rows with respect to a calculated default.
		
		gbc.anchor = GridBagConstraints.WEST;// The labels adhere on the left.
		
		gbc.insets = new Insets(0,0,0,0);// There is no external padding.
		
		return gbc;
	} // end of method labelConstraints
	
	/**
	 * The layout constraints for a JTextField on a panel with a GridBagLauout.
	 * @param x The column.
	 * @param y The row.
	 * @return The layout constraints.
	 */
	private GridBagConstraints textFieldConstraints(int x, int y)
	{
		GridBagConstraints gbc = new GridBagConstraints();
	
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.ipadx = 300;// The padding of the columns with respect to a calculated default. The same for all the columns.
		gbc.ipady = 10;//The padding of the rows with respect to a calculated default.
		// Spans the value column and the next one, so the long text lines up under the two-column
		// rows.
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.WEST;// The column value is adhered to the label column.
		
		gbc.insets = new Insets(0,20,0,0);// 20 pixels of padding for each of the values in the table.
		
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		return gbc;
	} // end of method textFieldConstraints
	
	/**
	 * The layout constraints for a JTextField on a panel with a GridBagLauout.
	 * @param x The column.
	 * @param y The row.
	 * @return The layout constraints.
	 */
	private GridBagConstraints textFieldConstraints_large(int x, int y)
	{
		GridBagConstraints gbc = new GridBagConstraints();
	
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.ipadx = 300;// The padding of the columns with respect to a calculated default. The same for all the columns.
		gbc.ipady = 10;//The padding of the rows with respect to a calculated default.
		// Spans columns 1 to 3 of the four-column right grid, so classes and comment use the full
		// width after the label.
		gbc.gridwidth = 3;
		gbc.anchor = GridBagConstraints.WEST;// The column value is adhered to the label column.
		
		gbc.insets = new Insets(0,20,0,0);// 20 pixels of padding for each of the values in the table.
		
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		return gbc;
	} // end of method textFieldConstraints_large
		
		
	/**
	 * The layout constraints for a JTextField on a panel with a GridBagLauout.
	 * @param x The column.
	 * @param y The row.
	 * @return The layout constraints.
	 */
	private GridBagConstraints valueFieldConstraints(int x, int y)
	{
		GridBagConstraints gbc = new GridBagConstraints();
	
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.ipadx = 150;// The padding of the columns with respect to a calculated default. 
		gbc.ipady = 10;//The padding of the rows with respect to a calculated default.
		
		gbc.anchor = GridBagConstraints.WEST;// The column value is adhered to the label column.
		
		gbc.insets = new Insets(0,20,0,0);// 20 pixels of padding for each of the values in the table.
		
		return gbc;
	} // end of method valueFieldConstraints
	
	/**
	 * The layout constraints for a JTextField on a panel with a GridBagLauout.
	 * @param x The column.
	 * @param y The row.
	 * @return The layout constraints.
	 */
	private GridBagConstraints valueFieldConstraints_small(int x, int y)
	{
		GridBagConstraints gbc = new GridBagConstraints();
	
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.ipadx = 150;// The padding of the columns with respect to a calculated default. 
		gbc.ipady = 10;//The padding of the rows with respect to a calculated default.
		
		gbc.anchor = GridBagConstraints.WEST;// The column value is adhered to the label column.
		
		gbc.insets = new Insets(0,20,0,0);// 20 pixels of padding for each of the values in the table.
		
		return gbc;
	} // end of method valueFieldConstraints_small
	
	/**
	 * The layout constraints for a JTextField on a panel with a GridBagLauout.
	 * @param x The column.
	 * @param y The row.
	 * @return The layout constraints.
	 */
	private GridBagConstraints valueFieldConstraints_error(int x, int y)
	{
		GridBagConstraints gbc = new GridBagConstraints();
	
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.ipadx = 150;// The padding of the columns with respect to a calculated default. 
		gbc.ipady = 10;//The padding of the rows with respect to a calculated default.
		
		gbc.anchor = GridBagConstraints.WEST;// The column value is adhered to the label column.
		
		// The wider left inset of 50 separates an error value from its error label more than the
		// other values are separated from theirs.
		gbc.insets = new Insets(0,50,0,0);// 50 pixels of padding for each of the values in the table.
		
		return gbc;
	} // end of method valueFieldConstraints_error
	
	/**
	 * The layout constraints for a JTextField on a panel with a GridBagLauout.
	 * @param x The column.
	 * @param y The row.
	 * @return The layout constraints.
	 */
	private GridBagConstraints valueFieldConstraints_large(int x, int y)
	{
		GridBagConstraints gbc = new GridBagConstraints();
	
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.ipadx = 150;// The padding of the columns with respect to a calculated default. 
		gbc.ipady = 10;//The padding of the rows with respect to a calculated default.
		
		// Spans columns 1 to 3, so latitude and longitude take the width normally used by a value
		// plus its error label.
		gbc.gridwidth = 3;
		gbc.anchor = GridBagConstraints.WEST;// The column value is adhered to the label column.
		
		gbc.insets = new Insets(0,20,0,0);// 20 pixels of padding for each of the values in the table.
		
		return gbc;
	} // end of method valueFieldConstraints_large
	
	/**
	 * The layout constraints for a checkbox on a panel with a GridBagLauout.
	 * @param x The column.
	 * @param y The row.
	 * @return The layout constraints.
	 */
	private GridBagConstraints checkBoxConstraints(int x, int y)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		
		
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.ipadx = 0;// The padding of the columns with respect to a calculated default. The same for all the columns.
		gbc.ipady = 0;//The padding of the rows with respect to a calculated default.
		
		gbc.anchor = GridBagConstraints.WEST;// The column value is adhered to the label column.
		
		gbc.insets = new Insets(0,20,0,0);// 20 pixels of padding for each of the values in the table.
		
		
		return gbc;
	} // end of method checkBoxConstraints
	
	/**
	 * The layout constraints for a combo box on a panel with a GridBagLauout.
	 * @param x The column.
	 * @param y The row.
	 * @return The layout constraints.
	 */
	private GridBagConstraints comboBoxConstraints(int x, int y)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.ipadx = 50;// The padding of the columns with respect to a calculated default. The same for all the columns.
		gbc.ipady = 10;//The padding of the rows with respect to a calculated default.
		
		gbc.anchor = GridBagConstraints.WEST;// The column value is adhered to the label column.
		
		gbc.insets = new Insets(0,20,0,0);// 20 pixels of padding for each of the values in the table.
		
		return gbc;
	}

	/**
	 * The layout constraints for a JButton on a panel with a GridBagLauout.
	 * @param x The column.
	 * @param y The row.
	 * @return The layout constraints.
	 */
	private GridBagConstraints buttonConstraints(int x, int y)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.ipadx = 0;// The padding of the columns with respect to a calculated default. The same for all the columns.
		gbc.ipady = 0;//The padding of the rows with respect to a calculated default.
		
		gbc.anchor = GridBagConstraints.CENTER;
		
		gbc.insets = new Insets(0,0,0,0);
		
		return gbc;
	}
	
	/**
	 * Creates the bottom section of the panel and places its components. This includes the update, close and open directory buttons.
	 * @return The panel with the buttons.
	 */
	private JPanel placeBottomComponents()
	{
		JPanel pnl = new JPanel();
		// Nine equal cells, with empty labels as spacers, place the three buttons in cells 3, 5
		// and 7 with a gap between each. The number of added components must stay at nine to keep
		// this spacing.
		pnl.setLayout(new GridLayout(1,9));
				
		pnl.add(new JLabel());
		pnl.add(new JLabel());
		pnl.add(btnUpdate);
		pnl.add(new JLabel());
		pnl.add(btnClose);
		pnl.add(new JLabel());
		pnl.add(btnOpenEventDir);
		
		pnl.add(new JLabel());
		pnl.add(new JLabel());
				
		return pnl;
		
	} // end of method placeBottomComponents
	
	/**
	 * Writes the values of the record attributes into the text fields, 
	 * which are subsequently displayed. The editable ones but the user is instructed to use the update 
	 * button to apply the modifications to the database record.
	 * @param rec The record that the values are from.
	 */
	private void fillPanelComponents(EventDbRecord rec)
	{
		// Text fields are only overwritten when the record has a value. An absent value leaves the
		// field empty, and parsing turns an empty field back into the sentinel.
		String name = rec.getRecordName();
		if(name != null)
		{
			txtEventName.setText(name);
		}
		
				
		// The Archive Id and Website Id numbers and the filter flags.
		txtArchiveID.setText(Integer.toString(rec.getArchiveId()));
		
		txtInformID.setText(Integer.toString(rec.getWebsiteId()));
		
		chckFilterR.setSelected(rec.filterR);
		chckFilterI.setSelected(rec.filterI);
				
		txtDateTime.setText(rec.dateTime.toString());
		
		// The reprocessing flags.
		chckVisible.setSelected(rec.isVisible());
		
		boolean proc = rec.isProcessed();
		chckProcessed.setSelected(proc);
		// Once a record is processed the box is locked, so the user cannot clear the processed
		// state from here.
		if(proc)
		{
			chckProcessed.setEnabled(false);
		}
		
		EventDbRecord.ValidationFlag flag = rec.getValidation();
		// This fires no listener at this point, because the constructor adds the listeners only
		// after filling.
		comboValidated.setSelectedItem(flag);
		
		
		// hasValue skips the sentinel values, so an unset number shows as an empty field instead
		// of as the sentinel.
		if(EventDbRecord.hasValue(rec.latitude) )
			txtLatitude.setText(EventDbRecord.getDoubleStr(rec.latitude));
		
		if(EventDbRecord.hasValue(rec.longitude) )
			txtLongitude.setText(EventDbRecord.getDoubleStr(rec.longitude));
		
		if(EventDbRecord.hasValue(rec.lat_error) )
			txtLatError.setText(EventDbRecord.getDoubleStr(rec.lat_error));
		
		if(EventDbRecord.hasValue(rec.long_error) )
			txtLongError.setText(EventDbRecord.getDoubleStr(rec.long_error));
		
		if(EventDbRecord.hasValue(rec.magR) )
			txtMagnitudeR.setText(EventDbRecord.getDoubleStr(rec.magR, 2));
		
		if(EventDbRecord.hasValue(rec.magR_error) )
			txtMagnitudeRerror.setText(EventDbRecord.getDoubleStr(rec.magR_error, 2));
		
		if(EventDbRecord.hasValue(rec.magI) )
			txtMagnitudeI.setText(EventDbRecord.getDoubleStr(rec.magI, 2));
		
		if(EventDbRecord.hasValue(rec.magI_error) )
			txtMagnitudeIerror.setText(EventDbRecord.getDoubleStr(rec.magI_error, 2));
		
		
		if(EventDbRecord.hasValue(rec.nframesR) )
			txtNFramesR.setText(Integer.toString(rec.nframesR));
		
		if(EventDbRecord.hasValue(rec.nframesI) )
			txtNFramesI.setText(Integer.toString(rec.nframesI));
		
		if(EventDbRecord.hasValue(rec.duration) )
			txtDuration.setText(EventDbRecord.getDoubleStr(rec.duration, 3));
		
		if(EventDbRecord.hasValue(rec.airmass) )
			txtAirmass.setText(EventDbRecord.getDoubleStr(rec.airmass, 3));
		
		// Writes in the event directory.
		String dir = rec.getEventRecordArchiveDirectory();
		
		// Without an archive directory there is nothing to open, so the button is disabled.
		if(dir != null)
		{
			txtEventDir.setText(dir);
			btnOpenEventDir.setEnabled(true);
		}
		else
		{
			btnOpenEventDir.setEnabled(false);
		}
		
		String desc = rec.comment;
		if(desc != null)
		{
			txtComment.setText(desc);
		}
		
		String expClass = rec.expertClass;
		if(expClass != null)
		{
			txtExpClass.setText(expClass);
		}
		
		String swclass = rec.swClass;
		if(swclass != null)
		{
			txtSwClass.setText(swclass);
		}
		
		if(rec.dateInserted != null)
		{
			txtDateInserted.setText(rec.dateInserted.toString());
		}
		
		String ins = rec.insertedBy;
		if(ins != null)
		{
			txtInsertedBy.setText(ins);
		}
		
		if(rec.dateUpdated != null)
		{
			txtDateUpdated.setText(rec.dateUpdated.toString());
		}
		
		String upd = rec.updatedBy;
		if(upd != null)
		{
			txtUpdatedBy.setText(upd);
		}
		
	} // end of method fillPanelComponents
	
	/**
	 * Adds all the listeners for the panel buttons.
	 */
	private void addListeners()
	{
		btnUpdate.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				String confirmationMess = "Are you sure you want to update?";
				String title = "Update event record";
				// The update runs only after the user confirms, as updateRecord requires.
				boolean flag = NeliotaGUI.isConfirmed(title, confirmationMess);
				if(flag == true)
				{
					updateRecord();
				}
			} // end of actionPerformed
			
		});
		
		
		btnClose.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				parent.close();
			}// end of actionPerformed
		});
				
		btnOpenEventDir.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// The directory is read from the loaded record. An edited but not yet saved path
				// in the text field is not used here.
				String eventDir = rec.getEventRecordArchiveDirectory();
				if(eventDir != null && eventDir.length() > 0)
				{
					try 
					{
						Desktop.getDesktop().open(new File(eventDir));
					} 
					catch (Exception exc) 
					{
						ArcSys.logMessage("Exception opening directory " + eventDir
									+ " . Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(exc));
						ArcSys.logMessage("Could not open directory " + eventDir + " . Please browse it in the Windows explorer.");
					}
						
				} // end of if
			}// end of actionPerformed
		});
		
		// The validation combo also fires on programmatic selection, so this listener must not be
		// attached before the panel is filled.
		comboValidated.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent arg0) 
			{
				// Any change of the validation flag marks the record as processed.
				chckProcessed.setSelected(true);
			}
			
		});
		
	} // end of method addListeners
	
	/**
	 * Takes the parameters from the attributes shown on the display panel and sends the record to the ArchivingSystem 
	 * as an update, in a separate thread. This method must only be called if the user is sure.
	 */
	private void updateRecord()
	{	
		// The update runs off the event dispatch thread, so a slow ArcSys.updateRecord does not
		// freeze the window. Any exception is logged here and does not reach Swing.
		Thread updateThread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
			
					EventDbRecord record = parseRecordValues();
					// A null record means the parsing failed and the reason has already been
					// logged, so there is nothing more to report.
					if(record == null)
					{
						return;
					}
					
					ArcSys.updateRecord(record);
										
				} // end of try
				
				catch(Exception e)
				{
					String message = "Exception was raised while updating the record. Stack trace : \n";
					message += ExceptionPrintWriter.printExceptionStackTrace(e);
					ArcSys.logMessage(message);
				}
				
			}// end of function run
		};
		updateThread.start();
	} // end of method updateRecord
	
	/**
	 * It takes the values from the text fields and combo-box of the choice box GUIs and parses them into 
	 * the values of a basic data record.
	 * @return The record to be updated, or null if a required field could not be parsed.
	 */
	private EventDbRecord parseRecordValues()
	{
		EventDbRecord rec = null;
			
		int id = -1;
		int informid = -1;
		TimePoint dateTime = null;
		
		// All required fields are checked before returning. This way, every problem with the name,
		// IDs and date gets logged in one attempt instead of one per click.
		boolean err = false;
		
		String name = parseStringField(txtEventName);
		if(name == null || name.length() == 0)
		{
			String message = "The name field is empty.";
			ArcSys.logMessage(message);
			err = true;
		}
		
		try
		{
			// An empty field makes Integer.parseInt throw, so a blank Archive ID counts as an
			// error. It does not default to -1.
			id = Integer.parseInt(parseStringField(txtArchiveID));
		}
		catch(NumberFormatException nfe)
		{
			String message = "Could not parse a positive integer from Archive ID textfield.";
			ArcSys.logMessage(message);
			err = true;	
		}
		
		try
		{
			informid = Integer.parseInt(parseStringField(txtInformID));
		}
		catch(NumberFormatException nfe)
		{
			String message = "Could not parse a positive integer from Website ID textfield.";
			ArcSys.logMessage(message);
			err = true;	
		}
		
		// you should parse the time point
		dateTime = parseTimepoint(parseStringField(txtDateTime));
		if(dateTime == null)
		{
			err = true;
		}
		
		if(err)
			return null;
		
		// Only name, archive id, website id and date time are required to build the record.
		// Everything set after this is optional and falls back to sentinels when it is empty or
		// invalid.
		rec = new EventDbRecord(name, id, informid, dateTime);
		
		rec.setEventRecordArchiveDirectory(parseStringField(txtEventDir));
		
		rec.setVisible(chckVisible.isSelected());
		// The record is only ever marked as processed here. An unticked box leaves the processed
		// state of the new record as its constructor sets it.
		if(chckProcessed.isSelected())
		{
			rec.markAsProcessed();
		}
		
		EventDbRecord.ValidationFlag flag = (EventDbRecord.ValidationFlag)comboValidated.getSelectedItem();
		rec.setValidationFlag(flag);
		
		rec.filterR = chckFilterR.isSelected();
		rec.filterI = chckFilterI.isSelected();
		
		// An empty or invalid numeric field is stored as -99.99 (or -99 for frame counts), the
		// value that hasValue treats as absent when the record is shown again.
		rec.latitude = parseDoubleField(parseStringField(txtLatitude));
		rec.longitude = parseDoubleField(parseStringField(txtLongitude));
		
		rec.lat_error = parseDoubleField(parseStringField(txtLatError));
		rec.long_error = parseDoubleField(parseStringField(txtLongError));
		
		rec.nframesR = parseIntegerField(parseStringField(txtNFramesR));
		rec.nframesI = parseIntegerField(parseStringField(txtNFramesI));
		
		rec.duration = parseDoubleField(parseStringField(txtDuration));
		rec.airmass = parseDoubleField(parseStringField(txtAirmass));
	
		// The array holds the value at index 0 and its error at index 1, the layout that
		// setMagnitudeR and setMagnitudeI take.
		double[] magr = new double[2];
		magr[0] = parseDoubleField(parseStringField(txtMagnitudeR));
		magr[1] = parseDoubleField(parseStringField(txtMagnitudeRerror));
		rec.setMagnitudeR(magr);
		
		double[] magi = new double[2];
		magi[0] = parseDoubleField(parseStringField(txtMagnitudeI));
		magi[1] = parseDoubleField(parseStringField(txtMagnitudeIerror));
		rec.setMagnitudeI(magi);
		
		rec.comment = parseStringField(txtComment);
		
		rec.expertClass = parseStringField(txtExpClass);
		rec.swClass = parseStringField(txtSwClass);
		
		// An empty insert or update date is allowed and left unset. A non-empty date that does not
		// parse cancels the whole update.
		String dtInsStr = parseStringField(txtDateInserted);
		if(dtInsStr != null && dtInsStr.length() > 0)
		{
			rec.dateInserted = parseTimepoint(dtInsStr);
			if(rec.dateInserted == null)
			{
				return null;
			}
		}
		rec.insertedBy = parseStringField(txtInsertedBy);
		
		String dtUpdStr = parseStringField(txtDateUpdated);
		if(dtUpdStr != null && dtUpdStr.length() > 0)
		{
			rec.dateUpdated = parseTimepoint(dtUpdStr);
			if(rec.dateUpdated == null)
			{
				return null;
			}
		}
		rec.updatedBy = parseStringField(txtUpdatedBy);
		
		return rec;
		
	} // end of method parseRecordValues
	
	/**
	 * It tries to parse a TimePoint field from the input str
	 * @param str The text to parse.
	 * @return The parsed TimePoint, or null if parsing failed.
	 */
	private TimePoint parseTimepoint(String str)
	{
		// Any exception from TimePoint.parseTimePoint is logged and turned into null, so callers
		// only need a null check.
		TimePoint dateTime = null;
		try
		{
			dateTime = TimePoint.parseTimePoint(str);
		}
		catch(Exception e)
		{
			String message = "Could not parse date and time of the event.";
			ArcSys.logMessage(message);
		}
		
		return dateTime;
	}
	
	/**
	   * The method parses an integer value from a string. 
	   * If for some reason the operation fails, or the string is empty, -99 will be returned instead.
	   * @param str The string that contains the value.
	   * @return The integer value.
	   */
	  private int parseIntegerField(String str)
	  {
	    // -99 stands for an absent value. For example, "" and "1.5" both give -99, while "12"
	    // gives 12. A value of -99 typed in by the user cannot be told apart from an empty field.
	    int i = EventDbRecord.NO_VALUE_INT;
	    try
	    {
	    	
	      if(str!=null && str.length() > 0)
	      {
	        i=Integer.parseInt(str);
	      }
	    }
	    catch(NumberFormatException nfe)
	    {
	      nfe.printStackTrace();
	      String message = "Could not parse numerical values from a text field.";
	      ArcSys.logMessage(message);
	      // A number that does not parse is logged and treated as absent, so the update goes on
	      // without it.
	      i = EventDbRecord.NO_VALUE_INT;
	    }
	    catch(Exception e)
	    {
	      e.printStackTrace();
	      String message = "Exception while parsing numerical values from a text field.\nStack trace:\n";
	      message += ExceptionPrintWriter.printExceptionStackTrace(e);
	      ArcSys.logMessage(message);
	      i = EventDbRecord.NO_VALUE_INT;
	    }
	    return i;
	  } // end of method parseIntegerField
	  
	  /**
	   * The method parses a double precision number from a string. 
	   * If for some reason the operation fails, or the string is empty, -99.99 will be returned instead.
	   * @param str The string that contains the value.
	   * @return The double precision value.
	   */
	  private double parseDoubleField(String str)
	  {
	    // -99.99 stands for an absent value. For example, "" and "abc" both give -99.99, while
	    // "3.25" gives 3.25.
	    double d = EventDbRecord.NO_VALUE_DOUBLE;
	    try
	    {
	      if(str!=null && str.length() > 0)
	      {
	        d=Double.parseDouble(str);
	      }
	    }
	    catch(NumberFormatException nfe)
	    {
	      nfe.printStackTrace();
	      String message = "Could not parse numerical values from a text field.";
	      ArcSys.logMessage(message);
	      d = EventDbRecord.NO_VALUE_DOUBLE;
	    }
	    catch(Exception e)
	    {
	      e.printStackTrace();
	      String message = "Exception while parsing numerical values from a text field.\nStack trace:\n";
	      message += ExceptionPrintWriter.printExceptionStackTrace(e);
	      ArcSys.logMessage(message);
	      d = EventDbRecord.NO_VALUE_DOUBLE;
	    }
	    return d;
	  } // end of method parseDoubleField
	  
	  /**
	   * Returns the trimmed text of a text field. If the field is empty, an empty string is returned.
	   * @param txt The text field.
	   * @return The string of characters.
	   */
	  private String parseStringField(JTextField txt)
	  {
		// The text is trimmed, so a field holding only spaces counts as empty in the length checks
		// and parses as absent.
		return txt.getText().trim();
	  }
	
	
	
}
