/*
 * Shows a ride in progress on a map, with live speed, elapsed time and mileage, and lets the rider
 * attach photos to points along the track. A receiver registered in onStart takes progress
 * broadcasts from a tracking service and updates the text views. On the first broadcast, and on
 * every fifth one after it, getSportDetail either reloads the stored track or appends the current
 * location, then redraws the line on a worker thread and adds photo markers. When preferences hold
 * a route id, a worker thread draws that route book's line and key points. Camera or gallery picks
 * go through onActivityResult and storeInSD to an edit screen, whose result queues a marker for
 * the next refresh.
 */
package com.privibex.mobile.activity.v2new;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.desmond.squarecamera.CameraActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.bean.Routeinfo;
import com.privibex.mobile.bean.SportDetail;
import com.privibex.mobile.bean.SportsDataBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.dialog.TopPopupWindow;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.OffLineMapUtils;
import com.privibex.mobile.util.PublicUtil;
import com.privibex.mobile.util.VolleyUtil;
import com.valdelin.mobile.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 骑行
 */
public class NowTractActivity extends Activity  implements
		AMap.OnMarkerClickListener, View.OnClickListener,LocationSource,AMapLocationListener,AMap.OnInfoWindowClickListener,
		AMap.OnMapLoadedListener,AMap.OnMapClickListener,AMap.InfoWindowAdapter {
	/**
	 * Set to the activity itself in onCreate, so the receiver, dialogs and toasts all use the
	 * activity context.
	 */
	private Context context;
	private LocationManagerProxy mAMapLocationManager;
	private OnLocationChangedListener mListener;
	private AMap aMap;
	
	/**
	 * Counts received progress broadcasts; MyReceiver uses it to choose when to refresh the track
	 * and passes it on as getSportDetail's flag.
	 */
	private int i;
	private MapView mapView;
	/**
	 * Map center before the first fix (latr, lon), then overwritten by each location update;
	 * storeInSD stamps photos with whatever values are current.
	 */
	double latr = 22.55;
	double lon = 114.05;
	
	String address,time;//地理位置
	
	int alt=0;
	
	/**
	 * Track points in drawing order; it is either rebuilt from the database or grown one point per
	 * refresh.
	 */
	private ArrayList<LatLng> latlngList_path = new ArrayList<LatLng>();
	/**
	 * Photo details waiting to become markers; it is filled on a database reload or by the edit
	 * screen's result, and cleared once the markers are added.
	 */
	private ArrayList<SportDetail> latlngList_path_pics = new ArrayList<SportDetail>();
	private List<SportDetail> SportDetails= new ArrayList<SportDetail>();

	private List<Routeinfo> Routeinfos = new ArrayList<Routeinfo>();
	/**
	 * Route-book marker positions; it is written on the route worker thread and read in
	 * onMapLoaded, so both sides lock on it.
	 */
	private ArrayList<LatLng> list_mark=new ArrayList<LatLng>();
	
	/**
	 * isFirst allows the next refresh to add photo markers; isPic suspends line drawing while a
	 * photo pick or edit is in progress.
	 */
	private boolean isFirst=true,isPic=false;
	public static final String IMAGE_URI = "iamge_uri";
	public static final String ACTION_CROP_IMAGE = "ANDROID.INTENT.ACTION.PRIVIBEX.CROP";
	public static final String CROP_IMAGE_URI = "crop_image_uri";
	private static final int TAKE_PICTURE = 9801;
	private static final int CROP_BIG_PICTURE = 9802;
	private static final int PHOTO_PICKED_WITH_DATA = 9803;
	private static final int PHOTO_PICKED_WITH_CORP = 9804;
	
	/**
	 * dType is 1 when the track was reloaded from the database and 0 when a point was appended;
	 * drawLine uses it to choose full or incremental drawing. size is the current photo count,
	 * sent to the edit screen as its position.
	 */
	private int dType=1,size;//1原来的，0新增
	/**
	 * Sampling stride for the route-book line; it is recomputed on each drawLine(String[]) call.
	 */
	private int num=1;
	/**
	 * Ensures the start marker is added once per activity instance.
	 */
	private boolean  isDraw =false;
    /**
     * Static, so a single screen-dim lock is shared across instances; it is acquired in onResume
     * and released in onDestroy.
     */
    public static PowerManager.WakeLock wakeLock; 

    Bitmap bitmap =null;
    
    private Marker marker;
	/**
	 * start_time is the current ride's start time, taken from each broadcast; it keys the database
	 * reads for stored points and photos.
	 */
	private String lusuRid,start_time;
	
	
	private LuShuBean lushBean;
	private DataHelper dataHelper;
	@ViewInject(R.id.iv_handler)
	private ImageView iv_handler;
	@ViewInject(R.id.iv_right)
	private ImageView btn_right;
	@ViewInject(R.id.v_ll)
	private View v_ll;
	@ViewInject(R.id.tv_speed)
	private TextView tv_speed;
	@ViewInject(R.id.tv_zlc)
	private TextView tv_zlc;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.text_title)
	private TextView tv_title;
	
	private static final int PHOTO_EDIT_RESULT = 4;
	private static final int PHOTO_EDIT_RESULTCODE = 5;
	
	
	/**
	 * The map view's onCreate must run before init calls getMap, and view injection must come
	 * first because init uses the injected views. The panel height is two thirds of
	 * PublicUtil.getHeight, so 1920 gives 1280.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_nowtract_activity);
		context=this;
		dataHelper = new DataHelper(context);
		ViewUtils.inject(this);
		
		MapsInitializer.sdcardDir=OffLineMapUtils.getSdCacheDir(this);
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		
		v_ll.getLayoutParams().height= PublicUtil.getHeight(context)*2/3;
		
		init();
		
	}
	
	//添加图片绘制
	private void getSportDetail(int flag,LatLng arg0){
		// flag 1, which is sent only for the first broadcast, reloads every stored point for this
		// ride and collects any point with a non-empty temp2 as a photo. Any other flag appends
		// the given point only while speed1 is above 0.5, so a stopped rider adds no points.
		// Passing a copy to drawLine lets the worker thread iterate a snapshot while this list
		// keeps changing.
		if(flag==1){
			if(SportDetails !=null){
				SportDetails.clear();
			}
			SportDetails =dataHelper.getSportsDetailById(start_time, Privibex_constant.uid);
			dType=1;
			int size = SportDetails.size();
			if(size>0){
				if(latlngList_path!=null){latlngList_path.clear();}
				latlngList_path_pics.clear();
				for (int i = 0; i < size; i++) {
					SportDetail detail = SportDetails.get(i);
					String isPic=detail.getTemp2();
					double lat =Double.parseDouble(detail.getLat());
					double lon =Double.parseDouble(detail.getLon());
					
					LatLng	latlon = new LatLng(lat, lon);
					latlngList_path.add(latlon);
					if(isFirst && !TextUtils.isEmpty(isPic)){
						latlngList_path_pics.add(detail);
					}
				}
			}
		}else{
			dType=0;
			if(arg0 !=null && speed1 >0.5)
				latlngList_path.add(arg0);
		}
		if(!isPic){
		//画线
			drawLine(new ArrayList<LatLng>(latlngList_path),dType);
		}
		if(isFirst){//添加图片 
			addMarkersToMap(latlngList_path_pics);
			if(latlngList_path_pics !=null){
				latlngList_path_pics.clear();
			}
			isFirst =false;
		}
		
	}	
	
	
	/**
	 * Builds a timestamped jpg URI in the dated gjPics directory and the photo popup, then checks
	 * the saved rid. A non-empty rid switches on route-book mode: on a worker thread, the route's
	 * points and its line are read from the database. A route whose temp2 is "3" takes its points
	 * from id "001" instead of its own id. Markers are added only when the line string is
	 * non-empty.
	 */
	private void init() {
		String url = "file:///" + PublicUtil.getCurrrenDateDir("gjPics") + File.separator
				+ System.currentTimeMillis() + ".jpg";
		imageUri=Uri.parse(url);
		captrue_pop=new TopPopupWindow(this, this,"");
       
		tv_title.setText("地图");
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setImageResource(R.drawable.v1_gj_camera);
        
		ActivityTaskManager.getInstance().putActivity("NowTractActivity", this);

		/****************************高德地图使用**************************/
		if (aMap == null) {
			// 是用map 根据布局中的id 来获取地图
			aMap = mapView.getMap();
			setUpMap();
		}
		SharedPreferences  preferences = getSharedPreferences("is_nologin", Activity.MODE_PRIVATE);
		lusuRid=preferences.getString("rid", "");
		if(!TextUtils.isEmpty( lusuRid )){
			//路书模式
			new Thread(new Runnable() {
				@Override
				public void run() {
					lushBean= dataHelper.getBookRoadDetailById( lusuRid,Privibex_constant.uid);
					if(lushBean !=null){
						if(lushBean.getTemp2().equals("3")){
							Routeinfos = dataHelper.getBookRoadLocById( "001");
						}else{
							Routeinfos = dataHelper	.getBookRoadLocById( lusuRid);
						}
						//线
						String routeinfos = dataHelper.getBookRoadAllLoucsById(lusuRid,Privibex_constant.uid);
						if(!TextUtils.isEmpty(routeinfos)){
							String[] routes = routeinfos.split(";");
							//线
							drawLine(routes);
							//点
							addMarkersToMap(Routeinfos);
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * 路书 路径 标记
	 */
	private void addMarkersToMap(List<Routeinfo> list) {
		// Keeps only key points (temp2 "1") and the points with serial "1" or "2", which
		// initMarkOpt treats as start and end; waypoints are left off the map.
		ArrayList<MarkerOptions> markerOptionlst=new ArrayList<MarkerOptions>();
		if(list !=null){
			int size = list.size();
			for (int i = 0; i < size; i++) {
				Routeinfo detail = list.get(i);
				String type = detail.getTemp2();
				String no =detail.getSerialNo();
				if(type.equals("1") ||no.equals("1") || no.equals("2")) {//只显示关键点和起点、终点
					markerOptionlst.add(initMarkOpt(detail));
				}
			}
		}
		aMap.addMarkers(markerOptionlst, true);
	}
	/**
	 * Shared scratch value written by initMarkOpt(Routeinfo) to choose the marker icon; it holds
	 * the last marker's kind.
	 */
	private int type;
	
	/**
	 * 标记属性(路书)
	 */
	private MarkerOptions initMarkOpt(Routeinfo detail) {
		// Every marker passes through here, so list_mark collects the bounds that onMapLoaded fits
		// the camera to. Serial "1" is the start and "2" the end; otherwise an empty or "0" temp2
		// is a waypoint and anything else a key point. Only temp2 "1" gets a title, packed as
		// time,image,flag,desc,loc, because render reads field 0 as the heading and field 1 as the
		// image path. An untitled marker shows no info window.
		LatLng	latlng = new LatLng(Double.parseDouble(detail.getLatitude()), Double.parseDouble(detail.getLongitude()));
		synchronized (list_mark) {
			list_mark.add(latlng);//构造LatLngBounds
		}
		
		String isFlag =detail.getTemp2();
		String no =detail.getSerialNo();
		
		if(no.equals("1")){//起点
			type=2;
		}else if(no.equals("2")){//终点
			type=3;
		}else if(TextUtils.isEmpty(isFlag)||isFlag.equals("0")){//途经
			type=4;
		}else{//标记
			type=5;
		}
		
		String path=detail.getImgpath();
		if(TextUtils.isEmpty(path)){
		}
		MarkerOptions markerOption = new MarkerOptions(); 
		markerOption.position(latlng);
		if(isFlag.equals("1")){
				String time = detail.getDate();
				String imgPath = detail.getImgpath();
				if(TextUtils.isEmpty(imgPath))imgPath="1";
				String loc = "null";
				if(TextUtils.isEmpty(loc))loc="null";
				String desc =detail.getTemp1();
				if(TextUtils.isEmpty(desc))desc="null";
				
				String data=time+","+imgPath+","+isFlag+","+desc+","+loc;//标题
				markerOption.title(data).snippet(desc);//图片路径 描述
		}
		int res=R.drawable.lushu_zaqidianb;
		if(type ==2){
			res = R.drawable.lushu_zaqidianb;
		}else if(type ==3){
			res= R.drawable.lushu_zczhongdianb;
		}else if(type ==4){
			res= R.drawable.lushu_zbatujingb;
		}else if(type ==5){
			res=R.drawable.lushu_zdbiaojib;
		}
		
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(),res)));
		return markerOption;
	}
	/**
	 * 路书画线
	 */
	private void drawLine(String[] list) {
		// Each entry is "lat,lon". The stride is length/1000 with a minimum of 1: 2500 entries
		// give a stride of 2, about 1250 points, and 999 entries give 1. The first empty entry
		// returns without drawing anything. A line is drawn only when there is more than one
		// entry.
		if (list != null) {
			int lenth = list.length;
			// 画线
			PolylineOptions polylineOptions = null;
			ArrayList<LatLng> data = new ArrayList<LatLng>();
			data.clear();
			num=Math.abs(lenth / 1000);
			if(num <1)num=1;
			for (int i = 0; i < lenth; i+=num) {
				if(i>=lenth){
					i=lenth-1;
				}
				if(TextUtils.isEmpty(list[i])){
					return;
				}
				String[] str = list[i].split(",");
				if (!TextUtils.isEmpty(str[0]) && !TextUtils.isEmpty(str[1])) {
					LatLng lalng = new LatLng(Double.parseDouble(str[0]),
							Double.parseDouble(str[1]));
					data.add(lalng);
				}
			}
			if (lenth > 0) {
				if(lenth>1){
					polylineOptions = new PolylineOptions().addAll(data).color(Color.parseColor("#267fdb")).width(10);
					aMap.addPolyline(polylineOptions);
				}
			}
		}
	}

	/**
	 * 街景 标记
	 */
	private void addMarkersToMap(ArrayList<SportDetail> list) {
		// Every photo detail becomes a marker, with no filtering.
		ArrayList<MarkerOptions> markerOptionlst=new ArrayList<MarkerOptions>();
		if(list !=null){
			int size = list.size();
			for (int i = 0; i < size; i++) {
				SportDetail detail = list.get(i);
				markerOptionlst.add(initMarkOpt(detail));
			}
		}
		aMap.addMarkers(markerOptionlst, true);
	}

	/**
	 * 街景 标记属性
	 */
	private MarkerOptions initMarkOpt(SportDetail detail) {
		// The title packs temp4,temp3,isupLoad,temp1,temp5, so render shows temp4 as the heading
		// and loads temp3 as the image. The snippet is the address.
		LatLng	latlng = new LatLng(Double.parseDouble(detail.getLat()), Double.parseDouble(detail.getLon()));
		String title=detail.getTemp4();
		String address=detail.getTemp5();
		String url=detail.getTemp3();
		String desc =detail.getTemp1();
		String isup=detail.getIsupLoad();
		String data=title+","+url+","+isup+","+desc+","+address;//标题
		MarkerOptions markerOption = new MarkerOptions(); 
		markerOption.position(latlng);
		markerOption.title(data).snippet(address);//图片路径 描述
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(),R.drawable.v1_tuj)));
		markerOption.setFlat(true);
		return markerOption;
	}
	/**
	 * Routes marker, info-window, load, click and location callbacks to this activity. It then
	 * centers on the default coordinates at zoom 18 until a fix arrives.
	 */
	private void setUpMap() {
		aMap.setOnMapLoadedListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		
		aMap.setOnMarkerClickListener(this);
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.setOnMapClickListener(this);
		aMap.setMyLocationType(3);
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latr, lon)));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
	}
	/**
	 * Runs on a new thread for each call. The first non-empty list also adds the start marker at
	 * its first point. With type 0, only the tail is drawn: a list of 5 draws points 2, 3 and 4,
	 * and a list of 2 draws 0 and 1. Segments drawn earlier stay on the map, so the line grows
	 * piece by piece. Type 1 draws the whole list as one line. Fewer than two points draws no
	 * line.
	 */
	private void drawLine(final ArrayList<LatLng> list,final int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PolylineOptions polylineOptions = null;
				int lenth = list.size();
				if (lenth > 0) {
					// 画线
					if (!isDraw) {
						// 画起点
						aMap.addMarker(new MarkerOptions()
								.position(list.get(0))
								.title("")
								.icon(BitmapDescriptorFactory
										.fromBitmap(BitmapFactory
												.decodeResource(
														getResources(),
														R.drawable.v1_start_mark))));
						isDraw = true;
					}
					if(lenth>1){
						if (type ==0){//1个个画
							if(lenth==2){
								polylineOptions = new PolylineOptions().add(list.get(lenth - 2))
									.add(list.get(lenth - 1)).color(Color.GREEN).width(10);
								aMap.addPolyline(polylineOptions);
							}else{
								if(lenth>2){
									polylineOptions = new PolylineOptions().add(list.get(lenth - 3)).add(list.get(lenth - 2))
											.add(list.get(lenth - 1)).color(Color.GREEN).width(10);
								aMap.addPolyline(polylineOptions);
								}
							}
						}else{
							polylineOptions = new PolylineOptions().addAll(list)
									.add(list.get(lenth - 1)).color(Color.GREEN).width(10);
							aMap.addPolyline(polylineOptions);
						}
					}
				}
			}
		}).start();
	}
	/**
	 * Created once in onStart and unregistered in onDestroy.
	 */
	private MyReceiver receiver;
	/**
	 * The lock is acquired only when none is held, so returning to the screen does not acquire it
	 * a second time.
	 */
	@Override
	protected void onResume() {
		if (wakeLock == null) {
			wakeLock=((PowerManager)getSystemService(this.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "nowT");  
	        wakeLock.acquire();  
		}
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Releases the wake lock, stops location updates and unregisters the receiver before the map
	 * view is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		realsePower();
			deactivate();
			if(receiver !=null){
				unregisterReceiver(receiver);
			}
		if(mapView !=null)
			mapView.onDestroy();
	}
	   /**
	    * Clearing the static reference lets the next onResume acquire a fresh lock.
	    */
	   private void realsePower() {  
	        if (null != wakeLock) {
	            Log.i("onpause++++++++","已经释放！！！");
	            wakeLock.release();   
	            wakeLock = null;
	        }  
	  } 
	
	@Override
	public void onLocationChanged(Location arg0) {
	}
	@Override
	public void onProviderDisabled(String arg0) {
	}
	@Override
	public void onProviderEnabled(String arg0) {
	}
	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}
	
	/**
	 * Keeps the latest position, a formatted time and an address for photo stamping. Empty
	 * addresses are replaced with a placeholder, so any fix makes address non-empty, which
	 * storeInSD requires. Forwarding the fix to the map listener moves the my-location arrow.
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null&&aLocation != null) {
			   latr=aLocation.getLatitude();
			   lon=aLocation.getLongitude();
		       time = PublicUtil.convertToTime(aLocation.getTime(), "yyyy-MM-dd HH:mm:ss");
			
			  address = aLocation.getAddress();
				if(TextUtils.isEmpty(address))address="未知地段";
					
			mListener.onLocationChanged(aLocation);// 显示系统箭头
		}
	}
	

	/**
	 * Called by the map when my-location is enabled. It asks for updates every 5000 ms with a 0.1
	 * minimum distance, and the manager is created only once until deactivate clears it.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 5000, 0.1f, this);
		}
	}
	/**
	 * The receiver listens only for the tracking service's progress action.
	 */
	@Override
	protected void onStart() {
		// 只注册一次，onDestroy 中注销
		if (receiver == null) {
			 receiver = new MyReceiver();
			 IntentFilter filter =new IntentFilter();
			 filter.addAction("com.odiert.mobile.gpsService.action");
			 context.registerReceiver(receiver, filter );
		}
		super.onStart();
	}

	
	
	/**
	 * Nulling the manager lets a later activate request updates again.
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	SportDetail sd ;
	private Uri imageUri;

	
	/**
	 * Handles the photo popup's two items: ll_save opens the camera and ll_delete the gallery.
	 * Both set isPic so line drawing pauses until the result comes back.
	 */
	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		if (captrue_pop != null) {
			captrue_pop.dismiss();
		}
		switch (id) {
		case R.id.ll_save:
			isPic=true;
			takePicFromCamera();
			break;
		case R.id.ll_delete:
			isPic=true;
			takePhoto();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 启动相册
	 */
	private void takePhoto() {
		// If ACTION_PICK cannot be started, it retries with ACTION_GET_CONTENT; if that fails too,
		// nothing happens.
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			try {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			} catch (Exception e2) {

			}
		}
	}
	/**
	 * 启动照相机
	 */
	private void takePicFromCamera() {
		// The result comes back to onActivityResult as TAKE_PICTURE.
		Intent startCustomCameraIntent = new Intent(this, CameraActivity.class);
		startActivityForResult(startCustomCameraIntent, TAKE_PICTURE);
	}

	

	/**
	 *  启动相机secondly
	 * @param data
	 */
	public void TakePicture(Intent data) {
		// Uses the returned data URI's path as a file path and opens the editor with type 1.
		if (data == null) {
			return;
		} else {
			try {
				Uri photoUri = data.getData();
				Log.i("info", "-2--imageUri---  " + imageUri);
				// 获得图片
				if (photoUri != null) {
					// 保存图片
					storeInSD(photoUri.getPath(), 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
	}

	
	/**
	 * 拍照后裁剪后的操作
	 */
	public void CopyBigPic2(Intent data, int lodetype) {
		// Reads the cropped image URI from the CROP_IMAGE_URI extra; lodetype is passed through as
		// the editor type.
		this.isPic=false;
		if (data == null) {
			return;
		} else {
			try {
				Uri uri = data.getParcelableExtra(CROP_IMAGE_URI);
				if (uri != null) {
					storeInSD(uri.getPath(), lodetype);
				} else {

					MyTools.showToast(context, "图片加载失败！");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//外部读图片
	private void readLocalImage(Intent data) {
		// Resolves the gallery URI to a file path and opens the editor with type 0.
		if(data !=null){
			Uri uri = data.getData();
			if(uri !=null){
				try {
					//独一无二的路径
					 String path = PublicUtil.getFilePathByUri(uri, context);
					storeInSD(path, 0);
				} catch (FileNotFoundException e) {
					MyTools.showToast(context, "找不到该图片资源!");
				}
			}
		}
	}
	/**
	 * 拍完照后的存储位置
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful pick or crop goes on to storeInSD. Any exception shows a toast and closes
		// the screen.
		if (resultCode == RESULT_OK) {
			try {
				switch (requestCode) {
				case TAKE_PICTURE:
					TakePicture(data);
					break;
				case CROP_BIG_PICTURE:
					CopyBigPic2(data, 1);// 裁剪
					break;
				case PHOTO_PICKED_WITH_DATA:// 本地
					readLocalImage(data);
					break;
				case PHOTO_PICKED_WITH_CORP:// 本地
					CopyBigPic2(data, 2);// 裁剪
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				MyTools.showToast(context, "系统异常，请稍后重试！");
				finish();
			}
		}else if (resultCode == PHOTO_EDIT_RESULTCODE) {
			try {
				if (requestCode ==PHOTO_EDIT_RESULT) {
					this.isPic=false;
					isFirst = true;
					sd = (SportDetail) data.getSerializableExtra("data");
					if (sd != null) {
						 latlngList_path_pics.add(sd);
					}
				}
			} catch (Exception e) {
					e.printStackTrace();
					MyTools.showToast(context, "系统异常，请稍后重试！");
					finish();
			}
			
		}else{
			this.isPic=false;
			return;
		}
			
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	//外部读图片thrly
	private InputStream getInputStream(Uri mUri) throws IOException {
			// File URIs are opened directly and other schemes go through the content resolver. A
			// missing file returns null rather than throwing.
			InputStream is = null;
			try {
				if (mUri.getScheme().equals("file")) {
					is = new FileInputStream(mUri.getPath());
				} else {
					is = getContentResolver().openInputStream(mUri);
				}
			} catch (FileNotFoundException e) {
			}
			return is;
	}
	   /**
	    * Decodes at half width and height (inSampleSize 2), so 4000x3000 becomes 2000x1500. It
	    * returns null on any failure.
	    */
	   public Bitmap decodeUriAsBitmap(Uri uri) {
	   		Bitmap bitmap = null;
	   		try {
	   			BitmapFactory.Options options = new BitmapFactory.Options();
	   			options.inJustDecodeBounds = false;
	   			options.inSampleSize = 2;// 默认为1
	   			InputStream is = getInputStream(uri);
	   			try {
	   				bitmap = BitmapFactory.decodeStream(is, null, options);
	   			} finally {
	   				if (is != null) is.close();
	   			}
	   		} catch (Exception e) {
	   			e.printStackTrace();
	   		}
	   		return bitmap;
	   }

	/**
	 * @Title: storeInSD
	 * @Description: 以当前位置打开图片编辑页
	 * @param path
	 * @param flag
	 */
	private void storeInSD(String path, int flag) {
		// Stamps the image with the latest position, speed, time and address, then opens the
		// editor for a result. Without an address, meaning no fix has arrived yet, it shows a
		// toast and clears isPic.
		try {
			if (!TextUtils.isEmpty(address)) {
				//图片所在位置
				sd =new SportDetail(latr+"", lon+"", speed1+"", alt+"",Privibex_constant.uid, start_time, "", "1", path, time, address, "0");
				Intent intent =new Intent(context,TractPicEditActivity.class);
				//编辑
				intent.putExtra("detail", sd);
				intent.putExtra("pos", size);//position
				intent.putExtra("type", flag);
				startActivityForResult(intent,PHOTO_EDIT_RESULT);
			} else {
				this.isPic=false;
				MyTools.showToast(context, "无法获取当前位置,请稍后重试");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	private TopPopupWindow captrue_pop;
	
	private SportsDataBean dataBean;
	private String str_mileage="0.00";

	
	/**
	 * The camera button counts this ride's stored photos and opens the popup only while fewer than
	 * 8 exist; that count also becomes size for the editor.
	 */
	@OnClick({R.id.iv_right,R.id.iv_handler})
	public void onClick1(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_handler:
			finish();
			break;
		case R.id.iv_right:
				//校验拍照数量是否超过8次
				size= dataHelper.getSportsDetailPic(start_time,Privibex_constant.uid).size();
				if(size<8){
					captrue_pop.showAsDropDown(btn_right);
				}else{
					MyTools.showToast(context, "亲,8次机会已用完哦！");
				}
			break;
		}
	}

	
	
	
	@Override
	// 监听点击infowindow窗口事件回调
	public void onInfoWindowClick(Marker marker) {
		if(marker.isInfoWindowShown())marker.hideInfoWindow();
	}
	
	/**
	 * Remembers the marker so a map click can hide its window. Returning false keeps the map's
	 * default click handling.
	 */
	@Override
	// 监听点击marker事件回调
	public boolean onMarkerClick(Marker arg0) {
		marker=arg0;
		return false;
	}

	/**
	 * Returns null for untitled markers, such as the start marker; titled ones get the custom
	 * layout filled by render.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		 View infoContent=null;
		 if (!TextUtils.isEmpty(marker.getTitle())) {
			 infoContent= getLayoutInflater().inflate(
			            R.layout.custom_info_window, null);
			      render(marker, infoContent);
		}
		 return infoContent;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoContent=null;
		if (!TextUtils.isEmpty(marker.getTitle())) {
		infoContent= getLayoutInflater().inflate(
            R.layout.custom_info_window, null);
		render(marker, infoContent);
	}
		return infoContent;
	}

	/**
	 * Fits the camera around the route-book points with 50 dp of padding. If the route thread has
	 * not added any points yet, the list is empty and the camera does not move.
	 */
	@Override
	public void onMapLoaded() {
		//数组
		if(list_mark !=null&&list_mark.size()>0){
            LatLngBounds.Builder buider = new LatLngBounds.Builder();
            synchronized (list_mark) {
                for (int i = 0; i < list_mark.size(); i++) {
                    buider.include(list_mark.get(i));
                }
            }
            LatLngBounds bounds = buider.build();
            //传人设置了包含的边界(LatLngBounds),和地图边界间的内边距(以像素为单位)
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, PublicUtil.dip2px(context, 50)));
		}
	}
	
	/**
	 * Splits the comma-packed title. Field 1 is loaded as a rounded, half-size local file if it
	 * exists, or fetched at 60x60 when it is an http or https URL. Field 0 becomes the heading. A
	 * snippet of "null" counts as absent and shows the placeholder. Tapping the image opens the
	 * viewer with the raw title and the marker position.
	 */
	public void render(final Marker marker, View view) {  
		ImageView icon=(ImageView) view.findViewById(R.id.badge);
		String title = marker.getTitle();
		if(!TextUtils.isEmpty(title)){
			String[] data = title.split(",");
			String path=data[1];
			File file =new File(path);
			if(file.exists()){
				BitmapFactory.Options  opt=new BitmapFactory.Options();
				opt.inSampleSize=2;
				icon.setImageBitmap(PublicUtil.toRoundBitmap(BitmapFactory.decodeFile(path,opt)));
			}else{
			 if(path.contains("http:") || path.contains("https:")){
					new VolleyUtil(context)	.LoadBitmapSimple(path,icon, 60, 60, 100, true);
			 }
			}
				TextView titleUi=(TextView) view.findViewById(R.id.title);
				if(!TextUtils.isEmpty(data[0])){
					titleUi.setText(data[0]);
				}
			String snippet = marker.getSnippet();
			TextView snippetUi=(TextView) view.findViewById(R.id.snippet);
			if(!TextUtils.isEmpty(snippet)&&!snippet.equals("null")){
				snippetUi.setText(snippet);
			}else{
				snippetUi.setText("暂无描述");
			}
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent =new Intent(context,ShowImageviewActivity.class);
					intent.putExtra("data", marker.getTitle());
					intent.putExtra("pos", marker.getPosition());
					startActivity(intent);
				}
			});
		}
    }   
	
	
	/**
	 * 接受广播 speed time
	 */
    Double speed1 = 0.0;
    /**
     * Updates the speed, time and mileage views from each broadcast. The payload arrives in one of
     * two shapes: "dataBean" with an int "time", or "dataBean1" with a string "str_haoshi" that
     * defaults to "0".
     */
    private class MyReceiver  extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Incremented before it is checked, so the first broadcast sees 1 and triggers the
			// database reload.
			i++;
			Bundle b = intent.getExtras();
			speed1 = b.getDouble("speed");
			dataBean = (SportsDataBean) b.getSerializable("dataBean");
			if(dataBean !=null){
				start_time =dataBean.getStarttime();
				tv_speed.setText(PublicUtil.setSpanSize(context, speed1+"km/h", R.dimen.left_xxxxh_size,20));
				int s =b.getInt("time");
                String time = MyTools.fromTimetoString(s);
                tv_time.setText(time);
                //计算里程
                str_mileage = dataBean.getMileage();
                tv_zlc.setText(PublicUtil.setSpanSize(context, str_mileage+"km", R.dimen.left_xxxh_size,20));
			}else{
				//dataBean1
				dataBean = (SportsDataBean) b.getSerializable("dataBean1");
				tv_speed.setText(PublicUtil.setSpanSize(context, speed1+"km/h", R.dimen.left_xxxxh_size,20));
				start_time =dataBean.getStarttime();
                //计算里程
                str_mileage = dataBean.getMileage();
                tv_zlc.setText(PublicUtil.setSpanSize(context, str_mileage+"km", R.dimen.left_xxxxh_size,20));
                String t= intent.getStringExtra("str_haoshi");
                if(TextUtils.isEmpty(t))t="0";
                String	time = MyTools.fromTimetoString(Long.parseLong(t));
                tv_time.setText(time);
			}
			// Fires on broadcasts 1, 6, 11 and so on. Only the first gives flag 1; the later ones
			// append the current location.
			if(i==1||i%5==1){
        		getSportDetail(i,new LatLng(latr, lon));
        	}
		}

	}

	/**
	 * Tapping the map closes the info window of the last clicked marker.
	 */
	@Override
	public void onMapClick(LatLng arg0) {
		if (marker != null) {
			if(marker.isInfoWindowShown())marker.hideInfoWindow();
		}
	}
	@Override
	public void onBackPressed() {
		finish();
	}
}
