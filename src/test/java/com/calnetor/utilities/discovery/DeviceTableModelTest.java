/*
 * Tests the device table model directly and through the clear and scan actions, reading cells by
 * column index: 0 the row number as text, 1 the IP, 6 the name, 7 the row state, 8 the last-seen
 * time in seconds. Additions land on the Swing event thread, so checks after adding first wait for
 * it.
 */
package com.calnetor.utilities.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Test;

public class DeviceTableModelTest {
	private DeviceTableModel m = new DeviceTableModel();

	private void add(String ip, String name) throws Exception {
		CalneTorDevice d = new CalneTorDevice();
		d.setIp(InetAddress.getByName(ip));
		d.setLocalIp(InetAddress.getByName("127.0.0.1"));
		d.setName(name);
		m.addDevice(d);
	}

	/**
	 * The model's changes are queued on the Swing event thread; this waits until they are done.
	 */
	private void waitForSwing() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void clearLeavesNoRow() throws Exception {
		add("10.0.0.1", "a");
		add("10.0.0.2", "b");
		waitForSwing();
		assertEquals(2, m.getRowCount());
		new ActionClear(m).actionPerformed(null);
		waitForSwing();
		assertEquals(0, m.getRowCount());
	}

	@Test
	public void repeatReplyReplacesItsRowAndRenumbers() throws Exception {
		add("10.0.0.1", "a");
		add("10.0.0.2", "b");
		add("10.0.0.3", "c");
		add("10.0.0.1", "a again");
		waitForSwing();
		assertEquals(3, m.getRowCount());
		String[] ips = { "10.0.0.2", "10.0.0.3", "10.0.0.1" };
		for (int i = 0; i < ips.length; i++) {
			assertEquals(i + 1 + "", m.getValueAt(i, 0));
			assertEquals(ips[i], m.getValueAt(i, 1));
		}
		assertEquals("a again", m.getValueAt(2, 6));
	}

	@Test
	public void scanGraysRowsAt30sAndDropsThemAt60s() throws Exception {
		add("10.0.0.1", "fresh");
		add("10.0.0.2", "30 s old");
		add("10.0.0.3", "60 s old");
		waitForSwing();
		// Ages are set by writing a timestamp in seconds into column 8. The scan should gray the
		// 30 s row and remove the 60 s row.
		long now = System.currentTimeMillis() / 1000;
		m.setValueAt(now - 30, 1, 8);
		m.setValueAt(now - 60, 2, 8);
		final List<TableModelEvent> events = new ArrayList<TableModelEvent>();
		m.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				events.add(e);
			}
		});
		// No wait follows this call, so the checks below expect the aging to be finished on this
		// thread.
		new ActionDiscover(m).actionPerformed(null);
		assertEquals(2, m.getRowCount());
		assertEquals("10.0.0.1", m.getValueAt(0, 1));
		assertEquals(Settings.DEV_NORMAL, m.getValueAt(0, 7));
		assertEquals("10.0.0.2", m.getValueAt(1, 1));
		assertEquals(Settings.DEV_GRAY_OUT, m.getValueAt(1, 7));
		DeviceTable t = new DeviceTable(m);
		// A grayed row should be drawn in light gray.
		assertEquals(Color.LIGHT_GRAY, t.prepareRenderer(t.getCellRenderer(1, 1), 1, 1).getForeground());
		// The view repaints the grayed row only when told its shown columns changed, not just GRAY.
		boolean repainted = false;
		for (TableModelEvent e : events)
			repainted |= e.getFirstRow() == 1 && e.getColumn() == TableModelEvent.ALL_COLUMNS;
		assertTrue(repainted);
	}
}
