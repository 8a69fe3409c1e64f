/*
 * Builds the byte streams the print buttons send: styled text lines, the launcher icon as 24-dot
 * bit-image bands, a bold title over a ruled table ending in a form feed, single forward and
 * reverse feed commands, and a .prn file's raw bytes. Each builder writes through write and line
 * into a ByteArrayOutputStream and returns its array. PrinterManager.sendData reports a null or
 * empty result as no data.
 */
package com.dorvinix.printtest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * What each print button of the main screen sends: bytes for a dot-matrix printer with ESC/P
 * commands (see Command) and a Chinese mode; Chinese text is GBK.
 */
public class PrintContent {
	private static final Charset GBK = Charset.forName("GBK");
	/** Paper fed forward or back, in 1/180 inch. */
	private static final int FEED_DOTS = 60;

	private static final String[] FORM = {
			"+----------+------+--------+",
			"| 品名     | 数量 |   金额 |",
			"+----------+------+--------+",
			"| 钢笔     |    2 |  30.00 |",
			"| 笔记本   |    5 |  25.00 |",
			"| 墨盒     |    1 |  80.00 |",
			"+----------+------+--------+",
			"| 合计     |    8 | 135.00 |",
			"+----------+------+--------+",
	};

	/**
	 * Opens with INIT and then Chinese mode on, and closes with Chinese mode off and no form feed;
	 * each line in between is wrapped in its own on and off pair.
	 */
	public static byte[] getTextByteData() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, Command.INIT, Command.CHINESE_ON);
		line(out, Command.ITALIC_ON, "斜体 Italic", Command.ITALIC_OFF);
		line(out, Command.BOLD_ON, "加粗 Bold", Command.BOLD_OFF);
		line(out, Command.DOUBLE_STRIKE_ON, "重影 Double strike", Command.DOUBLE_STRIKE_OFF);
		line(out, Command.UNDERLINE_ON, "下划线 Underline", Command.UNDERLINE_OFF);
		line(out, Command.UNDERLINE_WIDE, "宽下划线 Wide underline", Command.UNDERLINE_OFF);
		line(out, Command.CHAR_WIDE_ON, "字符宽模式 Wide", Command.CHAR_WIDE_OFF);
		line(out, Command.CHINESE_WIDE_ON, "汉字宽模式", Command.CHINESE_WIDE_OFF);
		line(out, Command.CHINESE_LARGE_ON, "汉字大字体", Command.CHINESE_LARGE_OFF);
		line(out, Command.CHINESE_ROTATE_ON, "汉字旋转", Command.CHINESE_ROTATE_OFF);
		line(out, Command.CHINESE_FONT_SONG_KAI, "24点宋体，16点楷体", Command.CHINESE_FONT_DEFAULT);
		line(out, Command.CHINESE_FONT_SONG_HEI, "24点宋体，16点黑体", Command.CHINESE_FONT_DEFAULT);
		line(out, Command.CHINESE_FONT_KAI_HEI, "24点楷体，16点黑体", Command.CHINESE_FONT_DEFAULT);
		line(out, Command.ASCII_FONT_9X17, "ASCII 9*17", Command.ASCII_FONT_DEFAULT);
		line(out, Command.ASCII_FONT_12X24, "ASCII 12*24", Command.ASCII_FONT_DEFAULT);
		line(out, Command.ASCII_FONT_16X24, "ASCII 16*24", Command.ASCII_FONT_DEFAULT);
		write(out, Command.CHINESE_OFF);
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, byte[]... parts) {
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
	}

	/**
	 * The off command goes before the line end, so each style stays on its one line and the next
	 * line starts plain.
	 */
	private static void line(ByteArrayOutputStream out, byte[] on, String text, byte[] off) {
		write(out, on, text.getBytes(GBK), off, Command.NEW_LINE);
	}

	/**
	 * ic_launcher as a bit image: 24-dot bands (ESC * 33), three bytes a column, top dot in the
	 * high bit; a dark pixel prints as a dot.
	 */
	public static byte[] getPicByteData(Context context) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ESC 3 24 sets the line spacing to 24/180 inch, the height of one band, so consecutive
		// bands print without gaps.
		write(out, new byte[] { 0x1B, 0x33, 24 });
		for (int top = 0; top < height; top += 24) {
			// The width is sent as a low byte then a high byte; for example, 300 columns gives 44
			// and 1 (44 + 256).
			write(out, new byte[] { 0x1B, 0x2A, 33, (byte) width, (byte) (width >> 8) });
			for (int x = 0; x < width; x++) {
				for (int k = 0; k < 3; k++) {
					int bits = 0;
					for (int i = 0; i < 8; i++) {
						// Rows past the bitmap's bottom stay 0; for example, a 50-high icon makes
						// three bands, and the last one has only rows 48 and 49.
						int y = top + k * 8 + i;
						if (y < height && isDark(bitmap.getPixel(x, y))) {
							// Row i in the byte sets bit 0x80 >> i, so i = 0 is the top dot 0x80
							// and i = 7 is 0x01.
							bits |= 0x80 >> i;
						}
					}
					out.write(bits);
				}
			}
			write(out, Command.NEW_LINE);
		}
		return out.toByteArray();
	}

	private static boolean isDark(int pixel) {
		// A pixel is dark when it is at least half opaque and its weighted luminance (299/587/114
		// per mille) is below 128 on a 0-255 scale. For example, grey 127 gives 127000 and is
		// dark, grey 128 gives 128000 and is light, and transparent pixels never print.
		return Color.alpha(pixel) >= 128
				&& Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114 < 128000;
	}

	public static byte[] getFormByteData() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, Command.INIT, Command.CHINESE_ON);
		line(out, Command.BOLD_ON, "          销售报表", Command.BOLD_OFF);
		for (String row : FORM) {
			// Table rows carry no style commands and each ends with NEW_LINE; the form feed after
			// CHINESE_OFF ends the page.
			write(out, row.getBytes(GBK), Command.NEW_LINE);
		}
		write(out, Command.CHINESE_OFF, Command.FORM_FEED);
		return out.toByteArray();
	}

	public static byte[] getFeedByteData() {
		return new byte[] { 0x1B, 0x4A, FEED_DOTS };
	}

	public static byte[] getBackByteData() {
		return new byte[] { 0x1B, 0x6A, FEED_DOTS };
	}

	/** A .prn file is printer data, sent unchanged; null when it can't be read. */
	public static byte[] getPrnByteData(String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try (InputStream in = new FileInputStream(path)) {
			// read returns -1 at end of stream, which ends the loop. A missing or unreadable file
			// throws IOException and gives null, while an empty file gives an empty array.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			return null;
		}
		return out.toByteArray();
	}
}
