/*
 * Quit action that ends the JVM with status 0. It does so from a button or, once setParent has
 * attached it as a window listener, when the user closes that frame. All other window events are
 * ignored.
 */
package com.calnetor.utilities.discovery;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class ActionExit extends AbstractAction implements WindowListener {

	private JFrame parent=null;
	
	/**
	 * The frame argument is not stored, so setParent must be called before closing the window has
	 * any effect.
	 */
	public ActionExit(JFrame parent) {
		super(Settings.getInstance().trans("QUIT"));
	}
	
	/**
	 * Detaches from the previous frame before attaching to the new one, so a frame never holds
	 * this listener twice; passing null only detaches.
	 */
	public void setParent(JFrame f) {
		if(parent!=null)
			parent.removeWindowListener(this);
		parent=f;
		if(parent!=null)
			parent.addWindowListener(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		System.exit(0);
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// The event is not used, so passing null is enough.
		actionPerformed(null);
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

}
