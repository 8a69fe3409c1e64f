package com.dorvinix.printerlib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.dorvinix.printerlib.util.WifiPrinterIPUtil;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;

/**
 * Stand-in for the maker's printer library (served by no registry): one printer's connection.
 * WiFi "ip:port" is a TCP socket, USB a device path written as a file, Bluetooth a MAC reached
 * over an RFCOMM (SPP) socket.
 */
public class RemotePrinter {
	private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final VAR.TransType type;
	private final String address;
	private Closeable connection = null;
	private volatile OutputStream out = null;

	public RemotePrinter(VAR.TransType type, String address) {
		this.type = type;
		this.address = address;
	}

	public synchronized boolean open() {
		try {
			switch (type) {
			case TRANS_WIFI:
				int colon = address.lastIndexOf(':');
				Socket socket = new Socket();
				connection = socket;
				socket.connect(new InetSocketAddress(address.substring(0, colon),
						Integer.parseInt(address.substring(colon + 1))), 5000);
				out = socket.getOutputStream();
				break;
			case TRANS_USB:
				out = new FileOutputStream(address);
				connection = out;
				break;
			case TRANS_BT:
				BluetoothSocket bt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
						.createRfcommSocketToServiceRecord(SPP);
				connection = bt;
				bt.connect();
				out = bt.getOutputStream();
				break;
			}
			return true;
		} catch (Exception e) {
			close();
			return false;
		}
	}

	public boolean isConnected() {
		return out != null;
	}

	public void write(byte[] data, int offset, int length) throws IOException {
		OutputStream o = out;
		if (o == null) {
			throw new IOException("not connected");
		}
		o.write(data, offset, length);
		o.flush();
	}

	public synchronized boolean close() {
		try {
			if (connection != null) {
				connection.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			connection = null;
			out = null;
		}
	}

	public static void getWifiPrinterIP(int searchTime, WifiPrinterIPUtil.RefleshHandler handler) {
		WifiPrinterIPUtil.start(searchTime, handler);
	}

	public static void concelGetWifiPrinterIP() {
		WifiPrinterIPUtil.stop();
	}
}
