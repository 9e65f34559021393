/*
 * Builds the offline map cache folder on external storage and returns its path, creating each
 * missing folder on the way.
 */
package com.privibex.mobile.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 工具类
 */
public class OffLineMapUtils {

    /**
     * 根据不同的手机设置SD卡缓存路径
     */
    public static  String getSdCacheDir(Context context) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File file = Environment.getExternalStorageDirectory();
            File dir = new File(file, "amapsdk");
            if (!dir.exists()) {
                dir.mkdir();
            }
            File offlineMap = new File(dir, "offlineMap");
            if (!offlineMap.exists()) {
                offlineMap.mkdir();
            }

            // The trailing slash lets callers append a file name directly; when storage is not
            // mounted, nothing is created and the empty string comes back.
            return offlineMap.toString() + "/";
        }
        return "";
    }
}
