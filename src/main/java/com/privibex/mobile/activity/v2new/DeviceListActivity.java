/*
 * Loads the device list in two requests that share doSuccessResult. First the user's own devices,
 * which clears the list, then the devices shared with the user, which are appended; loadingShared
 * tells the two replies apart. Rows are kept as raw JSONObjects. Tapping a row or its fence button
 * builds intents from their fields. Other screens can reach the static refreshButton and
 * refreshView, or set needRefresh, to trigger a reload.
 */
package com.privibex.mobile.activity.v2new;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.D1YunGouWeiLanLocationActivity;
import com.privibex.mobile.activity.guanjia.ModifyDeviceNameActivity;
import com.privibex.mobile.activity.v4new.AS1WLSettingActivity;
import com.privibex.mobile.adapter.BaseListAdapter;
import com.privibex.mobile.adapter.ViewHolder;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.common.Privibex_url;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表（后期版本）：我的设备和授权给我的设备。点一行进设备设置（云狗/AS1/P8 用 DeviceSettingActivity，
 * 其他设备用 guanjia.ModifyDeviceNameActivity），点“围栏”进电子围栏（AS1 多个围栏，其他设备一个）。
 * 这些页面改动后点 refreshButton / refreshView，或置 needRefresh 让本页回来时重新加载。
 */
public class DeviceListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/** 返回本页时重新加载 */
	public static boolean needRefresh;
	/** 标题栏的刷新按钮 */
	public static View refreshButton;
	/** 空列表提示，点击刷新 */
	public static View refreshView;

	/**
	 * Backs the adapter directly; both load steps write into this one list.
	 */
	private final List<JSONObject> devices = new ArrayList<JSONObject>();
	private DeviceAdapter adapter;
	/** 先取自己的设备，再取授权给我的 */
	private boolean loadingShared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_device_list_layout);
		// The statics point at this instance's views and outlive it, so onDestroy clears them.
		refreshButton = findViewById(R.id.btn_refresh);
		refreshView = findViewById(R.id.tv_is_null);
		refreshButton.setOnClickListener(this);
		refreshView.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.listview);
		adapter = new DeviceAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// This onCreate already loads, so a leftover request from before is dropped.
		needRefresh = false;
		loadDevices();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			needRefresh = false;
			loadDevices();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears a static only if it still points at this instance's view, so destroying an older
		// instance does not wipe the references of a newer one.
		if (refreshButton == findViewById(R.id.btn_refresh)) {
			refreshButton = null;
		}
		if (refreshView == findViewById(R.id.tv_is_null)) {
			refreshView = null;
		}
		super.onDestroy();
	}

	private void loadDevices() {
		// Every reload begins with the own-devices step, which clears the list when its reply
		// arrives.
		loadingShared = false;
		showProgressDialog(getString(R.string.dialog_loading));
		httpSendGet(Privibex_url.findDeviceUrl(Privibex_constant.uid));
	}

	@Override
	protected void doSuccessResult(String result) {
		try {
			// optJSONArray gives null for a missing or non-array value, and the loop guard then
			// adds nothing.
			JSONArray array = new JSONObject(result).optJSONArray("response");
			if (!loadingShared) {
				devices.clear();
			}
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				if (loadingShared) {
					// 授权给我的设备：设备在 device 里，外层 id 是授权记录
					JSONObject device = item.getJSONObject("device");
					device.put("eid", item.optString("id"));
					devices.add(device);
				} else {
					devices.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// After the own-devices reply, even one that failed to parse, the shared request is sent.
		// The list is shown now and again when the shared reply arrives.
		if (!loadingShared) {
			loadingShared = true;
			httpSendGet(Privibex_url.findAllDeviceURL(Privibex_constant.uid));
		}
		showList();
	}

	@Override
	protected void doFailResult() {
		// If the own-devices request fails, the shared request is never sent and the list shows
		// whatever it already holds.
		showList();
	}

	private void showList() {
		adapter.notifyDataSetChanged();
		// An empty list shows the tap-to-refresh hint.
		refreshView.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_refresh:
		case R.id.tv_is_null:
			loadDevices();
			break;
		default:
			break;
		}
	}

	/** 设备设置 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject d = devices.get(position);
		String type = d.optString("type");
		// Types "3", "4" and "5" open DeviceSettingActivity. Any other type, including a missing
		// one, opens ModifyDeviceNameActivity.
		boolean later = "3".equals(type) || "4".equals(type) || "5".equals(type);
		Intent intent = new Intent(context, later ? DeviceSettingActivity.class : ModifyDeviceNameActivity.class);
		intent.putExtra("id", d.optString("id"));
		intent.putExtra("name", d.optString("name"));
		intent.putExtra("type", type);
		intent.putExtra("pos", position);
		// These boolean extras are true only for the exact string "1".
		intent.putExtra("isMine", "1".equals(d.optString("isMine")));
		intent.putExtra("eid", d.optString("eid"));
		intent.putExtra("phone", d.optString("alarmPhone"));
		intent.putExtra("sb_status", d.optString("sb_status"));
		intent.putExtra("simNo", d.optString("simNo"));
		intent.putExtra("companyName", d.optString("companyName"));
		intent.putExtra("dj", d.optString("dj"));
		intent.putExtra("jxbj", d.optString("jxbj"));
		intent.putExtra("sdms", d.optString("sdms"));
		intent.putExtra("sfbj", d.optString("sfbj"));
		intent.putExtra("issf", "1".equals(d.optString("issf")));
		intent.putExtra("status", "1".equals(d.optString("ydkz")));
		startActivity(intent);
	}

	/** 电子围栏 */
	void openFence(JSONObject d) {
		String type = d.optString("type");
		Intent intent;
		// Type "4" opens the multi-fence screen without coordinates. Any other type needs a
		// latitude; without one a toast is shown and nothing opens.
		if ("4".equals(type)) {
			intent = new Intent(context, AS1WLSettingActivity.class);
		} else if (TextUtils.isEmpty(d.optString("latitude"))) {
			// 单个围栏以设备当前位置为中心
			MyTools.showToast(context, R.string.toast_doety_info_no_tip);
			return;
		} else {
			intent = new Intent(context, D1YunGouWeiLanLocationActivity.class);
			intent.putExtra("lat", d.optString("latitude"));
			intent.putExtra("lon", d.optString("longitude"));
		}
		intent.putExtra("imei", d.optString("id"));
		// An empty type is sent as "0".
		intent.putExtra("type", TextUtils.isEmpty(type) ? "0" : type);
		startActivity(intent);
	}

	class DeviceAdapter extends BaseListAdapter<JSONObject> {
		DeviceAdapter() {
			super(DeviceListActivity.this, devices);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_device_list, null);
			}
			ViewHolder holder = new ViewHolder(convertView).fromView(convertView);
			final JSONObject d = devices.get(position);
			String name = d.optString("name");
			((TextView) holder.getView(R.id.tv_name)).setText(TextUtils.isEmpty(name) ? d.optString("id") : name);
			((TextView) holder.getView(R.id.tv_imei)).setText("ID: " + d.optString("serialNo"));
			// The listener is set on every bind, so a recycled row's button opens the fence of the
			// row it now shows.
			holder.getView(R.id.btn_wl).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openFence(d);
				}
			});
			return convertView;
		}
	}
}
