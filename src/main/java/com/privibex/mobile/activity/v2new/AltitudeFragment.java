/*
 * Shows a line chart of altitude against mileage with achartengine, plus the altitude range and
 * the average altitude. onCreateView reads the static SportDataAllActivity.dataBean on the main
 * thread to get the total mileage and the "min-max" altitude string. It then starts a thread that
 * runs initChat over SportDataAllActivity.SportDetails2. initChat fills the dataset, renderer and
 * avg fields and only then sends message 1. The handler uses those fields to set the average text
 * and to create or repaint the chart, so they must be written before the message is sent.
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

import com.privibex.mobile.util.PublicUtil;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 海拔
 */
public class AltitudeFragment extends Fragment {

	private LinearLayout ll_chat;
	private TextView tv_haiba;
	private XYMultipleSeriesDataset dataset;
	/**
	 * Replaced by initChat's own renderer before the chart is built.
	 */
	private XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
	private GraphicalView mChartView;
	private String zlc = "0.00";
	private TextView tv_pjhb;
	private String haiba = "0.00";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.altitude_fragment, container, false);
		initView(v);
		return v;
	}

	/**
	 * 初始化公共内容
	 */
	private void initView(View v) {
		// 海拔
		tv_haiba = (TextView) v.findViewById(R.id.tv_haiba);
		tv_pjhb = (TextView) v.findViewById(R.id.tv_pjhb);
		ll_chat = (LinearLayout) v.findViewById(R.id.chat);
		// Reset each time the view is created, so the handler builds a chart inside the new layout
		// instead of repainting one from an old view.
		mChartView = null;
		// 全局变量中获取数据
		if (SportDataAllActivity.dataBean != null) {
			zlc = SportDataAllActivity.dataBean.getMileage();
			haiba = SportDataAllActivity.dataBean.getHeiba();
			if (TextUtils.isEmpty(haiba)) {
				// Fallback range string, later parsed into an axis from -5 to 5 metres.
				haiba = "0.00-0.00";
			}

			tv_haiba.setText(PublicUtil.setSpanSize(getActivity(), haiba + "m",
					R.dimen.left_h_size, 20));
		}
		// 初始化
		new Thread(new Runnable() {
			@Override
			public void run() {
				initChat();
			}
		}).start();
	}

	/**
	 * // 公里数（X轴），对应的，海拔(y轴)
	 * 
	 * @param titles
	 *            要标注的标题
	 * @param xValues
	 *            // 里程
	 * @param yValues
	 *            // 海拔
	 * @return
	 */
	protected XYMultipleSeriesDataset buildDataset(String[] titles,
			List<double[]> xValues, List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		addXYSeries(dataset, titles, xValues, yValues, 0);
		return dataset;
	}

	public void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles,
			List<double[]> xValues, List<double[]> yValues, int scale) {
		// One series per title; x and y arrays are paired by index, and each y array must be at
		// least as long as its x array.
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			XYSeries series = new XYSeries(titles[i], scale);
			double[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			int seriesLength = xV.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
	}

	/**
	 * 初始化图表
	 */
	private void initChat() {
		int count = 0;
		if (SportDataAllActivity.SportDetails2 != null) {
			count = SportDataAllActivity.SportDetails2.size();
		}

		String[] titles = new String[] { "海拔" };
		List<double[]> x = new ArrayList<double[]>();
		double[] xData = new double[count];
		double[] yData = new double[count];
		double addHB=0;
		int validCount = 0;
		// Entries with an empty altitude or mileage are skipped; valid altitudes are summed for
		// the average, e.g. 100, 110 and 120 give 330 / 3 = 110.
		for (int i = 0; i < count; i++) {
			String speed = SportDataAllActivity.SportDetails2.get(i).getAlt();
			String mile = SportDataAllActivity.SportDetails2.get(i).getTemp1();
			if (TextUtils.isEmpty(mile) || TextUtils.isEmpty(speed)) {
				continue;
			}
			try {
				double jingdu = Double.parseDouble(speed);
				addHB = addHB+jingdu;
				validCount++;
				// xData holds altitude and yData holds mileage despite their names; they are
				// swapped again when passed to buildDataset, so mileage ends up on the X axis.
				xData[i] = Double.parseDouble(speed);
				yData[i] = Double.parseDouble(mile);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		// With no valid entry the average is 0 rather than the NaN that 0 / 0 would give.
		avg = validCount > 0 ? addHB/validCount : 0;
		x.add(yData);
		List<double[]> values = new ArrayList<double[]>();
		values.add(xData);
		int[] colors = new int[] { Color.parseColor("#ff8000") };
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT };
		// The calls after buildRenderer override some of its sizes and margins, e.g. the chart
		// title size 20 becomes 30.
		renderer = buildRenderer(colors, styles);
		renderer.setBackgroundColor(Color.parseColor("#ffffff"));
		renderer.setApplyBackgroundColor(true);
		renderer.setMarginsColor(Color.argb(0, 243, 243, 243));
		renderer.setChartTitleTextSize(30);
		renderer.setAxisTitleTextSize(25);
		renderer.setLegendTextSize(20);
		renderer.setMargins(new int[] { 50, 50, 50, 30 });
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setYLabelsColor(0, Color.BLACK);

		// 总里程
		double speed = Double.parseDouble(zlc);
		int minHB=0;
		int maxHB=0;
		// A parse failure keeps the bounds reached so far, which start at 0.
		try {
			// The range is split at its last dash so a negative minimum keeps its sign, e.g.
			// "95.5-130.2" gives 95.5 and 130.2. Each value is cast to int before the 5-metre pad
			// is applied, giving 90 and 135.
			if(!TextUtils.isEmpty(haiba) && haiba.lastIndexOf("-") >= 0){
				String minhaiba = haiba.substring(0, haiba.lastIndexOf("-"));
				String maxhaiba = haiba.substring(haiba.lastIndexOf("-")+1, haiba.length());
				if(!TextUtils.isEmpty(minhaiba)){
					minHB = (int) Double.parseDouble(minhaiba)-5;
				}else{
					minHB=0;
				}
				if(!TextUtils.isEmpty(maxhaiba)){
					maxHB = (int) Double.parseDouble(maxhaiba)+5;
				}else{
					maxHB=10;
				}
				
			}
		} catch (NumberFormatException e) {
		}

		setChartSettings(renderer, "", "KM", "M", 0, speed, minHB, maxHB,
				Color.BLACK, Color.BLACK);

		// 格式化X、Y轴:刻度个数
		renderer.setXLabels(10);
		renderer.setYLabels(10);
		renderer.setShowGrid(true);
		renderer.setXLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsAlign(Paint.Align.CENTER);

		// 设置是否支持X,Y平移
		renderer.setPanEnabled(false, false);
		// 是否支持放大
		renderer.setZoomEnabled(false, false);

		// Built last; message 1 then hands the dataset, the renderer and avg to the handler.
		dataset = buildDataset(titles, x, values);
		handler.sendEmptyMessage(1);
	}

	/*
	 * 绘图
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		setRenderer(renderer, colors, styles);
		return renderer;
	}

	/**
	 * colors and styles are paired by index, one series renderer each, so styles needs at least as
	 * many entries as colors.
	 */
	protected void setRenderer(XYMultipleSeriesRenderer renderer,
			int[] colors, PointStyle[] styles) {
		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(20);
		renderer.setLabelsTextSize(20);
		renderer.setLegendTextSize(20);
		// 点的大小
		renderer.setPointSize(20);
		// 设置上左下右边距
		renderer.setMargins(new int[] { 20, 30, 15, 20 });
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			renderer.addSeriesRenderer(r);
		}
	}

	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The activity check skips updates once the fragment has detached, since getActivity
			// then returns null.
			if (msg.what == 1 && getActivity() != null) {
				tv_pjhb.setText(PublicUtil.setSpanSize(getActivity(), PublicUtil.keepNumPoint(avg, 2) + "m", R.dimen.left_h_size, 20));
				if (mChartView == null) {
					// The first message creates the chart view; any later one only repaints the
					// existing view.
					mChartView = ChartFactory.getLineChartView(getActivity(), dataset, renderer);
					ll_chat.addView(mChartView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
				} else {
					mChartView.repaint();
				}
			}
		}
	};
	/**
	 * The average altitude, written by initChat before it sends message 1 and passed by the
	 * handler to PublicUtil.keepNumPoint with 2.
	 */
	double avg=0;
}
