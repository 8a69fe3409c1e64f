package com.dorvinix.printtest;

/**
 * Each array is a complete byte sequence meant to be written unchanged; on/off pairs differ only
 * in their final byte.
 */
public class Command {
	public static final byte[] NEW_LINE = {
			0x0D, 0x0A            //换行
	};
	public static final byte[] CHINESE_LARGE_OFF = {
			0x1C, 0x21, 0x00        //汉字大字体关
	};
	public static final byte[] CHINESE_ON = {
			0x1C, 0x26            //汉字开
	};
	public static final byte[] CHINESE_OFF = {
			0x1C, 0x2E            //汉字关
	};
	public static final byte[] INIT = {
			0x1B, 0x40            //初始化
	};
	public static final byte[] ITALIC_ON = {
			0x1B, 0x34            //斜体开
	};
	public static final byte[] ITALIC_OFF = {
			0x1B, 0x35            //斜体关
	};
	public static final byte[] BOLD_ON = {
			0x1B, 0x45            //加粗开
	};
	public static final byte[] BOLD_OFF = {
			0x1B, 0x46            //加粗关
	};
	public static final byte[] DOUBLE_STRIKE_ON = {
			0x1B, 0x47            //重影开
	};
	public static final byte[] DOUBLE_STRIKE_OFF = {
			0x1B, 0x48            //重影关
	};
	/**
	 * These three share a seven-byte prefix and only the last byte selects the underline mode, so
	 * edit them together.
	 */
	public static final byte[] UNDERLINE_ON = {
			0x1B, 0x28, 0x2D, 0x03, 0x00, 0x01, 0x01, 0x01        //下划线开
	};
	public static final byte[] UNDERLINE_WIDE = {
			0x1B, 0x28, 0x2D, 0x03, 0x00, 0x01, 0x01, 0x05        //下划线宽模式
	};
	public static final byte[] UNDERLINE_OFF = {
			0x1B, 0x28, 0x2D, 0x03, 0x00, 0x01, 0x01, 0x00        //下划线关
	};
	public static final byte[] CHAR_WIDE_ON = {
			0x1B, 0x57, 0x01        //字符宽模式开
	};
	public static final byte[] CHAR_WIDE_OFF = {
			0x1B, 0x57, 0x00        //字符宽模式关
	};
	public static final byte[] CHINESE_WIDE_ON = {
			0x1C, 0x57, 0x01        //汉字宽模式开
	};
	public static final byte[] CHINESE_WIDE_OFF = {
			0x1C, 0x57, 0x00        //汉字宽模式关
	};
	/**
	 * Same bytes as CHINESE_FONT_SONG_HEI; changing one does not change the other.
	 */
	public static final byte[] CHINESE_LARGE_ON = {
			0x1C, 0x21, 0x08        //汉字大字体
	};
	public static final byte[] FORM_FEED = {
			0x0C        //换页
	};
	public static final byte[] CHINESE_ROTATE_ON = {
			0x1C, 0x76, 0x01        //汉字旋转开
	};
	public static final byte[] CHINESE_ROTATE_OFF = {
			0x1C, 0x76, 0x00        //汉字旋转关
	};
	/**
	 * CHINESE_FONT_SONG_KAI, CHINESE_FONT_SONG_HEI and CHINESE_FONT_KAI_HEI differ only in their
	 * third byte.
	 */
	public static final byte[] CHINESE_FONT_SONG_KAI = {
			0x1C, 0x21, 0x04
			//24*24汉字字体——宋体，16*16汉字字体——楷体
	};
	public static final byte[] CHINESE_FONT_SONG_HEI = {
			0x1C, 0x21, 0x08
			//24*24汉字字体——宋体，16*16汉字字体——黑体
	};
	public static final byte[] CHINESE_FONT_KAI_HEI = {
			0x1C, 0x21, 0x0C
			//24*24汉字字体——楷体，16*16汉字字体——黑体
	};
	/**
	 * Same bytes as CHINESE_LARGE_OFF.
	 */
	public static final byte[] CHINESE_FONT_DEFAULT = {
			0x1C, 0x21, 0x00
			//取消汉字字体模式，恢复默认模式
	};
	public static final byte[] ASCII_FONT_9X17 = {
			0x1B, 0x21, 0x20
			//9*17ASCⅡ字符字体(HB字体)
	};
	public static final byte[] ASCII_FONT_12X24 = {
			0x1B, 0x21, 0x10
			//12*24ASCⅡ字符字体(HZ字体)
	};
	public static final byte[] ASCII_FONT_16X24 = {
			0x1B, 0x21, 0x30
			//16*24ASCⅡ字符字体
	};
	public static final byte[] ASCII_FONT_DEFAULT = {
			0x1B, 0x21, 0x00        //恢复默认字体
	};
}
