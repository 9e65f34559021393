/*
 * Runs a ride from start to stop. Whether a ride is in progress lives in the static
 * MainActivityforv1.isEnd, mirrored to the "isEnd" preference. Start shows the FlipViewAnim
 * countdown and, on its END_ANIM result, starts and binds GpsService through
 * MainActivityforv1.conn. While visible, a broadcast receiver takes speed, mileage and time from
 * the service into dataBean and str_mileage. Stop asks for confirmation, stops and unbinds the
 * service, and saves the ride when it reached 0.05 km and data arrived.
 */
package com.privibex.mobile.activity.v2new;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.privibex.mobile.activity.LoginActivity;
import com.privibex.mobile.activity.guanjia.SportDataActivity;
import com.privibex.mobile.bean.SportsDataBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.dialog.BaseConfirmDialog;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.privibex.mobile.service.GpsService;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 骑行（主界面默认内容）：累计里程、次数、时长；开始骑行（倒计时后启动并绑定 GpsService）、骑行中的实时数据、
 * 地图、结束骑行（保存结束时间），骑行记录和消息的入口
 */
public class ContentFragment extends Fragment implements View.OnClickListener {

	/**
	 * Used both as the request code and as the result code FlipViewAnim must return.
	 */
	private static final int END_ANIM = 101;// FlipViewAnim 倒计时结束
	private TextView tv_totalMileage, tv_cs, tv_shichang, tv_speed, tv_zlc, tv_time;
	private View ll_riding;
	private Button btn_start;
	private MyReceiver receiver;
	private SportsDataBean dataBean;
	/**
	 * Latest mileage in km as text from the service; reset to "0.00" at each start and parsed by
	 * stopSports.
	 */
	private String str_mileage = "0.00";
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.a_content_layout, container, false);
		tv_totalMileage = (TextView) view.findViewById(R.id.tv_totalMileage);
		tv_cs = (TextView) view.findViewById(R.id.tv_cs);
		tv_shichang = (TextView) view.findViewById(R.id.tv_shichang);
		tv_speed = (TextView) view.findViewById(R.id.tv_speed);
		tv_zlc = (TextView) view.findViewById(R.id.tv_zlc);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		ll_riding = view.findViewById(R.id.ll_riding);
		btn_start = (Button) view.findViewById(R.id.btn_start);
		view.findViewById(R.id.btn_back1).setOnClickListener(this);
		view.findViewById(R.id.btn_right).setOnClickListener(this);
		view.findViewById(R.id.rl_record).setOnClickListener(this);
		view.findViewById(R.id.btn_map).setOnClickListener(this);
		btn_start.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume because the totals in Privibex_constant may have changed while
		// another screen was on top.
		showTotal();
		// 回到本页时骑行可能仍在进行（isEnd 由 MainActivityforv1 从 prefs 读出）
		showRiding(!MainActivityforv1.isEnd);
		// The receiver lives only between onResume and onPause; broadcasts sent while paused are
		// missed until the next one arrives.
		receiver = new MyReceiver();
		getActivity().registerReceiver(receiver, new IntentFilter("com.odiert.mobile.gpsService.action"));
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(receiver);
	}

	// 记录上传成功或与服务器同步后，累计数据已写入 Privibex_constant
	private void showTotal() {
		// Two decimals, e.g. 3.1 shows as "3.10".
		tv_totalMileage.setText(new DecimalFormat("0.00").format(Privibex_constant.zlc));
		tv_cs.setText("骑行次数\n" + Privibex_constant.cs + " 次");
		tv_shichang.setText("骑行时长\n" + MyTools.fromTimetoString(Privibex_constant.ys));
	}

	private void showRiding(boolean riding) {
		ll_riding.setVisibility(riding ? View.VISIBLE : View.GONE);
		btn_start.setText(riding ? "结束骑行" : "开始骑行");
		btn_start.setBackgroundResource(riding ? R.drawable.v2_stop_bg : R.drawable.v2_start_bg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back1:
			MainActivityforv1.mSlidingMenu.toggle();
			break;
		case R.id.btn_start:
			// isEnd true means no ride is running, so the button starts one; otherwise it stops
			// the current ride.
			if (MainActivityforv1.isEnd) {
				// 3-2-1 倒计时，结束后开始骑行
				startActivityForResult(new Intent(getActivity(), FlipViewAnim.class), END_ANIM);
			} else {
				stopSports();
			}
			break;
		case R.id.btn_map:
			startActivity(new Intent(getActivity(), NowTractActivity.class));
			break;
		case R.id.rl_record:
			startActivity(new Intent(getActivity(), SportDataActivity.class));
			break;
		case R.id.btn_right:
			// 设备消息需要登录
			boolean isLogin = getActivity().getSharedPreferences("is_nologin", Context.MODE_PRIVATE)
					.getBoolean("is_nologin", false);
			// Reads the same is_nologin flag LoginActivity sets on success.
			startActivity(new Intent(getActivity(), isLogin ? NewsTypeActivity.class : LoginActivity.class));
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Backing out of the countdown gives a different result code, so nothing starts.
		if (requestCode == END_ANIM && resultCode == END_ANIM) {
			Context context = getActivity();
			// 启动GPS，绑定服务（连接后把 uid、体重交给服务）
			context.startService(new Intent(context, GpsService.class));
			context.bindService(new Intent(context, GpsService.class), MainActivityforv1.conn,
					Context.BIND_AUTO_CREATE);
			saveEndFlag(false);
			str_mileage = "0.00";
			// Cleared so the previous ride's data cannot be saved as this one's.
			dataBean = null;
			showRiding(true);
		}
	}

	private void saveEndFlag(boolean isEnd) {
		MainActivityforv1.isEnd = isEnd;
		getActivity().getSharedPreferences("is_nologin", Context.MODE_PRIVATE).edit().putBoolean("isEnd", isEnd)
				.commit();
	}

	/**
	 * 停止骑行：不足50米不保存；否则写入结束时间并保存。次数、时长、里程在记录上传成功后累计（SportsDataAdapter2）
	 */
	private void stopSports() {
		// str_mileage is in km, so 0.05 is 50 m; "0.04" gives isSave false and the del_tip warning
		// instead of the plain question.
		final boolean isSave = Double.parseDouble(str_mileage) >= 0.05;
		new ConfirmDialog(getActivity(), isSave ? "确定要结束骑行吗？" : getString(R.string.del_tip), "取消", "确定",
				new BaseConfirmDialog.OnActionClickListener() {
					@Override
					public void onActionRight(BaseConfirmDialog dialog) {
						Context context = getActivity();
						saveEndFlag(true);
						// Errors are ignored; unbindService throws IllegalArgumentException when
						// the connection is not bound.
						try {
							context.stopService(new Intent(context, GpsService.class));
							context.unbindService(MainActivityforv1.conn);
						} catch (Exception e) {
						}
						showRiding(false);
						// dataBean is still null if no broadcast arrived during the ride; such a
						// ride is not saved.
						if (isSave && dataBean != null) {
							saveSports(context);
						}
					}

					@Override
					public void onActionLeft(BaseConfirmDialog dialog) {
					}
				}).show();
	}

	private void saveSports(Context context) {
		DataHelper dataHelper = new DataHelper(context);
		// The end time is the moment the stop is confirmed.
		dataBean.setEndtime(sdf.format(new Date()));
		String startTime = dataBean.getStarttime();
		boolean flag;
		// Records are keyed by start time and uid, so a record with the same start time is updated
		// rather than added again.
		if (dataHelper.getSportDataById(startTime, Privibex_constant.uid)) {
			flag = dataHelper.updateSportsData(startTime, dataBean);
		} else {
			flag = dataHelper.saveSportsData(dataBean);
		}
		if (!flag) {
			MyTools.showToast(context, "保存失败!");
			return;
		}
	}

	/**
	 * 接受 GpsService 的广播：速度、里程、时间
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			String time;
			// Running updates carry "dataBean" plus an int "time"; the stop update carries
			// "dataBean1" plus a string "str_haoshi", and an empty string counts as 0.
			dataBean = (SportsDataBean) b.getSerializable("dataBean");
			if (dataBean != null) {
				time = MyTools.fromTimetoString(b.getInt("time"));
			} else {
				// 停下时服务发 dataBean1 和 str_haoshi
				dataBean = (SportsDataBean) b.getSerializable("dataBean1");
				String t = intent.getStringExtra("str_haoshi");
				time = MyTools.fromTimetoString(Long.parseLong(TextUtils.isEmpty(t) ? "0" : t));
			}
			// Kept so stopSports can test the 0.05 km threshold against the latest value.
			str_mileage = dataBean.getMileage();
			tv_speed.setText("速度\n" + b.getDouble("speed") + "km/h");
			tv_zlc.setText("里程\n" + str_mileage + "km");
			tv_time.setText("骑行时间\n" + time);
		}
	}
}
