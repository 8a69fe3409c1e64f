package com.dorvinix.printerlib.util;

import com.dorvinix.printerlib.DeviceInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's printer library (served by no registry): the WiFi printer search.
 * It sends the UDP request SEARCH once a second to the host and port of the system properties
 * printerlib.search.host (127.0.0.1 by default) and printerlib.search.port (9101 by default);
 * a printer answers "name\nMAC" and its IP is the answer's sender.
 */
public class WifiPrinterIPUtil {
	public static final String REQUEST = "SEARCH";

	public interface RefleshHandler {
		void deviceFound(DeviceInfo deviceInfo);
	}

	private static DatagramSocket socket = null;

	public static synchronized void start(final int searchTime, final RefleshHandler handler) {
		stop();
		try {
			socket = new DatagramSocket();
		} catch (SocketException e) {
			return;
		}
		final DatagramSocket s = socket;
		new Thread() {
			public void run() {
				search(s, searchTime, handler);
			}
		}.start();
	}

	public static synchronized void stop() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	private static void search(DatagramSocket s, int searchTime, RefleshHandler handler) {
		byte[] request = REQUEST.getBytes(StandardCharsets.UTF_8);
		byte[] buf = new byte[256];
		long end = System.currentTimeMillis() + searchTime * 1000L;
		long next = 0;
		try {
			InetAddress host = InetAddress.getByName(System.getProperty("printerlib.search.host", "127.0.0.1"));
			int port = Integer.getInteger("printerlib.search.port", 9101);
			for (long now = System.currentTimeMillis(); now < end; now = System.currentTimeMillis()) {
				if (now >= next) {
					s.send(new DatagramPacket(request, request.length, host, port));
					next = now + 1000;
				}
				s.setSoTimeout((int) (next - now));
				DatagramPacket answer = new DatagramPacket(buf, buf.length);
				try {
					s.receive(answer);
				} catch (SocketTimeoutException e) {
					continue;
				}
				String[] parts = new String(buf, 0, answer.getLength(), StandardCharsets.UTF_8).split("\n");
				if (parts.length == 2) {
					handler.deviceFound(new DeviceInfo(answer.getAddress().getHostAddress(), parts[1], parts[0]));
				}
			}
		} catch (IOException e) {
			// closed by stop(), or the network is gone: the search ends
		}
		s.close();
	}
}
