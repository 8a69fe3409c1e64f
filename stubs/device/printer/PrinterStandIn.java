package printer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A plain stand-in for the printer, a device; no part of the app. On 127.0.0.1 it takes print
 * data over TCP and keeps it (in memory, and in a file when one is given), and answers the
 * search request SEARCH over UDP with "name\nMAC".
 * By hand: java stubs/device/printer/PrinterStandIn.java [port [searchPort [name [mac [file]]]]]
 */
public class PrinterStandIn implements Closeable {
	private final ServerSocket server;
	private final DatagramSocket search;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private final OutputStream file;

	/** Port 0 takes a free port. */
	public PrinterStandIn(int port, int searchPort, String name, String mac, String fileName) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		server = new ServerSocket(port, 5, loopback);
		search = new DatagramSocket(searchPort, loopback);
		file = fileName == null ? null : new FileOutputStream(fileName, true);
		final byte[] answer = (name + "\n" + mac).getBytes(StandardCharsets.UTF_8);
		new Thread(() -> {
			byte[] buf = new byte[64];
			try {
				while (true) {
					DatagramPacket request = new DatagramPacket(buf, buf.length);
					search.receive(request);
					if ("SEARCH".equals(new String(buf, 0, request.getLength(), StandardCharsets.UTF_8))) {
						search.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
					}
				}
			} catch (IOException e) {
				// closed
			}
		}).start();
		new Thread(() -> {
			try {
				while (true) {
					Socket client = server.accept();
					new Thread(() -> take(client)).start();
				}
			} catch (IOException e) {
				// closed
			}
		}).start();
	}

	private void take(Socket client) {
		byte[] buf = new byte[4096];
		try (InputStream in = client.getInputStream()) {
			for (int n; (n = in.read(buf)) > 0; ) {
				synchronized (this) {
					received.write(buf, 0, n);
					if (file != null) {
						file.write(buf, 0, n);
						file.flush();
					}
				}
			}
		} catch (IOException e) {
			// the connection ended
		}
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public int getSearchPort() {
		return search.getLocalPort();
	}

	public synchronized byte[] received() {
		return received.toByteArray();
	}

	@Override
	public void close() throws IOException {
		server.close();
		search.close();
		if (file != null) {
			file.close();
		}
	}

	public static void main(String[] args) throws IOException {
		PrinterStandIn printer = new PrinterStandIn(
				args.length > 0 ? Integer.parseInt(args[0]) : 9100,
				args.length > 1 ? Integer.parseInt(args[1]) : 9101,
				args.length > 2 ? args[2] : "PrinterStandIn",
				args.length > 3 ? args[3] : "00:11:22:33:44:55",
				args.length > 4 ? args[4] : "printed.prn");
		System.out.println("printer stand-in on 127.0.0.1: data port " + printer.getPort()
				+ ", search port " + printer.getSearchPort() + "; Ctrl-C stops it");
	}
}
