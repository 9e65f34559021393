/*
 * Shows the pending requests to join one motorcade as a paged XListView and lets the owner approve
 * them all at once. onCreate builds the list, reads the group id, and loads page 1. requestType
 * separates the two server calls: 1001 for a page of applicants parsed into dataList, and 1002 for
 * the approve-all post, after which the screen closes. pageIndex is shared with the load listener
 * and decides both replace-versus-append and whether the header or footer spinner is stopped.
 */
package com.privibex.mobile.activity.v3new.chedui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.adapter.ApplyUserAdapter;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.util.ButtonColorFilter;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的申请加入车队审核
 * */
public class NewDYSHActivity extends BaseActivity implements
        View.OnClickListener {
    @ViewInject(R.id.btn_back)
    private ImageView backButton;
    @ViewInject(R.id.btn_right)
    private Button rightButton;
    @ViewInject(R.id.listview)
    private XListView listView;
    private ApplyUserAdapter adapter;
    private String groupId;
    /**
     * A reply with exactly this many items enables pull-up loading. Anything else disables it.
     */
    private int pageSize = 20;
    /**
     * 1001 = applicant page, 1002 = approve-all. It is set before each post and checked in
     * doSuccessResult.
     */
    private int requestType;
    /**
     * Package-private so the load listener can change it. Page 1 clears dataList before appending.
     */
    int pageIndex = 1;
    // 会员数据集合
    List<ArrayMap<String, String>> dataList = new ArrayList<ArrayMap<String, String>>();

    /**
     * 解析成员列表数据
     *
     * @param jsonObject
     * @throws JSONException
     */
    private void
    parseMembers(JSONObject jsonObject) throws JSONException {
        String jsonData = jsonObject.getJSONArray("response").toString();
        List<ArrayMap<String, String>> list = (List<ArrayMap<String, String>>) JSON
                .parseObject(jsonData, new MemberListTypeToken(this));
        if (list != null) {
            // For example, 20 items means another page may exist, while 7 means this was the last
            // page.
            if (list.size() == pageSize) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
        } else {
            listView.setPullLoadEnable(false);
        }
        if (pageIndex == 1) {
            dataList.clear();
        }
        // The adapter was built over this same list, so notifying it is enough and no new adapter
        // is needed.
        dataList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initViews() {
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Approve-all button. ApplyUserAdapter also gets dataList itself, plus a mode argument of
        // 1.
        ButtonColorFilter.setButtonFocusChanged(rightButton);
        adapter = new ApplyUserAdapter(context, dataList,1);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setHeaderDividersEnabled(false);
        // Refresh and load-more callbacks come from this listener, which can change pageIndex and
        // call loadMembers.
        listView.setXListViewListener(new NewDYSHLoadListener(this));
        listView.setOnItemClickListener(new NewDYSHItemClickListener(this));
    }

    private void submitApply() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            MyTools.showToast(context, R.string.net_tip);
        } else {
            // With no applicants listed, the button does nothing and shows no message.
            if(dataList.size() == 0){
                return;
            }
            // Marks the reply as approve-all, so doSuccessResult shows success and finishes
            // instead of parsing members.
            requestType = 1002;
            String url = UrlConfig.getInstance(context).getUrl(R.string.checkAllMUser);
            RequestParams params = new RequestParams();
            params.addBodyParameter("uid", MyTools.getUid(baseShared));// 用户id
            params.addBodyParameter("mid", groupId);// 车队id
            httpSendPost(url, params);
        }

    }

    private void stopRefreshing() {
        // Page 1 comes from pull-down, so the header stops. Later pages come from pull-up, so the
        // footer stops.
        if (pageIndex == 1) {
            listView.stopRefresh();
        } else {
            listView.stopLoadMore();
        }
    }

    @Override
    protected void doSuccessResult(String result) {
        super.doSuccessResult(result);
        if (requestType == 1001) {
            try {
                JSONObject obj = new JSONObject(result);
                parseMembers(obj);
                stopRefreshing();
            } catch (JSONException e) {
            }
            // Also runs when parsing throws, so the spinner stops in either case.
            stopRefreshing();
        } else if (requestType == 1002) {
            MyTools.showToast(context, R.string.toast_apply_success);
            finish();
        }

    }

    /**
     * Called on an interrupted request so the pull state does not stay active.
     */
    protected void onInterrupted() {
        stopRefreshing();
    }

    @Override
    protected void doFail() {
        super.doFail();
        stopRefreshing();
        // The spinner is stopped first, while pageIndex still names the failed page, and only then
        // is the index stepped back (never below 1).
        if (pageIndex > 1) pageIndex--;
    }

    protected void loadMembers() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            MyTools.showToast(context, R.string.net_tip);
        } else {
            // The group id must already be set, because onCreate reads it from the intent before
            // calling this.
            requestType = 1001;
            String url = UrlConfig.getInstance(context).getUrl(R.string.findMAUser);
            RequestParams params = new RequestParams();
            params.addBodyParameter("uid", MyTools.getUid(baseShared));// 用户id
            params.addBodyParameter("mid", groupId);// 车队id
            params.addBodyParameter("pageIndex", pageIndex + "");// 页码
            params.addBodyParameter("pageSize", pageSize + "");// 页面大小
            httpSendPost(url, params);
        }
    }

    // ---------------------------------------界面显示相关----------------------------------------//

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                ActivityTaskManager.getInstance().removeActivity("NewDYSHActivity");
                finish();
                break;
            case R.id.btn_right:
                submitApply();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_news_sh_layout);
        ViewUtils.inject(this);
        initViews();
        // Read after initViews but before loadMembers, which posts it as "mid".
        groupId = getIntent().getStringExtra("mid");
        ActivityTaskManager.getInstance().putActivity("NewDYSHActivity", this);
        loadMembers();
    }
}
