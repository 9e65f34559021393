package com.privibex.mobile.common;

import android.os.Environment;

/**
 * 会话状态和本地目录（登录后由 RegisterActivity/LoginActivity 写入，启动时从 is_nologin 恢复）
 */
public class Privibex_constant {

	/** 用户 id，"001" 表示未登录 */
	public static String uid = "001";
	/** 登录令牌（extra.loginToken） */
	public static String LOGINTOKEN = "";
	/** 本机标识 */
	public static String IMEI = "";
	/** 推送通道 id */
	public static String CHANID = "";
	/** 体重（kg） */
	public static String userWeight = "50";
	/** 发布路书时是否公开："1" 公开，"0" 不公开 */
	public static String isPub = "0";
	/** 当前路书 id */
	public static String rid = "";
	/** 缓存的头像文件路径 */
	public static String bitmap = "";

	/** 运动次数、总耗时（秒）、总里程（公里） */
	public static int cs;
	public static long ys;
	public static double zlc;

	/** 启动时是否检查新版本 */
	public static boolean isUpdate = true;

	private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/privibex/";
	/** 头像等缓存目录 */
	public static String cacheDir = ROOT + "cache/";
	/** 路书图片目录 */
	public static String cacheDir_lusu = ROOT + "lushu/";
	/** 地图截图目录（与 SportDataAllActivity、HistoryTractDetailActivity 写入的 privibex/mapShoot/ 同一处） */
	public static String mapShoot = ROOT + "mapShoot/";
}
