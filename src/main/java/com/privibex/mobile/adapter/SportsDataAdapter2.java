/*
 * Drives an expandable list of sport records grouped by month. Each header shows the month, the
 * record count and the total mileage. Each child row shows the time, mileage, duration and, while
 * not yet uploaded, an upload button. Tapping upload stores groupPos/childPos and starts a
 * background thread. The thread loads the record from dataHelper, builds a point-track string and
 * posts everything synchronously in initData. On codes 0 or 801, initData also marks the record in
 * the database and bumps the Privibex_constant totals. The raw reply goes to the handler on the
 * main thread, which closes the dialog and lets getJsonData2 update the row and reload the owning
 * screen.
 */
package com.privibex.mobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.privibex.mobile.activity.guanjia.SportDataActivity;
import com.privibex.mobile.bean.SportDetail;
import com.privibex.mobile.bean.SportsDataBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.dialog.LoadingDialog;
import com.privibex.mobile.http.HttpClientUtils;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.privibex.mobile.util.PublicUtil;
import com.valdelin.mobile.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class SportsDataAdapter2 extends BaseExpandableListAdapter{
	private LayoutInflater inflater;
	private List<String> groupData = new ArrayList<String>();
	/**
	 * Parallel to groupData: childData.get(g) holds the rows of group g as maps keyed "date",
	 * "isup", "id", "mile" and "time".
	 */
	private List<List<HashMap<String, String>>> childData = new ArrayList<List<HashMap<String, String>>>();
	private DataHelper dataHelper;
	private Context context;
	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
	SimpleDateFormat sdf2=new SimpleDateFormat("HH:mm:ss");
	SimpleDateFormat sdf3=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private LoadingDialog dialog;
	/**
	 * groupPos and childPos remember which row's upload is in flight; getJsonData2 marks that row
	 * uploaded when code 0 arrives.
	 */
	private int groupPos;
	private int childPos;
	@SuppressLint("HandlerLeak")
	private Handler handler= new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(dialog !=  null){
				dialog.dismiss();
				dialog = null;
			}
			// what 2 carries initData's reply. An empty reply means the record had no track points
			// and nothing was posted. Any other what (1 when the record is not in the database)
			// shows "no data found".
			if(msg.what == 2){
				//获得到服务器返回的json对象
					String resu=msg.obj.toString();
					if(TextUtils.isEmpty(resu)){
						MyTools.showToast(context, "该条数据无效，建议删除");
					}else{
						getJsonData2(resu);
					}
				
			}else{
				MyTools.showToast(context, "未查询到相关数据!");
			}
		}; 
	};
	
	
    /**
     * Leaves inflater, context and dataHelper unset. groupData and childData stay as their empty
     * initializers, so both counts are zero.
     */
    public  SportsDataAdapter2(Context context,List<SportsDataBean> list){
    	
	}
	public  SportsDataAdapter2(Context context,List<String> groupData,List<List<HashMap<String, String>>> childData,DataHelper dataHelper,LayoutInflater inflater){
		this.inflater = inflater;
		this.groupData = groupData;
		this.childData = childData;
		this.context = context;
		this.dataHelper = dataHelper;
	}
	
	

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getChildView(final int groupPosition, final int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final HashMap<String, String> map = childData.get(groupPosition).get(childPosition);
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_devicehis_layout, null);
			holder = new ViewHolder();
			holder.tv_haoshi=(TextView) convertView.findViewById(R.id.tv_haoshi);
			holder.tv_date=(TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_km=(TextView) convertView.findViewById(R.id.tv_km);
			holder.tv_upload=(TextView) convertView.findViewById(R.id.tv_upload);
			convertView.setTag(holder);
			// The group and child positions are stored as keyed tags on the row view on every
			// bind, alongside the holder tag.
			convertView.setTag(R.id.tv_km, groupPosition);

			convertView.setTag(R.id.tv_upload, childPosition);

		}else{
			holder = (ViewHolder) convertView.getTag();
			convertView.setTag(R.id.tv_km, groupPosition);
			convertView.setTag(R.id.tv_upload, childPosition);

		}
		try {
			// A row with no date shows an empty date; the upload button, mileage and duration are
			// still set.
			if(TextUtils.isEmpty(map.get("date"))){
				holder.tv_date.setText("");
			}else{
				// A "yyyy-MM-dd HH:mm:ss" value is shown as "MM-dd HH:mm:ss". A parse failure is
				// caught and leaves whatever text the recycled view held.
				Date endDate=sdf3.parse(map.get("date"));
				String start_end_time=sdf2.format(endDate);
				holder.tv_date.setText(sdf.format(endDate)+" "+start_end_time);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String isupload=map.get("isup");
		// A missing flag counts as not uploaded, so the button appears.
		if(TextUtils.isEmpty(isupload)) isupload="0";
		if(isupload.equals("0")){
			holder.tv_upload.setVisibility(View.VISIBLE);
			holder.tv_upload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Taps are ignored while the global uid equals "001".
					if(!Privibex_constant.uid.equals("001")){
						groupPos=groupPosition;
						childPos=childPosition;
						upLoad(map.get("id"));
					}
					
				}
			});
		}else{
			holder.tv_upload.setVisibility(View.GONE);
		}
		holder.tv_km.setText(map.get("mile"));
		String haoshi = map.get("time");
		if("".equals(haoshi) || haoshi == null)  haoshi = "0";
		double temp = Double.valueOf(haoshi);
		int s = (int) temp;
		// Builds h:mm:ss, padding only minutes and seconds. Example s=3725: hours 3725/3600=1,
		// minutes 3725/60-1*60=2 → "02", seconds 3725%60=5 → "05", giving "1:02:05". The
		// fractional part of "time" is dropped by the int cast.
		String time = s/3600+":"+((s/60-(s/3600*60)+"").length()>1?s/60-(s/3600*60):"0"+(s/60-(s/3600*60)))+":"+((s%60+"").length()>1?s%60:"0"+s%60);
		holder.tv_haoshi.setText(time);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		// Headers show year and month, e.g. "yyyy年MM月", parsed from the full timestamp stored as
		// the group title.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月");
		View v ;
		if (convertView == null) {
			v=inflater.inflate(R.layout.header, null);
		}else {
			v=convertView;
		}
		
		TextView text=(TextView) v.findViewById(R.id.text);
		TextView tv_num=(TextView) v.findViewById(R.id.tv_right);
		String title=groupData.get(groupPosition);
		Date endDate;
		try {
			endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(title);
			String headerText=""+sdf.format(endDate);
			text.setText(headerText);
			int size=getChildrenCount(groupPosition);
			List<HashMap<String, String>> data=childData.get(groupPosition);
			double summile=0;
			// Rows with an empty mile are skipped. Example miles "3.2" and "1.05" give summile
			// 4.25, shown as "2次 里程:4.25km" when rounded to 2 places by keepNumPoint.
			for(int i = 0 ; i < size ; i++){
				if(!TextUtils.isEmpty(data.get(i).get("mile"))){
					summile=summile+Double.parseDouble(data.get(i).get("mile"));
				}
				
			}
			tv_num.setText(size+"次"+" "+"里程:"+PublicUtil.keepNumPoint(summile, 2)+"km");
		} catch (ParseException e) {
			
		}
		
		
		return v;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	class ViewHolder{
		TextView tv_date,tv_km,tv_haoshi,tv_name,tv_upload;
	}
	
	
	class HeaderViewHolder{
		TextView text;	
		TextView tv_num;
	}
	
	
	/**
	 * Without a network only a toast is shown: no dialog appears and no thread starts.
	 */
	private void upLoad(final String id){
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context,
					context.getString(R.string.net_tip));
		} else {
			dialog = new LoadingDialog(context, "数据上传中,请稍后...");
			dialog.show();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The thread reads the record and does the network call off the main thread.
					// It replies only through the handler, because toasts and list updates must
					// run on the main thread.
					String uid = MyTools.getUid(context.getSharedPreferences(
							"is_nologin", 0));
					SportsDataBean sportBean = dataHelper.getSportsDataById(uid, id);
					if(sportBean !=  null){
						String result = initData(sportBean);
						Message message = new Message();
						message.obj=result;
						message.what = 2;
						handler.sendMessage(message);
					}else{
						handler.sendEmptyMessage(1);
					}
				}
			}).start();
		}
	}
	/**
	 * Runs on the main thread via the handler.
	 */
	protected void getJsonData2(String result) {
		int code;
		try {
			code = new JSONObject(result).getInt("code");
			switch (code) {
			case 0:
				MyTools.showToast(context, "数据上传成功");
				// Code 0 flips the in-memory row to uploaded so the rebind hides its button, then
				// reloads the screen. Code 801 only reloads. A reply that is not JSON, or has no
				// "code", toasts and also reloads.
				childData.get(groupPos).get(childPos).put("isup","1");
				notifyDataSetChanged();
				refreshRides();
				break;
			case -1:
				MyTools.showToast(context, "系统繁忙，请重试！");
				break;
			case 1:
				MyTools.showToast(context, "请求失败,请重试！");
				break;
			case 2:
				MyTools.showToast(context, "请求参数有误，请重试！");
				break;
				
			case 801:
				refreshRides();
				break;
			default:
				MyTools.showToast(context, "系统繁忙，请重试！");
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MyTools.showToast(context, "系统繁忙，请重试！");
			refreshRides();
		}
	}
	/** Reloads SportDataActivity's list by clicking its date button, unless that screen is gone. */
	private void refreshRides() {
		if (SportDataActivity.iv_date != null) {
			SportDataActivity.iv_date.performClick();
		}
	}

	/**
	 * Set from the bean's id in initData and written back to the database when the server accepts
	 * the upload.
	 */
	int sprot_id;
	private String initData(SportsDataBean sportBean){
		String aid = sportBean.getAid();
		sprot_id = Integer.parseInt(sportBean.getId());
		String mileage = sportBean.getMileage();

		// Mileage is sent as an integer scaled by 1000 and truncated: "3.25" becomes 3250.
		long mile = (long) (Double.parseDouble(mileage) * 1000);
			
		String sportTime = sportBean.getHaoshi();
		String id =  new StringBuilder(String.valueOf(Privibex_constant.uid)).toString();
			
		String stopTime = sportBean.getStoptime();
		int hour = 0;
		int min = 0;
		int sec = 0;
		// stopTime is "h:m:s"
		if(!TextUtils.isEmpty(stopTime)){
			String[] my = stopTime.split(":");
			int lent = my.length;
			hour = Integer.parseInt(my[0]);
			if(lent>1) min = Integer.parseInt(my[1]);
			if(lent>2) sec = Integer.parseInt(my[2]);
		}
		long totalSec = hour*3600+min*60+sec;
		String maxSpeed = sportBean.getMaxspeed();
		
		// Both speeds are truncated to whole numbers: "23.7" becomes 23.
		long zdsu =(long) Double.parseDouble(maxSpeed);

		String avgSpeed = sportBean.getAverage();
		long pjsu = (long) Double.parseDouble(avgSpeed);

		String calories = sportBean.getReliang();
		String fats = "120";
		String beginDate = sportBean.getStarttime();
		// Track points are looked up by the record's start time and the global uid. With no
		// points, locus is empty, nothing is posted and the empty result reaches the handler.
		String locus=initGJData(beginDate,id);
		String result;
		if(TextUtils.isEmpty(locus)){
			result="";
		}else{
			String endDate = sportBean.getEndtime();
			String data_updown = sportBean.getZhifang();
			// zhifang holds rise and fall joined by the first '-': "12-8" gives rise "12" and fall
			// "8".
			String rise =data_updown.substring(0,data_updown.indexOf("-"));
			String fall = data_updown.substring(data_updown.indexOf("-")+1);
			String altitudeRange  =sportBean.getHeiba();
			String pace = sportBean.getPeisu();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id",id);
			map.put("mileage",
					new StringBuilder(String.valueOf(mile)).toString());
			map.put("sportTime", new StringBuilder(String.valueOf(sportTime))
					.toString());
			map.put("stopTime", new StringBuilder(String.valueOf(totalSec))
					.toString());
			map.put("maxSpeed", new StringBuilder(String.valueOf(zdsu))
					.toString());
			map.put("avgSpeed", new StringBuilder(String.valueOf(pjsu))
					.toString());
			map.put("calories", new StringBuilder(String.valueOf(calories))
					.toString());
			map.put("fats", new StringBuilder(String.valueOf(fats)).toString());
			map.put("beginDate",
					new StringBuilder(String.valueOf(beginDate)).toString());
			map.put("endDate",
					new StringBuilder(String.valueOf(endDate)).toString());
			map.put("rise", new StringBuilder(String.valueOf(rise)).toString());
			map.put("aid", new StringBuilder(String.valueOf(aid)).toString());
			map.put("fall", new StringBuilder(String.valueOf(fall)).toString());
			map.put("altitudeRange", new StringBuilder(String.valueOf(altitudeRange)).toString());
			map.put("pace", new StringBuilder(String.valueOf(pace)).toString());
			map.put("locus", locus);
			// addCommonParams adds the shared request fields before the blocking POST; the raw
			// reply string is returned unchanged to the handler.
			MyTools.addCommonParams(map);
			result=HttpClientUtils
					.getDoPostURL(
							"http://api.example:800/app/savePositionStatistics.action",
							map,
							"UTF-8",
							true);
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code=jsonObject.getInt("code");
				// Codes 0 and 801 both mark the database record and add this ride to the running
				// totals: km mileage, one more ride, and sportTime, which must parse as a whole
				// number.
				if(code==0||code==801){
					dataHelper.updateSportDataById(beginDate,new StringBuilder(String.valueOf(sprot_id)).toString());
					Privibex_constant.zlc +=Double.parseDouble(mileage);
					Privibex_constant.cs++;
					Privibex_constant.ys +=Long.parseLong(sportTime);
				}
			} catch (JSONException e) {
			}
		}
		return result;
	}
	private String initGJData(String beginDate, String uid) {
		String str="";
		StringBuffer sb = new StringBuffer(str);
		List<SportDetail> data = dataHelper
				.getSportsDetailByIds(beginDate, uid, "");
		// Each point becomes "lat,lon,mile,speed,alt" with empty fields left blank. Points are
		// joined by ';', and the trailing ';' is removed, e.g. "a,b,c,d,e;f,g,h,i,j".
		int size = data.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				SportDetail detail = data.get(i);
				String lat, lon, mile, speed, s;
				
				lat = TextUtils.isEmpty(detail.getLat()) ? "" : detail.getLat();
				lon = TextUtils.isEmpty(detail.getLon()) ? "" : detail.getLon();
				mile = TextUtils.isEmpty(detail.getTemp1()) ? "" : detail
						.getTemp1();
				speed = TextUtils.isEmpty(detail.getSpeed()) ? "" : detail
						.getSpeed();
				s = TextUtils.isEmpty(detail.getAlt()) ? "" : detail.getAlt();
				String temp = lat + "," + lon + "," + mile + "," + speed + ","
						+ s;
				sb.append(temp).append(";");
			}
			LogUtil.i("append", sb.toString());
			str = sb.toString();
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
}
