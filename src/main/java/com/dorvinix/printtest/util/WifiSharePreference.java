/*
 * Keeps the WiFi printer's IP and port as strings in the private preferences file "wifi_printer".
 */
package com.dorvinix.printtest.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The WiFi printer's saved IP and port; "" where nothing is saved.
 */
public class WifiSharePreference {
	private SharedPreferences preferences;

	public WifiSharePreference(Context context) {
		preferences = context.getSharedPreferences("wifi_printer", Context.MODE_PRIVATE);
	}

	public String getIP() {
		return preferences.getString("ip", "");
	}

	public void setIP(String ip) {
		// commit writes at once, so a screen opened right after this call reads the new value.
		preferences.edit().putString("ip", ip).commit();
	}

	public String getPort() {
		return preferences.getString("port", "");
	}

	public void setPort(String port) {
		preferences.edit().putString("port", port).commit();
	}
}
