/*
 * Android fragment screen for connecting a USB printer at a user-entered device path through the
 * application's shared PrinterManager. A connect click shows a progress dialog, configures the
 * manager for USB transport with the path and starts the connection. The outcome comes back later
 * as an Event on EventBus, handled on the main thread to dismiss the dialog, show a toast and
 * update the connect button. Closing is synchronous, and its return code drives the button state.
 * onAttach must supply the manager before onCreateView's initView reads it.
 */
package com.dorvinix.printtest.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dorvinix.printerlib.VAR;
import com.dorvinix.printtest.Event;
import com.dorvinix.printtest.MyApplication;
import com.dorvinix.printtest.PrinterManager;
import com.dorvinix.printtest.R;
import com.dorvinix.printtest.util.ToastUtil;

import de.greenrobot.event.EventBus;

public class UsbSettingFragment extends Fragment implements OnClickListener {
  
    private Activity activity  = null;	
    private Button btn_usb_connect;
    private Button btn_usb_close;
    private ProgressDialog m_pDialog;  
    private MyApplication myapplication;
    private PrinterManager printerManager = null;
    private EditText edt_devpath;
    /**
     * Default shown in the path field; initView replaces it with the manager's address when a USB
     * printer is already set up.
     */
    private String devPath = "/dev/usb/lp0";
    @Override
    public void onAttach(Activity activity) {
    	this.activity = activity;
    	super.onAttach(activity);
    	
    	// initView dereferences printerManager, so it has to be set here, before the view is
    	// created.
    	myapplication = (MyApplication) this.getActivity().getApplication();
    	printerManager = myapplication.getPrinterManager();
    }
  
    @Override
    public void onCreate(Bundle savedInstanceState) {  
        // Registration lets onEventMainThread receive connect results; it is paired with the
        // unregister in onDestroy so a destroyed fragment gets no events.
        EventBus.getDefault().register(this);  
        super.onCreate(savedInstanceState);  
    }
  
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  
        View view = inflater.inflate(R.layout.fragment_setting_usb, null); 
        btn_usb_connect = (Button) view.findViewById(R.id.btn_usb_connect); 
        btn_usb_close =  (Button) view.findViewById(R.id.btn_usb_close); 
        edt_devpath = (EditText) view.findViewById(R.id.edt_devpath);
        edt_devpath.setText(devPath);
        btn_usb_connect.setOnClickListener(this);
        btn_usb_close.setOnClickListener(this);        
        // Runs after the findViewById lookups because it writes to those views.
        initView();
        return view;  
    }
    /**
     * Restores the screen from existing manager state, but only when the printer is ready and
     * already uses USB transport. The progress dialog is built here once and reused by every
     * click.
     */
    private void initView(){
	if (printerManager.isPrinterReady()) {   
	    VAR.TransType ty = printerManager.getTransType();	    
	    if (ty.equals(VAR.TransType.TRANS_USB)) { 
		if (printerManager.isConnected()) {
                    btn_usb_connect.setText("已连接");
                    btn_usb_connect.setTextColor(Color.GRAY);
                    btn_usb_connect.setEnabled(false);
                }
		
		edt_devpath.setText(printerManager.getAddress());
	    }
	}
        m_pDialog = new ProgressDialog(activity);
        m_pDialog.setMessage(getResources().getString(R.string.connectting));
        m_pDialog.setIndeterminate(false);
        // Touching outside cannot dismiss it, so it stays up until an event or a close arrives.
        m_pDialog.setCanceledOnTouchOutside(false);
    }
  
    @Override
    public void onDestroy() {  
        EventBus.getDefault().unregister(this);  
        super.onDestroy();  
    }
  
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_usb_connect:
            m_pDialog.show();
            // The path is read at click time and trimmed, so edits made after the view loads are
            // used.
            devPath = edt_devpath.getText().toString().trim();
	    printerManager.initRemotePrinter(VAR.TransType.TRANS_USB, devPath);
	    // No result is returned here; the dialog stays open until onEventMainThread receives the
	    // outcome.
	    printerManager.connect();
	    break;
        case R.id.btn_usb_close:
            int ret = printerManager.close();
            m_pDialog.dismiss();
            // Return codes other than the two below still dismiss the dialog but leave the button
            // unchanged and show no toast.
            switch (ret) {
            case 313: // closed successfully
            	btn_usb_connect.setText("连接");
            	btn_usb_connect.setTextColor(getResources().getColor(R.color.whilte));
            	btn_usb_connect.setEnabled(true);
    		    ToastUtil.show(activity, R.string.close_successed);  
    		    break;
            case 320: // close failed
    			ToastUtil.show(activity, R.string.close_failed);
    			break;          	
            }
            break;
        }  
    }

    /**
     * EventBus calls this on the UI thread because of the method name, which makes the view
     * updates safe. The dialog is dismissed for any msg value, including unlisted ones.
     */
    public void onEventMainThread(Event connectEvent) {
	m_pDialog.dismiss();
	switch (connectEvent.msg) { 
	case 291: // connect succeeded
	    Log.d("tag", "-------------------------连接成功");
	    ToastUtil.show(activity, R.string.connect_success);
	    btn_usb_connect.setText("已连接");
	    btn_usb_connect.setTextColor(Color.GRAY);
	    // Disabling the button prevents a second connect until close re-enables it.
	    btn_usb_connect.setEnabled(false);	
	    break;
	case 292: // connect failed
	    Log.d("tag", "-------------------------连接失败");
	    ToastUtil.show(activity, R.string.connect_faile);
	    break;
	case 293: // already connected
	    Log.d("tag", "-------------------------已连接");
	    ToastUtil.show(activity, R.string.connect_exist);
	    break;
        case 294: // no configuration
            Log.d("tag", "-------------------------空");
            ToastUtil.show(activity, R.string.config_null);
            break;
	}

    }

}
