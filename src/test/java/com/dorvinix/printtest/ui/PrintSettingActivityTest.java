/*
 * Robolectric tests of the print-settings screen's WiFi, Bluetooth and USB tabs, and of printing
 * from the main screen over Bluetooth. Screens are opened through open, which keeps each
 * controller. tearDown destroys those controllers, closes the app's PrinterManager and clears the
 * search-port property, so no connection or setting carries into the next test. Clicks idle the
 * main looper, and work on the printer's own threads is awaited with Wait.until before asserting.
 * WiFi tests talk to a PrinterStandIn or a loopback DatagramSocket, USB tests give a temporary
 * file as the device, and Bluetooth tests use Robolectric's shadow adapter and devices.
 */
package com.dorvinix.printtest.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvinix.printerlib.VAR;
import com.dorvinix.printtest.MyApplication;
import com.dorvinix.printtest.PrintContent;
import com.dorvinix.printtest.PrinterManager;
import com.dorvinix.printtest.R;
import com.dorvinix.printtest.Wait;
import com.dorvinix.printtest.ui.fragment.BlueToothSettingFragment;
import com.dorvinix.printtest.ui.fragment.UsbSettingFragment;
import com.dorvinix.printtest.ui.fragment.WifiSettingFragment;
import com.dorvinix.printtest.util.WifiSharePreference;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import printer.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class PrintSettingActivityTest {
	/**
	 * MAC given to the PrinterStandIn and to the paired Bluetooth device.
	 */
	private static final String MAC = "00:11:22:33:44:55";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The same PrinterManager the screens use, so tests can drive it directly and check its state.
	 */
	private final PrinterManager manager = ((MyApplication) RuntimeEnvironment.getApplication()).getPrinterManager();
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Every controller opened in a test; tearDown destroys them so their receivers and EventBus
	 * registrations are released.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();
	private Activity activity;

	private void open(Class<? extends Activity> screen) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
		started.add(controller);
		// activity always points at the last screen opened, which view, text and click then read.
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// Closing first means a connection made by one test never reaches the next.
		manager.close();
		System.clearProperty("printerlib.search.port");
		for (ActivityController<?> controller : started) {
			controller.pause().stop().destroy();
		}
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void click(int id) {
		view(id).performClick();
		// Idling runs what the click posted, such as fragment changes and toasts, before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertTab(Class<?> fragment, int topline) {
		// The tab's fragment must be in the container, and only its own topline may be VISIBLE,
		// with the other two GONE.
		assertTrue(fragment.isInstance(activity.getFragmentManager().findFragmentById(R.id.fl_fragment_container)));
		for (int line : new int[] { R.id.iv_setting_wifi_topline, R.id.iv_setting_bluetooth_topline, R.id.iv_setting_usb_topline }) {
			assertEquals(line == topline ? View.VISIBLE : View.GONE, view(line).getVisibility());
		}
	}

	@Test
	public void tabsShowTheirFragmentAndTopline() {
		open(PrintSettingActivity.class);
		assertTab(WifiSettingFragment.class, R.id.iv_setting_wifi_topline);
		click(R.id.tv_setting_bluetooth_text);
		assertTab(BlueToothSettingFragment.class, R.id.iv_setting_bluetooth_topline);
		click(R.id.tv_setting_usb_text);
		assertTab(UsbSettingFragment.class, R.id.iv_setting_usb_topline);
		click(R.id.tv_setting_wifi_text);
		assertTab(WifiSettingFragment.class, R.id.iv_setting_wifi_topline);
		// The back arrow finishes the settings screen.
		click(R.id.iv_printsetting_back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wifiTabFillsTheSavedIpAndPort() {
		open(PrintSettingActivity.class);
		assertEquals("10.10.10.1", text(R.id.et_ip));
		assertEquals("9100", text(R.id.et_port));
		WifiSharePreference saved = new WifiSharePreference(activity);
		saved.setIP("127.0.0.1");
		saved.setPort("9200");
		open(PrintSettingActivity.class);
		assertEquals("127.0.0.1", text(R.id.et_ip));
		assertEquals("9200", text(R.id.et_port));
	}

	private void connectWifi(int port) {
		((EditText) view(R.id.et_ip)).setText("127.0.0.1");
		((EditText) view(R.id.et_port)).setText(String.valueOf(port));
		click(R.id.btn_connect);
	}

	@Test
	public void wifiConnectSavesAndShowsTheConnection() throws Exception {
		int nobody;
		// Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
		// so the first connect fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			nobody = socket.getLocalPort();
		}
		try (PrinterStandIn printer = new PrinterStandIn(0, 0, "P", MAC, null)) {
			open(PrintSettingActivity.class);
			connectWifi(nobody);
			Wait.until(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
			connectWifi(printer.getPort());
			// Connecting runs on another thread; the disabled button shows that the result has
			// arrived.
			Wait.until(() -> !view(R.id.btn_connect).isEnabled());
			assertEquals("已连接", text(R.id.btn_connect));
			// A successful connect stores the port in WifiSharePreference.
			assertEquals(String.valueOf(printer.getPort()), new WifiSharePreference(activity).getPort());
			// the tab opened again shows the connection
			open(PrintSettingActivity.class);
			assertFalse(view(R.id.btn_connect).isEnabled());
			assertEquals(String.valueOf(printer.getPort()), text(R.id.et_port));
		}
	}

	@Test
	public void wifiSearchListsThePrinterOnceAndATapConnects() throws Exception {
		try (PrinterStandIn printer = new PrinterStandIn(0, 0, "P", MAC, null)) {
			// The search goes to the port in this property, as the next test shows by receiving
			// the request there.
			System.setProperty("printerlib.search.port", String.valueOf(printer.getSearchPort()));
			open(PrintSettingActivity.class);
			((EditText) view(R.id.et_port)).setText(String.valueOf(printer.getPort()));
			click(R.id.btn_wifi_search);
			ListView list = (ListView) view(R.id.lv_wifilist);
			Wait.until(() -> list.getCount() == 1);
			Thread.sleep(1500); // the search asks again each second
			shadowOf(Looper.getMainLooper()).idle();
			// There is still one row after the repeated asks, so a printer that answers again is
			// not added again.
			assertEquals(1, list.getCount());
			assertEquals("Name: P\nMac: " + MAC, list.getItemAtPosition(0));
			list.performItemClick(null, 0, 0);
			Wait.until(manager::isConnected);
			assertEquals("127.0.0.1:" + printer.getPort(), manager.getAddress());
			// the tab opened again shows this connection, not the saved address
			open(PrintSettingActivity.class);
			assertEquals(String.valueOf(printer.getPort()), text(R.id.et_port));
		}
	}

	/** Answers the search as a printer with this MAC, and gives the search thread time to take it. */
	private void answer(DatagramSocket printers, DatagramPacket request, String mac) throws Exception {
		// An answer is "name\nMAC" in UTF-8, sent back to where the request came from; the screen
		// lists it as "Name: P\nMac: ...".
		byte[] answer = ("P\n" + mac).getBytes(StandardCharsets.UTF_8);
		printers.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
		Thread.sleep(500);
	}

	@Test
	public void wifiSearchKeepsEachFoundPrinterAndASearchAgainStartsEmpty() throws Exception {
		try (DatagramSocket printers = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			System.setProperty("printerlib.search.port", String.valueOf(printers.getLocalPort()));
			open(PrintSettingActivity.class);
			click(R.id.btn_wifi_search);
			DatagramPacket request = new DatagramPacket(new byte[64], 64);
			// Blocks until the screen's search request arrives, which gives the address to answer.
			printers.receive(request);
			// two printers answer before the screen handles either
			answer(printers, request, MAC);
			answer(printers, request, "00:11:22:33:44:66");
			ListView list = (ListView) view(R.id.lv_wifilist);
			Wait.until(() -> list.getCount() == 2);
			assertEquals("Name: P\nMac: " + MAC, list.getItemAtPosition(0));
			assertEquals("Name: P\nMac: 00:11:22:33:44:66", list.getItemAtPosition(1));
			// one more answers, and search is pressed again before the screen handles it
			answer(printers, request, "00:11:22:33:44:77");
			click(R.id.btn_wifi_search);
			// The third answer came before the second press cleared the list, and it is not shown
			// afterwards.
			assertEquals(0, list.getCount());
		}
	}

	@Test
	public void wifiCloseEnablesTheButtonsAgain() throws Exception {
		open(PrintSettingActivity.class);
		// A close with nothing connected only shows the 未连接 toast.
		click(R.id.btn_close_connect);
		assertEquals("未连接", ShadowToast.getTextOfLatestToast());
		try (PrinterStandIn printer = new PrinterStandIn(0, 0, "P", MAC, null)) {
			manager.initRemotePrinter(VAR.TransType.TRANS_WIFI, "127.0.0.1:" + printer.getPort());
			// connect runs on the test's main thread, so EventBus delivers the result to the
			// screen at once and the button is disabled without idling.
			manager.connect();
			assertFalse(view(R.id.btn_connect).isEnabled());
			click(R.id.btn_close_connect);
			assertTrue(view(R.id.btn_connect).isEnabled());
			assertTrue(view(R.id.btn_wifi_search).isEnabled());
			assertEquals("关闭成功", ShadowToast.getTextOfLatestToast());
			assertFalse(manager.isConnected());
		}
	}

	@Test
	public void wifiSettingsButtonOpensThePhonesWifiSettings() {
		open(PrintSettingActivity.class);
		click(R.id.btn_wifisetting);
		// The button starts the phone's WiFi settings, checked through the started intent's
		// action.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void usbConnectsToTheTypedDeviceAndCloses() throws Exception {
		open(PrintSettingActivity.class);
		click(R.id.tv_setting_usb_text);
		// The path field starts at /dev/usb/lp0; a temporary file is then given as the device
		// path, and opening it succeeds.
		assertEquals("/dev/usb/lp0", text(R.id.edt_devpath));
		String path = tmp.newFile().getPath();
		((EditText) view(R.id.edt_devpath)).setText(path);
		click(R.id.btn_usb_connect);
		assertEquals("已连接", text(R.id.btn_usb_connect));
		// Leaving the tab and coming back shows the connected path and keeps connect disabled.
		click(R.id.tv_setting_wifi_text);
		click(R.id.tv_setting_usb_text);
		assertEquals(path, text(R.id.edt_devpath));
		assertFalse(view(R.id.btn_usb_connect).isEnabled());
		click(R.id.btn_usb_close);
		assertTrue(view(R.id.btn_usb_connect).isEnabled());
		assertEquals("关闭成功", ShadowToast.getTextOfLatestToast());
		assertFalse(manager.isConnected());
	}

	private BluetoothDevice pairedPrinter() {
		// Enables the shadow adapter and bonds one device named BT with MAC.
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(MAC);
		shadowOf(device).setName("BT");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		return device;
	}

	private void openBluetoothTab() {
		open(PrintSettingActivity.class);
		click(R.id.tv_setting_bluetooth_text);
	}

	@Test
	public void bluetoothTabTurnsBluetoothOnAndListsPairedPrinters() {
		pairedPrinter();
		// Bluetooth is off before the tab opens, so the fragment asks to enable it; RESULT_OK then
		// shows the 蓝牙已打开 toast and lists the paired device.
		shadowOf(adapter).setEnabled(false);
		openBluetoothTab();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals("蓝牙已打开", ShadowToast.getTextOfLatestToast());
		assertEquals("BT\n" + MAC, ((ListView) view(R.id.lv_paired_devices)).getItemAtPosition(0));
	}

	@Test
	public void bluetoothSearchListsAFoundDeviceOnce() {
		pairedPrinter();
		openBluetoothTab();
		click(R.id.btn_bluetooth_search);
		assertEquals("正在搜索…", text(R.id.btn_bluetooth_search));
		BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(other).setName("Other");
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other);
		// The same device is reported twice and listed once, and the finish broadcast restores the
		// search label.
		activity.sendBroadcast(found);
		activity.sendBroadcast(found);
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) view(R.id.lv_new_devices);
		assertEquals(1, list.getCount());
		assertEquals("Other\n00:11:22:33:44:66", list.getItemAtPosition(0));
		assertEquals("搜索设备", text(R.id.btn_bluetooth_search));
	}

	@Test
	public void bluetoothTapConnectsAndCloseClears() throws Exception {
		pairedPrinter();
		openBluetoothTab();
		((ListView) view(R.id.lv_paired_devices)).performItemClick(null, 0, 0);
		// The connect runs on the fragment's thread, so the test waits until the label fills.
		Wait.until(() -> text(R.id.tv_connected_dev).length() > 0);
		assertEquals("BT\n" + MAC, text(R.id.tv_connected_dev));
		// the tab opened again shows the device
		openBluetoothTab();
		assertEquals("BT\n" + MAC, text(R.id.tv_connected_dev));
		click(R.id.btn_close_con);
		assertEquals("", text(R.id.tv_connected_dev));
		assertEquals("关闭成功", ShadowToast.getTextOfLatestToast());
		// Once closed, a second close finds no connection and shows the 未连接 toast.
		click(R.id.btn_close_con);
		assertEquals("未连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mainScreenPrintsTextOverBluetooth() throws Exception {
		BluetoothDevice device = pairedPrinter();
		// The printer is chosen on the manager before the main screen opens, so its text button
		// sends over Bluetooth.
		manager.initRemotePrinter(VAR.TransType.TRANS_BT, MAC);
		open(PrinterMainActivity.class);
		click(R.id.btnPrintTxt);
		// The progress dialog closes when the send finishes.
		Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		byte[] text = PrintContent.getTextByteData();
		byte[] got = new byte[text.length];
		UUID spp = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
		// readFully needs every byte of the text from the shadow RFCOMM socket's output sink
		// before the arrays are compared.
		new DataInputStream(shadowOf(device.createRfcommSocketToServiceRecord(spp)).getOutputStreamSink()).readFully(got);
		assertArrayEquals(text, got);
	}
}
