package com.calnetor.utilities.discovery;

import java.net.InetAddress;

/**
 * One device as parsed from a discovery reply. The LAN address is where the reply came from.
 */
public class CalneTorDevice {
	private InetAddress ip;
	private InetAddress localIp;
	private byte[] mac;
	private String model;
	private String name;
	private String fwVersion;

	public InetAddress getIp() {
		return ip;
	}

	public void setIp(InetAddress ip) {
		this.ip = ip;
	}

	public InetAddress getLocalIp() {
		return localIp;
	}

	public void setLocalIp(InetAddress localIp) {
		this.localIp = localIp;
	}

	public void setMac(byte[] mac) {
		this.mac = mac;
	}

	/**
	 * Hex pairs joined by colons, or an empty string when no MAC was taken.
	 */
	public String getMacString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; mac != null && i < mac.length; i++)
			sb.append(i == 0 ? "" : ":").append(String.format("%02X", mac[i]));
		return sb.toString();
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFwVersion() {
		return fwVersion;
	}

	public void setFwVersion(String fwVersion) {
		this.fwVersion = fwVersion;
	}

	public String toString() {
		return "ip=" + ip + ", lan=" + localIp + ", mac=" + getMacString() + ", model=" + model + ", fw=" + fwVersion + ", name=" + name;
	}
}
