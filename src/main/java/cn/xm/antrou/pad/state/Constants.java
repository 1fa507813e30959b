package cn.xm.antrou.pad.state;

/**
 * 系统常量
 *
 */
public final class Constants {

	
	/** 默认文本. */
	public static String defaultText = "";
	
}
