package com.calnetor.utilities.discovery;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JTable;

public class DeviceTableMouseAdapter extends MouseAdapter {
	JTable table;
	public DeviceTableMouseAdapter(JTable table) {
	 	this.table=table;
	}
	public void mouseClicked(MouseEvent evt) {
		if (evt.getClickCount() == 2) {
			int row = table.getSelectedRow();
			URI uri = null;
			try {
				// View column 2 is the LAN address column, which holds the source address of the
				// device's reply.
				uri = new URI("http://"+table.getValueAt(row, 2));
			} catch (URISyntaxException e) {
				Main.showException(e);
			}
			if(uri!=null)
				try {
					Browser.browse(uri);
				} catch (IOException e) {
					Main.showException(e);
				}
		}
	}
}
