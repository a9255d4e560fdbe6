/*
 * Main window of the discovery tool, where the shared pieces are wired together. A static
 * DiscoveryServer runs on a daemon thread, and the window's table model is registered with it as
 * the device sink. The scan, clear and quit buttons drive the server and the model. showException
 * is the common error reporter for the other classes, and it falls back to a printed stack trace
 * until the window exists.
 */
package com.calnetor.utilities.discovery;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class Main extends JFrame {
	private JButton discoverBtn;
	private JButton clearBtn;
	private JButton exitBtn;
	private JLabel tipLbl;
	private DeviceTable deviceTable;
	/**
	 * Created when the class loads, so the server exists before main starts its thread and before
	 * any window is built.
	 */
	private static DiscoveryServer server = new DiscoveryServer();
	/**
	 * Set by the constructor; until then, showException only prints.
	 */
	private static JFrame me;

	public Main() {
		super(Settings.getInstance().format(Settings.getInstance().trans("TITLE"), Settings.MAJOR_VERSION, Settings.MINOR_VERSION, Settings.SUB_VERSION));
		me=this;

		DeviceTableModel m = new DeviceTableModel();
		// From here on each valid reply becomes a table row; replies parsed before this point are
		// dropped.
		server.setRegister(m);
		deviceTable = new DeviceTable(m);
		deviceTable.addMouseListener(new DeviceTableMouseAdapter(deviceTable));
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(new JScrollPane(deviceTable), BorderLayout.CENTER);
		
		ActionExit ae=new ActionExit(this);
		// ActionExit ignores its constructor argument, so this call is what makes closing the
		// window quit the program.
		ae.setParent(this);
		
		discoverBtn = new JButton(new ActionDiscover(m));
		clearBtn = new JButton(new ActionClear(m));
		exitBtn = new JButton(ae);
		tipLbl = new JLabel(Settings.getInstance().trans("TIP_DEVICE_LINK"));
		
		// The logo must be on the classpath at /images/ignetenet.png.
		ImageIcon logoImg = new ImageIcon(getClass().getResource("/images/ignetenet.png"));
		JLabel logoLbl = new JLabel(logoImg);
		logoLbl.setAlignmentY(Component.TOP_ALIGNMENT);
		
		JPanel northPanel=new JPanel(new FlowLayout());
		northPanel.add(discoverBtn);
		northPanel.add(clearBtn);
		northPanel.add(exitBtn);
		JPanel southPanel=new JPanel(new FlowLayout());
		southPanel.add(tipLbl);
		
		JPanel topControlPanel=new JPanel(new BorderLayout());
		topControlPanel.add(northPanel, BorderLayout.NORTH);
		topControlPanel.add(southPanel, BorderLayout.SOUTH);
		
		JPanel topPanel=new JPanel(new BorderLayout());
		topPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		topPanel.add(logoLbl,BorderLayout.WEST);
		topPanel.add(topControlPanel,BorderLayout.CENTER);
		
		JPanel mainLayoutPanel=new JPanel(new BorderLayout());
		mainLayoutPanel.add(topPanel,BorderLayout.NORTH);
		mainLayoutPanel.add(tablePanel,BorderLayout.CENTER);
		setContentPane(mainLayoutPanel);
	}
	
	public static DiscoveryServer getDiscoveryServer() {
		return server;
	}
	
	public static void showException(Exception e) {
		if(me==null) {
			e.printStackTrace();
			return;
		}
		Object[] options = { Settings.getInstance().trans("OK"), Settings.getInstance().trans("MORE_DETAILS") };
		// Returns the chosen option's index, so 1 means MORE_DETAILS. Closing the dialog gives -1,
		// and nothing more is shown.
		int n=JOptionPane.showOptionDialog(me,e.getMessage(),Settings.getInstance().trans("ERROR"),JOptionPane.OK_OPTION,JOptionPane.ERROR_MESSAGE,null,options,options[0]);
		if(n==1) {
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(baos));
			JOptionPane.showMessageDialog(me,baos.toString());// show the stack trace
		}
	}
	
	public static void main(String args[]) {
		System.out.println("Starting CalneTor Device Discovery 1.0.4...");
		// Started before the window is built; as a daemon thread, it does not keep the JVM alive
		// once the window's exit action runs.
		Thread t = new Thread(server);
		t.setDaemon(true);
		t.start();
		
		Main app = new Main();
		app.pack();
		// The fixed 800 by 500 size replaces the packed size.
		app.setSize(800, 500);
		// A null reference centres the window on the screen.
		app.setLocationRelativeTo(null);
		app.setVisible(true);
		System.out.println("Window loaded.");
	}
}
