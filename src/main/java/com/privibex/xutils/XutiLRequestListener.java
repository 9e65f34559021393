package com.privibex.xutils;

/**
 * 网络请求监听
 */
public interface XutiLRequestListener {

    /**
     * 请求失败回调
     */
    void doFail(int ecp);

    /**
     * No-argument failure variant, called after a generic server-error toast.
     */
    void doFail();

    /**
     * 请求Result不为Success 回调 不需要处理toast tocken失效
     */
    void doResultFail(int returnCode);

    /**
     * 请求Result成功回调
     */
    void doResultSuccess(String result);
}
