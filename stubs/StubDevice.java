/*
 * Stand-in for the network devices, not a device: it lets the discovery tool's Scan run on this
 * machine. It listens on 127.0.0.1, UDP port 17371, only, and answers each request to its sender
 * with one reply per device given on the command line, each as "ip,model,host name,firmware,mac":
 *
 *   java stubs/StubDevice.java "10.0.0.5,CT-100,office,1.2.0,00:11:22:33:44:55" ...
 *
 * A reply is 16, 0, the 16-bit big-endian length of what follows, then fields of 1 byte type,
 * 2 bytes length and the value (1 IP, 2 model, 3 host name, 4 firmware, 5 MAC), ended by a 0 byte.
 * Values go out as given, a MAC of the wrong length too.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class StubDevice {
	public static void main(String[] args) throws IOException {
		byte[][] replies = new byte[args.length][];
		for (int i = 0; i < args.length; i++)
			replies[i] = reply(args[i].split(",", -1));
		DatagramSocket s = new DatagramSocket(new InetSocketAddress("127.0.0.1", 17371));
		System.out.println("Stand-in for " + args.length + " device(s) on 127.0.0.1:17371");
		byte[] buf = new byte[1024];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			s.receive(p);
			System.out.println("Request from " + p.getSocketAddress());
			for (byte[] r : replies)
				s.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
		}
	}

	private static byte[] reply(String[] f) throws IOException {
		String[] hex = f[4].split(":");
		byte[] mac = new byte[hex.length];
		for (int i = 0; i < hex.length; i++)
			mac[i] = (byte) Integer.parseInt(hex[i], 16);
		ByteArrayOutputStream fields = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(fields);
		field(out, 1, InetAddress.getByName(f[0]).getAddress());
		field(out, 2, f[1].getBytes());
		field(out, 3, f[2].getBytes());
		field(out, 4, f[3].getBytes());
		field(out, 5, mac);
		out.writeByte(0);
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		DataOutputStream head = new DataOutputStream(r);
		head.writeByte(16);
		head.writeByte(0);
		head.writeShort(fields.size());
		fields.writeTo(r);
		return r.toByteArray();
	}

	private static void field(DataOutputStream out, int type, byte[] value) throws IOException {
		out.writeByte(type);
		out.writeShort(value.length);
		out.write(value);
	}
}
