/*
 * Table view of the device model. It hides the GRAY and TS model columns and paints a row's text
 * light gray when its GRAY value equals DEV_GRAY_OUT.
 */
package com.calnetor.utilities.discovery;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class DeviceTable extends JTable {
	private Color fg;
	
	public DeviceTable(DefaultTableModel m) {
		super(m);
		// getColumn finds columns by identifier, so these names must match the model's
		// setColumnIdentifiers entries.
		this.removeColumn(getColumn("GRAY"));
		this.removeColumn(getColumn("TS"));
		// The default foreground is saved so rows that are not grayed can be reset to it, since
		// renderers are reused across rows.
		fg=getForeground();
		getColumnModel().getColumn(0).setMinWidth(5);
		getColumnModel().getColumn(0).setPreferredWidth(5);
	}
	
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c=super.prepareRenderer(renderer, row, column);
		// The flag is read from the model by index from the end, because the view no longer has
		// the GRAY column.
		if((Boolean)this.getModel().getValueAt(row, this.getModel().getColumnCount()-2)==Settings.DEV_GRAY_OUT) {
			c.setForeground(Color.LIGHT_GRAY);
		} else {
			c.setForeground(fg);
		}
		return c;
	}
}
