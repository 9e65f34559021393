/*
 * Shows one notice passed as the serialized "data" map, with an edit button for allowed users.
 * bindData shows the title, description and a line with the author name and formatted createdate,
 * and offers editing when "flag" is "0", or when it is "1" and the notice's uid is the current
 * user. openEdit starts CreateGongGaoActivity in edit mode with the same map; on result code 102
 * onActivityResult writes the new title and text into the map and the views.
 */
package com.privibex.mobile.activity.v3new.chedui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.util.DateUtils;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

import java.util.HashMap;

public class GongGaoDetailActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.btn_back)
    private ImageView btnBack;
    @ViewInject(R.id.tv_tip)
    private TextView tipView;
    @ViewInject(R.id.tv_content)
    private TextView contentView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.text_title)
    private TextView headerTitle;
    private String flag;
    /**
     * Holds the notice; it is updated after an edit so the next edit starts from the saved text.
     */
    private HashMap<String, String> data;

    private void bindData() {
        data = (HashMap<String, String>) getIntent().getSerializableExtra("data");
        ActivityTaskManager.getInstance().putActivity("GongGaoDetailActivity", this);
        flag = getIntent().getStringExtra("flag");
        String uid = data.get("uid");
        String curUid = MyTools.getUid(baseShared);

        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        headerTitle.setText(R.string.tv_motorcade_notice);
        // Same rule as deleting in GongGaoActivity: "0" may edit any notice, "1" only a notice
        // whose uid is the current user.
        if (flag.equals("0")) {
            btnRight.setOnClickListener(this);
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setBackgroundResource(0);
            btnRight.setText(R.string.tv_title_ed);
        }
        if (flag.equals("1") && uid.equals(curUid)) {
            btnRight.setOnClickListener(this);
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setBackgroundResource(0);
            btnRight.setText(R.string.tv_title_ed);
        }
        if (data != null) {
            String title = data.get("title");
            String lastName = data.get("name");
            String odierid = data.get("odierid");
            // An empty or missing name falls back to odierid.
            if (TextUtils.isEmpty(lastName))
                lastName = odierid;
            String createdate = data.get("createdate");
            String content = data.get("descp");
            titleView.setText(title);
            contentView.setText(content);
            // createdate must be a numeric string, since Long.parseLong throws
            // NumberFormatException otherwise; the line reads as the name, a space, then
            // yyyy-MM-dd HH:mm:ss.
            tipView.setText(lastName + " " + DateUtils.formatTime(Long.parseLong(createdate), "yyyy-MM-dd HH:mm:ss"));
        }
    }
    private void openEdit() {
        Intent intent = new Intent(context, CreateGongGaoActivity.class);
        // type 1 selects edit mode; no "mid" extra is sent, so the editor takes mid and id from
        // the map.
        intent.putExtra("type", 1);
        intent.putExtra("data", data);
        // 101 is the request code; onActivityResult checks only the result code, 102.
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102: the notice was edited and saved
        if (resultCode == 102) {
            // Here data is the result intent, which hides the notice map field. The field is
            // updated, so a later edit opens with the saved title and descp.
            String title = data.getStringExtra("title");
            String content = data.getStringExtra("content");
            this.data.put("title", title);
            this.data.put("descp", content);
            contentView.setText(content);
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                ActivityTaskManager.getInstance().removeActivity("GongGaoDetailActivity");
                finish();
                break;
            case R.id.btn_right:
                openEdit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_gg_detail_layout);
        ViewUtils.inject(this);
        bindData();
    }
}
