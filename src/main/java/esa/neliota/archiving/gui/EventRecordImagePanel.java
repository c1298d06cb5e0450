package esa.neliota.archiving.gui;

import esa.neliota.utilities.ImageDisplayPanel;

@SuppressWarnings("serial")
public class EventRecordImagePanel extends ImageDisplayPanel {

	/**
	 * Back-reference to the edit panel that owns this tab.
	 */
	private EventRecordEditPanel parent;

	public EventRecordImagePanel( EventRecordEditPanel parentFrame ) {
		super();    	
		parent = parentFrame;
	}
}
