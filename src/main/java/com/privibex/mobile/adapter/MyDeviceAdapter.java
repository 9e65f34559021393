/*
 * Builds one expandable row per device in a list, showing its name, IMEI, alarm phone, a status
 * label, a battery ring and a lock state, and wires each row's buttons to other screens or to HTTP
 * calls through the shared xUtils client. getView inflates the row, fills a ViewHolder, picks
 * owner or shared-device behaviour from isMine(), and for online rows that are not expanded starts
 * battery and lock queries whose callbacks write straight into that row's views. Rows share the
 * adapter-wide value, dialog and jieBang fields, which each bind or click overwrites. Unbinding
 * either removes the entry from the caller's list or triggers a full reload through
 * DoteyManageFragment's static refresh button.
 */
package com.privibex.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.privibex.mobile.activity.MyLocaltionActivity;
import com.privibex.mobile.activity.guanjia.HistoryTractActivity;
import com.privibex.mobile.activity.guanjia.SetBaoJingPhoneActivity;
import com.privibex.mobile.activity.guanjia.ShouQuanActivity;
import com.privibex.mobile.activity.lushang.ModifyDeviceNameActivity;
import com.privibex.mobile.activity.v2new.DoteyManageFragment;
import com.privibex.mobile.bean.DeviceBean;
import com.privibex.mobile.bean.LocationBean;
import com.privibex.mobile.common.Privibex_url;
import com.privibex.mobile.dialog.BaseConfirmDialog;
import com.privibex.mobile.dialog.JieBangDialog;
import com.privibex.mobile.dialog.LoadingDialog;
import com.privibex.mobile.myview.RoundProgressBar;
import com.privibex.mobile.util.MyTools;
import com.privibex.xutils.Xutils_HttpUtils;
import com.valdelin.mobile.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDeviceAdapter extends BaseAdapter {
	private Context context;
	private List<DeviceBean> list;
	private LayoutInflater inflater;
	/**
	 * Kept as a field so the confirm callback can reach the dialog's password box through
	 * findViewById; each owner unbind click replaces it with a new dialog.
	 */
	private JieBangDialog jieBang;
	private HttpUtils httpUtils;
	/**
	 * One loading dialog shared by every row's click handlers; each request that shows a dialog
	 * stores a new one here, and callbacks dismiss whatever this field holds when they run.
	 */
	private LoadingDialog dialog;
	/**
	 * Index 0 is used for 0–20 percent, 1 for 21–50 and 2 for 51–100, as chosen in getColors.
	 */
	private int[] colors;	
	/**
	 * Adapter-wide status label: each getView call overwrites it before building the status text
	 * near the end of the method, and the battery-query failure paths overwrite it again when
	 * their callbacks fire.
	 */
	private String value = "加载中";
	
	public MyDeviceAdapter(Context context, List<DeviceBean> list) {
		super();
		this.context = context;
		// The caller's list is held by reference, so list.remove in the owner unbind callback
		// changes that same list.
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.httpUtils = Xutils_HttpUtils.getHttpUtils(context);
		this.colors = new int[]{Color.RED,Color.YELLOW,Color.GREEN};
	}

	@Override
	public int getCount() {
		// A null list yields zero rows; getItem and getView index the list directly and do not
		// check for null.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when a row is removed.
		return position;
	}
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DeviceBean deviceBean = list.get(position);
		// A fresh row is inflated on every call and convertView is ignored, so each bind builds a
		// new holder, registers new listeners and, for collapsed online rows, sends the status
		// requests again.
		convertView = inflater.inflate(R.layout.item_dotey_layout, null);
		final ViewHolder vi_holder = new ViewHolder();
		vi_holder.rl_set_jie = (RelativeLayout) convertView.findViewById(R.id.rl_set_jie);
		vi_holder.rl_dotey = (RelativeLayout) convertView.findViewById(R.id.rl_dotey);
		vi_holder.rl_shouquan = (RelativeLayout) convertView.findViewById(R.id.rl_shouquan);
		vi_holder.rl_modify_gj = (RelativeLayout) convertView.findViewById(R.id.rl_modify_gj);
		vi_holder.rl_current_location = (RelativeLayout) convertView.findViewById(R.id.rl_current_location);
		vi_holder.rl_jiebang = (RelativeLayout) convertView.findViewById(R.id.rl_jiebang);
		vi_holder.rl_baoJing = (RelativeLayout) convertView.findViewById(R.id.rl_baoJing);
		vi_holder.rl_modify = (RelativeLayout) convertView.findViewById(R.id.rl_modify_name);
		vi_holder.rl_scgj = (RelativeLayout) convertView.findViewById(R.id.rl_endbike);
		
		vi_holder.tv_is_lock = (TextView) convertView.findViewById(R.id.tv_is_lock);		
		vi_holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		vi_holder.tv_model = (TextView) convertView.findViewById(R.id.tv_model);
		vi_holder.tv_base_info = (TextView) convertView.findViewById(R.id.tv_base_info);
		vi_holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
		vi_holder.tv_battery = (TextView) convertView.findViewById(R.id.tv_battery);
		vi_holder.tv_set_jie = (TextView) convertView.findViewById(R.id.tv_set_jie);
		vi_holder.tv_shouquan = (TextView) convertView.findViewById(R.id.tv_shouquan);
		vi_holder.tv_baoJing = (TextView) convertView.findViewById(R.id.tv_baoJing);
		
		vi_holder.iv_icon = (RoundProgressBar) convertView.findViewById(R.id.iv_icon);
		vi_holder.iv_icon_status = (ImageView) convertView.findViewById(R.id.iv_icon_status);
		vi_holder.iv_jiantou = (ImageView) convertView.findViewById(R.id.iv_jiantou);
		vi_holder.iv_is_lock = (ImageView) convertView.findViewById(R.id.iv_is_lock);
		
		vi_holder.ll_subLayout = (LinearLayout) convertView.findViewById(R.id.ll_subLayout);
		
		convertView.setTag(vi_holder);
		
		// Status codes handled below: "0" offline, "2" sleeping, "3" charging, "4" sleeping while
		// charging, anything else online.
		final String status = deviceBean.getStatus();
		String str_type =  deviceBean.getName();
		// An empty or null name is shown as "ASO".
		if (TextUtils.isEmpty(deviceBean.getName())) {
			str_type = "ASO";
		}
		vi_holder.tv_base_info.setText(str_type);
		vi_holder.tv_is_lock.setText(deviceBean.getImei());
		vi_holder.tv_phone.setText(deviceBean.getAlarmPhone());
		
		// Only the first row starts expanded with the status line hidden; the flag check further
		// down can expand other rows again.
		if (position==0) {//默认让第一个控件展开
			vi_holder.ll_subLayout.setVisibility(View.VISIBLE);
			vi_holder.tv_model.setVisibility(View.GONE);
			vi_holder.iv_jiantou.setImageResource(R.drawable.xiala_v1);
		}else{
			vi_holder.ll_subLayout.setVisibility(View.GONE);
		}
		
		// For a shared device the authorize and rl_scgj rows are hidden, and unbinding deletes the
		// authorization record rather than the device binding.
		if (!deviceBean.isMine()) {//授权给我的设备不能再授权、不能修改名称
			vi_holder.rl_shouquan.setVisibility(View.GONE);
			vi_holder.rl_scgj.setVisibility(View.GONE);
			vi_holder.tv_baoJing.setText("报警号码");
			vi_holder.tv_shouquan.setText("授权所有");
			vi_holder.rl_baoJing.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the status captured when the row was bound, not a fresh value.
					if ("0".equals(status)) {
						MyTools.showToast(context, "该设备不在线");
						return;
					}
					Intent intent = new Intent(context, SetBaoJingPhoneActivity.class);
					intent.putExtra("imei", deviceBean.getImei());
					intent.putExtra("phone", deviceBean.getAlarmPhone());
					context.startActivity(intent);
				}
			});
			
			vi_holder.rl_jiebang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-reads the entry by the bind-time position when clicked and sends its eid,
					// converted to a string, to the delete-authorization URL.
					httpUtils.send(HttpMethod.POST,Privibex_url.deleteEmpowerURL(list.get(position).getEid()+""),new RequestCallBack<String>() {
						@Override
						public void onFailure(
								HttpException arg0,
								String arg1) {
							MyTools.showToast(context, "解绑失败,请检查网络！");
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> arg0) {
							getJsonData(arg0.result);
						}
						private void getJsonData(String str) {
							try {
								JSONObject jsonObject = new JSONObject(str);
								int code = jsonObject.getInt("code");
								if (code==0) {
									MyTools.showToast(context, "解绑成功！");
									// A full reload goes through the fragment's static refresh
									// button, so that button must already exist when this response
									// arrives.
									DoteyManageFragment.btn_refresh.performClick();//重新加载数据
								}else{
									// Codes other than these four produce no message.
									switch (code) {
										case 501:
											MyTools.showToast(context, "授权的信息不存在！");break;
										case -1:
											MyTools.showToast(context, "系统繁忙，请重试！");break;
										case 2:
											MyTools.showToast(context, "请求参数有误，请重试！");break;
										case 1:
											MyTools.showToast(context, "请求失败,请重试！");break;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					
					});
				}
			});
		}else{//主权所有
			vi_holder.rl_baoJing.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("0".equals(status)) {
						MyTools.showToast(context, "该设备不在线");
						return;
					}
					Intent intent = new Intent(context, SetBaoJingPhoneActivity.class);
					intent.putExtra("imei", deviceBean.getImei());
					intent.putExtra("phone", deviceBean.getAlarmPhone());
					context.startActivity(intent);
				}
			});
			vi_holder.tv_shouquan.setText("主权所有");
			vi_holder.rl_modify.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ModifyDeviceNameActivity.class);
					intent.putExtra("id", deviceBean.getImei());
					intent.putExtra("name", deviceBean.getName());
					context.startActivity(intent);
				}
			});
			vi_holder.rl_jiebang.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Owner unbinding needs a password typed into the dialog; the right button
					// sends it and the left button only closes the dialog.
					jieBang = new JieBangDialog(context, "提示", "取消", "确定", new BaseConfirmDialog.OnActionClickListener() {
						@Override
						public void onActionRight(BaseConfirmDialog dialog) {
							
							EditText et_passw = (EditText) jieBang.findViewById(R.id.et_content);
							String password = et_passw.getText().toString().trim();
							// The early return leaves the dialog open, so the user can type a
							// password and try again.
							if (TextUtils.isEmpty(password)) {
								MyTools.showToast(context, "请输入密码！");
								return;
							}else{								
								httpUtils.send(HttpMethod.POST, Privibex_url.unLockUrl(deviceBean.getImei(), password),new RequestCallBack<String>() {
									@Override
									public void onFailure(HttpException arg0,
											String arg1) {
										MyTools.showToast(context, "解绑失败,请检查网络！");
									}
									@Override
									public void onSuccess(ResponseInfo<String> arg0) {
										getJsonData(arg0.result);
									}
									private void getJsonData(String str) {
										try {
											JSONObject jsonObject = new JSONObject(str);
											int code = jsonObject.getInt("code");
											if (code==0) {
												MyTools.showToast(context, "解绑成功！");
												// When this is the last device the whole screen
												// reloads; otherwise the entry at the bind-time
												// position is removed and the list redraws.
												if (list.size()==1) {//只剩一个设备时，直接刷新界面
													DoteyManageFragment.btn_refresh.performClick();
												}else{
													list.remove(position);
													notifyDataSetChanged();
												}
												
											}else{
												switch (code) {
												case 201:
													MyTools.showToast(context, "设备不存在！");break;
												case -1:
													MyTools.showToast(context, "系统繁忙，请重试！");break;
												case 2:
													MyTools.showToast(context, "请求参数有误，请重试！");break;
												case 1:
													MyTools.showToast(context, "请求失败,请重试！");break;
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
							}
							// The dialog closes right after the request is sent, before any
							// response arrives.
							jieBang.dismiss();
						}
						@Override
						public void onActionLeft(BaseConfirmDialog dialog) {
							jieBang.dismiss();
						}
					});
					jieBang.show();
				}
			});
		}
		// Posts the IMEI with type "XM" plus the common parameters to a fixed endpoint; a code
		// other than 0, -1, 1 or 2 shows the R.string.logout text.
		vi_holder.rl_scgj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog = new LoadingDialog(context, "加载中...");
				dialog.show();
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("imei", deviceBean.getImei());				
				params.addQueryStringParameter("type", "XM");	
				MyTools.addCommonParams(params);
				httpUtils.send(HttpMethod.POST, "http://oldappapi.example:800/service/xmHxOrder.action", params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The null check guards the shared field, which another click may already
						// have replaced.
						if (dialog!=null) {
							dialog.dismiss();
						}
						MyTools.showToast(context, context.getString(R.string.error_server));
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (dialog!=null) {
							dialog.dismiss();
						}
						getParseJson(arg0.result);
					}

					private void getParseJson(String string) {
						try {
							JSONObject object = new JSONObject(string);
							int code = object.getInt("code");
							if (code==0) {
								MyTools.showToast(context, "操作成功！");
							}else{
								switch (code) {
								case -1:
									MyTools.showToast(context, "系统繁忙，请重试！");
									break;
								case 1:
									MyTools.showToast(context, "请求失败,请重试！");
									break;
								case 2:
									MyTools.showToast(context, "请求参数有误，请重试！");
									break;
								default:
									MyTools.showToast(context, context.getString(R.string.logout));
									break;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
				});
			}
		});
		// Chooses the status label and icon. Offline rows get an empty ring and "0" battery, and
		// no battery or lock request is sent for them.
		if ("0".equals(status)) {//设备不在线
			value = "关机";
			vi_holder.iv_icon_status.setVisibility(View.GONE);
			vi_holder.iv_icon.setProgress(0);
			vi_holder.tv_battery.setText("0");
		}else{
			if(status.equals("2")){//休眠
				vi_holder.iv_icon_status.setVisibility(View.VISIBLE);
				vi_holder.iv_icon_status.setImageResource(R.drawable.sb_xiumian);
				value = "休眠";
				// Only the sleeping state sets the DeepBlue ring colour; a later battery colour
				// from getColors replaces it.
				vi_holder.iv_icon.setCricleProgressColor(context.getResources().getColor(R.color.DeepBlue));
			}else if (status.equals("3")) {//充电
				vi_holder.iv_icon_status.setVisibility(View.VISIBLE);
				vi_holder.iv_icon_status.setImageResource(R.drawable.sb_chongdian);
				value = "正常充电";
			}else if (status.equals("4")) {//休眠充电
				vi_holder.iv_icon_status.setVisibility(View.VISIBLE);
				vi_holder.iv_icon_status.setImageResource(R.drawable.sb_chongdian);
				value = "休眠充电";
			}else{
				vi_holder.iv_icon_status.setVisibility(View.GONE);
				value = "在线";
			}
			// The flag is set by the row toggle. When it is true the row is expanded and shows the
			// cached battery value without any network call.
			if (deviceBean.getFlag()){
				vi_holder.ll_subLayout.setVisibility(View.VISIBLE);
				if (!value.equals("关机")) {//不关机才读电量
					String  power = deviceBean.getPowers();
					vi_holder.tv_battery.setText(power+"%");
					// The text is set before the empty check, so an empty value shows "%" while
					// the ring uses 0. For example "35" shows "35%", progress 35 and yellow, since
					// 35 falls in 21–50.
					if (TextUtils.isEmpty(power)) {
						power = "0";
					}
					int param = Integer.parseInt(power);
					int resout = getColors(param);
					vi_holder.iv_icon.setCricleProgressColor(resout);
					vi_holder.iv_icon.setProgress(param);
				}
			}else{
				// Until isMain is true, the battery is fetched with a "CK" order. A successful
				// reply sets isMain and caches the percentage, so later binds use the cached
				// branch below.
				if (!deviceBean.isMain()) {
					httpUtils.send(HttpMethod.POST,Privibex_url.ckOrderUrl(deviceBean.getImei(), "CK"),new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0,
								String arg1) {
							// This writes the status text straight into the row, because the
							// shared status text near the end of getView has already been set by
							// the time this callback runs.
							value = "异常";
							vi_holder.tv_battery.setText("0");
							vi_holder.tv_battery.setText("0");
							vi_holder.iv_icon_status.setVisibility(View.VISIBLE);
							vi_holder.iv_icon_status.setImageResource(R.drawable.sb_yichang);
							String strs = "状态: <font color ='red'>" + value
									+ "</font>";
							vi_holder.tv_model.setText(Html.fromHtml(strs));
							
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> arg0) {
							getCKJsonData(arg0.result);
						}
						
						private void getCKJsonData(String str) {
							try {
								JSONObject jsonObject = new JSONObject(str);
								int code = jsonObject.getInt("code");
								if (code==0) {
									deviceBean.setMain(true);
									JSONObject jj = jsonObject.getJSONObject("response");
									// paramThree is used as the battery percentage; it is also
									// cached on the bean.
									String paramThree = jj.optString("paramThree");
									vi_holder.tv_battery.setText(paramThree+"%");
									if (TextUtils.isEmpty(paramThree)) {
										paramThree = "0";
									}
									int param = Integer.parseInt(paramThree);
									int resout = getColors(param);
									vi_holder.iv_icon.setCricleProgressColor(resout);
									vi_holder.iv_icon.setProgress(param);
									deviceBean.setPowers(paramThree);
								}else{
									value = "异常";
									vi_holder.tv_battery.setText("0");
									vi_holder.iv_icon_status.setVisibility(View.VISIBLE);
									vi_holder.iv_icon_status.setImageResource(R.drawable.sb_yichang);
									String strs = "状态: <font color ='red'>" + value
											+ "</font>";
									vi_holder.tv_model.setText(Html.fromHtml(strs));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}else{//直接使用原始的数据
					// The cached branch sets progress but not the ring colour, so the ring keeps
					// whatever colour it already has, including DeepBlue for a sleeping device.
					String power = deviceBean.getPowers();
					vi_holder.tv_battery.setText(power+"%");
					if (TextUtils.isEmpty(power)) {
						power = "0";
					}
					int param = Integer.parseInt(power);
					vi_holder.iv_icon.setProgress(param);
				}
				// The lock state is queried for every online row that is not expanded, whether the
				// battery came from the cache or the network.
				httpUtils.send(HttpMethod.POST,Privibex_url.findLockUrl(deviceBean.getImei()),new RequestCallBack<String>() {
		
					@Override
					public void onFailure(HttpException arg0,
							String arg1) {
						vi_holder.tv_set_jie.setText("异常");
					}
					
					@Override
					public void onSuccess(
							ResponseInfo<String> arg0) {
						getLockJsonData(arg0.result);
					}
					private void getLockJsonData(String str) {
					try {
							JSONObject jsonObject = new JSONObject(str);
						    int code = jsonObject.getInt("code");
							if (code==0) {
								String response = jsonObject.getString("response");
								// An empty "response" string means not armed. Otherwise both
								// params "0" means armed and both "1" means not armed; mixed
								// values leave the label and icon unchanged.
								if ("".equals(response)||response==null) {
									vi_holder.tv_set_jie.setText("未设防");
									vi_holder.iv_is_lock.setImageResource(R.drawable.weisuo_v1);
								}else{
									JSONObject jj = jsonObject.getJSONObject("response");
									String paramOne = jj.optString("paramOne");
									String paramTwo = jj.optString("paramTwo");
									if ("0".equals(paramOne)&&"0".equals(paramTwo)) {
										vi_holder.tv_set_jie.setText("已设防");
										vi_holder.iv_is_lock.setImageResource(R.drawable.yisuo_v1);
									}
									if ("1".equals(paramOne)&&"1".equals(paramTwo)) {
										vi_holder.tv_set_jie.setText("未设防");
										vi_holder.iv_is_lock.setImageResource(R.drawable.weisuo_v1);
									}
									
								}
							}else{
								vi_holder.tv_set_jie.setText("异常");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					  }
				   });
			  }
		   }
		// By now value holds this row's label from the status branch above, shown in red through
		// Html.fromHtml.
		String str = "状态: <font color ='red'>" + value + "</font>";
		vi_holder.tv_model.setText(Html.fromHtml(str));
		
		// Toggles the detail panel. The flag is stored on the bean, so the next bind of an
		// expanded row skips the battery and lock requests and uses cached data.
		vi_holder.rl_dotey.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					if (vi_holder.ll_subLayout.getVisibility()==View.VISIBLE) {
						vi_holder.ll_subLayout.setVisibility(View.GONE);
						vi_holder.iv_jiantou.setImageResource(R.drawable.xiala1_v1);
						deviceBean.setFlag(false);
						vi_holder.tv_model.setVisibility(View.VISIBLE);
					}else{
						vi_holder.tv_model.setVisibility(View.GONE);
						vi_holder.ll_subLayout.setVisibility(View.VISIBLE);
						vi_holder.iv_jiantou.setImageResource(R.drawable.xiala_v1);
						deviceBean.setFlag(true);
					}
				}
		});
		vi_holder.rl_shouquan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShouQuanActivity.class);
				intent.putExtra("imei", deviceBean.getImei());
				context.startActivity(intent);
			}
		});
		
		vi_holder.rl_current_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fetches the last known position and opens the map screen with it; any reply or
				// failure dismisses the shared loading dialog.
				dialog = new LoadingDialog(context, "加载中...");
				dialog.show();
				final String uri = Privibex_url.findLocationUrl(deviceBean.getImei());
				httpUtils.send(HttpMethod.POST,uri,new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0,
							String arg1) {
						MyTools.showToast(context, "请求失败,请检查网络！");
						dialog.dismiss();
					}
					@Override
					public void onSuccess(
							ResponseInfo<String> arg0) {
						getLockJsonData(arg0.result);
						dialog.dismiss();
					}
					private void getLockJsonData(String str) {
						try {
							JSONObject jsonObject = new JSONObject(str);
						    int code = jsonObject.getInt("code");
							if (code==0) {
								JSONObject jj = jsonObject.getJSONObject("response");
								String latitude = jj.optString("latitude");
								String longitude = jj.optString("longitude");
								// Both coordinates must be present, or only a toast is shown and
								// no screen opens.
								if (TextUtils.isEmpty(latitude)||TextUtils.isEmpty(longitude)) {
									MyTools.showToast(context, "请求失败,请重试！");
									return;
								}
								// This local string hides the outer position parameter inside this
								// method.
								String position = jj.optString("position");
								String time = jj.optString("saveDate");
								LocationBean bean = new LocationBean(latitude, longitude, position, time);
								Intent intent = new Intent(context, MyLocaltionActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("location", bean);
								// The IMEI goes in the same bundle as the serialized LocationBean,
								// under the key "imei".
								bundle.putString("imei", deviceBean.getImei());
								intent.putExtras(bundle);
								context.startActivity(intent);
							}else{
								switch (code) {
								case -1:
									MyTools.showToast(context, "系统繁忙，请重试！");break;
								case 401:
									MyTools.showToast(context, "车辆位置信息不存在！");break;	
								case 1:
									MyTools.showToast(context, "请求失败,请重试！");break;
								case 2:
									MyTools.showToast(context, "请求参数有误，请重试！");break;

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					  }
				   });
				}
		});
		vi_holder.rl_modify_gj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HistoryTractActivity.class);
				intent.putExtra("imei", deviceBean.getImei());
				context.startActivity(intent);
			}
		});
		// Arm or disarm requires an alarm phone and a non-"0" status, both read from the bean when
		// clicked; neither check dismisses a dialog, because the dialog is created after them.
		vi_holder.rl_set_jie.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(deviceBean.getAlarmPhone())) {
					MyTools.showToast(context, "请先设置报警号码！");
					return;
				}
				if ("0".equals(deviceBean.getStatus())) {
					MyTools.showToast(context, "该设备不在线！");
					return;
				}
				dialog = new LoadingDialog(context, "加载中...");
				dialog.show();
				// The direction comes from the current label text. "未设防" sends 0/0 to arm; any
				// other text, including the error label, sends 1/1 to disarm. This matches how the
				// lock query decodes paramOne and paramTwo.
				String option = vi_holder.tv_set_jie.getText().toString();
				String paramOne = "0";
				String paramTwo = "0";
				if ("未设防".equals(option)) {
					paramOne = "0";
					paramTwo = "0";
				}else{
					paramOne = "1";
					paramTwo = "1";
				}
				// Copied into a final local so the callback knows which direction was requested
				// and can set the matching label.
				final String s=paramOne;
				httpUtils.send(HttpMethod.POST, Privibex_url.scfLockOrderUrl(deviceBean.getImei(), "SCF",paramOne, paramTwo),new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0,
							String arg1) {
						MyTools.showToast(context, "网络不给力,请重试！");
						dialog.dismiss();
					}
					@Override
					public void onStart() {
						// Logs the full request URL before it is sent.
						Log.i("sfurl++++++", getRequestUrl());
						super.onStart();
					}
					@Override
					public void onSuccess(
							ResponseInfo<String> arg0) {
						getResultJsonData(arg0.result);
						dialog.dismiss();
					}
					
					private void getResultJsonData(String str) {
						try {
							JSONObject jsonObject = new JSONObject(str);
						    int code = jsonObject.getInt("code");
							if (code==0) {
								// On success the label is flipped locally without asking the
								// server for the lock state again.
								if ("0".equals(s)) {
									MyTools.showToast(context, "设防操作成功！");
									vi_holder.tv_set_jie.setText("已设防");
									vi_holder.iv_is_lock.setImageResource(R.drawable.yisuo_v1);
								}else{
									MyTools.showToast(context, "解锁操作成功！");
									vi_holder.tv_set_jie.setText("未设防");
									vi_holder.iv_is_lock.setImageResource(R.drawable.weisuo_v1);
								}
							}else{
								switch (code) {
								case -1:
									MyTools.showToast(context, "系统繁忙，请重试！");break;
								case 1:
									MyTools.showToast(context, "请求失败,请重试！");break;
								case 2:
									MyTools.showToast(context, "请求参数有误，请重试！");break;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					  }
				   });
				}
		});
		return convertView;
	}
	
	/**
	 * Maps a battery percentage to a ring colour. Values below 0 or above 100 match no range and
	 * fall back to red, for example 20 gives red, 21 yellow, 51 green and 150 red.
	 */
	private int getColors(int param){
		int resout = colors[0];
		if (param>=0&&param<=20) {
			resout = colors[0];
		}else if (param>20&&param<=50) {
			resout = colors[1];
		}else if (param>50&&param<=100) {
			resout = colors[2];
		}
		return resout;
	}
	
	/**
	 * Holds the row's views so the listeners and callbacks created in one getView call all update
	 * that row.
	 */
	class ViewHolder {
		TextView tv_name;
		TextView tv_model;
		TextView tv_is_lock;
		TextView tv_base_info;
		TextView tv_phone;
		TextView tv_battery;
		TextView tv_set_jie;
		TextView tv_shouquan;
		TextView tv_baoJing;
		RelativeLayout rl_shouquan;
		RelativeLayout rl_jiebang;
		RelativeLayout rl_set_jie;
		
		RoundProgressBar iv_icon;
		ImageView iv_battery;
		ImageView iv_icon_status;
		ImageView iv_zx;
		ImageView iv_jiantou;
		ImageView iv_is_lock;
		
		RelativeLayout rl_modify_gj;
		RelativeLayout rl_dotey;
		RelativeLayout rl_current_location;
		RelativeLayout rl_baoJing;
		RelativeLayout rl_modify;
		RelativeLayout rl_scgj;
		
		LinearLayout ll_subLayout;
		boolean isOn = true;
	}

}
