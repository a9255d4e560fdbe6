/*
 * Starts the program through Launcher as a user would, then finds the Main window among all open
 * frames. It gathers the buttons and the table by walking the component tree and checks them. The
 * finally block stops the discovery server and disposes of the window so that nothing is left
 * running after the test.
 */
package com.calnetor.utilities.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.Test;

public class LauncherTest {
	/**
	 * Start: the version check passes and Main's window opens with its texts from en.properties.
	 */
	@Test
	public void startOpensTheWindow() throws Throwable {
		Launcher.main(new String[0]);
		Main frame = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof Main)
				frame = (Main) f;
		try {
			assertTrue(frame.isVisible());
			assertEquals("CalneTor Device Discovery 1.0.4", frame.getTitle());
			List<String> labels = new ArrayList<String>();
			for (Component c : find(frame.getContentPane(), JButton.class, new ArrayList<Component>()))
				labels.add(((JButton) c).getText());
			assertEquals(Arrays.asList("Scan network", "Clear", "Quit"), labels);
			JTable table = (JTable) find(frame.getContentPane(), DeviceTable.class, new ArrayList<Component>()).get(0);
			assertEquals(7, table.getColumnCount());
			// The model has 9 columns but the table shows 7, so two model columns stay hidden from
			// view.
			assertEquals(9, table.getModel().getColumnCount());
		} finally {
			Main.getDiscoveryServer().stop();
			frame.dispose();
		}
	}

	private static List<Component> find(Container c, Class<?> type, List<Component> found) {
		for (Component child : c.getComponents()) {
			// The class must match exactly, so subclasses of the type are not collected.
			if (child.getClass() == type)
				found.add(child);
			if (child instanceof Container)
				find((Container) child, type, found);
		}
		return found;
	}
}
