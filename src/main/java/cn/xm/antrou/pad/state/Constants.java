package cn.xm.antrou.pad.state;

/**
 * 系统常量
 *
 */
public final class Constants {

	
	/** 最后写入的缩略图路径. */
	public static String thumbnailPath = "";
	
}
