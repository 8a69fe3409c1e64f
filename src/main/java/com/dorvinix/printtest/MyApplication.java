package com.dorvinix.printtest;

import android.app.Application;

/**
 * Holds the app's one PrinterManager, shared by the main screen and the settings tabs.
 */
public class MyApplication extends Application {
	private PrinterManager printerManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		printerManager = new PrinterManager();
	}

	public PrinterManager getPrinterManager() {
		return printerManager;
	}
}
