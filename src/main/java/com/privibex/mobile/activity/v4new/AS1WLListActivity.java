/*
 * Shows a device's electronic-fence entries as a pageable, swipeable list and lets the user switch
 * an entry on or off or delete it. The device id comes from the "imei" intent extra. Each action
 * posts a request through httpSendPost and records a code in requestType, and doSuccessResult,
 * doFail and doFailResult read that code to decide how to handle the reply. Edits reload page 1.
 * Deletes remove the row locally using deletePosition. Either one sets hasChanged, which picks the
 * result code returned when the screen closes.
 */
package com.privibex.mobile.activity.v4new;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.adapter.ViewHolder;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class AS1WLListActivity extends com.privibex.mobile.activity.BaseActivity implements View.OnClickListener{
    
   	@ViewInject(R.id.listview)
	private XListView listView;
   	
   	/**
   	 * 1-based page number sent with the next list request; load-more raises it before loading and
   	 * a failed list load lowers it again.
   	 */
   	int pageIndex=1;
	private int pageSize = 20;
	
   	private final int minDistance=50;
	List<HashMap<String, String>> items=new ArrayList<HashMap<String, String>>();
	private String[] typeNames=null;
	private WlAdapter adapter;
	private String imei;
	/**
	 * 1001 = list, 1002 = delete, 1003 = edit; it is overwritten before every post, so the reply
	 * is handled according to the most recently sent request.
	 */
	private int requestType;
	/**
	 * Index in items of the row whose delete button was tapped; doSuccessResult removes that index
	 * when the delete succeeds.
	 */
	int deletePosition;
	/**
	 * Becomes true after any successful delete or edit and stays true; onClick uses it to choose
	 * the result code.
	 */
	boolean hasChanged;
	
	@ViewInject(R.id.iv_left)
	private ImageView leftIcon;
	@ViewInject(R.id.iv_map)
	private ImageView mapIcon;
	@ViewInject(R.id.iv_more)
	private ImageView moreIcon;
	@ViewInject(R.id.rl_top)
	private RelativeLayout topLayout;
	
    /**
     * Switches one entry on or off: the new state goes in paramTwo ("0" or "1") alongside the
     * fixed type "FZWL"; on success the list is reloaded from page 1.
     */
    final void sendEditRequest( String imei, String id, String type) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			showProgressDialog(getString(R.string.dialog_set_wl));
			requestType = 1003;
			RequestParams prams = new RequestParams();
			prams.addBodyParameter("id", id);
			prams.addBodyParameter("imei", imei);
			prams.addBodyParameter("type", "FZWL");
			prams.addBodyParameter("paramTwo", type);
			String url = UrlConfig.getInstance(context).getUrl(R.string.editfzwlOrder);
			
			httpSendPost(url, prams);
		}
	}

    
    /**
     * A full page (exactly pageSize = 20 rows) enables pull-up loading because more may follow,
     * while 7 rows or a null parse result disables it.
     */
    private void handleListResponse(JSONObject json) throws JSONException {
       LogUtil.log("resultwl",json.toString());
       List<HashMap<String, String>> temp = JSON.parseObject(json.getJSONArray("response").toString(),new TypeReference<ArrayList<HashMap<String, String>>>() {});
       if(null!=temp){
    	   if(temp.size() == (pageSize)) {
    		   listView.setPullLoadEnable(true);
           } else {
        	   listView.setPullLoadEnable(false);
           }
       }else{
    	   listView.setPullLoadEnable(false);
       }
       // Page 1 replaces the current rows, so a refresh does not duplicate entries; later pages
       // are appended.
       if(pageIndex==1)
       items.clear();
       items.addAll(temp);
       adapter.notifyDataSetChanged();
    }
    
    /**
     * Callers must set deletePosition before calling this, because the success path removes that
     * index from items.
     */
    final void sendDeleteRequest(String id) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			LogUtil.log("wlId>>>","删除的id:》》》"+id);
			showProgressDialog(getString(R.string.dialog_set_wl));
			requestType = 1002;
			RequestParams prams = new RequestParams();
			prams.addBodyParameter("id", id);
			String url = UrlConfig.getInstance(context).getUrl(R.string.deletefzwlOrder);
			httpSendPost(url, prams);
		}
	}
    
    private void initViews() {
		
		leftIcon.setOnClickListener(this);
		mapIcon.setOnClickListener(this);
		moreIcon.setOnClickListener(this);

		adapter = new WlAdapter();
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setHeaderDividersEnabled(false);
		// Pull-down restarts at page 1; pull-up asks for the next page using the same loadList
		// path.
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				pageIndex = 1;
				loadList();
			}

			@Override
			public void onLoadMore() {
				pageIndex++;
				loadList();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// Tapping a row opens or closes its swipe layer, which holds the action buttons.
				if(view instanceof SwipeLayout){
	        		((SwipeLayout)view).toggle();
	        	}
				
				
			}
		});
	}

	/**
	 * Chooses which indicator to stop from pageIndex: page 1 means a refresh was running, and any
	 * higher page means a load-more.
	 */
	private void stopLoading() {
			if (pageIndex == 1) {
				listView.stopRefresh();
			} else {
				listView.stopLoadMore();
			}
	}
    
    @Override
    protected void doSuccessResult(String result) {
    	super.doSuccessResult(result);
    	 // Only the list reply is parsed; a parse error shows a server-error toast, and the
    	 // loading indicator is stopped either way.
    	 if(requestType==1001){
			try {
				handleListResponse(new JSONObject(result));
			} catch (JSONException e) {
				LogUtil.log("resultwl", e.toString());
				MyTools.showToast(context, R.string.error_server);
			}
			stopLoading();
		}else if(requestType ==1002){
			hasChanged=true;
			MyTools.showToast(context,
					R.string.toast_del_ok);
			// The delete reply carries no list, so the tapped row is dropped locally instead of
			// reloading.
			items.remove(deletePosition);
			adapter.notifyDataSetChanged();
		}else{
			// Edit replies (1003) reload from page 1 so each row shows the state stored on the
			// server.
			hasChanged=true;
			pageIndex = 1;
			loadList();
		}
    }
    
    @Override
    protected void doFail() {
    	stopLoading();
    	// Undoes the load-more increment: if page 3 fails, pageIndex returns to 2, so the next
    	// pull-up asks for page 3 again; page 1 is never lowered.
    	if (requestType == 1001 && pageIndex > 1) pageIndex--;
    	super.doFail();
    }
    
    @Override
    protected void doFailResult() {
    	super.doFailResult();
    	stopLoading();
    	if (requestType == 1001 && pageIndex > 1) pageIndex--;
    }
    
	/**
	 * Requests page pageIndex of pageSize entries for the current imei; when offline it only shows
	 * a toast and sends nothing.
	 */
	protected void loadList() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			showProgressDialog(getString(R.string.dialog_loading));
			requestType = 1001;
			RequestParams prams = new RequestParams();
			prams.addBodyParameter("imei", imei);
			prams.addBodyParameter("pageIndex", pageIndex + "");
			prams.addBodyParameter("pageSize", pageSize + "");
			String url = UrlConfig.getInstance(context).getUrl(R.string.getfzwlOrder);
			
			httpSendPost(url, prams);
		}
	}
	
	/**
	 * Back and map both close the screen and return 1002 only after a change; the more button
	 * always returns a code, 1005 after a change and 1004 otherwise.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.iv_left://返回
			if(hasChanged){
				setResult(1002);
			}
			finish();
			break;
		case R.id.iv_more:
			if(hasChanged){
				setResult(1005);
			}else{
				setResult(1004);
			}
			finish();
			break;
		case R.id.iv_map:
			if(hasChanged){
				setResult(1002);
			}
			finish();
			break;

		default:
			break;
		}
	
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_wl_set);
        ViewUtils.inject(this);
        ActivityTaskManager.getInstance().putActivity("AS1WLListActivity", this);
        Intent intent=getIntent();
        imei=intent.getStringExtra("imei");
        typeNames=getResources().getStringArray(R.array.typenames);
        initViews();
       
    }
    /**
     * Reloads page 1 whenever the screen comes to the front, which includes the first showing
     * right after onCreate.
     */
    @Override
    protected void onResume() {
    	pageIndex = 1;
    	loadList();
    	super.onResume();
    }
    /**
     * Adapter over the activity's items list; generateView inflates a fresh row layout each time
     * it is called, and fillValues fills that row and attaches the button listeners for its
     * position.
     */
    class WlAdapter extends BaseSwipeAdapter{

    
			@Override
			public View generateView(int position, ViewGroup parent) {
				View view = null;
	        	if(view == null){
	        		view = LayoutInflater.from(context).inflate(R.layout.item_as1_wl, null);
	        	}
	        	return view;
			}

			@Override
			public void fillValues(int position, View view) {
				ViewHolder holder = new ViewHolder(view).fromView(view);

				TextView  typeNameTxt = (TextView) holder.getView(R.id.tv_loc);
				TextView tv_typename = (TextView) holder.getView(R.id.tv_typename);
				TextView tv_set_content = (TextView) holder.getView(R.id.tv_bj);
				Button btn_set = (Button) holder
						.getView(R.id.btn_set_1);

				Button btn_set_del = (Button) holder
						.getView(R.id.btn_set_3);
				
				RelativeLayout rl_top = (RelativeLayout) holder
						.getView(R.id.rl_top);
				
				HashMap<String, String> message = items.get(position);
				
				if (message != null) {
					String bak = message.get("bak");//名称
					if(TextUtils.isEmpty(bak)){
						typeNameTxt.setText(R.string.wl_list_wdwl);
					}else{
						typeNameTxt.setText(bak);
					}
					
					
					// paramTwo is the on/off state and also the index into typeNames; a missing
					// value counts as "0" (off).
					String paramTwo = message.get("paramTwo");
					if (TextUtils.isEmpty(paramTwo)) {
						paramTwo = "0";
					}
					final String id = message.get("id");
					final String imei_2=message.get("imei");
					String paramOne = message.get("paramOne");//半径参数
					// The radius is shown as at least 50: an empty value or "30" both display as
					// 50, while "120" is shown unchanged.
					if(TextUtils.isEmpty(paramOne)){
						paramOne="50";
					}
					if(Double.parseDouble(paramOne)<50){
						paramOne="50";
					}
					// For example, paramTwo "1" shows typeNames[1].
					tv_typename.setText(typeNames[Integer.parseInt(paramTwo)]);
					
					tv_set_content.setText(getResources().getString(R.string.wl_list_wlbj)+paramOne+getResources().getString(R.string.wl_list_m));
					
					// State "0" shows a grey row with black type text and the switch-on label; any
					// other state shows a white row with green text and the switch-off label.
					if("0".equals(paramTwo)){
						rl_top.setBackgroundColor(
								Color.parseColor("#dddddd"));
						btn_set.setText(R.string.wl_list_kq);
						tv_typename.setTextColor(Color.BLACK);

					}else{
						rl_top.setBackgroundColor(
								Color.parseColor("#ffffff"));
						btn_set.setText(R.string.wl_list_gb);
						tv_typename.setTextColor(Color.parseColor("#49c536"));
						
					}
					// The button sends the opposite state: "1" becomes "0", and any other value
					// becomes "1".
					final String status = paramTwo;
					btn_set.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String newType;
							if(status.equals("1")){
								newType="0";
							}else{
								newType="1";
							}
							sendEditRequest(imei_2,id,newType);
						}
					});
				
					btn_set_del.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Records which row to remove later; it captures this bind's position.
							deletePosition = position;
							sendDeleteRequest(id);
						}
					});
					
				}
			}
        
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids, so the position is used as the id.
		return position;
	}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}
    }
}
