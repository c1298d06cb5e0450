/*
 * Shows one archived event, taken from a database row, as a tabbed panel. The constructor reads
 * the event name and directory from parallel column and value arrays and parses an EventDbRecord.
 * The Info and Event Image tabs are built only when that parse succeeds. loadEventRecord then
 * reads the R and I FITS files from the event directory into an EventRecord and fills the image
 * tab. updateEventInformation edits the loaded record, and informServerNewEvent and
 * updateServerEvent pass that same record to the archiver, so they depend on a successful load.
 * The loadedEvent flag is set both by a successful constructor parse and by loadEventRecord.
 */
package esa.neliota.archiving.gui;

import esa.neliota.archiving.ArcSys;
import esa.neliota.dataModels.EventDataModel;
import esa.neliota.dataModels.EventDbRecord;
import esa.neliota.dataModels.EventRecord;
import esa.neliota.utilities.Formatter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class EventRecordEditPanel extends JPanel {
	
	private EventRecordInfoPanel 			infoPanel;
	private EventRecordImagePanel 			imgPanel; 
	private JScrollPane 					scroll;
	private EventRecord 					event; 
	private JTabbedPane 					tbdPane;
	private String							eventName;
	private String 							eventDirectory;
	private boolean 						loadedEvent;
	private ArchiveGuiExpertPanel 			parent;

	public EventRecordEditPanel( String[] columns, String[] values, ArchiveGuiExpertPanel archiveGuiExpertPanel ) {
		
		// The panel starts hidden, and the caller decides when to show it.
		this.setVisible(false);
		
		parent = archiveGuiExpertPanel;

		// Both lookups give "NA" when the column is absent, and loadEventRecord checks for that
		// value.
		eventName = getEventName( columns, values );
		eventDirectory = getEventDirectory( columns, values );
		// A null record means parsing failed, and EventDataModel.conversionMessage holds the
		// reason; in that case no tabs are built.
		EventDbRecord record = EventDbRecord.createRecord( columns, values );
		if ( record != null ) {
			setupPanels( record );		
			loadedEvent = true;
		} else {
			ArcSys.logMessage("Could not parse event information from the database. "+EventDataModel.conversionMessage );
		}
	
	}
	
	public int loadEventRecord() {
		
		ArcSys.logMessage( "Loading the Event Record from directory "+eventDirectory+" ..." );	
		
		// The "NA" value from getEventInfo means there is no directory column; the comparison
		// ignores case.
		if ( eventDirectory.compareToIgnoreCase( "NA" ) == 0 ) {
			ArcSys.logMessage( "The event record directory could not be retrieved." );
			return -1;
		}
		
		Formatter formatter = new Formatter();
						
		// The directory is joined straight to the name, so it must end with a separator: directory
		// "/data/ev/" and name "E1" give "/data/ev/E1_R.fits" and "/data/ev/E1_I.fits".
		formatter.filenamePrefix = new String( eventName );
		String fitsFilenameR = eventDirectory+formatter.filenamePrefix+"_R.fits";
		String fitsFilenameI = eventDirectory+formatter.filenamePrefix+"_I.fits";
		
		int loadOK = formatter.Fits2Record(fitsFilenameR, fitsFilenameI);
		// Only SUCCESS counts; every failure code is logged, then reported to callers as -1.
		if ( loadOK == Formatter.SUCCESS ) {
			event = formatter.getEventRecord();
			// The Event Image tab shows the first event frame of each filter.
			imgPanel.initializeImages( event.width, event.height );
			imgPanel.updateImage( firstEventFrame( event.eventFramesR ), firstEventFrame( event.eventFramesI ) );
			ArcSys.logMessage( "Loaded Event Record successfully." );
			loadedEvent = true;
			return 0;
		} else {
			if ( loadOK == Formatter.LOAD_ERROR )
				ArcSys.logMessage( "Could not load Event Record. Load FITS error." );
		
			else if ( loadOK == Formatter.HEADER_ERROR )
				ArcSys.logMessage( "Could not load Event Record. Load FITS Header error." );
		
			else if ( loadOK == Formatter.MATCH_ERROR )
				ArcSys.logMessage( "Could not load Event Record. Match FITS Header error." );
		
			else if ( loadOK == Formatter.NULL_HEADER )
				ArcSys.logMessage( "Could not load Event Record. Null FITS Header." );
		
			else 
				ArcSys.logMessage( "Could not load Event Record. Unresolved error code "+loadOK );
		
			loadedEvent = false;
			return -1;
		}
	}
	

	/**
	 * Head frames come first in each list, so index nHeadFrames is the first event frame; with
	 * nHeadFrames 3 this is the fourth entry. A null list gives null. This reads the event field,
	 * so it must be called after event is assigned.
	 */
	private int[] firstEventFrame( ArrayList<int[]> frames ) {
		return frames == null ? null : frames.get( event.nHeadFrames );
	}

	/*****************************
	 *   DATABASE ACCESS MTDS    *
	 *****************************/
	
	private String getEventName( String[] columns, Object[] values ) {
		return getEventInfo( columns, values, "Event_Name" );
	}
	
	private String getEventDirectory( String[] columns, Object[] values ) {
		return getEventInfo( columns, values, "Event_Directory" );
	}

	/**
	 * Scans the columns in order, ignoring case; the first match wins, and its value at the same
	 * index is returned as text. If no column matches, the result is "NA".
	 */
	private String getEventInfo( String[] columns, Object[] values, String targetField ) {
		String name = "NA";
		
		int n = columns.length;
		for ( int i=0; i<n; i++ ) {
			if ( columns[i].compareToIgnoreCase( targetField ) == 0 ) 
				return values[i].toString();
		}
		
		return name;
	}

	private void setupPanels( EventDbRecord record ) {
		
		tbdPane = new JTabbedPane( JTabbedPane.TOP );
		tbdPane.setBorder( null );
		tbdPane.setFont( new Font( "Tahoma", Font.PLAIN, 16 ) );

		infoPanel = new EventRecordInfoPanel( this, record ); 
		scroll = new JScrollPane( infoPanel, 
			    JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
			    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		tbdPane.addTab( "Info", null, scroll, null );
		
		imgPanel = new EventRecordImagePanel( this );
		tbdPane.addTab( "Event Image", null, imgPanel, null );
		
		// On each tab switch, the title of the selected tab is logged through the controller.
		tbdPane.addChangeListener(new ChangeListener() {
	    	public void stateChanged(ChangeEvent e) {
	    		if ( e.getSource() instanceof JTabbedPane ) {
	    			tbdPane = (JTabbedPane) e.getSource();
	    			
	    			String strTabName = tbdPane.getTitleAt(tbdPane.getSelectedIndex());
	    			ArcSys.controller.updateLogText( "Opened NELIOTA tab: "+strTabName );

	    			switch( strTabName ) {
	    			case "Info":
	    				
	    				break;
	    			
	    			case "Event Image":
	    				
    					break;
	    					
	    			}
					
	    			
	    		}
	    	}		    
	    });						

		setLayout( new BorderLayout() );
		add( tbdPane, BorderLayout.CENTER );
		
		// Preferred, minimum and maximum are all set to the same 1880x700, so layouts keep the
		// panel at this size.
		setPreferredSize( new Dimension( 1880, 700 ) );
		setMinimumSize( new Dimension( 1880, 700 ) );
		setMaximumSize( new Dimension( 1880, 700 ) );	
		
	}
	
	public int informServerNewEvent( String eventDir ) {
		// Sends whatever record is currently loaded; before a successful loadEventRecord this is
		// null.
		return ArcSys.archiver.informServerNewEvent( eventDir, event );
	}
	
	public int updateServerEvent( int id, String eventDir, boolean visible ) {
		return ArcSys.archiver.updateServerEvent( id, eventDir, event, visible );
	}
	
	public boolean hasLoadedEvent() {
		return loadedEvent;
	}

	/**
	 * Overwrites the operator flag and both class strings on the in-memory record. Nothing goes to
	 * the server until updateServerEvent or informServerNewEvent is called.
	 */
	public boolean updateEventInformation( boolean validated, String description, String type ) {
		if ( hasLoadedEvent() ) {
			event.operator_flag = validated;
			event.operator_class = new String( description );
			event.software_class = new String( type );
			return true;
		} else {
			ArcSys.logMessage( "No event has been loaded." );
			return false;
		}
	}
	
	public void close() { 	
		// The parent expert panel owns this view and removes it.
		parent.closeEditRecordView();
	}
	
}
