/*
 * Callback for something that can empty its contents; the clear action calls it.
 */
package com.calnetor.utilities.discovery;

public interface Clearable {
	public void clear();
}
