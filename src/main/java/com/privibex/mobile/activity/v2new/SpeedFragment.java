/*
 * Draws a line chart of speed against distance from the static data held by SportDataAllActivity,
 * and shows average and top speed as text. onCreateView fills the text synchronously, then builds
 * the series and renderer on a new thread. That thread sends message 1 to the handler, which
 * creates and attaches the chart view, or repaints it if it already exists. dataset and renderer
 * are written by the background thread and read by the handler only after initChat has set both.
 */
package com.privibex.mobile.activity.v2new;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privibex.mobile.bean.SportDetail;
import com.privibex.mobile.util.PublicUtil;
import com.valdelin.mobile.R;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 速度：里程（X轴）对应的速度（Y轴），与 AltitudeFragment 同样取 SportDataAllActivity 的全局数据
 */
public class SpeedFragment extends Fragment {

	private LinearLayout ll_chat;
	private XYMultipleSeriesDataset dataset;
	private XYMultipleSeriesRenderer renderer;
	private GraphicalView mChartView;
	private String zlc = "0.00";
	private double maxSpeed;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.speed_fragment, container, false);
		ll_chat = (LinearLayout) v.findViewById(R.id.chat);
		// Reset on each view creation, so the handler attaches a fresh chart to the new layout
		// instead of repainting one that belonged to an old view.
		mChartView = null;
		if (SportDataAllActivity.dataBean != null) {
			zlc = SportDataAllActivity.dataBean.getMileage();
			String ave = SportDataAllActivity.dataBean.getAverage();
			String max = SportDataAllActivity.dataBean.getMaxspeed();
			// Empty or null strings become "0.00" so parseDouble gets a number; maxSpeed stays 0
			// when dataBean is null and later sets the Y axis top.
			ave = TextUtils.isEmpty(ave) ? "0.00" : ave;
			max = TextUtils.isEmpty(max) ? "0.00" : max;
			maxSpeed = Double.parseDouble(max);
			((TextView) v.findViewById(R.id.tv_aversudu)).setText(PublicUtil.setSpanSize(getActivity(),
					PublicUtil.keepNumPoint(Double.parseDouble(ave), 2) + "km/h", R.dimen.left_h_size, 20));
			((TextView) v.findViewById(R.id.tv_maxspeed)).setText(PublicUtil.setSpanSize(getActivity(),
					PublicUtil.keepNumPoint(maxSpeed, 2) + "km/h", R.dimen.left_h_size, 20));
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				initChat();
			}
		}).start();
		return v;
	}

	/**
	 * 初始化图表
	 */
	private void initChat() {
		XYSeries series = new XYSeries("速度", 0);
		List<SportDetail> list = SportDataAllActivity.SportDetails2;
		// A null detail list yields an empty series rather than an exception.
		int count = list == null ? 0 : list.size();
		for (int i = 0; i < count; i++) {
			String speed = list.get(i).getSpeed();
			// temp1 is the distance (X) and speed the Y value; rows with either value empty or not
			// numeric are left out of the series.
			String mile = list.get(i).getTemp1();
			if (TextUtils.isEmpty(mile) || TextUtils.isEmpty(speed)) {
				continue;
			}
			try {
				series.add(Double.parseDouble(mile), Double.parseDouble(speed));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);

		renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(25);
		renderer.setChartTitleTextSize(30);
		renderer.setLabelsTextSize(20);
		renderer.setLegendTextSize(20);
		renderer.setPointSize(20);
		renderer.setMargins(new int[] { 50, 50, 50, 30 });
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(Color.parseColor("#267fdb"));
		r.setPointStyle(PointStyle.POINT);
		renderer.addSeriesRenderer(r);
		renderer.setBackgroundColor(Color.parseColor("#ffffff"));
		renderer.setApplyBackgroundColor(true);
		renderer.setMarginsColor(Color.argb(0, 243, 243, 243));
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setYLabelsColor(0, Color.BLACK);
		renderer.setChartTitle("");
		renderer.setXTitle("KM");
		renderer.setYTitle("KM/H");
		renderer.setXAxisMin(0);
		// The X axis spans 0 to the total mileage; mileage "12.5" gives 0–12.5, and an empty
		// mileage gives 0–0.
		renderer.setXAxisMax(Double.parseDouble(TextUtils.isEmpty(zlc) ? "0" : zlc));
		renderer.setYAxisMin(0);
		// 5 km/h of headroom above the top speed; a maximum of 32.4 gives a Y axis to 37.4.
		renderer.setYAxisMax(maxSpeed + 5);
		renderer.setAxesColor(Color.BLACK);
		renderer.setLabelsColor(Color.BLACK);
		renderer.setXLabels(10);
		renderer.setYLabels(10);
		renderer.setShowGrid(true);
		renderer.setXLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsAlign(Paint.Align.CENTER);
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		// initChat runs off the main thread, so attaching or repainting the view is left to the
		// handler.
		handler.sendEmptyMessage(1);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// isAdded skips the work if the fragment was detached before the background thread
			// finished, since getActivity would then return null.
			if (msg.what == 1 && isAdded()) {
				if (mChartView == null) {
					mChartView = ChartFactory.getLineChartView(getActivity(), dataset, renderer);
					ll_chat.addView(mChartView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
				} else {
					mChartView.repaint();
				}
			}
		}
	};
}
