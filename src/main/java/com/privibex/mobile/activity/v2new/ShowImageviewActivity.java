/*
 * Shows one image full-screen together with its time, caption and place, all taken from a
 * comma-separated "data" Intent extra. The image comes from a local cache file when one exists;
 * otherwise Universal Image Loader downloads it, writes it to that cache and shows it. Either way
 * it is displayed in a ViewScroll added to showimageview_ll. When no place text is given and a
 * "pos" LatLng is present, an asynchronous AMap reverse-geocode fills the place in through
 * onRegeocodeSearched. onDestroy recycles the bitmap decoded from the cache.
 */
package com.privibex.mobile.activity.v2new;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.myview.ViewScroll;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.PublicUtil;
import com.valdelin.mobile.R;

import java.io.File;

public class ShowImageviewActivity extends Activity implements GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener {
	private String url,content,loc,time,data;
	private TextView tv_content, tv_time, tv_loc;
	private Context context;
	private GeocodeSearch geocoderSearch;
	private Button btn_back;
	private LatLng latlan;
	private ViewScroll detail;
	private Bitmap bitmap;
	private LinearLayout showimageview_ll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showimageview);
		context = this;
		ActivityTaskManager.getInstance().putActivity("ShowImageviewActivity", this);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		data=getIntent().getStringExtra("data");
		latlan=getIntent().getParcelableExtra("pos");
		// Needs at least five comma-separated fields; field 2 is ignored. For example,
		// "12:00,a.jpg,x,hi,Park" gives time 12:00, url a.jpg, content hi and loc Park, and a
		// comma inside the caption shifts every later field.
		String datas[]=data.split(",");
		time=datas[0];
		url=datas[1];
		loc=datas[4];
		content=datas[3];
		showimageview_ll=(LinearLayout) findViewById(R.id.showimageview_ll);
		btn_back=(Button) findViewById(R.id.btn_back);
		tv_content=(TextView) findViewById(R.id.tv_content);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_loc=(TextView) findViewById(R.id.tv_pos);
		btn_back.setOnClickListener(this);
		// The literal text "null" is treated like an empty field.
		if(!TextUtils.isEmpty(content)&&!content.equals("null")){
			tv_content.setText(content);
		}
		//设置地址
		if(!TextUtils.isEmpty(loc)&&!loc.equals("null")){
			tv_loc.setText(loc);
		}else{
			if(latlan!=null){
				getAddress(new LatLonPoint(latlan.latitude, latlan.longitude));
			}
		}
		if(!TextUtils.isEmpty(time)&&!time.equals("null")){
			tv_time.setText(time);
		}
		// A url of "1" means there is no image, so nothing is loaded.
		if(!TextUtils.isEmpty(url)&&!url.equals("1")){//网络地址包含本地地址
			//判断图片是否已经获取
			String tempPath = "";
			// A remote image is cached under its last path segment; for example, ".../img/p7.jpg"
			// maps to cacheDir_lusu + "p7.jpg". Anything else is used as a local path as it
			// stands.
			if (url.contains("http:") || url.contains("https:")) {
				tempPath = Privibex_constant.cacheDir_lusu+ url.substring(url.lastIndexOf("/") + 1);
			} else {
				tempPath = url;
			}
			File file = new File(tempPath);
			if (file.exists()) {// 有缓存
				bitmap = BitmapFactory.decodeFile(tempPath);
				if (bitmap != null) {
					detail = new ViewScroll(this, bitmap);
					LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(-1, -1);
					showimageview_ll.addView(detail, parm);
				} else {
					// A cache file that exists but cannot be decoded closes the screen.
					finish();
				}
			} else {
				if (!url.contains("http:") && !url.contains("https:")) {
					// A relative path without an http or https scheme is prefixed with the API
					// server's base address.
					url = "http://appapi.example:800/" + url;
				}
				// 从网络中获取
				ImageSize mImageSize = new ImageSize(260, 260);
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().loadImage(url, mImageSize, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (loadedImage != null) {// 成功获取图片
							// Saving under the same last-segment name lets the next open take the
							// file-exists branch above.
							PublicUtil.saveDrawableToCache(loadedImage, Privibex_constant.cacheDir_lusu+ imageUri.substring(imageUri.lastIndexOf("/") + 1));
							detail = new ViewScroll(ShowImageviewActivity.this,
									loadedImage);
							LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(-1, -1);
							showimageview_ll.addView(detail, parm);
						} else {// 获取图片错误
							MyTools.showToast(context, "无法加载图片！");
						}
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Only the bitmap decoded from the cache is held in this field; an image delivered by
		// ImageLoader is not recycled here.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
	/*******************高德逆地理编码***********************/
	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		// The result arrives later in onRegeocodeSearched, which sets tv_loc on success.
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 0) {// 成功
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// On success, 附近 is appended to the formatted address.
				String address = result.getRegeocodeAddress().getFormatAddress() + "附近";
				tv_loc.setText(address);
			} else {
				MyTools.showToast(context, getString(R.string.no_result));
			}
		} else if (rCode == 27) {// 网络错误
			MyTools.showToast(context, getString(R.string.net_tip));
		} else if (rCode == 32) {// key无效
			MyTools.showToast(context, getString(R.string.error_key));
		} else {
			MyTools.showToast(context, getString(R.string.error_other) + rCode);
		}
	}

	Matrix matrix = new Matrix();

	// 定义了三种初始状态
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	// 缩放比例
	float oldDist;
	Matrix savedMatrix = new Matrix();

	// 两点之间的中间初始化双指缩放点
	PointF start = new PointF();
	PointF mid = new PointF();
	// 操作类型初始化
	int mode = NONE;
}
