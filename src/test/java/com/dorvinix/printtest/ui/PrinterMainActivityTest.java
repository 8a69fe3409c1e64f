/*
 * Robolectric tests of the main print screen: each button's bytes as they reach the printer, the
 * file picker path, the failure messages, and leaving with two back presses. The screen is created
 * in a field, so each test starts on a resumed PrinterMainActivity that shares the application's
 * PrinterManager; tearDown closes that manager and destroys the screen. Sends run on
 * PrinterManager's own thread. Tests therefore see the progress dialog at once and then wait until
 * it is dismissed or the printer has everything.
 */
package com.dorvinix.printtest.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.dorvinix.printerlib.VAR;
import com.dorvinix.printtest.Command;
import com.dorvinix.printtest.MyApplication;
import com.dorvinix.printtest.PrintContent;
import com.dorvinix.printtest.PrinterManager;
import com.dorvinix.printtest.R;
import com.dorvinix.printtest.Wait;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import printer.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class PrinterMainActivityTest {
	private static final Charset GBK = Charset.forName("GBK");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ActivityController<PrinterMainActivity> controller = Robolectric.buildActivity(PrinterMainActivity.class).setup();
	private final PrinterMainActivity activity = controller.get();
	private final PrinterManager manager = ((MyApplication) activity.getApplication()).getPrinterManager();

	@After
	public void tearDown() {
		manager.close();
		controller.pause().stop().destroy();
	}

	private void click(int id) {
		// No looper idling happens here; the progress dialog is already showing when the click
		// returns.
		activity.findViewById(id).performClick();
	}

	/** Prints with a plain file as the USB printer and gives what reached it. */
	private byte[] printToUsb(int button) throws Exception {
		// A plain file given as the USB device path collects every byte written.
		File usb = tmp.newFile();
		manager.initRemotePrinter(VAR.TransType.TRANS_USB, usb.getPath());
		click(button);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The dialog closes once the send is done, so the file then holds the whole print.
		Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		return Files.readAllBytes(usb.toPath());
	}

	@Test
	public void startShowsVersionLineWithTheAppsPrinterManager() throws Exception {
		assertEquals("打印机测试 版本：1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
		// the screen prints through MyApplication's PrinterManager
		manager.initRemotePrinter(VAR.TransType.TRANS_USB, tmp.newFile().getPath());
		click(R.id.btnFeedPaper);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void printTextReachesThePrinterWholeAndClosesAfter() throws Exception {
		try (PrinterStandIn printer = new PrinterStandIn(0, 0, "P", "00:11:22:33:44:55", null)) {
			manager.initRemotePrinter(VAR.TransType.TRANS_WIFI, "127.0.0.1:" + printer.getPort());
			click(R.id.btnPrintTxt);
			byte[] text = PrintContent.getTextByteData();
			// Waits until every byte has arrived and the connection is no longer open after the
			// print.
			Wait.until(() -> printer.received().length == text.length && !manager.isConnected());
			assertArrayEquals(text, printer.received());
			assertArrayEquals(new byte[] { 0x1B, 0x40, 0x1C, 0x26 }, Arrays.copyOf(text, 4));
			String all = new String(text, GBK);
			// Takes what lies between BOLD_ON and BOLD_OFF, starting two characters after BOLD_ON
			// begins.
			String bold = all.substring(all.indexOf(new String(Command.BOLD_ON, GBK)) + 2, all.indexOf(new String(Command.BOLD_OFF, GBK)));
			assertEquals("加粗 Bold", bold);
		}
	}

	@Test
	public void printPictureSendsTheIconAsBitImage() throws Exception {
		byte[] pic = printToUsb(R.id.btnPrintPic);
		Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
		int w = icon.getWidth();
		// Each band is the 5-byte ESC * header, 3 bytes per column and a 2-byte line end; for
		// example, a 48-wide icon gives 5 + 144 + 2 = 151.
		int band = 5 + 3 * w + 2;
		// Three bytes of line spacing come first, then one band per started 24 rows. (h + 23) / 24
		// rounds up, so 48 rows give 2 bands and 49 rows give 3.
		assertEquals(3 + (icon.getHeight() + 23) / 24 * band, pic.length);
		assertArrayEquals(new byte[] { 0x1B, 0x2A, 33, (byte) w, (byte) (w >> 8) }, Arrays.copyOfRange(pic, 3, 8));
		// the dark disc's centre (24, 24) prints, the light corner (0, 0) does not
		assertEquals(0x80, pic[3 + band + 5 + 3 * 24] & 0x80);
		assertEquals(0, pic[3 + 5] & 0x80);
	}

	@Test
	public void printReportSendsTitleAndRuledTable() throws Exception {
		byte[] form = printToUsb(R.id.btnPrintExcel);
		String all = new String(form, GBK);
		assertTrue(all.contains("销售报表"));
		// Rows are joined by CR LF, and the page ends with the form feed byte 0x0C.
		assertTrue(all.contains("+----------+------+--------+\r\n| 品名"));
		assertEquals(0x0C, form[form.length - 1]);
	}

	@Test
	public void feedAndBackPaperSendTheirCommands() throws Exception {
		// Feed and reverse feed each send 60, the FEED_DOTS distance.
		assertArrayEquals(new byte[] { 0x1B, 0x4A, 60 }, printToUsb(R.id.btnFeedPaper));
		assertArrayEquals(new byte[] { 0x1B, 0x6A, 60 }, printToUsb(R.id.btnBackPaper));
	}

	@Test
	public void printFileTakesThePickersPath() throws Exception {
		File prn = tmp.newFile("a.prn");
		byte[] bytes = { 0x1B, 0x40, 'A', 0, (byte) 0xFF };
		Files.write(prn.toPath(), bytes);
		// getPrnByteData returns the file's bytes unchanged, including 0 and 0xFF.
		assertArrayEquals(bytes, PrintContent.getPrnByteData(prn.getPath()));

		click(R.id.btnPrintfile);
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		// 311 is the request code the screen starts the picker with.
		assertEquals(311, picker.requestCode);
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
		// A result with no data URI gives the empty-path toast.
		assertEquals("文件路径为空！", ShadowToast.getTextOfLatestToast());
		manager.initRemotePrinter(VAR.TransType.TRANS_USB, prn.getPath());
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("file:///storage/emulated/0/none.prn")));
		// A picked file that cannot be read gives no data, so 数据为空 is shown.
		assertEquals("数据为空", ShadowToast.getTextOfLatestToast());
		// a path outside /storage prints too
		File usb = tmp.newFile();
		manager.initRemotePrinter(VAR.TransType.TRANS_USB, usb.getPath());
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(prn)));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertArrayEquals(bytes, Files.readAllBytes(usb.toPath()));
	}

	@Test
	public void printFailuresShowTheirMessages() throws Exception {
		click(R.id.btnPrintTxt);
		assertEquals("未选择打印机", ShadowToast.getTextOfLatestToast());

		manager.initRemotePrinter(VAR.TransType.TRANS_USB, tmp.getRoot() + "/none/lp0");
		click(R.id.btnFeedPaper);
		// A device path in a missing directory cannot be opened, so the send's connect step fails.
		Wait.until(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));

		// a printer that is still taking the last print
		File fifo = new File(tmp.getRoot(), "lp0");
		// mkfifo makes a named pipe. Opening it for writing blocks until a reader opens it, so the
		// first send is still running when the second click posts 326.
		new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor();
		manager.initRemotePrinter(VAR.TransType.TRANS_USB, fifo.getPath());
		click(R.id.btnFeedPaper);
		click(R.id.btnFeedPaper);
		assertEquals("正在打印，请稍候", ShadowToast.getTextOfLatestToast());
		try (FileInputStream reader = new FileInputStream(fifo)) {
			// Opening the reader lets the blocked send finish, and the 3 feed bytes arrive.
			assertEquals(3, reader.read(new byte[3]));
		}
		Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());

		// a printer that refuses the data: the dialog, and 确定 sends again
		manager.initRemotePrinter(VAR.TransType.TRANS_USB, "/dev/full");
		click(R.id.btnFeedPaper);
		Wait.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否继续发送", shadowOf(failed).getMessage().toString());
		// 确定 starts sending again; the progress dialog shows, and the repeated failure brings a
		// new dialog.
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Wait.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog() != failed);
	}

	@Test
	public void settingsButtonOpensSettings() {
		click(R.id.btnPrnSetting);
		assertEquals(PrintSettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesAndCloses() throws Exception {
		manager.initRemotePrinter(VAR.TransType.TRANS_USB, tmp.newFile().getPath());
		manager.connect();
		activity.onBackPressed();
		// Two seconds pass, so the first press no longer counts and the next one only arms the
		// exit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		// The third press follows the second at once, which finishes the screen and closes the
		// connection.
		assertTrue(activity.isFinishing());
		assertFalse(manager.isConnected());
	}
}
