/*
 * Paged list of motorcade notices with pull-to-refresh at the top and load-more at the bottom, fed
 * from the findMNotice URL 20 rows at a time. No load happens in onCreate; onResume resets to page
 * 1 and reloads each time the screen returns, so a newly created or edited notice shows up. The
 * shared requestCode field decides how doSuccessResult reads a response: 1001 parses a page of
 * rows, and 1002, set by deleteNotice, removes the row saved in deletePosition. The string "type"
 * controls adding and deleting: "0" and "1" get the add button and long-press delete, with "1"
 * limited to notices whose uid matches the current user.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.adapter.NoticeListAdapter;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GongGaoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    @ViewInject(R.id.listview)
    PullToRefreshListView listView;
    @ViewInject(R.id.btn_right1)
    private Button btnRight1;
    @ViewInject(R.id.btn_back)
    private ImageView btnBack;
    private NoticeListAdapter adapter;
    @ViewInject(R.id.text_title)
    private TextView titleView;
    private String mid;
    /**
     * String extra from the intent; compared with "0" and "1" and passed on to the detail screen
     * as "flag".
     */
    private String type;
    private List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Index into items of the row awaiting deletion, saved on long press and used when the delete
     * response arrives.
     */
    private int deletePosition;
    /**
     * Code of the most recent request, overwritten by each call to loadList or deleteNotice.
     */
    private int requestCode = 1001;

    private void parseResponse(JSONObject jsonObject) throws JSONException {
        List<HashMap<String, String>> datas = JSON.parseObject(jsonObject.getJSONArray("response").toString(), new MemberTypeReference(this));
        if (datas != null) {
            // A full page keeps both pull directions; fewer rows leave only pull from the start,
            // which takes away load-more.
            if (datas.size() == pageSize) {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        if (pageIndex == 1) {
            this.items.clear();
        }
        this.items.addAll(datas);
        adapter.notifyDataSetChanged();
        // Ends the refresh animation here as well as in dismissDialog and onRequestCancelled.
        stopRefresh();
    }

    private void initView() {
        ActivityTaskManager.getInstance().putActivity("GongGaoActivity", this);
        btnBack.setVisibility(View.VISIBLE);
        // Only types "0" and "1" can open CreateGongGaoActivity; other values leave the button
        // hidden.
        if (type.equals("0") || type.equals("1")) {
            btnRight1.setVisibility(View.VISIBLE);
            btnRight1.setBackgroundResource(R.drawable.chedui_gonggao);
            btnRight1.setOnClickListener(this);
        }
        titleView.setText(R.string.tv_motorcade_notice);
        btnBack.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // The long-click listener is set on the inner ListView returned by getRefreshableView.
        listView.getRefreshableView().setOnItemLongClickListener(this);
        // With includeStart false and includeEnd true, these labels apply only to the bottom
        // loading layout used for load-more.
        listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.listview_load_more));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.listview_loading));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.listview_load_over));
        listView.setOnRefreshListener(new RefreshListener2(this));
        adapter = new NoticeListAdapter(context, items);
        listView.setAdapter(adapter);
    }

    private void stopRefresh() {
        listView.onRefreshComplete();
    }

    @Override
    protected void doFail() {
        super.doFail();
        // Rolls back a later page on failure, e.g. a failed page 3 leaves pageIndex at 2; page 1
        // stays at 1.
        if (pageIndex > 1) pageIndex--;
    }


    @Override
    protected void doSuccessResult(String response) {
        super.doSuccessResult(response);
        if (requestCode == 1001) {
            try {
                // On a JSON error the exception is dropped and the rows stay as they were.
                parseResponse(new JSONObject(response));
            } catch (JSONException e) {
            }
        } else {
            // Any code other than 1001 is treated as a completed delete: the row at deletePosition
            // is removed from the list here, with no reload.
            this.items.remove(this.deletePosition);
            adapter.notifyDataSetChanged();
        }
    }

    protected void deleteNotice(String noticeId) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            MyTools.showToast(context, R.string.net_tip);
        } else {
            // Marks the next response as a delete, so doSuccessResult removes a row instead of
            // parsing a page.
            requestCode = 1002;
            RequestParams params = new RequestParams();
            params.addBodyParameter("uid", MyTools.getUid(baseShared));
            params.addBodyParameter("mid", mid);
            params.addBodyParameter("id", noticeId + "");
            httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.deleteMNotice), params);
        }
    }

    @Override
    protected void dismissDialog() {
        super.dismissDialog();
        stopRefresh();
    }

    protected void onRequestCancelled() {
        stopRefresh();
    }

    protected void loadList() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            MyTools.showToast(context, R.string.net_tip);
        } else {
            requestCode = 1001;
            RequestParams params = new RequestParams();
            params.addBodyParameter("uid", MyTools.getUid(baseShared));
            params.addBodyParameter("mid", mid);
            params.addBodyParameter("pageIndex", pageIndex + "");
            params.addBodyParameter("pageSize", pageSize + "");

            httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.findMNotice), params);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                ActivityTaskManager.getInstance().removeActivity("GongGaoActivity");
                finish();
                break;
            case R.id.btn_right1:
                // No "type" extra is sent, so CreateGongGaoActivity opens in create mode; the new
                // notice appears through the reload in onResume.
                Intent createIntent = new Intent(context, CreateGongGaoActivity.class);
                createIntent.putExtra("mid", mid);
                startActivity(createIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_gg_layout);
        ViewUtils.inject(this);
        mid = getIntent().getStringExtra("mid");
        type = getIntent().getStringExtra("type");
        initView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts the list header
        Intent intent = new Intent(context, GongGaoDetailActivity.class);
        intent.putExtra("data", items.get(position - 1));
        // The detail screen uses flag together with the row's uid to decide whether to offer
        // editing.
        intent.putExtra("flag", type);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition counts the header, so it returns the same row that items holds at
        // position - 1.
        HashMap<String, String> data = (HashMap<String, String>) parent.getItemAtPosition(position);
        if (type.equals("0") || type.equals("1")) {
            String confirmId = data.get("id");
            String noticeUid = data.get("uid");
            String curUid = MyTools.getUid(baseShared);
            // type "1" may only delete its own notices
            if (type.equals("1") && !noticeUid.equals(curUid))
                return false;
            // Saved now and used when the delete response arrives; the confirm dialog's listener
            // receives the notice id.
            deletePosition = position - 1;
            new ConfirmDialog(context, getString(R.string.btn_del_motorcade_notice_tip),
                    getString(R.string.btn_text_cancle), getString(R.string.btn_text_yes), new DeleteConfirmListener(this, confirmId))
                    .show();
        }

        // Returning true consumes the long press for every type, including those that get no
        // dialog; only the type "1" ownership check returns false.
        return true;
    }


    @Override
    protected void onResume() {
        // Reloads from the first page each time the screen comes to the front, for example after
        // creating a notice.
        pageIndex = 1;
        loadList();
        super.onResume();
    }
}
