/*
 * Shows the signed-in user's profile page: nickname, account number, round avatar and app version,
 * plus rows that open other screens, check for updates or log out. onCreateView builds the view,
 * and every resume reloads the user from the local database. It then draws the cached avatar
 * directly or downloads it on a worker thread, which hands the bitmap to the main thread through
 * the handler. The update check sends a GET whose reply arrives in doResultSuccess, where the
 * server's version number is compared with the installed version code. Logging out clears the
 * stored user, shared static state and preferences before opening the login screen.
 */
package com.privibex.mobile.activity.v2new;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.LoginActivity;
import com.privibex.mobile.activity.UpdateManager;
import com.privibex.mobile.activity.wode.ModifyPwdActivity;
import com.privibex.mobile.activity.wode.OpinionActivity;
import com.privibex.mobile.bean.UserBean;
import com.privibex.mobile.bean.VersionBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.common.Privibex_url;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.dialog.BaseConfirmDialog;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.privibex.mobile.service.GpsService;
import com.privibex.mobile.util.ButtonColorFilter;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.PublicUtil;
import com.privibex.xutils.XutiLRequestListener;
import com.privibex.xutils.Xutils_HttpUtils;
import com.valdelin.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MineFragment.java
 * @Description: 我的界面
 */
public class MineFragment extends Fragment implements XutiLRequestListener, View.OnClickListener {

    @ViewInject(R.id.text_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_username)
    private TextView tv_username; // 用户昵称
    @ViewInject(R.id.tv_zhanghao)
    private TextView tv_zhanghao; // 偶地账号
    @ViewInject(R.id.tv_code)
    private TextView tv_code; // 版本号

    @ViewInject(R.id.btn_back1)
    private ImageView btn_back;
    @ViewInject(R.id.iv_icon)
    private ImageView iv_icon;

    @ViewInject(R.id.rl_mine)
    private RelativeLayout rl_mine; // 我的资料
    @ViewInject(R.id.rl_setting)
    private RelativeLayout rl_setting; // 检查版本
    @ViewInject(R.id.rl_opinion)
    private RelativeLayout rl_opinion; // 意见反馈
    @ViewInject(R.id.rl_mdpass)
    private RelativeLayout rl_mdpass; // 修改密码
    @ViewInject(R.id.rl_exit)
    private RelativeLayout rl_exit; // 退出登录
    @ViewInject(R.id.rl_offlinemap)
    private RelativeLayout rl_offlinemap; // 地图+档案
    @ViewInject(R.id.rl_syjc)
    private RelativeLayout rl_syjc; // 使用讲解

    /**
     * Holds the logout confirmation dialog built in logOutDialog.
     */
    private Dialog dialog1;
    private Context context;
    private DataHelper userDb;//数据库
    /**
     * Filled once in initView: index 0 is the version name shown in tv_code, index 1 is the
     * version code compared in doResultSuccess.
     */
    private String[] visonCode = null; //版本号
    private UserBean user;
    /**
     * Created with this fragment as listener, so GET replies come back through doFail,
     * doResultFail and doResultSuccess.
     */
    private Xutils_HttpUtils httpUtils;

    @Override
    public void onAttach(Activity activity) {
        // Stored before anything else because initView, initData and every click handler use this
        // context, and onAttach runs before onCreateView.
        context = activity;
        super.onAttach(activity);
    }

    private View currentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.a_v1_mine_layout, container, false);
        initView(currentView);
        return currentView;

    }

    /**
     * Needs context from onAttach for the HTTP helper, the database and the package lookup. If the
     * package lookup fails, both version entries stay null and the label reads "版本号：null".
     */
    private void initView(View view) {
        httpUtils = new Xutils_HttpUtils(context, this);
        userDb = new DataHelper(context);
        visonCode = getVersionName();
        btn_back = (ImageView) view.findViewById(R.id.btn_back1);
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        tv_title = (TextView) view.findViewById(R.id.text_title);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        tv_code = (TextView) view.findViewById(R.id.tv_code);
        tv_zhanghao = (TextView) view.findViewById(R.id.tv_zhanghao);
        tv_title = (TextView) view.findViewById(R.id.text_title);
        rl_mine = (RelativeLayout) view.findViewById(R.id.rl_mine);
        rl_setting = (RelativeLayout) view.findViewById(R.id.rl_setting);
        rl_opinion = (RelativeLayout) view.findViewById(R.id.rl_opinion);
        rl_mdpass = (RelativeLayout) view.findViewById(R.id.rl_mdpass);
        rl_exit = (RelativeLayout) view.findViewById(R.id.rl_exit);
        rl_offlinemap = (RelativeLayout) view.findViewById(R.id.rl_offlinemap);
        rl_syjc = (RelativeLayout) view.findViewById(R.id.rl_syjc);

        rl_exit.setOnClickListener(this);
        ButtonColorFilter.setButtonFocusChanged(rl_exit);
        rl_setting.setOnClickListener(this);
        rl_mdpass.setOnClickListener(this);
        rl_offlinemap.setOnClickListener(this);
        rl_syjc.setOnClickListener(this);
        rl_opinion.setOnClickListener(this);
        rl_mine.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        tv_code.setText("版本号：" + visonCode[0]); // 为当前版本赋值
        tv_title.setText("我的");

        btn_back.setVisibility(ImageView.VISIBLE);
        btn_back.setImageResource(R.drawable.v1_caidan);


    }

    @Override
    public void onResume() {
        // Runs before super so the labels and avatar are refreshed on each return to this
        // fragment, for example after the profile screen has been edited.
        initData();
        super.onResume();
    }

    /**
     * Shared between the download thread, which writes it, and handleMessage on the main thread,
     * which reads it.
     */
    private Bitmap bitmap;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (bitmap != null) {
                        iv_icon.setImageBitmap(bitmap);
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * With no stored user the labels keep their previous text and the download thread returns at
     * once.
     */
    private void initData() {
        user = userDb.getUserInfo();// 用户信息
        if (user != null) {
            if (user.getName() != null && !"".equals(user.getName().trim())) {
                tv_username.setText(user.getName()); // 初始化用户信息
            } else {
                tv_username.setText("您还未设置昵称");
            }
            tv_zhanghao.setText("偶地号:" + user.getOdierid()); // 初始化偶地号
        }

        // Privibex_constant.bitmap holds the cached avatar path written by saveDrawableToCache. An
        // empty value means no cached file, so the photo is fetched from the server.
        if (TextUtils.isEmpty(Privibex_constant.bitmap)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Takes a local copy so the null check and getPhoto see the same object even
                    // if initData runs again and reassigns the field.
                    UserBean current = user;
                    if (current == null) {
                        return;
                    }
                    // The user's photo value is appended to a fixed server base address.
                    String path = "http://oldapi.appserver.example:800/" + current.getPhoto(); // 拼装图片
                    bitmap = MyTools.downloadDrawable(path);

                    if (bitmap != null) {
                        // The unrounded image is written to the cache first and only then replaced
                        // by its round version, so the file holds the full square picture.
                        saveDrawableToCache(bitmap, Privibex_constant.cacheDir + "head_icon.jpg");
                        bitmap = PublicUtil.toRoundBitmap(bitmap);
                    }

                    // Sent even when the download returned null; the handler then skips the image
                    // update.
                    handler.sendEmptyMessage(1);
                }
            }).start();
        } else {
            // This branch runs on the main thread, so the image is set directly without going
            // through the handler.
            bitmap = PublicUtil.toRoundBitmap(Privibex_constant.bitmap);
            iv_icon.setImageBitmap(PublicUtil.toRoundBitmap(bitmap));
        }
    }

    /**
     * 保存头像
     *
     * @param bitmap
     * @param url
     */
    private void saveDrawableToCache(Bitmap bitmap, String url) {
        // The path is recorded in preferences and in Privibex_constant.bitmap only after the file has
        // been written. An IOException leaves both unchanged, so the next resume tries the
        // download again.
        try {
            // createNewFile does nothing if the file exists; the FileOutputStream then truncates
            // it, so an older avatar is overwritten.
            File file = new File(url);
            file.createNewFile();
            OutputStream outStream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
            } finally {
                // Closed in finally so the stream is released even when compress or flush throws.
                outStream.close();
            }

            SharedPreferences sp = context.getSharedPreferences("is_nologin", Context.MODE_PRIVATE);
            sp.edit().putString("icon_head", url).commit();
            Privibex_constant.bitmap = url;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 压缩bitmap
     *
     * @param photo
     * @return
     */
    public static Bitmap scaleDownBitmap(Bitmap photo, int newHeight, Context context) {
        // Height is given in dp and converted to pixels, and the width follows the original aspect
        // ratio. Example: newHeight 50 at density 2.0 gives h = 100; a 300×200 photo gives w = 100
        // × 300 / 200 = 150.
        final float densityMultiplier = context.getResources().getDisplayMetrics().density;

        int h = (int) (newHeight * densityMultiplier);
        int w = (int) (h * photo.getWidth() / ((double) photo.getHeight()));

        photo = Bitmap.createScaledBitmap(photo, w, h, true);

        return photo;
    }

    /**
     * @Title:getVersionName
     * @Description: 获取版本信息
     */
    public String[] getVersionName() {
        // Returns a two-element array of version name and version code; when the package cannot be
        // found both entries are null.
        String[] versions = new String[2];
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
            // 当前应用的版本名称
            String versionname = info.versionName;
            // 当前版本的版本号
            versions[0] = versionname;
            versions[1] = info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versions;
    }

    private void loginout() {
        // Steps run in order: delete the stored user, reset the shared statics, close open
        // activities, reset preferences, stop the GPS service if running, commit, then open the
        // login screen.
        userDb.delUserInfo();

        Privibex_constant.cs = 0;
        Privibex_constant.ys = 0L;
        Privibex_constant.zlc = 0.0;
        Privibex_constant.uid = "001";
        Privibex_constant.LOGINTOKEN = "";
        // 如果头像不为空,则移除头像
        if (!Privibex_constant.bitmap.equals("")) {
            // Clearing the cached avatar path makes the next login's resume download a fresh photo
            // rather than reuse this user's file.
            Privibex_constant.bitmap = "";
            System.gc();
        }
        // 关闭所有的Activity
        ActivityTaskManager.getInstance().closeAllActivity();
        // Preference keys here mirror the static values reset above, so state restored from
        // preferences after a restart matches the logged-out state.
        SharedPreferences sp = context.getSharedPreferences("is_nologin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_nologin", false);
        editor.putString("token", "");
        editor.putInt("cs", 0);
        editor.putString("uid", "001");
        editor.putLong("ys", 0);
        editor.putString("rid", "");
        editor.putFloat("zlc", 0);
        editor.putString("weight", "50");
        editor.putString("icon_head",""); // 退出的时候清空头像
        editor.putInt("isOne",0);
        // 如果没有停止进程，在退出的时候停止进程，并解绑定
        if (!MainActivityforv1.isEnd) {
            MainActivityforv1.isEnd = true;
            context.stopService(new Intent(context, GpsService.class));
            if (MainActivityforv1.conn != null) {
                context.unbindService(MainActivityforv1.conn);
            }
            editor.putBoolean("isEnd", true);
        }
        // commit writes synchronously, so the reset preferences are on disk before the login
        // screen starts.
        editor.commit();
        MenuFragment.rl_qx.performClick(); // 退出后清除原有的数据
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * @description: 退出对话框
     */
    private void logOutDialog() {
        // Only the left action does anything: it calls loginout. The right action has an empty
        // body.
        dialog1 = new ConfirmDialog(context, "您确定要退出登录吗？", "确定", "取消",
                new BaseConfirmDialog.OnActionClickListener() {

                    @Override
                    public void onActionRight(BaseConfirmDialog dialog) {

                    }

                    @Override
                    public void onActionLeft(BaseConfirmDialog dialog) {
                        loginout();
                    }
                });
        dialog1.show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The help row passes its page address to the HTML
        // screen under the "url" extra, and the header image toggles the main activity's sliding
        // menu through its static field.
        switch (v.getId()) {
            case R.id.rl_mine: // 我的资料
                Intent intent=new Intent(context, PersonCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_mdpass: // 修改密码
                Intent intent4 = new Intent(context, ModifyPwdActivity.class);
                startActivity(intent4);
                break;
            case R.id.rl_offlinemap: // 地图+档案
                Intent intent_offmap = new Intent(context, OfflineMapActivity.class);
                startActivity(intent_offmap);
                break;
            case R.id.rl_syjc: // 使用讲解
                Intent intent_syjc = new Intent(context, LoadHtmlActivity.class);
                String url = "http://www.appserver.example//use/AS0/shebei_problem.html";
                intent_syjc.putExtra("url", url);
                context.startActivity(intent_syjc);
                break;
            case R.id.rl_opinion: // 意见反馈
                Intent intent2 = new Intent(context, OpinionActivity.class);
                startActivity(intent2);
                break;
            case R.id.rl_setting: // 检查更新
                checkVersion();
                break;
            case R.id.rl_exit: // 退出登录
                logOutDialog();
                break;
            case R.id.btn_back1:
                MainActivityforv1.mSlidingMenu.toggle();
                break;
            default:
                break;
        }
    }


    /**
     * @Title:checkVersion
     * @Description: 检查版本更新：获取服务器版本信息
     */
    private void checkVersion() {
        // The progress dialog shown here is dismissed in doFail(), doResultFail and
        // doResultSuccess.
        MyTools.showProgressDialog(context, "查询中...");
        httpUtils.httpSendGet(Privibex_url.findVersionURL("1"));
    }

    /**
     * Reads the "response" object. "id" is required: if it is missing getInt throws, the catch
     * runs, and null is returned. Missing optional fields become empty strings through optString.
     */
    public VersionBean parseVersionJson(JSONObject jsonObject) {
        VersionBean versionBean = null;
        try {
            JSONObject obj = jsonObject.getJSONObject("response");
            int vid = obj.getInt("id");
            String number = obj.optString("number"); // 版本号
            String path = obj.optString("path"); // 下载地址
            String type = obj.optString("type"); // 版本类型
            String size = obj.optString("size"); // 大小
            String depict = obj.optString("depict"); // 更新说明
            String date = obj.optString("date"); // 更新时间
            versionBean = new VersionBean(vid, number, path, size, depict, date, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionBean;
    }

    @Override
    public void onDestroy() {
        // Dropping queued messages keeps a late avatar message from updating views after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);//清空Message对象
        super.onDestroy();
    }

    @Override
    public void doFail() {
        MyTools.dismissDialog();
    }

    @Override
    public void doFail(int code) {

    }

    @Override
    public void doResultFail(int code) {
        MyTools.dismissDialog();
    }

    @Override
    public void doResultSuccess(String result) {
        // The dialog is dismissed first so it closes on every path below, including the early
        // returns.
        MyTools.dismissDialog();
        // 版本更新
        JSONObject jsonObject = null;
        VersionBean versionBean = null;
        try {
            jsonObject = new JSONObject(result);
            versionBean = parseVersionJson(jsonObject);
        } catch (JSONException e) {
            // A reply that is not valid JSON ends the check with no message to the user.
            return;
        }
        if (versionBean == null) {
            return;
        }

        // Server number and installed version code are both parsed as doubles. Example: server
        // "12" against code "11" gives 12.0 > 11.0, so the update manager runs; an equal or lower
        // number shows the "already latest" toast.
        double serverVersion = Double.valueOf(versionBean.getNumber()); // 服务器版本号
        double curVersion = Double.valueOf(visonCode[1]); // 当前版本号

        if (serverVersion > curVersion) {
            UpdateManager mUpdateManager = new UpdateManager(context, versionBean);
            mUpdateManager.checkUpdateInfo();
        } else {
            MyTools.showToast(context, "已经是最新版了！无需更新");
        }
    }

}
