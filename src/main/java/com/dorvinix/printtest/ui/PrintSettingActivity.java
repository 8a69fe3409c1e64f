/*
 * Shows a printer connection settings screen with three tabs: Bluetooth, WiFi and USB. Tapping a
 * tab label shows only that tab's top line and swaps the matching fragment into the container. The
 * back icon closes the screen. The three fragments are built once in onCreate and reused on every
 * switch. WiFi is placed first with add, and each later switch uses replace.
 */
package com.dorvinix.printtest.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvinix.printtest.R;
import com.dorvinix.printtest.ui.fragment.BlueToothSettingFragment;
import com.dorvinix.printtest.ui.fragment.UsbSettingFragment;
import com.dorvinix.printtest.ui.fragment.WifiSettingFragment;

public class PrintSettingActivity extends Activity implements View.OnClickListener{
	private ImageView iv_printsetting_back;
	private ImageView iv_setting_bluetooth_topline;
	private ImageView iv_setting_wifi_topline;
	private ImageView iv_setting_usb_topline;
	private TextView tv_setting_bluetooth_text;
	private TextView tv_setting_wifi_text;
	private TextView tv_setting_usb_text;
	
	/**
	 * Set once in onCreate and reused for the activity's lifetime, so switching tabs never builds
	 * new fragment instances.
	 */
	private FragmentManager fragmentManager = null;
	private BlueToothSettingFragment btFragment = null;
	private WifiSettingFragment wifiFragment = null;
	private UsbSettingFragment usbFragment = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is added, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printsetting);
		
		iv_printsetting_back = (ImageView) findViewById(R.id.iv_printsetting_back);
		iv_setting_bluetooth_topline = (ImageView) findViewById(R.id.iv_setting_bluetooth_topline);
		iv_setting_wifi_topline = (ImageView) findViewById(R.id.iv_setting_wifi_topline);
		iv_setting_usb_topline = (ImageView) findViewById(R.id.iv_setting_usb_topline);
		tv_setting_bluetooth_text = (TextView) findViewById(R.id.tv_setting_bluetooth_text);
		tv_setting_wifi_text = (TextView) findViewById(R.id.tv_setting_wifi_text);
		tv_setting_usb_text = (TextView) findViewById(R.id.tv_setting_usb_text);
		
		// The back icon and all three tab labels share this activity as listener, and onClick
		// tells them apart by view id.
		iv_printsetting_back.setOnClickListener(this);
		tv_setting_bluetooth_text.setOnClickListener(this);
		tv_setting_wifi_text.setOnClickListener(this);
		tv_setting_usb_text.setOnClickListener(this);
		
		fragmentManager = getFragmentManager();
		wifiFragment = new WifiSettingFragment();
		usbFragment = new UsbSettingFragment();
		btFragment = new BlueToothSettingFragment();
		
		//默认显示WiFi设置
		iv_setting_bluetooth_topline.setVisibility(View.GONE);
		iv_setting_wifi_topline.setVisibility(View.VISIBLE);
		iv_setting_usb_topline.setVisibility(View.GONE);
		// The container starts empty, so the first fragment is added; from then on replace swaps
		// out whatever fragment the container holds.
		fragmentManager.beginTransaction().add(R.id.fl_fragment_container, wifiFragment).commit();
	}

	
	@Override
	public void onClick(View v) {
		// Each tab case sets exactly one top line to VISIBLE and the other two to GONE, so the
		// highlighted tab always matches the fragment being committed.
		switch (v.getId()) {
		case R.id.iv_printsetting_back:
			finish();
			break;
		case R.id.tv_setting_bluetooth_text:
			iv_setting_bluetooth_topline.setVisibility(View.VISIBLE);
			iv_setting_wifi_topline.setVisibility(View.GONE);
			iv_setting_usb_topline.setVisibility(View.GONE);
			fragmentManager.beginTransaction().replace(R.id.fl_fragment_container, btFragment).commit();
			break;
		case R.id.tv_setting_wifi_text:
			iv_setting_bluetooth_topline.setVisibility(View.GONE);
			iv_setting_wifi_topline.setVisibility(View.VISIBLE);
			iv_setting_usb_topline.setVisibility(View.GONE);
			fragmentManager.beginTransaction().replace(R.id.fl_fragment_container, wifiFragment).commit();
			break;
		case R.id.tv_setting_usb_text:
			iv_setting_bluetooth_topline.setVisibility(View.GONE);
			iv_setting_wifi_topline.setVisibility(View.GONE);
			iv_setting_usb_topline.setVisibility(View.VISIBLE);
			fragmentManager.beginTransaction().replace(R.id.fl_fragment_container, usbFragment).commit();
			break;
		}
	}


}
