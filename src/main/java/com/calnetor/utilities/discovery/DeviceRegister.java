/*
 * Sink that receives each device parsed from a discovery reply.
 */
package com.calnetor.utilities.discovery;

public interface DeviceRegister {
	public void addDevice(CalneTorDevice d);
}
