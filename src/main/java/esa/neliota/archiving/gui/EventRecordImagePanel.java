package esa.neliota.archiving.gui;

import esa.neliota.utilities.ImageDisplayPanel;

import java.awt.GridLayout;

@SuppressWarnings("serial")
public class EventRecordImagePanel extends ImageDisplayPanel {

	/**
	 * Back-reference to the edit panel that owns this tab.
	 */
	private EventRecordEditPanel parent;

	public EventRecordImagePanel( EventRecordEditPanel parentFrame ) {
		super();    	
		parent = parentFrame;
		// The R and I images side by side
		setLayout( new GridLayout( 1, 2, 5, 0 ) );
		add( imgPanelR );
		add( imgPanelI );
	}
}
