/*
 * Lets the user pick sport records for a month and passes their ids on. The list has two groups
 * kept in parallel lists: group 0 holds the records already chosen, with a header count out of 15.
 * Group 1 holds the records of the shown month, fetched from the server. onCreate sets up the date
 * formats, initViews builds group 0 from intent extras, and then the month of the "time" extra is
 * requested. The response is parsed on the UI thread, records missing locally are saved through
 * DataHelper, and the adapter is rebuilt. The month row opens WheelActivity for a new month, and
 * the OK button sends the chosen ids back to the caller or on to SportDataAllActivity.
 */
package com.privibex.mobile.activity.v2new;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.adapter.SportDataAdapter;
import com.privibex.mobile.bean.SportsDataBean;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.myview.PinnedHeaderExpandableListView;
import com.privibex.mobile.util.ButtonColorFilter;
import com.privibex.mobile.util.DateUtils;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 健身记录-筛选
 */
@SuppressLint("SimpleDateFormat")
public class SportDataSelectActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener {
	
	@ViewInject(R.id.btn_back)
	private ImageView backButton;
	@ViewInject(R.id.btn_right)
	public static Button rightButton;
	@ViewInject(R.id.btn_ok)
	private Button okButton;
	
	@ViewInject(R.id.tv_years)
	private TextView yearsView;
	@ViewInject(R.id.rb_sw)
	private CheckBox checkBox;
	@ViewInject(R.id.expandablelist)
	private PinnedHeaderExpandableListView listView;
	private SportDataAdapter adapter;
	private DataHelper dataHelper;
	private LayoutInflater inflater;
	
	/**
	 * Default used until loadSportData reads the stored uid; the same value is used when saving
	 * records.
	 */
	private String userId = "001";
	/**
	 * Used for both the WheelActivity month picker and SportDataAllActivity; onActivityResult
	 * tells them apart by result code.
	 */
	private final int requestCode = 100;
	/**
	 * Parallel lists: index 0 is the selected group and index 1 the month group, each header map
	 * holding the "left" and "right" texts for the pinned header.
	 */
	private List<HashMap<String, String>> headerItems = new ArrayList<HashMap<String,String>>();
	private List<List<HashMap<String, String>>> childItems = new ArrayList<List<HashMap<String,String>>>();
	private boolean isCheck;
	private boolean isEdit;
	private String selectedTime = "2015-10-10";
	SimpleDateFormat monthFormat;
	SimpleDateFormat dateFormat;
	private int checkType;
	/**
	 * Returned to the caller in edit mode, and also matched when SportDataAllActivity reports
	 * back, which resets the selection.
	 */
	private final int resultCode = 8;
	private String groupTitle = "";
	double totalMileage = 0.0;
	
	private void loadSportData(String year,String month){
		// With no network only a toast shows; no request is sent and the list stays as it was.
		if(!NetworkUtils.isNetworkAvailable(context)){
			MyTools.showToast(context, R.string.net_tip);
		} else {
			showProgressDialog(getString(R.string.dialog_loading));
			RequestParams params = new RequestParams();
			// Reads the uid here so the request and the records saved on success use the same
			// current user.
			userId = MyTools.getUid(baseShared);
			params.addQueryStringParameter("id", userId);
			params.addQueryStringParameter("year", year);
			params.addQueryStringParameter("month", month);
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.findPositionByYearMonth), params);
		}
	}
	
	private void initViews(){
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		checkBox.setOnCheckedChangeListener(this);
		yearsView.setOnClickListener(this);
		
		// May be null; then today is shown, and onCreate skips the first load because the string
		// is empty.
		selectedTime = getIntent().getStringExtra("time");
		isEdit = getIntent().getBooleanExtra("isedit", false);
		Date nowDate = null;
		try {
			// A string that does not parse also falls back to today, so the month label always
			// gets a value.
			nowDate = selectedTime == null ? new Date() : dateFormat.parse(selectedTime);
		} catch(ParseException e){
			nowDate = new Date();
		}
        String yearMonth = monthFormat.format(nowDate) + "";
		yearsView.setText(yearMonth);
		
		okButton.setOnClickListener(this);
		ButtonColorFilter.setButtonFocusChanged(okButton);
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A new selection starts with an empty group 0 and the header "(0/15)". In edit mode the
		// "data" extra becomes group 0 and its size goes into the header, e.g. 3 items give
		// "(3/15)".
		if(!isEdit){
			HashMap<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("left", groupTitle + "（0/15）");
			headerMap.put("right", "");
			headerItems.add(headerMap);
			childItems.add(new ArrayList<HashMap<String,String>>());
		} else {
			isCheck = getIntent().getBooleanExtra("isCheck", false);
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String,String>> selectedItems = (ArrayList<HashMap<String,String>>)getIntent().getSerializableExtra("data");
			int size = selectedItems.size();
			HashMap<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("left", groupTitle + "（" + size + "/15）");
			headerMap.put("right", "");
			if(isCheck){
				checkBox.setChecked(true);
			}
			headerItems.add(headerMap);
			childItems.add(selectedItems);
		}
	}
	
	final void setupAdapter(){
		adapter = new SportDataAdapter(context, headerItems, childItems, inflater, 1);
		listView.setAdapter(adapter);
        listView.setOnHeaderUpdateListener(this);
        
        //设置Group不显示箭头
        listView.setGroupIndicator(null);
        
        // Expands every group after each rebuild, so both the selection and the month records are
        // shown open.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
	}
	
	@Override
	public View getPinnedHeader() {
		ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        // The header height is 35dp converted to pixels for the device density.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DateUtils.dip2px(context, 35)));
        return view;
	}

	@Override
	public void updatePinnedHeader(View view, int position) {
		TextView firstView = (TextView) view.findViewById(R.id.text);
        TextView secondView = (TextView) view.findViewById(R.id.tv_right);
        HashMap<String, String> firstData = (HashMap<String, String>)adapter.getGroup(position);
        firstView.setText(firstData.get("left"));
        secondView.setText(firstData.get("right"));
        // Each header update re-runs the right button's click branch, which re-checks the
        // selection size and enables or disables OK.
        rightButton.performClick();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_sport_data_select_layout);
		ViewUtils.inject(this);
		dataHelper = new DataHelper(context);
		monthFormat = new SimpleDateFormat(getString(R.string.tv_format_yymm));
		dateFormat = new SimpleDateFormat(getString(R.string.tv_format_yymmss));
		groupTitle = getString(R.string.tv_select_gj);
		ActivityTaskManager.getInstance().putActivity("SportDataSelectActivity", this);
		initViews();
		if(!TextUtils.isEmpty(selectedTime)){
			// The year is the text before the first '-' and the month the text between the first
			// and last '-', so "Y-M-D" yields "Y" and "M"; the value needs at least two dashes.
			loadSportData(selectedTime.substring(0, selectedTime.indexOf("-")), selectedTime.substring(selectedTime.indexOf("-") + 1, selectedTime.lastIndexOf("-")));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		rightButton = (Button) findViewById(R.id.btn_right);
	}
	
	@Override
	protected void onDestroy() {
		if (rightButton != null && rightButton == findViewById(R.id.btn_right)) {
			rightButton = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void doSuccessResult(final String json) {
		super.doSuccessResult(json);
		// 回到主线程解析数据并刷新列表
		new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            parseResponse(new JSONObject(json));
                        } catch (JSONException e) {
                        	e.printStackTrace();
                        }
                        setupAdapter();
                    }
                });
            }
        }).start();
	}
	
	private String parseResponse(JSONObject successObject){
		if(successObject != null){
			try {
				JSONArray jsonArray = successObject.getJSONArray("response");
				if (jsonArray != null) {
					int count = jsonArray.length();
					// Drops the previous month's group before adding the new one, so there are
					// never more than two groups.
					if(headerItems.size() == 2){
						headerItems.remove(1);
						childItems.remove(1);
					}
					List<HashMap<String, String>> selectedDateItem = childItems.get(0);
					List<HashMap<String, String>> dateList = new ArrayList<HashMap<String,String>>();
					totalMileage = 0;
					for (int i = 0; i < count; i++) {
						JSONObject childObject = jsonArray.getJSONObject(i);
						int pid = childObject.getInt("id");
						
						// Server mileage is divided by 1000, e.g. 12000 becomes 12 before
						// two-decimal formatting. The total adds up these formatted values, so it
						// can differ slightly from a sum of the raw values.
						String mile = DateUtils.formatDecimal(childObject.getDouble("mileage") / 1000, 2);
						String time = childObject.getString("sportTime");
						String date = childObject.getString("beginDate");
						if(!TextUtils.isEmpty(mile)){
							totalMileage += Double.parseDouble(mile);
						}
						
						HashMap<String, String> unitMap = new HashMap<String, String>();
						unitMap.put("date", date);
						unitMap.put("time", time);
						unitMap.put("mile", mile);
						unitMap.put("id", pid + "");
						// The map gets "1" before the lookup because HashMap equality compares
						// every entry. A selected item matches only when its stored map also
						// carries ischeck "1"; otherwise the flag drops to "0".
						unitMap.put("ischeck", "1");
						if(!selectedDateItem.contains(unitMap)){
							unitMap.put("ischeck", "0");
						}
						dateList.add(unitMap);
						// 本机没有的轨迹存下来（同 SportDataActivity），SportDataAllActivity 从本机读
						if (!dataHelper.getSportDataById(date, userId)) {
							dataHelper.saveSportsData(new SportsDataBean(pid + "", userId, date,
									childObject.getString("endDate"), mile, time, childObject.getInt("avgSpeed") + "",
									childObject.getInt("maxSpeed") + "", childObject.getString("stopTime"),
									childObject.getDouble("rise") + "-" + childObject.getDouble("fall"),
									childObject.getInt("calories") + "", childObject.getDouble("pace") + "",
									childObject.getString("aid"), "1", childObject.getString("altitudeRange")));
						}
					}
					HashMap<String, String> headerMap = new HashMap<String, String>();
					headerMap.put("left", yearsView.getText().toString().trim());
					StringBuilder contentBuilder = new StringBuilder();
					contentBuilder.append(dateList.size());
					contentBuilder.append(getString(R.string.tv_mile_tip));
					contentBuilder.append(DateUtils.formatDecimal(totalMileage, 2));
					contentBuilder.append("km");
					// The right text is the record count, the tip string, the total to two
					// decimals and "km".
					headerMap.put("right", contentBuilder.toString());
					headerItems.add(headerMap);
					childItems.add(dateList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Always returns null; the results go into headerItems and childItems.
		return null;
	}
	
	@Override
	protected void doFail() {
		super.doFail();
	}
	
	@Override
	protected void dismissDialog() {
		super.dismissDialog();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == this.requestCode){
			// Result 101 comes from the month picker with "year" and "month" extras; the label is
			// rebuilt from them and that month is loaded.
			if(resultCode == 101){
				String year = data.getStringExtra("year");
				String month = data.getStringExtra("month");
				yearsView.setText(year + getString(R.string.text_year) + month + getString(R.string.text_month));
				loadSportData(year, month);
			} else if(resultCode == this.resultCode){
				// Replaces group 0 with an empty selection at the same index and unchecks the box.
				// It then reloads the month from the original "time" extra, not the one on screen.
				headerItems.remove(0);
				childItems.remove(0);
				HashMap<String, String> headerMap = new HashMap<String, String>();
				headerMap.put("left", groupTitle + "（0/15）");
				headerMap.put("right", "");
				headerItems.add(0, headerMap);
				childItems.add(0, new ArrayList<HashMap<String,String>>());
				checkBox.setChecked(false);
				if(!TextUtils.isEmpty(selectedTime)){
					loadSportData(selectedTime.substring(0, selectedTime.indexOf("-")), selectedTime.substring(selectedTime.indexOf("-") + 1, selectedTime.lastIndexOf("-")));
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			// checkType mirrors the box, 1 when checked and 0 otherwise, and is sent along with
			// the ids.
			checkType = 1;
		} else {
			checkType = 0;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			// OK is enabled only with more than one selected record: one item disables it, two
			// enable it.
			if(childItems.get(0).size()>1){
				okButton.setBackgroundResource(R.drawable.v1_2_3sxquedingb);
				okButton.setEnabled(true);
			}else {
				okButton.setBackgroundResource(R.drawable.v1_2_3sxquedinga);
				okButton.setEnabled(false);
			}
			break;
		case R.id.tv_years:
			Intent wheelIntent = new Intent(context, WheelActivity.class);
			wheelIntent.putExtra("type", 5);
			// The picker gets the label text as "time" so it starts from the shown month.
			wheelIntent.putExtra("time", yearsView.getText().toString().trim());
			startActivityForResult(wheelIntent, requestCode);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			break;
		case R.id.btn_ok:
			List<HashMap<String, String>> selectedList = childItems.get(0);
			int count = selectedList.size();
			// With nothing selected the tap does nothing.
			if (count == 0) {
				break;
			}
			String pids = "";
			for (int i = 0; i < count; i++) {
				HashMap<String, String> pidMap = selectedList.get(i);
				String itemPid = pidMap.get("id");
				pids += itemPid + ",";
			}
			// Drops the trailing comma, e.g. ids 3 and 7 give "3,7," and then "3,7".
			pids = pids.substring(0, pids.length() - 1);
			// Edit mode returns the ids to the caller with result code 8 and closes. Otherwise
			// SportDataAllActivity opens, and when it returns 8, onActivityResult resets the
			// selection.
			if(isEdit){
				Intent intent = new Intent();
				intent.putExtra("type", 2);
				intent.putExtra("checkType", checkType);
				intent.putExtra("pids", pids);
				setResult(resultCode, intent);
				finish();
			} else {
				Intent intent = new Intent(context, SportDataAllActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("checkType", checkType);
				intent.putExtra("pids", pids);
				startActivityForResult(intent, requestCode);
				Log.i("select+++++", count+"" + "pids:"+ pids + "type:" + checkType);
			}
			break;
		default:
			break;
		}
	}

}
