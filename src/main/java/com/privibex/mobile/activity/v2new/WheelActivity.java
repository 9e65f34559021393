/*
 * Builds one to three NumberPicker wheels for the type passed in, then turns the picked values
 * into either an activity result or a profile update. onCreate fills the wheels per type through
 * initWheels, and submit reads them back by index in the same layout. Types 1 to 3 post the value
 * to the server and finish only in doSuccessResult. Types 4 to 7 set a result code and finish at
 * once. In type 4 the province wheel reloads the city wheel whenever it turns.
 */
package com.privibex.mobile.activity.v2new;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.bean.UserBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.db.DatabaseHelper;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 滚轮选择：type 1 身高、2 体重、3 年龄（直接保存到个人资料）；4 省市（结果 101：cityCode 高德 adcode、cityName）；
 * 5 年月（结果 101：year、month）；6 日期时间（flag 1 结果 102，flag 2 结果 103：year 为 yyyy-MM-dd HH:mm:ss）；
 * 7 列表 data 中选一项（结果 105：pos）
 */
public class WheelActivity extends BaseActivity implements View.OnClickListener {

	private int type;
	private NumberPicker[] wheels;
	private UserBean user;
	private String param;
	private String value;
	/** 省、市：[0] 代码 [1] 名称 */
	private List<String[]> provinces = new ArrayList<String[]>();
	private List<String[]> cities = new ArrayList<String[]>();
	/** type 6 可选的日期 */
	private List<Date> days = new ArrayList<Date>();
	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_wheel_layout);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		Intent intent = getIntent();
		// A missing type defaults to 4, the city picker; a value outside 1–7 builds no wheels, and
		// saving then just closes the screen.
		type = intent.getIntExtra("type", 4);
		String title = "";
		switch (type) {
		case 1:
		case 2:
		case 3:
			user = (UserBean) intent.getSerializableExtra("user");
			param = intent.getStringExtra("param");
			if (type == 1) {
				title = "身高(cm)";
				// Range 100–220, preselecting the user's height, or 170 when the stored height
				// matches none of those integers.
				initRange(100, 220, 170, user.getHeight());
			} else if (type == 2) {
				title = "体重(kg)";
				initRange(30, 150, 50, user.getWeight());
			} else {
				title = "年龄";
				initRange(10, 90, 25, user.getAge() + "");
			}
			break;
		case 4:
			title = "选择城市";
			initCity();
			break;
		case 5:
			title = "选择年月";
			initYearMonth(intent.getStringExtra("time"));
			break;
		case 6:
			title = "选择时间";
			initTime(intent.getStringExtra("time"));
			break;
		case 7:
			title = "请选择";
			List<String> data = intent.getStringArrayListExtra("data");
			// Each string of "data" becomes one row of a single wheel; "pos" preselects a row and
			// defaults to the first.
			initWheels(data.toArray(new String[data.size()]));
			wheels[0].setValue(intent.getIntExtra("pos", 0));
			break;
		}
		((TextView) findViewById(R.id.text_title)).setText(title);
	}

	/** 每个参数为一个滚轮的可选项 */
	private void initWheels(String[]... items) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_wheel);
		// One wheel per argument, each with width 0 and weight 1 so they share the row equally.
		wheels = new NumberPicker[items.length];
		for (int i = 0; i < items.length; i++) {
			wheels[i] = new NumberPicker(this);
			// Keeps the picker's inner text field from taking focus, so values are chosen by
			// scrolling.
			wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			setItems(wheels[i], items[i]);
			layout.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	private void setItems(NumberPicker wheel, String[] items) {
		// Displayed values are cleared first so the old array never has to match the new range
		// while min and max change; an empty array shows one blank row with max 0.
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(Math.max(items.length - 1, 0));
		wheel.setDisplayedValues(items.length == 0 ? new String[] { "" } : items);
		wheel.setWrapSelectorWheel(false);
	}

	/** min 到 max 的整数一个滚轮，预选 current（不在其中时为 def） */
	private void initRange(int min, int max, int def, String current) {
		// The range is inclusive, so 100–220 gives 121 items; pos starts at def − min and moves to
		// the index of current when it equals an item, e.g. current "175" gives pos 75.
		String[] items = new String[max - min + 1];
		int pos = def - min;
		for (int i = 0; i < items.length; i++) {
			items[i] = (min + i) + "";
			if (items[i].equals(current)) {
				pos = i;
			}
		}
		initWheels(items);
		wheels[0].setValue(pos);
	}

	private void initCity() {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		dbHelper.open();
		// Entry [0] keeps the province id that loadCities uses to query its cities.
		Cursor cursor = dbHelper.db.rawQuery("select provinceid, province from provinces order by provinceid", null);
		while (cursor.moveToNext()) {
			provinces.add(new String[] { cursor.getString(0), cursor.getString(1) });
		}
		cursor.close();
		dbHelper.close();
		String[] names = new String[provinces.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = provinces.get(i)[1];
		}
		// The city wheel starts empty and is filled by loadCities(0) for the first province.
		initWheels(names, new String[0]);
		loadCities(0);
		wheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				loadCities(newVal);
			}
		});
	}

	/** 读取所选省的市 */
	private void loadCities(int pos) {
		cities.clear();
		// With no provinces, index 0 is out of range, so the city list stays empty and its wheel
		// shows one blank row.
		if (pos < provinces.size()) {
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			dbHelper.open();
			Cursor cursor = dbHelper.db.rawQuery("select cityid, city from cities where provinceid = ? order by cityid",
					new String[] { provinces.get(pos)[0] });
			while (cursor.moveToNext()) {
				cities.add(new String[] { cursor.getString(0), cursor.getString(1) });
			}
			cursor.close();
			dbHelper.close();
		}
		String[] names = new String[cities.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = cities.get(i)[1];
		}
		setItems(wheels[1], names);
		wheels[1].setValue(0);
	}

	private void initYearMonth(String time) {
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(new SimpleDateFormat(getString(R.string.tv_format_yymm)).parse(time));
		} catch (Exception e) {
			// 没有传入时间，选当前年月
		}
		int first = 2014;
		String[] years = new String[now.get(Calendar.YEAR) - first + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = (first + i) + "";
		}
		String[] months = new String[12];
		for (int i = 0; i < 12; i++) {
			months[i] = String.format("%02d", i + 1);
		}
		initWheels(years, months);
		// Clamped into the list, so a parsed year before 2014 or after the current year selects
		// the nearest end.
		wheels[0].setValue(Math.min(Math.max(cal.get(Calendar.YEAR) - first, 0), years.length - 1));
		// Calendar.MONTH is 0-based, which matches the index of the "01"–"12" labels.
		wheels[1].setValue(cal.get(Calendar.MONTH));
	}

	private void initTime(String time) {
		Calendar cal = Calendar.getInstance();
		if (!TextUtils.isEmpty(time)) {
			try {
				cal.setTime(timeFormat.parse(time));
			} catch (ParseException e) {
				// 格式不对时从现在开始
			}
		}
		// 从该日起一年内的日期
		Calendar day = (Calendar) cal.clone();
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		// 366 days starting at the given or current day; each Date is kept in days so submit can
		// map a wheel index back to a date without parsing.
		String[] dayItems = new String[366];
		for (int i = 0; i < dayItems.length; i++) {
			days.add(day.getTime());
			dayItems[i] = dayFormat.format(day.getTime());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		String[] hours = new String[24];
		for (int i = 0; i < 24; i++) {
			hours[i] = String.format("%02d时", i);
		}
		String[] minutes = new String[60];
		for (int i = 0; i < 60; i++) {
			minutes[i] = String.format("%02d分", i);
		}
		initWheels(dayItems, hours, minutes);
		// The day wheel stays at index 0, the start day itself.
		wheels[1].setValue(cal.get(Calendar.HOUR_OF_DAY));
		wheels[2].setValue(cal.get(Calendar.MINUTE));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			submit();
			break;
		}
	}

	private void submit() {
		Intent data = new Intent();
		switch (type) {
		case 1:
		case 2:
		case 3:
			value = wheels[0].getDisplayedValues()[wheels[0].getValue()];
			// Returns without finishing; the screen closes only once the server call succeeds.
			saveUserInfo();
			return;
		case 4:
			// With no city to pick, nothing is returned and the screen stays open.
			if (cities.isEmpty()) {
				return;
			}
			String[] city = cities.get(wheels[1].getValue());
			data.putExtra("cityCode", city[0]);
			data.putExtra("cityName", city[1]);
			setResult(101, data);
			break;
		case 5:
			data.putExtra("year", wheels[0].getDisplayedValues()[wheels[0].getValue()]);
			data.putExtra("month", wheels[1].getDisplayedValues()[wheels[1].getValue()]);
			setResult(101, data);
			break;
		case 6:
			Calendar cal = Calendar.getInstance();
			cal.setTime(days.get(wheels[0].getValue()));
			// The hour and minute wheels start at 0, so their indexes equal the hour and minute;
			// seconds are zeroed.
			cal.set(Calendar.HOUR_OF_DAY, wheels[1].getValue());
			cal.set(Calendar.MINUTE, wheels[2].getValue());
			cal.set(Calendar.SECOND, 0);
			data.putExtra("year", timeFormat.format(cal.getTime()));
			setResult(getIntent().getIntExtra("flag", 1) == 2 ? 103 : 102, data);
			break;
		case 7:
			data.putExtra("pos", wheels[0].getValue());
			setResult(105, data);
			break;
		}
		finish();
	}

	/** 身高、体重、年龄保存到服务器，成功后更新本地用户 */
	private void saveUserInfo() {
		// Without a network the user gets a toast, no request is sent, and the screen stays open.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, getString(R.string.net_tip));
			return;
		}
		showProgressDialog("数据修改中...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", user.getUid() + "");
		// param, from the "param" extra, names the server field, and value is the label picked in
		// submit, e.g. "175".
		params.addBodyParameter(param, value);
		httpSendPost("http://appapi.example:800/Privibex/modifyUser.action", params);
	}

	@Override
	protected void doSuccessResult(String result) {
		// 只改这一项，其余取本地最新资料
		DataHelper userDb = new DataHelper(context);
		user = userDb.getUserInfo();
		if (type == 1) {
			user.setHeight(value);
		} else if (type == 2) {
			user.setWeight(value);
			// Only a weight change also updates the shared constant and the "weight" key in
			// baseShared, keeping them in step with the saved profile.
			Privibex_constant.userWeight = value;
			baseShared.edit().putString("weight", value).commit();
		} else {
			// The remaining branch is type 3, age, parsed from the picked label.
			user.setAge(Integer.parseInt(value));
		}
		userDb.updateUserInfo(user);
		MyTools.showToast(context, "修改成功！");
		finish();
	}
}
