package esa.neliota.archiving.gui;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The Expert tab : the search of the archived records, or the edit view of one of them.
 */
@SuppressWarnings("serial")
public class ArchiveGuiExpertPanel extends JPanel
{
	private ArchiveGuiSelectPanel selectPanel;
	private EventRecordEditPanel editPanel;

	public ArchiveGuiExpertPanel()
	{
		setLayout(new BorderLayout());
		selectPanel = new ArchiveGuiSelectPanel(this);
		add(selectPanel, BorderLayout.CENTER);
	}

	/**
	 * Hands the rows to the search's table on the event thread: they arrive from the thread that
	 * fetched them.
	 */
	public void displayRecords(final ArrayList<String[]> records)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				selectPanel.displayRecords(records);
			}
		});
	}

	/**
	 * Shows the record of the row in the edit view, with its event loaded from its FITS files.
	 */
	public void openEditRecordView(String[] names, String[] values)
	{
		EventRecordEditPanel panel = new EventRecordEditPanel(names, values, this);
		// A row that could not be parsed has no view to show; the reason is already logged.
		if (!panel.hasLoadedEvent())
			return;
		panel.loadEventRecord();
		editPanel = panel;
		remove(selectPanel);
		add(editPanel, BorderLayout.CENTER);
		editPanel.setVisible(true);
		revalidate();
		repaint();
	}

	/**
	 * Takes the edit view away and shows the search again.
	 */
	public void closeEditRecordView()
	{
		if (editPanel != null)
			remove(editPanel);
		editPanel = null;
		add(selectPanel, BorderLayout.CENTER);
		revalidate();
		repaint();
	}
}
