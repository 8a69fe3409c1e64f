package com.dorvinix.printtest;

import com.dorvinix.printerlib.RemotePrinter;
import com.dorvinix.printerlib.VAR;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * The app's one connection to its printer. Results are posted as Event codes on EventBus:
 * 291 connected, 292 connect failed, 293 already connected, 294 no printer chosen, 295 sent,
 * 296 send failed, 324 no data, 325 sending started, 326 still sending.
 */
public class PrinterManager {
	private static final int CHUNK = 1024;

	private volatile RemotePrinter remotePrinter = null;
	private VAR.TransType transType = null;
	private String address = null;
	/** The data of the last send, and how much of it reached the printer. */
	private byte[] data = null;
	private int sent = 0;
	private volatile boolean sending = false;

	/**
	 * Chooses the printer: WiFi "ip:port", USB a device path, Bluetooth a MAC. The same printer
	 * keeps its connection; another one closes the old connection first.
	 */
	public synchronized void initRemotePrinter(VAR.TransType type, String address) {
		if (type == transType && address.equals(this.address)) {
			return;
		}
		close();
		transType = type;
		this.address = address;
		remotePrinter = new RemotePrinter(type, address);
	}

	public void connect() {
		post(open());
	}

	private synchronized int open() {
		if (remotePrinter == null) {
			return 294;
		}
		if (remotePrinter.isConnected()) {
			return 293;
		}
		return remotePrinter.open() ? 291 : 292;
	}

	public boolean isConnected() {
		RemotePrinter printer = remotePrinter;
		return printer != null && printer.isConnected();
	}

	public boolean isPrinterReady() {
		return remotePrinter != null;
	}

	public VAR.TransType getTransType() {
		return transType;
	}

	public String getAddress() {
		return address;
	}

	/** 313 when closed, also when nothing was open; 320 when closing failed. */
	public synchronized int close() {
		if (remotePrinter == null || remotePrinter.close()) {
			return 313;
		}
		return 320;
	}

	public void sendData(byte[] data) {
		if (!isPrinterReady()) {
			post(294);
		} else if (data == null || data.length == 0) {
			post(324);
		} else if (sending) {
			post(326);
		} else {
			this.data = data;
			sent = 0;
			send();
		}
	}

	/** Sends what the last failed send did not write, on a new connection. */
	public void continueSendData() {
		if (data != null && !sending) {
			send();
		}
	}

	private void send() {
		sending = true;
		post(325);
		new Thread() {
			public void run() {
				int code = open();
				if (code == 291 || code == 293) {
					code = 295;
					try {
						while (sent < data.length) {
							int n = Math.min(CHUNK, data.length - sent);
							remotePrinter.write(data, sent, n);
							sent += n;
						}
					} catch (IOException e) {
						code = 296;
					}
				}
				sending = false;
				post(code);
			}
		}.start();
	}

	private void post(int code) {
		EventBus.getDefault().post(new Event(code));
	}
}
