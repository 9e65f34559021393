/*
 * Static mutable fields hold these values for the process lifetime; defaults apply until assigned.
 */
package com.privibex.mobile.common;

/**
 * 启动时从 privibex_zx 读出的设置
 */
public class ConstSettings {

	public static String isMain = "0";
	public static String type = "0";
	public static String name = "ASO";
	/** 菜单上是否显示新消息红点 */
	public static boolean is_redShow;
}
