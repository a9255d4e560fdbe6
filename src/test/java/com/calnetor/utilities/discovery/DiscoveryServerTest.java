package com.calnetor.utilities.discovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A socket on 127.0.0.1:17371 plays the devices; the server runs on its own thread as Main starts
 * it, with a table model as its register.
 */
public class DiscoveryServerTest {
	private DatagramSocket device;
	private DiscoveryServer server = new DiscoveryServer();
	private DeviceTableModel m = new DeviceTableModel();

	@Before
	public void start() throws Exception {
		device = new DatagramSocket(new InetSocketAddress("127.0.0.1", Settings.PORT));
		device.setSoTimeout(5000);
		server.setRegister(m);
		Thread t = new Thread(server);
		t.setDaemon(true);
		t.start();
	}

	@After
	public void stop() {
		server.stop();
		device.close();
	}

	private static byte[] field(int type, byte[] value) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.writeByte(type);
		out.writeShort(value.length);
		out.write(value);
		return b.toByteArray();
	}

	/**
	 * Header (first byte, 0, length of what follows), the fields, then the 0 that ends them.
	 */
	private static byte[] reply(int first, byte[]... fields) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] f : fields)
			body.write(f);
		body.write(0);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.writeByte(first);
		out.writeByte(0);
		out.writeShort(body.size());
		body.writeTo(out);
		return b.toByteArray();
	}

	private static byte[] ip(int last) {
		return new byte[] { 10, 0, 0, (byte) last };
	}

	/**
	 * Scans, answers the request with the replies, then waits until the table holds rows rows.
	 */
	private void scan(int rows, byte[]... replies) throws Exception {
		server.sendReq();
		DatagramPacket req = new DatagramPacket(new byte[16], 16);
		device.receive(req);
		assertArrayEquals(new byte[] { 16, 0, 0 }, Arrays.copyOf(req.getData(), req.getLength()));
		for (byte[] r : replies)
			device.send(new DatagramPacket(r, r.length, req.getSocketAddress()));
		for (int i = 0; i < 50 && m.getRowCount() < rows; i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertEquals(rows, m.getRowCount());
	}

	private void assertRow(int row, Object... values) {
		for (int i = 0; i < values.length; i++)
			assertEquals(values[i], m.getValueAt(row, i + 1));
	}

	@Test
	public void scanListsEachDevice() throws Exception {
		scan(2, reply(16, field(1, ip(1)), field(2, "CT-100".getBytes()), field(3, "office".getBytes()), field(4, "1.2.0".getBytes()), field(5, new byte[] { 0, 0x11, 0x22, 0x33, 0x44, 0x55 })),
				reply(16, field(1, ip(2)), field(2, "CT-200".getBytes()), field(3, "lab".getBytes()), field(4, "2.0.1".getBytes()), field(5, new byte[] { (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF })));
		assertRow(0, "10.0.0.1", "127.0.0.1", "00:11:22:33:44:55", "CT-100", "1.2.0", "office");
		assertRow(1, "10.0.0.2", "127.0.0.1", "AA:BB:CC:DD:EE:FF", "CT-200", "2.0.1", "lab");
	}

	@Test
	public void parserRules() throws Exception {
		char[] longName = new char[200];
		Arrays.fill(longName, 'h');
		scan(3,
				// another header: dropped
				reply(17, field(1, ip(9))),
				// 128 to 255 bytes long: read
				reply(16, field(1, ip(1)), field(3, new String(longName).getBytes())),
				// a MAC not 6 bytes long: not taken, the fields after it still read
				reply(16, field(1, ip(2)), field(5, new byte[] { 2, 0, 1, 0x41, 0 }), field(3, "lab".getBytes())),
				// a length past the data ends parsing, the fields before it kept
				reply(16, field(1, ip(3)), field(2, "CT-300".getBytes()), new byte[] { 3, 0x07, (byte) 0xD0, 'x' }));
		assertRow(0, "10.0.0.1", "127.0.0.1", "", null, null, new String(longName));
		assertRow(1, "10.0.0.2", "127.0.0.1", "", null, null, "lab");
		assertRow(2, "10.0.0.3", "127.0.0.1", "", "CT-300", null);
		assertNull(m.getValueAt(2, 6));
	}
}
