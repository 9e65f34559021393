/*
 * Shows the message screen, with a system-messages row and a device-messages row whose preview
 * shows the first message the server returns. Each resume requests all messages for the stored
 * user through the base activity's GET, and doSuccessResult parses the reply and fills the
 * preview, or shows a toast when nothing was parsed. A broadcast receiver registered in onStart
 * and unregistered in onDestroy listens for the new-message action and puts a small red badge on
 * the device row's title.
 */
package com.privibex.mobile.activity.v2new;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.NewInfoActivity;
import com.privibex.mobile.activity.v4new.MessageOfSystemActivity;
import com.privibex.mobile.bean.MessageBean;
import com.privibex.mobile.bean.UserBean;
import com.privibex.mobile.common.Privibex_url;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.myview.BadgeView;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息界面
 */
public class NewsTypeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView btn_back;
    private RelativeLayout rl_xt; // 系统消息
    private RelativeLayout rl_sb; // 设备消息
    /**
     * Replaced by a new badge on every broadcast received.
     */
    private BadgeView bv;

    private TextView tv_sb_content,tv_sb_date,tv_sb_title,tv_title; //设备模块
    /**
     * Loaded in onCreate through initData, which runs before onResume calls getMessageList, so the
     * uid is available for the request.
     */
    private UserBean user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_news_type_layout);
        initView();
        initData();
    }

    private void initData() {
        // Also registers this activity with the task manager under the key "NewTypeActivity".
        user = new DataHelper(this).getUserInfo();
        // 将该activity放入task中
        ActivityTaskManager.getInstance().putActivity("NewTypeActivity", NewsTypeActivity.this);
    }

    // 初始化控件
    private void initView() {
        rl_xt = (RelativeLayout) findViewById(R.id.rl_xitong);
        rl_sb = (RelativeLayout) findViewById(R.id.rl_sb);
        tv_sb_content = (TextView) findViewById(R.id.tv_sb_content);
        tv_sb_date = (TextView) findViewById(R.id.tv_sb_date);
        tv_sb_title = (TextView) findViewById(R.id.tv_sb_type);
        tv_title = (TextView) findViewById(R.id.text_title);
        btn_back=(ImageView)findViewById(R.id.btn_back);
        btn_back.setVisibility(ImageView.VISIBLE);
        tv_title.setText("消息");
        btn_back.setOnClickListener(this);
        rl_xt.setOnClickListener(this);
        rl_sb.setOnClickListener(this);
    }

    /**
     * @description: 获取所有的消息
     */
    public void getMessageList() {
        // Appending "" turns the numeric uid into the string the URL builder takes.
        httpSendGet(Privibex_url.findAllMessageUrl(user.getUid() + ""));
    }

    @Override
    protected void doSuccessResult(String result) {
        // The base class handles the reply first; the parsing below only fills this screen's
        // views.
        super.doSuccessResult(result);
        JSONObject jsonObject = null;
        List<MessageBean> list = null;
        try {
            jsonObject = new JSONObject(result);
            // If the reply is not valid JSON, list stays null and the else branch shows the toast.
            list = parseJson(jsonObject);
        } catch (JSONException e) {
        }
        if (list != null && list.size() > 0) {
            rl_sb.setVisibility(RelativeLayout.VISIBLE);
            MessageBean bean = list.get(0);
            tv_sb_content.setText(bean.getContent());
            String date=bean.getDate();
            if(!TextUtils.isEmpty(date))
            {
                // 只保留日期部分
                int end = date.indexOf(" ");
                if (end >= 0) {
                    date=date.substring(0,end);
                }
            }
            else
            {
                date="";
            }
            tv_sb_date.setText(date);
        }
        else {
            MyTools.showToast(context, "您还未收到任何消息！请稍后重试");
        }
    }

    @Override
    protected void onStart() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.action.privibex.newMessage");
        // Any receiver from an earlier onStart is removed before a new one is registered, so only
        // one is registered at a time even though onStop does not unregister it.
        if (myBroadcast != null) {
            context.unregisterReceiver(myBroadcast);
        }
        myBroadcast = new MyBroadcastReceive();
        context.registerReceiver(myBroadcast, intentFilter);
        super.onStart();
    }

    public List<MessageBean> parseJson(JSONObject jsonObject) {
        // Always returns a non-null list. Every field is read with a throwing getter inside a
        // single try around the loop, so a bad entry stops parsing there: if the entry at index 2
        // lacks "imei", the list keeps only entries 0 and 1.
        List<MessageBean> list = new ArrayList<MessageBean>();
        try {
            JSONArray jsonObjs = jsonObject.getJSONArray("response");
            for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject obj = (JSONObject) jsonObjs.opt(i);
                String imei = obj.getString("imei");
                String date = obj.getString("date");
                String content = obj.getString("content");
                int isRead = obj.getInt("isRead");
                int msgid = obj.getInt("id");

                JSONObject userObj = obj.getJSONObject("applyUser");
                String name = userObj.getString("name");
                String odierid = userObj.getString("odierid");
                String photo = userObj.getString("photo");
                int uid = userObj.getInt("id");

                UserBean userBean = new UserBean(name, odierid, photo, uid);

                MessageBean message = new MessageBean(msgid, userBean, imei, content, date, isRead);
                list.add(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    protected void onResume() {
        getMessageList(); // 获取消息变刷新页面
        super.onResume();
    }

    private MyBroadcastReceive myBroadcast;

    @Override
    protected void onDestroy() {
        if (myBroadcast != null) {
            unregisterReceiver(myBroadcast);
        }
        super.onDestroy();
    }


    /**
     * @ClassName: MyBroadcastReceive
     * @Description: 新消息的广播接收者
     */
    private class MyBroadcastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each matching broadcast attaches a new badge to the device row's title, with a
            // single-space text at size 4 so it shows as a small red dot.
            if (intent.getAction().equals("com.action.privibex.newMessage")) {
                bv = new BadgeView(context, tv_sb_title);
                bv.setBackgroundResource(R.drawable.v1_red_point);
                bv.setBadgePosition(2);
                bv.setText(" ");
                bv.setTextSize(4);
                bv.show();
            }
        }

    }

    @Override
    public void onClick(View arg0) {
        // The device row opens the info screen with flag 1, the system row opens the system
        // message list, and back closes this screen.
        switch (arg0.getId()) {
            case R.id.rl_sb: // 设备信息
                Intent intent = new Intent(context, NewInfoActivity.class);
                intent.putExtra("flag", 1);
                context.startActivity(intent);
                break;
            case R.id.rl_xitong: // 系统消息
                context.startActivity(new Intent(context, MessageOfSystemActivity.class));
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

}
