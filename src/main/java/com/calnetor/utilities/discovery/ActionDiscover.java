/*
 * Swing action that asks the discovery thread for a new scan and then ages the table rows. The
 * last model column holds the epoch seconds when a row was last seen. Rows older than the gray-out
 * timeout get the gray flag in the next-to-last column. Rows older than the remove timeout are
 * deleted. sendReq only sets a flag, so this pass still uses the timestamps from earlier replies.
 */
package com.calnetor.utilities.discovery;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.table.DefaultTableModel;

public class ActionDiscover extends AbstractAction {
	private DefaultTableModel m;
	
	public ActionDiscover(DefaultTableModel m) {
		super(Settings.getInstance().trans("SCAN_NETWORK"));
		this.m = m; 
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			Main.getDiscoveryServer().sendReq();
			Long ts;
			Long now;
			// Walks from the last row down, so removeRow does not shift rows that are still to be
			// visited.
			for(int i=m.getRowCount()-1;i>=0;i--) {
				// RowAdder stores the timestamp as an autoboxed long, which is why the cast to
				// Long holds.
				ts=(Long)m.getValueAt(i, m.getColumnCount()-1);
				now=System.currentTimeMillis()/1000;
				if(now-ts>=Settings.TIMEOUT_GRAY_OUT) {
					m.setValueAt(Settings.DEV_GRAY_OUT,i,m.getColumnCount()-2);
					// GRAY is not in the view, so the whole row is marked changed for repainting.
					m.fireTableRowsUpdated(i, i);
				}
				if(now-ts>=Settings.TIMEOUT_REMOVE) {
					m.removeRow(i);
				}
			}
		} catch (IOException e1) {
			Main.showException(e1);
		}
	}

}
