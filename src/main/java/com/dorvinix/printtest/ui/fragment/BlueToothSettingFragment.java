/*
 * Lets the user pick a Bluetooth printer and connect to it through the app-wide PrinterManager.
 * onCreateView lists the bonded devices, or first asks to turn Bluetooth on and lists them in
 * onActivityResult. The search button starts discovery, and a broadcast receiver adds what it
 * finds to a second list. Tapping a row in either list passes its MAC to initRemotePrinter and
 * connects on a background thread. onEventMainThread turns the posted result code into a toast.
 * The receiver and the EventBus registration are both made in onCreate and both released in
 * onDestroy.
 */
package com.dorvinix.printtest.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvinix.printerlib.VAR;
import com.dorvinix.printtest.Event;
import com.dorvinix.printtest.MyApplication;
import com.dorvinix.printtest.PrinterManager;
import com.dorvinix.printtest.R;
import com.dorvinix.printtest.util.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * Connection screen for a Bluetooth printer: paired devices, a search for others, and a tap on a
 * row connects. Connect results come back as Event posts from the bus.
 */
public class BlueToothSettingFragment extends Fragment implements View.OnClickListener {
	/**
	 * Request code for the enable-Bluetooth prompt; onActivityResult ignores every other code.
	 */
	private static final int REQUEST_ENABLE_BT = 1;

	private Activity activity = null;
	private MyApplication myapplication;
	private PrinterManager printerManager = null;
	private BluetoothAdapter mBtAdapter = null;
	private Button btn_bluetooth_search;
	private Button btn_close_con;
	private TextView tv_connected_dev;
	private ListView lv_paired_devices;
	private ListView lv_new_devices;
	private ProgressDialog m_pDialog;
	private ArrayAdapter<String> pairedDevicesArrayAdapter = null;
	private ArrayAdapter<String> newDevicesArrayAdapter = null;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String row = device.getName() + "\n" + device.getAddress();
				// Rows are "name\nMAC", and getPosition compares with equals, so a device reported
				// more than once is listed once.
				if (newDevicesArrayAdapter.getPosition(row) < 0) {
					newDevicesArrayAdapter.add(row);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				// The end of discovery is what restores the search label that onClick changed.
				btn_bluetooth_search.setText(R.string.bt_Search);
				if (newDevicesArrayAdapter.getCount() == 0) {
					ToastUtil.show(activity, R.string.no_found_bt);
				}
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// The PrinterManager comes from the application, so a connection made here is the one the
		// main screen prints through, and it outlives this fragment.
		myapplication = (MyApplication) getActivity().getApplication();
		printerManager = myapplication.getPrinterManager();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroy, like the receiver.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
		// getDefaultAdapter returns null on devices without Bluetooth; onCreateView and onDestroy
		// check for that.
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// The receiver is registered on the activity, so onDestroy must unregister it from the
		// same activity.
		activity.registerReceiver(mReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_bluetooth, null);
		btn_bluetooth_search = (Button) view.findViewById(R.id.btn_bluetooth_search);
		btn_close_con = (Button) view.findViewById(R.id.btn_close_con);
		tv_connected_dev = (TextView) view.findViewById(R.id.tv_connected_dev);
		lv_paired_devices = (ListView) view.findViewById(R.id.lv_paired_devices);
		lv_new_devices = (ListView) view.findViewById(R.id.lv_new_devices);
		btn_bluetooth_search.setOnClickListener(this);
		btn_close_con.setOnClickListener(this);

		// Shown on each row tap and dismissed when a result event arrives.
		m_pDialog = new ProgressDialog(activity);
		m_pDialog.setMessage(getResources().getString(R.string.connectting));
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCanceledOnTouchOutside(false);
		pairedDevicesArrayAdapter = new ArrayAdapter<String>(activity, R.layout.item_device);
		newDevicesArrayAdapter = new ArrayAdapter<String>(activity, R.layout.item_device);
		lv_paired_devices.setAdapter(pairedDevicesArrayAdapter);
		lv_new_devices.setAdapter(newDevicesArrayAdapter);
		lv_paired_devices.setOnItemClickListener(mDeviceClickListener);
		lv_new_devices.setOnItemClickListener(mDeviceClickListener);

		// With no adapter, search is disabled. With Bluetooth off, the paired list stays empty
		// until the enable prompt returns RESULT_OK.
		if (mBtAdapter == null) {
			btn_bluetooth_search.setEnabled(false);
			ToastUtil.show(activity, R.string.bt_not_available);
		} else if (!mBtAdapter.isEnabled()) {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		} else {
			showPairedDevices();
		}
		showConnectedDevice();
		return view;
	}

	private void showPairedDevices() {
		// Cleared first so that a second call, after the enable prompt, does not list each device
		// twice.
		pairedDevicesArrayAdapter.clear();
		for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
			pairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
		}
		if (pairedDevicesArrayAdapter.getCount() == 0) {
			ToastUtil.show(activity, R.string.bt_no_prepare);
		}
	}

	/** The connected Bluetooth printer as "name\nMAC"; empty when there is none. */
	private void showConnectedDevice() {
		// The connection must also be Bluetooth, so a WiFi or USB connection leaves the label
		// empty.
		if (printerManager.isConnected() && printerManager.getTransType() == VAR.TransType.TRANS_BT) {
			String mac = printerManager.getAddress();
			tv_connected_dev.setText(mBtAdapter.getRemoteDevice(mac).getName() + "\n" + mac);
		} else {
			tv_connected_dev.setText("");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == Activity.RESULT_OK) {
				ToastUtil.show(activity, R.string.open_bt_success);
				showPairedDevices();
			} else {
				ToastUtil.show(activity, R.string.open_bt_faile);
			}
		}
	}

	@Override
	public void onDestroy() {
		if (mBtAdapter != null) {
			// Discovery belongs to the adapter and not to this screen, so it is cancelled here.
			mBtAdapter.cancelDiscovery();
		}
		activity.unregisterReceiver(mReceiver);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mBtAdapter.cancelDiscovery();
			// Each row is "name\nMAC"; the MAC is its last 17 characters.
			String row = (String) parent.getItemAtPosition(position);
			// For "BT\n00:11:22:33:44:55" (20 characters), this starts at index 3 and gives the
			// MAC. Only the end of the row is read, so the name's content does not matter.
			String mac = row.substring(row.length() - 17);
			m_pDialog.show();
			// Choosing the same MAC again keeps the existing connection, so connect then posts 293
			// (already connected).
			printerManager.initRemotePrinter(VAR.TransType.TRANS_BT, mac);
			// The connection is opened off the main thread. Its result code comes back through
			// EventBus to onEventMainThread, which also closes the dialog.
			new Thread() {
				public void run() {
					printerManager.connect();
				}
			}.start();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bluetooth_search:
			newDevicesArrayAdapter.clear();
			btn_bluetooth_search.setText(R.string.bt_Searching);
			// Any running discovery is cancelled before a new one starts; the list was cleared
			// above, so it shows only this search's results.
			if (mBtAdapter.isDiscovering()) {
				mBtAdapter.cancelDiscovery();
			}
			mBtAdapter.startDiscovery();
			break;
		case R.id.btn_close_con:
			// Closing is tried only with an open connection; on 313 the label is refreshed, which
			// empties it.
			if (printerManager.isConnected()) {
				switch (printerManager.close()) {
				case 313: // close succeeded
					showConnectedDevice();
					ToastUtil.show(activity, R.string.close_successed);
					break;
				case 320: // close failed
					ToastUtil.show(activity, R.string.close_failed);
					break;
				}
			} else {
				ToastUtil.show(activity, R.string.no_connect);
			}
			break;
		}
	}

	/**
	 * Called on the main thread by EventBus. Every event dismisses the dialog.
	 */
	public void onEventMainThread(Event connectEvent) {
		m_pDialog.dismiss();
		// Other codes, such as those from sends the main screen starts, get no toast but still
		// close the dialog.
		switch (connectEvent.msg) {
		case 291:
			showConnectedDevice();
			ToastUtil.show(activity, R.string.connect_success);
			break;
		case 292:
			ToastUtil.show(activity, R.string.connect_faile);
			break;
		case 293:
			ToastUtil.show(activity, R.string.connect_exist);
			break;
		case 294:
			ToastUtil.show(activity, R.string.config_null);
			break;
		}
	}
}
