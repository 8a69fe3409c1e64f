/*
 * Runs the main screen of the printer test app. Each print or paper button builds a byte payload
 * with PrintContent and hands it to the PrinterManager held by MyApplication. The outcome comes
 * back as EventBus events in onEventMainThread. That handler shows or dismisses the progress
 * dialog, shows toasts, or offers a resend dialog. A file chosen in an external picker is turned
 * into a path and sent the same way. The EventBus registration made in initView is undone in
 * onDestroy. The close button and a double back press both close a live connection before leaving.
 */
package com.dorvinix.printtest.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvinix.printtest.Event;
import com.dorvinix.printtest.MyApplication;
import com.dorvinix.printtest.PrintContent;
import com.dorvinix.printtest.PrinterManager;
import com.dorvinix.printtest.R;
import com.dorvinix.printtest.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

public class PrinterMainActivity extends Activity implements View.OnClickListener{
	/**
	 * 关闭按钮
	 * 打印设置按钮
	 */
	private Button buttonClose,btnPrnSetting;
	/**
	 * 进纸按钮
	 * 退纸按钮
	 */
	private Button btnFeed, btnBack;
	/**
	 *打印文字按钮
	 *打印图片按钮
	 *打印报表按钮
	 *打印文件按钮
	 */
	private Button btnPrintTxt, btnPrintPic,btnPrintFile,btnPrintExcel;
	private MyApplication myapplication;
	/**
	 *进度条
	 */
	private static ProgressDialog m_pDialog;
	/**版本号*/
	private TextView tv_version;
	/**
	 * Taken from the application object rather than created here, so it is the same instance
	 * MyApplication hands out elsewhere.
	 */
	private PrinterManager printerManager = null;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		/**
		 * 修改背景的rgb颜色
		 * from_rgb 开始颜色
		 * to_rgb 结束颜色
		 */
		int from_rgb = Color.rgb(251, 247, 222);
		int to_rgb = Color.rgb(214, 74, 185);
	    // A top-to-bottom gradient runs from from_rgb to to_rgb. It is set as the window
	    // background, so it shows behind the whole layout.
	    GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{from_rgb, to_rgb});
	    getWindow().setBackgroundDrawable(grad);
	    
		// Must precede setContentView, because window features cannot be requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		
		//等待条
		m_pDialog = new ProgressDialog(this);
		// Only shown when event 325 arrives. Most outcome events dismiss it, and because it cannot
		// be cancelled, the user cannot close it by hand.
		m_pDialog.setMessage("打印中");
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(false);//不可取消
		
		btnPrnSetting = (Button) findViewById(R.id.btnPrnSetting);
		buttonClose = (Button) findViewById(R.id.buttonClose);
	
		//打印文字按钮
		btnPrintTxt = (Button) findViewById(R.id.btnPrintTxt);
		//打印图片按钮
		btnPrintPic = (Button) findViewById(R.id.btnPrintPic);
		//打印报表按钮
		btnPrintExcel = (Button) findViewById(R.id.btnPrintExcel);
		//进纸按钮
		btnFeed = (Button) findViewById(R.id.btnFeedPaper);
		//退纸按钮
		btnBack = (Button) findViewById(R.id.btnBackPaper);
		//打印文件
		btnPrintFile = (Button) findViewById(R.id.btnPrintfile);
		//版本号
		tv_version = (TextView) findViewById(R.id.tv_version);
		try {
			// The title string has the package versionName appended to it. If the package lookup
			// throws, the view keeps its layout text.
			tv_version.setText(getResources().getString(R.string.printer_title) + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	
		//事件监听
		buttonClose.setOnClickListener(this);
		btnPrnSetting.setOnClickListener(this);
		btnFeed.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPrintTxt.setOnClickListener(this);
		btnPrintPic.setOnClickListener(this);
		btnPrintFile.setOnClickListener(this);
		btnPrintExcel.setOnClickListener(this);
	
		myapplication = (MyApplication) PrinterMainActivity.this.getApplication();
		printerManager = myapplication.getPrinterManager();
		// Registering lets EventBus call onEventMainThread on the UI thread for each posted Event.
		// This must stay paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnPrnSetting:
			Intent intent = new Intent(PrinterMainActivity.this, PrintSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.btnPrintTxt:
			// The print and paper buttons only pass bytes to sendData. Progress and results arrive
			// later as events, not as return values.
			printerManager.sendData(PrintContent.getTextByteData());
			break;
		case R.id.btnPrintPic:
			printerManager.sendData(PrintContent.getPicByteData(PrinterMainActivity.this));
			break;
		case R.id.btnPrintExcel:
			printerManager.sendData(PrintContent.getFormByteData());
			break;
		case R.id.btnFeedPaper:
			printerManager.sendData(PrintContent.getFeedByteData());
			break;
		case R.id.btnBackPaper:
			printerManager.sendData(PrintContent.getBackByteData());
			break;
		case R.id.btnPrintfile:
			try {
				Intent intent2 = new Intent();
				intent2.setAction(Intent.ACTION_GET_CONTENT);
				// The picker opens at /sdcard with a file-browser-specific directory type. If no
				// app handles this intent, startActivityForResult throws, and the catch shows a
				// toast instead.
				Uri startDir = Uri.fromFile(new File("/sdcard"));
				intent2.setDataAndType(startDir, "vnd.android.cursor.dir/lysesoft.andexplorer.file");
				// The request code 311 is what onActivityResult checks to recognise this picker's
				// result.
				startActivityForResult(intent2, 311);
			} catch (Exception e1) {
				ToastUtil.show(PrinterMainActivity.this, "请安装文件浏览器!");
			}
			break;
		case R.id.buttonClose:
			// The connection is closed only if one is open. After that the activity finishes and
			// the whole process exits.
			if(printerManager != null && printerManager.isConnected()){
				printerManager.close();
			}
			finish();
			System.exit(0);
			break;
		}
	}
	
	public void onEventMainThread(Event event){
		// Codes are compared as literals, with their meaning given in the inline comments. Every
		// case except 326 and 325 dismisses the progress dialog.
		switch (event.msg) {
			case 292: //连接失败
				m_pDialog.dismiss();
				ToastUtil.show(PrinterMainActivity.this, R.string.connect_faile);
				break;	
			case 296: //发送失败
				m_pDialog.dismiss();
				Log.d("SEND_FAILED", "-------------------------发送失败");
				AlertDialog.Builder builder = new AlertDialog.Builder(PrinterMainActivity.this);
				builder.setTitle("发送错误");
				builder.setMessage("是否继续发送");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The current connection is closed first, and then continueSendData is
						// called.
						printerManager.close();
						printerManager.continueSendData();
					}
				});
				builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						printerManager.close();
					}
				});
				builder.create().show();
				break;
			case 295: //发送成功
				m_pDialog.dismiss();
				Log.d("tag", "-------------------------发送成功");
				if(printerManager.isConnected()) {
					// The close runs on a new thread, so this handler returns without waiting for
					// it to finish.
					new Thread() {  
			            @Override  
			            public void run() {  
			            	printerManager.close();
			            }  
			        }.start(); 
					Log.d("发送成功", "---------------- 关闭连接");
				}
				break;
			case 326: //正在打印
				ToastUtil.show(PrinterMainActivity.this, R.string.printing);
				break;
			case 324: //数据为空
				m_pDialog.dismiss();
				ToastUtil.show(PrinterMainActivity.this, "数据为空");
				break;
			case 294: //未选择配置
				m_pDialog.dismiss();
				Log.d("tag", "-------------------------配置为空");
				ToastUtil.show(PrinterMainActivity.this, R.string.no_choose);
				break;
			case 325: //显示进度条
				m_pDialog.show();
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		if(requestCode == 311){
			if(RESULT_OK == resultCode){
				String path = "";
				try {			
					Uri uri = data.getData();
					if(uri != null){
						path = uri.toString();
						int storage = path.indexOf("/storage");
						path = storage < 0 ? uri.getPath() : path.substring(storage, path.length());
						printerManager.sendData(PrintContent.getPrnByteData(path));
					}else{
						ToastUtil.show(PrinterMainActivity.this, "文件路径为空！");
					}
					
				} catch (Exception e) {
					// Any exception here, including one from a null data intent, ends the method
					// without a message.
					return;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Counts back presses made within the current two-second window.
	 */
	int pressBackNum = 0;	//记录按返回键的个数
	@Override
	public void onBackPressed() {
		// On the first press the count becomes 1, a toast appears, and a timer resets the count to
		// 0 after 2000 ms. A second press before that timer fires makes the count 2 and leaves the
		// screen.
		pressBackNum++;
		if(1 == pressBackNum){
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pressBackNum = 0;
				}
			}, 2000);
		}else if(2 == pressBackNum){
			// The default back handling runs first. Then any open printer connection is closed
			// before finish.
			super.onBackPressed();
			if(printerManager != null && printerManager.isConnected()){
				printerManager.close();
			} 
			finish();
		}
	}
}
