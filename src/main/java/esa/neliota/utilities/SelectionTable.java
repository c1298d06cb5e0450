/*
 * Shows a table model with one row selectable at a time and columns that keep the widths set on
 * them, not stretched to the view. resizeColumnWidth measures the rendered header and cells, so it
 * should run again after the model's data changes.
 */
package esa.neliota.utilities;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A table of which one row is selected at a time.
 */
@SuppressWarnings("serial")
public class SelectionTable extends JTable {

	public SelectionTable( TableModel model ) {
		super( model );
		setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		// With auto resize off, the preferred widths set by resizeColumnWidth are kept, and a wide
		// table scrolls sideways rather than squeezing its columns.
		setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
	}

	/**
	 * Fits each column to its header and its cells.
	 */
	public void resizeColumnWidth() {
		for ( int column = 0; column < getColumnCount(); column++ ) {
			TableColumn tableColumn = getColumnModel().getColumn( column );
			Component header = getTableHeader().getDefaultRenderer()
					.getTableCellRendererComponent( this, tableColumn.getHeaderValue(), false, false, -1, column );
			int width = header.getPreferredSize().width;
			for ( int row = 0; row < getRowCount(); row++ ) {
				Component cell = prepareRenderer( getCellRenderer( row, column ), row, column );
				width = Math.max( width, cell.getPreferredSize().width );
			}
			// For example, a header of 40 px, a widest cell of 72 px and an intercell spacing of 1
			// give a preferred width of 72 + 1 + 10 = 83.
			tableColumn.setPreferredWidth( width + getIntercellSpacing().width + 10 );
		}
	}
}
