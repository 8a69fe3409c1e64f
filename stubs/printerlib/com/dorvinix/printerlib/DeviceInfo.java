package com.dorvinix.printerlib;

/**
 * Stand-in for the maker's printer library (served by no registry): a printer that answered the
 * WiFi search. Two answers of the same printer (the same MAC) are equal.
 */
public class DeviceInfo {
	public String ip;
	public String mac;
	/** The printer's name, as it answers the search. */
	public String type;

	public DeviceInfo(String ip, String mac, String type) {
		this.ip = ip;
		this.mac = mac;
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DeviceInfo && mac.equals(((DeviceInfo) o).mac);
	}

	@Override
	public int hashCode() {
		return mac.hashCode();
	}
}
