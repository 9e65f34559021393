/*
 * Screen for writing a motorcade notice, used both to create one and to edit an existing one,
 * chosen by the int extra "type" (0, the default, creates; any other value edits). onCreate reads
 * "mid", then initView sets the header and button labels and, in edit mode, fills the fields from
 * the serialized "data" map. The right-hand button runs submit, which checks the network and the
 * input before posting to the add or modify URL. doSuccessResult then finishes; in edit mode it
 * first returns the trimmed title and content with result code 102.
 */
package com.privibex.mobile.activity.v3new.chedui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;

import java.util.HashMap;

public class CreateGongGaoActivity extends BaseActivity implements View.OnClickListener {
   
    @ViewInject(R.id.text_title)
    private TextView titleView;
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.btn_back)
    private ImageView btnBack;
    @ViewInject(R.id.et_content)
    private EditText contentEdit;
    @ViewInject(R.id.tv_tip)
    TextView tipView;
    @ViewInject(R.id.et_title)
    private EditText titleEdit;
    /**
     * 0 creates a notice; any other value edits the notice passed in "data".
     */
    private int type;
    /**
     * Set in onCreate and, in edit mode, replaced by the map's "mid"; id is set only in edit mode
     * and is sent only with the modify request.
     */
    private String mid;
    private String id;
    private HashMap<String, String> editData;

    private void initView() {
        ActivityTaskManager.getInstance().putActivity("CreateGongGaoActivity", this);
        type = getIntent().getIntExtra("type", 0);
        btnRight.setVisibility(View.VISIBLE);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnRight.setBackgroundResource(0);

        if (type == 0) {
            btnRight.setText(R.string.btn_text_pub);
            titleView.setText(R.string.btn_text_announce);
        } else {
            // In edit mode mid comes from the map, overriding the extra read in onCreate;
            // GongGaoDetailActivity opens this screen with type 1 and the map but no "mid" extra,
            // so in that path this is where mid comes from.
            editData = (HashMap<String, String>) getIntent().getSerializableExtra("data");
            btnRight.setText(R.string.btn_text_save);
            titleView.setText(R.string.btn_text_edit_notice);
            // A missing map leaves both fields empty, keeps mid from onCreate and leaves id null.
            if (editData != null) {
                String title = editData.get("title");
                mid = editData.get("mid");
                id = editData.get("id");
                String descp=editData.get("descp");
                titleEdit.setText(title);
                contentEdit.setText(descp);
            }
        }

        // The watcher is attached after the fields are filled, so filling them in edit mode
        // happens before it is registered.
        contentEdit.addTextChangedListener(new ContentWatcher(this));
    }

    private void submit() {
        // No request is sent when the network is unavailable, and the input is not checked in that
        // case.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            MyTools.showToast(context, R.string.net_tip);
        } else {
            String title = titleEdit.getText().toString();
            String content = contentEdit.getText().toString();
            // Checks stop at the first failure, each with its own toast: empty title, empty
            // content, title under 3 characters ("ab" fails, "abc" passes), then content under 10
            // characters.
            if (TextUtils.isEmpty(title)) {
                MyTools.showToast(context, R.string.toast_announce_input_title_tip);
            } else if (TextUtils.isEmpty(content)) {
                MyTools.showToast(context, R.string.toast_announce_input_content_tip);
            } else if (title.length() < 3) {
                MyTools.showToast(context, R.string.toast_announce_titlenot_enough_tip);
            } else if (content.length() < 10) {
                MyTools.showToast(context, R.string.toast_announce_contentnot_enough_tip);
            } else {
                // Both branches send uid, mid, title and descp; the edit branch adds id and posts
                // to modifyMNotice instead of addMNotice.
                if (type == 0) {
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("uid", MyTools.getUid(baseShared));
                    params.addBodyParameter("mid", mid);
                    params.addBodyParameter("title", title + "");
                    params.addBodyParameter("descp", content + "");

                    httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.addMNotice), params);
                } else {
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("uid", MyTools.getUid(baseShared));
                    params.addBodyParameter("mid", mid);
                    params.addBodyParameter("id", id);
                    params.addBodyParameter("title", title + "");
                    params.addBodyParameter("descp", content + "");
                    httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.modifyMNotice), params);
                }
            }
        }
    }

    @Override
    protected void doFailResult(int errorCode) {
        super.doFailResult(errorCode);
    }

    @Override
    protected void doSuccessResult(String response) {
        super.doSuccessResult(response);
        if (type == 0) {
            MyTools.showToast(context, R.string.toast_announce_creat_suc_tip);
            finish();
        } else {
            // The result carries the text read again from the fields and trimmed, not the
            // untrimmed values that were sent; GongGaoDetailActivity applies it when the result
            // code is 102.
            Intent intent = new Intent();
            intent.putExtra("title", titleEdit.getText().toString().trim());
            intent.putExtra("content", contentEdit.getText().toString().trim());
            setResult(102, intent);
            MyTools.showToast(context, R.string.toast_announce_modify_suc_tip);
            finish();
        }
    }

    @Override
    protected void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // Removes the registration made in initView under the same key before finishing.
                ActivityTaskManager.getInstance().removeActivity("CreateGongGaoActivity");
                finish();
                break;
            case R.id.btn_right:
                submit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_new_gg_layout);
        ViewUtils.inject(this);
        // Read before initView so that edit mode can replace it with the map's mid.
        mid = getIntent().getStringExtra("mid");
        initView();
    }
}
