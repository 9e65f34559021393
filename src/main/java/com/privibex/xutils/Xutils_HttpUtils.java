/*
 * Sends POST requests through one xUtils HttpUtils client that every instance shares, reads the
 * JSON reply, and reports the outcome to an XutiLRequestListener. httpSendPost first fills any
 * empty global token, IMEI and channel values, then adds the common parameters and sends; the
 * callbacks go to doSuccess or doFail. doSuccess reads "code" and "message": code 0 hands the raw
 * reply to the listener, codes 3, 4 and 5 show a logout dialog, and any other code shows a toast
 * and calls doResultFail. The last request handle is kept so that canclePost can stop it.
 */
package com.privibex.xutils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.LoginActivity;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.dialog.BaseHintDialog;
import com.privibex.mobile.dialog.YesDialog;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Xutils_HttpUtils {

    /**
     * Used for toasts, string resources, dialogs and starting LoginActivity; getInstance replaces
     * it.
     */
    private Context context;
    public SharedPreferences baseShared;
    public SharedPreferences.Editor editor;
    private HttpHandler<String> httpHandler;
    private XutiLRequestListener xutilListener;
    /**
     * Static, so all instances send through the same client, created lazily with a cache expiry of
     * 20000 and 2 retries.
     */
    private static HttpUtils httpUtils;

    /**
     * Controls the toasts in doSuccess for nonzero codes and unparsable replies; doFail() shows
     * its toast whatever this is set to.
     */
    private boolean isToast = true;

    public boolean isToast() {
        return isToast;
    }

    public void setToast(boolean toast) {
        isToast = toast;
    }

    public static HttpUtils getHttpUtils(Context context) {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
            httpUtils.configCurrentHttpCacheExpiry(20000);
            httpUtils.configRequestRetryCount(2);
        }
        return httpUtils;
    }

    public Xutils_HttpUtils(Context context,
                            XutiLRequestListener xutilListener) {
        this.context = context;
        // Reads the "is_nologin" preferences file in mode 0 (MODE_PRIVATE), the same file that
        // loginout rewrites.
        if (baseShared == null) {
            baseShared = context.getSharedPreferences("is_nologin", 0);
        }
        this.xutilListener = xutilListener;
        editor = getBaseEditor();
        if (httpUtils == null) {
            // Runs only while the shared client is still null. An empty uid, or one ending in
            // "001" (the logged-out value loginout sets), is reloaded from preferences, with "001"
            // as the default.
            if (TextUtils.isEmpty(Privibex_constant.uid) || Privibex_constant.uid.endsWith("001"))
                Privibex_constant.uid = baseShared.getString("uid", "001");
            httpUtils = new HttpUtils();
            httpUtils.configCurrentHttpCacheExpiry(20000);
            httpUtils.configRequestRetryCount(2);
        }
    }


    /**
     * 获取HttpUtils
     */
    public HttpUtils getInstance(Context context) {
        // Rebinds this instance to the given context and returns the shared client, creating it if
        // needed.
        this.context = context;
        if (baseShared == null) {
            baseShared = context.getSharedPreferences("is_nologin", 0);
        }
        editor = getBaseEditor();
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
            httpUtils.configCurrentHttpCacheExpiry(20000);
            httpUtils.configRequestRetryCount(2);
        }
        return httpUtils;
    }

    /**
     * Creates the editor once per instance from baseShared and reuses it afterwards.
     */
    public SharedPreferences.Editor getBaseEditor() {
        if (editor == null)
            editor = baseShared.edit();
        return editor;
    }

    /**
     * Get请求(实际以POST方式发送)
     *
     * @param url
     */
    public void httpSendGet(String url) {
        //获取网络数据
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
            //成功获取
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                doSuccess(responseInfo.result);
            }

            //请求失败
            @Override
            public void onFailure(HttpException error, String msg) {
                doFail();
            }

        });

    }


    /**
     * Post请求
     *
     * @param url
     * @param params
     */
    public void httpSendPost(String url, RequestParams params) {
        // Each global is filled only when it is empty, so values already in memory win over stored
        // ones; the common parameters are added after this step.
        if (TextUtils.isEmpty(Privibex_constant.LOGINTOKEN))
            Privibex_constant.LOGINTOKEN = baseShared.getString("token", "");
        if (TextUtils.isEmpty(Privibex_constant.IMEI))
            Privibex_constant.IMEI = MyTools.getImei(context);
        if (TextUtils.isEmpty(Privibex_constant.CHANID))
            Privibex_constant.CHANID = baseShared.getString("chanid", "");
        MyTools.addCommonParams(params);
        //获取网络数据(post)
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            //成功获取
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                doSuccess(responseInfo.result);
            }

            //请求失败
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.i("erreofail", msg);
                String ecp = "java.io.FileNotFoundException";
                int errorCode = error.getExceptionCode();
                // For example, "java.io.FileNotFoundException: x" has the text before its first
                // colon equal to ecp, so it gets doFail(errorCode) with no toast.
                // "java.net.SocketTimeoutException: x", an empty msg or a msg with no colon gets
                // doFail().
                if (!TextUtils.isEmpty(msg) && msg.contains(":") && msg.substring(0, msg.indexOf(":")).equals(ecp))
                    doFail(errorCode);
                else
                    doFail();
            }

        });
    }

    /**
     * Shows no toast, so the listener decides how to report the error code.
     */
    protected void doFail(int errorCode) {
        MyTools.dismissDialog();
        xutilListener.doFail(errorCode);
    }

    public void doFail() {
        MyTools.dismissDialog();
        MyTools.showToast(context, context.getString(R.string.error_server));
        xutilListener.doFail();
    }

    /**
     * 请求成功 处理code
     */
    public void doSuccess(String result) {
        try {
            // A null or empty body gives doResultFail(-1000) with no toast.
            if (TextUtils.isEmpty(result)) xutilListener.doResultFail(-1000);
            else {
                JSONObject jsonObject = new JSONObject(result);
                // A missing "code" or "message" throws and goes to the catch, where the listener
                // receives doFail().
                int code = jsonObject.getInt("code");
                String msg = jsonObject.getString("message");
                if (code == 0) {
                    // The listener receives the full raw string and parses it again itself.
                    xutilListener.doResultSuccess(result);
                } else {
                    switch (code) {
                        // Codes 3, 4 and 5 only show the logout dialog; the listener is not called
                        // for them.
                        case 3:
                            outTip();
                            break;
                        case 4:

                            outTip();
                            break;
                        case 5:
                            outTip();
                            break;
                        default:
                            // For example, code 7 with an empty message shows the error_server
                            // toast when isToast is set, then calls doResultFail(7) either way.
                            if (isToast) {
                                if (!TextUtils.isEmpty(msg))
                                    MyTools.showToast(context, msg);
                                else
                                    MyTools.showToast(context, context.getString(R.string.error_server));
                            }
                            xutilListener.doResultFail(code);
                            break;
                    }
                }
            }

        } catch (JSONException e) {
            // Also reached when the body is not JSON at all.
            if (isToast)
                MyTools.showToast(context, "系统异常");
            xutilListener.doFail();
        }
    }

    /**
     * 被挤下线或者token失效退出登录
     */
    private void outTip() {
        // Logout runs only when the confirm button is tapped.
        new YesDialog(context, context.getString(R.string.logout), "确定", new BaseHintDialog.OnActionClickListener() {
            @Override
            public void onAction(BaseHintDialog dialog) {
                loginout();
            }
        }).show();
    }

    private void loginout() {
        MyTools.showToast(context, context.getString(R.string.logout));
        new DataHelper(context).delUserInfo();

        // Resets the globals to their logged-out values; uid "001" is the value the constructor's
        // check treats as logged out.
        Privibex_constant.cs = 0;
        Privibex_constant.ys = 0;
        Privibex_constant.zlc = 0;
        Privibex_constant.uid = "001";
        Privibex_constant.LOGINTOKEN = "";

        // Clears the stored bitmap string only when it is not already empty.
        if (!Privibex_constant.bitmap.equals("")) {
            Privibex_constant.bitmap = "";
            System.gc();
        }
        //关闭所有的Activity
        ActivityTaskManager.getInstance().closeAllActivity();
        SharedPreferences.Editor editor = context.getSharedPreferences("is_nologin", 0).edit();
        editor.putBoolean("is_nologin", false);
        editor.putInt("cs", 0);
        editor.putString("uid", "001");
        // The token is removed rather than blanked, so httpSendPost's getString("token", "")
        // returns "".
        editor.remove("token");
        editor.putLong("ys", 0);
        editor.putFloat("zlc", 0);
        editor.putString("weight", "50");
        editor.putString("icon_head", "");
        // commit writes synchronously, so the values are stored before the login screen opens.
        editor.commit();
        //跳转到登录界面

        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * 取消post
     */
    public void canclePost() {
        // Cancels only the latest request this instance started, because every send overwrites
        // httpHandler.
        if (httpHandler != null)
            httpHandler.cancel();
    }
}
