/*
 * Upload entry point. It first checks that every File parameter exists and returns NO_FILE without
 * sending anything if one is missing. Otherwise it calls HttpClientUtils.post without line
 * separators and maps an IOException to BUSY.
 */
package com.privibex.mobile.http;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 同步上传（在后台线程调用）：参数中的 File 以 multipart 发送
 */
public class HttpPostUtils {

	/** 文件不存在 */
	public static final String NO_FILE = "002";
	/** 网络或服务器错误 */
	public static final String BUSY = "003";

	public static String post(String url, Map<String, Object> params, String charset) {
		for (Object value : params.values()) {
			if (value instanceof File && !((File) value).exists()) {
				return NO_FILE;
			}
		}
		try {
			return HttpClientUtils.post(url, params, charset, false);
		} catch (IOException e) {
			e.printStackTrace();
			return BUSY;
		}
	}
}
