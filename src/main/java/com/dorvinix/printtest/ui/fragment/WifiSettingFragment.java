/*
 * Lets the user find, connect to and disconnect from a network printer by IP and port, through the
 * shared PrinterManager taken from the application. Opening the view fills the address fields from
 * stored preferences, then from the live address if a Wi-Fi connection already exists. The search
 * button starts a RemotePrinter scan whose callback adds each new device to wifiList and posts it
 * to mHandler, which lists it in the adapter; tapping a row connects to that device. Connecting
 * runs on a background thread, and results come back through EventBus to onEventMainThread, which
 * updates the buttons and dismisses the progress dialog.
 */
package com.dorvinix.printtest.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvinix.printerlib.DeviceInfo;
import com.dorvinix.printerlib.RemotePrinter;
import com.dorvinix.printerlib.VAR;
import com.dorvinix.printerlib.util.WifiPrinterIPUtil;
import com.dorvinix.printtest.Event;
import com.dorvinix.printtest.MyApplication;
import com.dorvinix.printtest.PrinterManager;
import com.dorvinix.printtest.R;
import com.dorvinix.printtest.util.ToastUtil;
import com.dorvinix.printtest.util.WifiSharePreference;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class WifiSettingFragment extends Fragment implements View.OnClickListener {
	private Activity activity = null;
	private MyApplication myapplication;
	private PrinterManager printerManager = null;
	private EditText et_ip;
	private EditText et_port;
	private Button btn_wifi_search;
	private Button btn_connect;
	private Button btn_wifisetting;
	private Button btn_close_connect;
	private ListView lv_wifilist;
	private ProgressDialog m_pDialog;
	/**
	 * Holds scanned devices in the same order as the adapter rows, so a row position indexes it
	 * directly; it is also the lock shared by the scan callback and the search button.
	 */
	private List<DeviceInfo> wifiList = null;
	private ArrayAdapter<String> wifiDevicesArrayAdapters = null;
	private WifiSharePreference wifiSharePreference = null;
	/**
	 * Defaults shown when nothing is stored; both fields are overwritten with the trimmed field
	 * text on every connect.
	 */
	private String eIP = "10.10.10.1";
	private String ePort = "9100";
	private int searchTime = 24;

	/**
	 * Built with no Looper argument, so it delivers on the thread that constructs the fragment;
	 * scan results are posted here so adapter changes happen on that thread rather than the
	 * scan's.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Any message closes the progress dialog first, whatever its what value.
			m_pDialog.dismiss();
			switch (msg.what) {
			case 312: // device found
				// Shows the device that deviceFound sent with 312.
				DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
				wifiDevicesArrayAdapters.add("Name: " + deviceInfo.type
						+ "\n" + "Mac: " + deviceInfo.mac);
				wifiDevicesArrayAdapters.notifyDataSetChanged();
				break;
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// printerManager must be set here, before onCreateView reads its connection state.
		myapplication = (MyApplication) getActivity().getApplication();
		printerManager = myapplication.getPrinterManager();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Paired with the unregister in onDestroy; without it onEventMainThread never receives
		// connection results.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_wifi, null);
		et_ip = (EditText) view.findViewById(R.id.et_ip);
		et_port = (EditText) view.findViewById(R.id.et_port);
		btn_wifi_search = (Button) view.findViewById(R.id.btn_wifi_search);
		btn_connect = (Button) view.findViewById(R.id.btn_connect);
		btn_wifisetting = (Button) view.findViewById(R.id.btn_wifisetting);
		btn_close_connect = (Button) view.findViewById(R.id.btn_close_connect);
		lv_wifilist = (ListView) view.findViewById(R.id.lv_wifilist);
		btn_wifi_search.setOnClickListener(this);
		btn_connect.setOnClickListener(this);
		btn_wifisetting.setOnClickListener(this);
		btn_close_connect.setOnClickListener(this);
		// The saved IP and port come first, so that a connection shows its own address over them.
		initWIFI();
		if(printerManager.isConnected()) {
			VAR.TransType ty = printerManager.getTransType();
			if(ty == VAR.TransType.TRANS_WIFI) {
				if(printerManager.isConnected()) {
					btn_connect.setText("已连接");
					btn_connect.setTextColor(Color.GRAY);
					btn_connect.setEnabled(false);
					btn_wifi_search.setTextColor(Color.GRAY);
					btn_wifi_search.setEnabled(false);
				}
				String path = printerManager.getAddress();
				String[] pathData = path.split(":");
				et_ip.setText(pathData[0]);
				et_port.setText(pathData[1]);
			}
		}
		
		m_pDialog = new ProgressDialog(activity);
		m_pDialog.setMessage(getResources().getString(R.string.connectting));
		m_pDialog.setIndeterminate(false); // 设置进度条是否为不明确
		m_pDialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
		wifiList = new ArrayList<DeviceInfo>();
		wifiDevicesArrayAdapters = new ArrayAdapter<String>(getActivity(),
				R.layout.item_device);
		lv_wifilist.setAdapter(wifiDevicesArrayAdapters);
		lv_wifilist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each wifiList append posts exactly one message, so adapter rows arrive in the
				// same order and the position matches. The scan is cancelled before connecting,
				// and unlike the connect button this path doesn't save the address to preferences.
				et_ip.setText(wifiList.get(position).ip);
				eIP = et_ip.getText().toString().trim();
				ePort = et_port.getText().toString().trim();
				RemotePrinter.concelGetWifiPrinterIP();
				wifiConnect(eIP, ePort);
			}
		});
		return view;
	}
	
	private void initWIFI() {
		wifiSharePreference = new WifiSharePreference(activity);
		String ip = wifiSharePreference.getIP();
		if (!"".equals(ip))
			et_ip.setText(ip);
		else
			et_ip.setText(eIP);
		String port = wifiSharePreference.getPort();
		if (!"".equals(port))
			et_port.setText(port);
		else
			et_port.setText(ePort);
		wifiSharePreference = null;
	}
	
	private void saveWIFI(String ip, String port) {
		wifiSharePreference = new WifiSharePreference(activity);
		wifiSharePreference.setIP(ip);
		wifiSharePreference.setPort(port);
		wifiSharePreference = null;
	}
	
	@Override
	public void onDestroy() {
		// Cancels any scan still running before the fragment goes away, and unregisters so later
		// events no longer reach it.
		RemotePrinter.concelGetWifiPrinterIP();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_wifi_search:
			// The adapter and wifiList are cleared together, and a found message not yet handled
			// is dropped, so that positions in the two keep matching.
			wifiDevicesArrayAdapters.clear();
			synchronized (wifiList) {
				wifiList.clear();
				mHandler.removeMessages(312);
			}
			wifiDevicesArrayAdapters.notifyDataSetChanged();
			// deviceFound may run off the main thread, so it only touches wifiList under the lock
			// and hands the view update to mHandler.
			RemotePrinter.getWifiPrinterIP(searchTime,
					new WifiPrinterIPUtil.RefleshHandler() {
						@Override
						public void deviceFound(DeviceInfo deviceInfo) {
							synchronized (wifiList) {
								// Duplicates reported by the scan are dropped using DeviceInfo's
								// equals, so each device is listed once.
								if (!wifiList.contains(deviceInfo)) {
									wifiList.add(deviceInfo);
									mHandler.obtainMessage(312, deviceInfo).sendToTarget();
								}
							}
						}
					});
			break;
		case R.id.btn_connect:
			eIP = et_ip.getText().toString().trim();
			ePort = et_port.getText().toString().trim();
			saveWIFI(eIP, ePort);
			wifiConnect(eIP, ePort);
			break;
		case R.id.btn_close_connect:
			if(printerManager.isConnected()) {
				// Only the two codes below change anything; any other return leaves the buttons as
				// they are and shows no message.
				int ret = printerManager.close();
				switch (ret) {
				case 313: // close succeeded
					btn_connect.setText("连接");
					btn_connect.setTextColor(getResources().getColor(R.color.whilte));
					btn_connect.setEnabled(true);
					btn_wifi_search.setTextColor(getResources().getColor(R.color.whilte));
					btn_wifi_search.setEnabled(true);
					ToastUtil.show(activity, R.string.close_successed);
					break;
				case 320: // close failed
					ToastUtil.show(activity, R.string.close_failed);
					break;
				default:
					break;
				}
			} else {
				ToastUtil.show(activity, R.string.no_connect);
			}
			break;
		case R.id.btn_wifisetting:
			// Opens the system Wi-Fi settings screen.
			startActivityForResult(new Intent(
					Settings.ACTION_WIFI_SETTINGS),
					291);
			break;
		default:
			break;
		}
	}
	
	private void wifiConnect(final String ip, final String port) {
		m_pDialog.show();
		// The address is set on the calling thread, joined as ip:port, the form onCreateView later
		// splits; only connect runs on a new thread, and the dialog shown here stays up until a
		// handler message or an Event dismisses it.
		printerManager.initRemotePrinter(VAR.TransType.TRANS_WIFI, ip + ":" + port);
		new Thread() {
			public void run() {
				printerManager.connect();
			}
		}.start();
	}
	
	/**
	 * EventBus calls this on the main thread for every posted Event while registered. Code 291
	 * disables connect and search so a second connect can't start from these buttons, the other
	 * listed codes only log and show a toast, and unlisted codes still dismiss the dialog.
	 */
	public void onEventMainThread(Event connectEvent) {
		m_pDialog.dismiss();// 移除进度条，处理连接结果
		switch (connectEvent.msg) {
		case 291:
			Log.d("tag", "-------------------------连接成功");
			btn_connect.setText("已连接");
			btn_connect.setTextColor(Color.GRAY);
			btn_connect.setEnabled(false);
			btn_wifi_search.setText("搜索");
			btn_wifi_search.setTextColor(Color.GRAY);
			btn_wifi_search.setEnabled(false);
			ToastUtil.show(activity, R.string.connect_success);
			break;
		case 292:
			Log.d("tag", "-------------------------连接失败");
			ToastUtil.show(activity, R.string.connect_faile);
			break;
		case 293:
			Log.d("tag", "-------------------------已连接");
			ToastUtil.show(activity, R.string.connect_exist);
			break;
		case 294:
			Log.d("tag", "-------------------------空");
			ToastUtil.show(activity, R.string.config_null);
			break;
		case 297:
			Log.d("tag", "-------------------------无连接");
			ToastUtil.show(activity, R.string.no_connect);
			break;
		}
	}
}
