/*
 * Swing action, labelled with the translated CLEAR text, that calls clear() on the Clearable it
 * was built with.
 */
package com.calnetor.utilities.discovery;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionClear extends AbstractAction {
	private Clearable c;
	
	public ActionClear(Clearable c) {
		super(Settings.getInstance().trans("CLEAR"));
		this.c = c;
	}
	
	public void actionPerformed(ActionEvent e) {
		c.clear();
	}
}
