/*
 * Background UDP discovery loop. It binds one non-blocking channel per non-loopback IPv4 address
 * of every interface and, on request, sends the discovery datagrams from each of them. The loop
 * polls a selector every 100 ms, keeps replies whose header looks valid, parses their
 * type-length-value fields into a device and hands it to the registered DeviceRegister. Other
 * threads reach it only through the volatile running and sendReq flags and setRegister. run must
 * be executing for sendReq to have any effect, and stop ends the loop after the current pass.
 */
package com.calnetor.utilities.discovery;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;

public class DiscoveryServer implements Runnable {
	private static final byte[] UDP_MULTICAST = { (byte) 233, (byte) 89, (byte) 188, 1 };
	private static final byte[] GEN_BROADCAST = { (byte) 255, (byte) 255, (byte) 255, (byte) 255 };// 255.255.255.255
	private Selector sel;
	private ArrayList<DatagramChannel> channels;
	private volatile boolean running;
	/**
	 * Set by sendReq on other threads and cleared by the loop after one send round. Requests made
	 * while a round is sending are folded into that round.
	 */
	private volatile boolean sendReq = false;
	/**
	 * Built once in the constructor; only each packet's data and socket address are used when
	 * sending.
	 */
	private DatagramPacket[] req;
	/**
	 * While this is null, valid replies are logged but not parsed or registered.
	 */
	private DeviceRegister register;

	public DiscoveryServer() {
		try {
			// The payload comes from the command code in Settings.
			byte[] b = this.getDiscoveryRequest(Settings.COMMAND_DISCOVER);
			// The same request goes to both a multicast and the limited broadcast address, on UDP
			// port 17371, unless the discovery.address setting names the one address to send it to.
			String address = System.getProperty("discovery.address");
			if (address != null)
				req = new DatagramPacket[] { new DatagramPacket(b, b.length, InetAddress.getByName(address), Settings.PORT) };
			else
				req = new DatagramPacket[] { new DatagramPacket(b, b.length, InetAddress.getByAddress(UDP_MULTICAST), Settings.PORT), new DatagramPacket(b, b.length, InetAddress.getByAddress(GEN_BROADCAST), Settings.PORT) };
			channels=new ArrayList<DatagramChannel>();
		} catch (UnknownHostException e) {
			Main.showException(e);
		}
	}

	/**
	 * Closes any previous channels and selector, then rebuilds them from the current interface
	 * list, so each scan picks up addresses that appeared or changed since the last one.
	 */
	private void createChannels() throws IOException {
		for(DatagramChannel c:channels) {
			c.socket().close();
			c.close();
		}
		if(sel!=null) {
			sel.close();
		}
		channels=new ArrayList<DatagramChannel>();
		sel = Selector.open();
		
		System.out.println("Full list of Network Interfaces:");
		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
			NetworkInterface intf = en.nextElement();
			System.out.println("    " + intf.getName() + " " + intf.getDisplayName());
			for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
				InetAddress a = enumIpAddr.nextElement();
				if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
					System.out.println("        " + a.toString());
					DatagramChannel c = DatagramChannel.open();
					c.configureBlocking(false);
					DatagramSocket s = c.socket();
					// Port 0 lets the OS pick a free ephemeral port on that address.
					s.bind(new InetSocketAddress(a, 0));
					s.setBroadcast(true);
					// OP_READ registration is what lets the main loop find channels that have
					// replies waiting.
					c.register(sel, SelectionKey.OP_READ);
					channels.add(c);
					System.out.println("Bound to: " + s.getLocalAddress() + ":" + s.getLocalPort());
				}
			}
		}
	}

	/**
	 * Channels are built once before the loop, so the thread ends early if the first setup fails.
	 */
	public void run() {
		System.out.println("Starting thread");
		try {
			createChannels();
		} catch (IOException e) {
			e.printStackTrace();
			Main.showException(e);
			return;
		}
		running = true;
		ByteBuffer ba = ByteBuffer.allocate(1024);
		while (running) {
			if (sendReq) {
				System.out.println("Sending datagrams...");
				try {
					// Recreating the channels for every scan also discards any replies not yet
					// read from the old ones.
					createChannels();
					for(DatagramChannel c:channels) {
						for (int i = 0; i < req.length; i++) {
							// The buffer is sized to the packet, filled and flipped, so send
							// writes exactly the request bytes.
							ba = ByteBuffer.allocate(req[i].getLength());
							ba.put(req[i].getData());
							ba.flip();
							// Every channel sends every packet. For example, 3 local addresses and
							// the two default targets give 6 datagrams.
							c.send(ba, req[i].getSocketAddress());
						}
					}
				} catch (SocketException e) {
					e.printStackTrace();
					Main.showException(e);
				} catch (IOException e) {
					e.printStackTrace();
					Main.showException(e);
				}
				// The flag is cleared even when sending failed, so a failed scan is not retried
				// until sendReq is called again.
				sendReq = false;
			}
			// see if any data is pending
			try {
				// selectNow returns at once, so the loop never blocks here and the 100 ms sleep
				// sets the polling rate.
				sel.selectNow();
				Iterator<SelectionKey> it = sel.selectedKeys().iterator();
				ba = ByteBuffer.allocate(1024);
				while (it.hasNext()) {
					SelectionKey key = it.next();
					if ((key.readyOps() & SelectionKey.OP_READ) > 0) {
						DatagramChannel c = (DatagramChannel) key.channel();
						ba.clear();
						try {
							SocketAddress a = null;
							// On a non-blocking channel, receive returns null when no datagram is
							// waiting, so this drains every queued datagram. A datagram longer
							// than the 1024-byte buffer is cut to fit.
							while ((a = c.receive(ba)) != null) {
								ba.flip();
								// Copies only the received bytes, because ba.array() is the whole
								// 1024-byte backing array. A header of 16, 0, 0, 12, for example,
								// passes the check below with length 12.
								byte[] b = Arrays.copyOf(ba.array(), ba.limit());
								// A reply header is type 16, a zero byte, then a nonzero unsigned
								// 16-bit length in bytes 2-3.
								if (b.length > 4 && b[0] == 16 && b[1] == 0 && (((b[2] & 0xff) << 8) + (b[3] & 0xff)) > 0) {
									DatagramPacket p = new DatagramPacket(b, b.length, a);
									System.out.print("Received payload, " + p.getAddress() + ": ");
									for (int i = 0; i < b.length && i < 4; i++)
										System.out.print(b[i] + " ");
									System.out.println();
									if (register != null) {
										// Only the received bytes are parsed; field type 0 or an
										// over-long length ends parsing.
										register.addDevice(parseDevice(b, p));// add device by register
									}
								}
								// Reset before the next receive, so each datagram starts at
								// position 0.
								ba.clear();
							}
						} catch (IOException e) {
							e.printStackTrace();
							Main.showException(e);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				Main.showException(e);
			}
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				System.out.println("Thread was interrupted while sleeping");
				// An interrupt does not end the loop; only stop does.
				Thread.currentThread().interrupt();
			}
		}
		// Reached once running is cleared; it releases the channels and selector from the last
		// setup.
		try {
			for(DatagramChannel c:channels)
				c.close();
			sel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the payload as a 4-byte header followed by fields. Each field is one type byte, a
	 * big-endian signed 16-bit length, and that many value bytes. For example, after the header
	 * the bytes T, 0, 3, x, y, z form a 3-byte field of type T. Parsing stops at type 0, at a
	 * negative length, or at a length longer than what remains, and fields already read are kept.
	 */
	private CalneTorDevice parseDevice(byte[] b, DatagramPacket p) throws IOException {
		CalneTorDevice d = new CalneTorDevice();
		// The local IP is the reply's source address, not a field of the payload.
		d.setLocalIp(p.getAddress());
		ByteArrayInputStream in = new ByteArrayInputStream(b, 0, b.length);
		DataInputStream is = new DataInputStream(in);
		int fieldLength = 0;
		byte fieldType;
		is.skipBytes(4);// skip 4 header bytes
		// available counts the bytes left in the array. A single leftover type byte makes
		// readShort throw EOFException, and the run loop reports it.
		while (in.available() > 0) {
			fieldType = is.readByte();
			System.out.println("\tfieldType: " + fieldType);
			if (fieldType == 0)// termination
				break;
			// readShort is signed, so a length of 0x8000 or more reads as negative and stops
			// parsing below.
			fieldLength = is.readShort();
			System.out.println("\tfieldLength: " + fieldLength);
			if (fieldLength > in.available())
				break;
			if (fieldLength < 0)
				break;
			switch (fieldType) {
			case Settings.TLV_FWVERSION:
				// Text fields are decoded with the platform's default charset.
				d.setFwVersion(new String(readBytes(is, fieldLength)));
				break;
			case Settings.TLV_HOSTNAME:
				d.setName(new String(readBytes(is, fieldLength)));
				break;
			case Settings.TLV_MODEL:
				d.setModel(new String(readBytes(is, fieldLength)));
				break;
			case Settings.TLV_WANIP:
				// An IPv4 address is taken only when exactly 4 bytes long; any other is skipped.
				if (fieldLength == 4)
					d.setIp(InetAddress.getByAddress(readBytes(is, fieldLength)));
				else
					is.skipBytes(fieldLength);
				break;
			case Settings.TLV_MACADDR:
				// A MAC is taken only when exactly 6 bytes long; any other is skipped.
				if (fieldLength == 6)
					d.setMac(readBytes(is, fieldLength));
				else
					is.skipBytes(fieldLength);
				break;
			default:
				is.skipBytes(fieldLength);// skip unknown variables
				break;
			}
		}
		System.out.println("Device info: " + d.toString());
		return d;
	}

	/**
	 * Reads exactly l bytes. Callers have already checked l against the bytes remaining, so these
	 * reads stay within the array.
	 */
	private byte[] readBytes(DataInputStream is, int l) throws IOException {
		byte[] b = new byte[l];
		for (int i = 0; i < l; i++)
			b[i] = is.readByte();
		return b;
	}

	/**
	 * Only clears the flag; the loop finishes its current pass, including a sleep of up to 100 ms,
	 * and then closes its channels.
	 */
	public void stop() {
		running = false;
	}

	/**
	 * Only sets a flag; the run loop sends the datagrams on its next pass, so this call does no
	 * network I/O.
	 */
	public void sendReq() throws IOException {
		sendReq = true;
	}

	public void setRegister(DeviceRegister register) {
		this.register = register;
	}

	/**
	 * The constructor calls this with Settings.COMMAND_DISCOVER; any code outside 0 to 3 gives a
	 * one-byte zero payload.
	 */
	private byte[] getDiscoveryRequest(byte discoverType) {
		byte[] req;
		switch (discoverType) {
		case 0:
			req = new byte[3];
			req[0] = 16;
			break;
		case 1:
		case 2:
			req = new byte[4];
			break;
		case 3:
			req = new byte[] { 1, 0, 0, 0 };
			break;
		default:
			req = new byte[1];
			break;
		}
		return req;
	}
}
