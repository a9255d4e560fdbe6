/*
 * Read-only table model of discovered devices. It accepts devices from the discovery thread and
 * applies every change later on the Swing event thread through invokeLater. Its nine columns are a
 * 1-based row number, the device IP, the reply's source address, MAC, model, firmware, host name,
 * a GRAY flag and a TS timestamp in epoch seconds. The scan action reads the last two columns, and
 * the view hides them.
 */
package com.calnetor.utilities.discovery;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

public class DeviceTableModel extends DefaultTableModel implements DeviceRegister,Clearable {
	public DeviceTableModel() {
		super(0,9);
		setColumnIdentifiers(new Object[] { "#", Settings.getInstance().trans("DEVICE_IP_ADDR"), Settings.getInstance().trans("LAN_ADDR"), Settings.getInstance().trans("MAC_ADDR"), Settings.getInstance().trans("MODEL"), Settings.getInstance().trans("FW_VERSION"), Settings.getInstance().trans("HOST_NAME"),"GRAY","TS" });
	}
	
	/**
	 * synchronized only guards the enqueue; the row change itself runs later on the event thread.
	 */
	public synchronized void addDevice(CalneTorDevice d) {
		SwingUtilities.invokeLater(new RowAdder(d));
	}
	
	public boolean isCellEditable(int row, int column) {
		return false;
    }
	
	public synchronized void clear() {
		SwingUtilities.invokeLater(new RowRemover());
	}
	
	class RowAdder implements Runnable {
		CalneTorDevice d;
		RowAdder(CalneTorDevice d) {
			this.d=d;
		}
		
		@Override 
		public void run() {
			// A device already listed under the same IP is replaced, so its row moves to the end
			// with a fresh timestamp and the normal flag.
			for (int i = 0; i < getRowCount(); i++) {
				if (d.getIp().getHostAddress().equals(getValueAt(i, 1))) {
					removeRow(i);// remove the row with the same device ip
					break;
				}
			}
			addRow(new Object[] { getRowCount() + 1 + "", d.getIp().getHostAddress(), d.getLocalIp().getHostAddress(), d.getMacString(), d.getModel(), d.getFwVersion(), d.getName(),Settings.DEV_NORMAL,System.currentTimeMillis()/1000});
			// Row numbers are rewritten after the removal and append. For example, removing row 2
			// of 3 and appending one gives rows numbered 1, 2, 3 again.
			for (int i = 0; i < getRowCount(); i++)
				setValueAt(i + 1 + "", i, 0);// update index;
		}
	}
	
	class RowRemover implements Runnable {
		@Override 
		public void run() {
			// Removing from the end keeps the remaining indices valid as the loop goes.
			for(int i=getRowCount()-1;i>=0;i--) {
				removeRow(i);
			}
		}

	}
}
