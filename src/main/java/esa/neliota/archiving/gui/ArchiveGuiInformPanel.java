/*
 * An empty panel: its three construction hooks have no body, and its private constructor means
 * only the class itself can create it.
 */
package esa.neliota.archiving.gui;

import javax.swing.JPanel;

public class ArchiveGuiInformPanel extends JPanel {
	
	private static final int FRAME_WIDTH = 1920;
	private static final int FRAME_HEIGHT = 1030;
	
	private ArchiveGuiInformPanel() {
		createPanelComponents();
		placePanelComponents();
		addListeners();
	}

	private void createPanelComponents() {
	}

	private void placePanelComponents() {
	}

	private void addListeners() {
	}
	
}
