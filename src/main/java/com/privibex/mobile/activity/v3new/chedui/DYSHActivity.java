/*
 * Paged list of motorcade members, loaded 20 at a time from the findMUser URL with uid, mid,
 * pageIndex and pageSize. onCreate reads "mid" and the int "type", builds the list in initView and
 * requests the first page. Responses with request code 1001 go through parseResponse, which
 * replaces the rows on page 1, appends them on later pages, and keeps load-more on only when a
 * full page arrived. stopLoading closes the indicator that fits the current page after success,
 * failure or dialog dismissal, and tapping a row opens that member's personal details.
 */
package com.privibex.mobile.activity.v3new.chedui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.adapter.MemberListAdapter;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.v3new.contact.PersonalDetailActivity;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.util.DateUtils;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class DYSHActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.btn_right1)
    private Button btnRight1;
    @ViewInject(R.id.btn_back)
    private ImageView btnBack;
    @ViewInject(R.id.xListView)
    private XListView listView;
    @ViewInject(R.id.text_title)
    private TextView titleView;
    private MemberListAdapter adapter;
    private String mid;
    /**
     * The same list object is handed to MemberListAdapter, so it is changed in place and followed
     * by notifyDataSetChanged rather than replaced.
     */
    private List<android.support.v4.util.ArrayMap<String, String>> items = new ArrayList<android.support.v4.util.ArrayMap<String, String>>();
    /**
     * Page number starting at 1 and sent with each request; 1 means a refresh, higher values mean
     * load more.
     */
    int pageIndex = 1;
    private final int pageSize = 20;
    private int type;
    /**
     * Set to 1001 by loadList; doSuccessResult ignores responses when it holds any other value.
     */
    private int requestCode;

    private void parseResponse(JSONObject jsonObject) throws JSONException {
        // The "response" array is turned back into text and parsed by fastjson into a list of
        // string maps.
        List<android.support.v4.util.ArrayMap<String, String>> datas = JSON.parseObject(jsonObject.getJSONArray("response").toString(), new NoticeTypeReference(this));
        if (datas != null) {
            // Exactly pageSize rows suggests another page: 20 rows keep pull-to-load on, while 7
            // rows or an empty page turn it off.
            if (datas.size() == pageSize) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
        } else {
            listView.setPullLoadEnable(false);
        }
        // Page 1 replaces the rows; later pages are appended after the existing ones.
        if (pageIndex == 1) {
            this.items.clear();
        }
        this.items.addAll(datas);
        adapter.notifyDataSetChanged();
    }

    final void loadList() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            MyTools.showToast(context, R.string.net_tip);
        } else {
            requestCode = 1001;
            RequestParams params = new RequestParams();
            params.addBodyParameter("uid", MyTools.getUid(baseShared));
            params.addBodyParameter("mid", mid);
            params.addBodyParameter("pageIndex", pageIndex + "");
            params.addBodyParameter("pageSize", pageSize + "");

            httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.findMUser), params);
        }
    }

    private void initView() {
        // Registered under "GongGaoActivity", the same key the back button removes.
        ActivityTaskManager.getInstance().putActivity("GongGaoActivity", this);
        btnBack.setVisibility(View.VISIBLE);

        // Types 0, 1 and 99 get the invite button; 99 and all other types show the list title, 0
        // and 1 the manager title, and type is also handed to the adapter.
        if (type == 0 || type == 1 || type == 99) {
            btnRight1.setVisibility(View.VISIBLE);
            btnRight1.setBackgroundResource(R.drawable.v2_0_qxjia);
            btnRight1.setOnClickListener(this);
            if (type == 99){
                titleView.setText(R.string.tv_title_temtmember_list);
            }else{
                titleView.setText(R.string.tv_title_temtmember_manager);
            }
        } else {
            titleView.setText(R.string.tv_title_temtmember_list);
        }
        btnBack.setOnClickListener(this);
        adapter = new MemberListAdapter(this, items, type);
        listView.setAdapter(adapter);
        // Load-more starts enabled and is then reset by parseResponse from the size of each page.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setHeaderDividersEnabled(false);
        listView.setXListViewListener(new RefreshListener(this));
        listView.setOnItemClickListener(this);
    }

    private void stopLoading() {
        // first page ends a pull-to-refresh, later pages end a load-more
        if (pageIndex == 1) {
            listView.stopRefresh();
        } else {
            listView.stopLoadMore();
        }
        // The refresh time shown by the list is the moment loading stopped, as month, day and time
        // of day without the year.
        String time = DateUtils.formatNow("MM-dd HH:mm:ss");
        listView.setRefreshTime(time);
    }


    @Override
    protected void doFailResult(int errorCode) {
        super.doFailResult(errorCode);
        stopLoading();
        // A failed later page moves pageIndex back by one, e.g. 3 to 2; page 1 is never lowered.
        if (pageIndex > 1) pageIndex--;
    }

    @Override
    protected void doSuccessResult(String response) {
        super.doSuccessResult(response);
        if (requestCode == 1001) {
            try {
                // On a JSON error the rows stay unchanged, but stopLoading still runs because it
                // comes after the try.
                parseResponse(new JSONObject(response));
            } catch (JSONException e) {
            }
            stopLoading();
        }
    }

    @Override
    protected void dismissDialog() {
        // Stops the list indicators too, so they end when the dialog is dismissed even without a
        // result.
        stopLoading();
        super.dismissDialog();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                ActivityTaskManager.getInstance().removeActivity("GongGaoActivity");
                finish();
                break;
            case R.id.btn_right1:
                // Opens InviteFriendsActivity for the same motorcade mid.
                Intent createIntent = new Intent(context, InviteFriendsActivity.class);
                createIntent.putExtra("mid", mid);
                startActivity(createIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_dysh_layout);
        ViewUtils.inject(this);
        mid = getIntent().getStringExtra("mid");
        type = getIntent().getIntExtra("type", 0);
        initView();
        loadList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts the list header
        android.support.v4.util.ArrayMap<String, String> info = items.get(position - 1);
        Intent intent = new Intent(context, PersonalDetailActivity.class);
        String uid = info.get("uid");
        // PersonalDetailActivity receives type 1 and the row's uid as "fuid".
        intent.putExtra("type", 1);
        intent.putExtra("fuid", uid);
        startActivity(intent);
    }
}
