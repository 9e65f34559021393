/*
 * Shows a list of MessageBean items. Each row has the sender's name and the content rendered as
 * HTML, a date and an avatar, plus accept and reject actions that depend on the message's read
 * state. Accept, reject and delete each POST through one shared HttpUtils and parse a JSON reply
 * whose integer "code" picks a toast. Code 0 also clicks btn_refresh on NewInfoActivity, so the
 * adapter's Context must be that activity. The dialog field is shared by these requests: reject
 * and delete create and show a LoadingDialog, and every callback dismisses whatever the field
 * holds.
 */
package com.privibex.mobile.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privibex.mobile.activity.NewInfoActivity;
import com.privibex.mobile.bean.MessageBean;
import com.privibex.mobile.common.Privibex_url;
import com.privibex.mobile.dialog.LoadingDialog;
import com.privibex.mobile.util.DownImage;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.PublicUtil;
import com.privibex.xutils.Xutils_HttpUtils;
import com.valdelin.mobile.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageAdapter extends BaseAdapter {
	private List<MessageBean> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Obtained once from Xutils_HttpUtils for the adapter's Context and reused for every request.
	 */
	private HttpUtils httpUtils;
	/**
	 * Holds only the most recent LoadingDialog. A new request replaces the reference, and each
	 * callback dismisses the dialog that is current when it fires.
	 */
	private LoadingDialog dialog;
	/**
	 * When true, every row shows a delete button. The value is fixed at construction.
	 */
	private boolean isEdit;

	public MyMessageAdapter(Context context, List<MessageBean> list,
			boolean isEdit) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.httpUtils = Xutils_HttpUtils.getHttpUtils(context);
		this.isEdit = isEdit;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final MessageBean message = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_news_layout2, null);
			holder = new ViewHolder();
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.tv_state2 = (TextView) convertView
					.findViewById(R.id.tv_state2);
			holder.v_line = convertView.findViewById(R.id.v_line2);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.iv_delete = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			// Saves the layout's original text colors at inflation, so an unread row can restore
			// them after the view is recycled from a greyed-out read row.
			holder.stateColors = holder.tv_state.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// the user name is escaped so it cannot inject markup
		String title = "<font color = '#006fff'>" + TextUtils.htmlEncode(String.valueOf(message.getUser().getName()))
				+ "</font> " + message.getContent();
		holder.tv_name.setText(Html.fromHtml(title));
		holder.tv_date.setText(message.getDate());
		// The delete button's visibility is set both ways on every bind, since a recycled row may
		// come from a bind in the other mode.
		if (isEdit) {
			holder.iv_delete.setVisibility(View.VISIBLE);
			holder.iv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletes by the message id, converted to a string for delRequest.
					int msgId = message.getMsgid();
					delRequest(msgId + "");
				}
			});
		} else {
			holder.iv_delete.setVisibility(View.GONE);
		}
		// isRead selects the action area. 0 shows accept and reject, while 1 and 2 show a grey
		// note that the request was accepted or rejected. Any other value leaves these views as
		// the recycled row had them.
		int state = message.getIsRead();
		if (state == 0) {
			holder.v_line.setVisibility(View.VISIBLE);
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.tv_state2.setVisibility(View.VISIBLE);
			holder.tv_state.setText("同意");
			holder.tv_state.setTextColor(holder.stateColors);
			holder.tv_state2.setText("拒绝");

			// Accept sends the sender's uid as id, together with the device imei, the message id
			// and the common parameters from MyTools.addCommonParams. This click does not create a
			// LoadingDialog, so its dismiss calls act on whatever dialog an earlier request left
			// in the field, if any.
			holder.tv_state.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("id", message.getUser()
							.getUid() + "");
					params.addQueryStringParameter("imei", message.getImei());
					params.addQueryStringParameter("msgid", message.getMsgid()
							+ "");
					MyTools.addCommonParams(params);
					httpUtils
							.send(HttpRequest.HttpMethod.POST,
									"http://api.example:800/service/saveEmpower.action",
									params, new RequestCallBack<String>() {

										@Override
										public void onFailure(
												HttpException error, String msg) {
											MyTools.showToast(context,
													"操作失败，请检查网络");
											if (dialog != null) {
												dialog.dismiss();
											}
										}

										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											getJsonData(responseInfo.result);
											if (dialog != null) {
												dialog.dismiss();
											}
										}

										// Maps the reply code to a toast. 0 means granted and
										// refreshes the activity, -1 means busy, 1 failed, 2 bad
										// parameters, 106 and 201 unknown user, 601 missing
										// request message, and 402 device already granted to this
										// user. Other codes show nothing, and a reply without an
										// integer code is only logged.
										private void getJsonData(String result) {
											try {
												JSONObject json = new JSONObject(
														result);
												int code = json.getInt("code");
												switch (code) {
												case 0:
													MyTools.showToast(context,
															"授权成功！");
													((NewInfoActivity) context).btn_refresh
															.performClick();
													break;
												case -1:
													MyTools.showToast(context,
															"系统繁忙，请重试！");
													break;
												case 1:
													MyTools.showToast(context,
															"请求失败,请重试！");
													break;
												case 2:
													MyTools.showToast(context,
															"请求参数有误，请重试！");
													break;
												case 106:
												case 201:
													MyTools.showToast(context,
															"用户不存在！");
													break;
												case 601:
													MyTools.showToast(context,
															"申请授权的消息不存在！");
													break;
												case 402:
													MyTools.showToast(context,
															"设备已经授权给此用户！");
													break;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
				}
			});
			// Reject shows a loading dialog first and sends only the message id, under the key id,
			// plus the common parameters.
			holder.tv_state2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog = new LoadingDialog(context, "加载中...");
					dialog.show();
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("id", message.getMsgid()
							+ "");
					MyTools.addCommonParams(params);
					httpUtils
							.send(HttpRequest.HttpMethod.POST,
									"http://api.example:800/service/modifyMessage.action",
									params, new RequestCallBack<String>() {

										@Override
										public void onFailure(
												HttpException error, String msg) {
											MyTools.showToast(context,
													"操作失败，请检查网络");
											if (dialog != null) {
												dialog.dismiss();
											}
										}

										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											getJsonData(responseInfo.result);
											if (dialog != null) {
												dialog.dismiss();
											}
										}

										// Handles the reply like accept but with fewer codes. 0
										// means ignored and triggers a refresh, and 106, 201 and
										// 402 are not handled here.
										private void getJsonData(String result) {
											try {
												JSONObject json = new JSONObject(
														result);
												int code = json.getInt("code");
												switch (code) {
												case 0:
													MyTools.showToast(context,
															"忽略成功！");
													((NewInfoActivity) context).btn_refresh
															.performClick();
													break;
												case -1:
													MyTools.showToast(context,
															"系统繁忙，请重试！");
													break;
												case 1:
													MyTools.showToast(context,
															"请求失败,请重试！");
													break;
												case 2:
													MyTools.showToast(context,
															"请求参数有误，请重试！");
													break;
												case 601:
													MyTools.showToast(context,
															"申请授权的消息不存在！");
													break;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
				}
			});
		} else if (state == 1) {
			// The read states clear the click listener, so a recycled row cannot resend accept,
			// and they hide the reject button and the divider.
			holder.v_line.setVisibility(View.GONE);
			holder.tv_state.setText("您已同意了此申请");
			holder.tv_state.setOnClickListener(null);
			holder.tv_state.setTextColor(context.getResources().getColor(R.color.grey_line));
			holder.tv_state2.setVisibility(View.GONE);
		}  else if (state == 2) {
			holder.v_line.setVisibility(View.GONE);
			holder.tv_state.setTextColor(context.getResources().getColor(R.color.grey_line));
			holder.tv_state.setText("您已拒绝此申请");
			holder.tv_state.setOnClickListener(null);
			holder.tv_state2.setVisibility(View.GONE);
		}

		// The avatar path is stored in the ImageView's tag and the placeholder is drawn first. The
		// async callback draws only if the tag still equals its path, so a download that finishes
		// after the row was rebound to another message is dropped.
		String str_photo = message.getUser().getPhoto();
		if (str_photo != null && !"".equals(str_photo)) {
			final String path = "http://api.example:800/" + str_photo;
			final ViewHolder holder1 = holder;
			holder.iv_icon.setTag(path);
			holder.iv_icon.setImageResource(R.drawable.v1_user);
			DownImage downImage = new DownImage(path);
			downImage.loadImage(new DownImage.ImageCallBack() {
				@Override
				public void getDrawable(Bitmap drawable) {
					if (drawable != null && path.equals(holder1.iv_icon.getTag())) {
						// The bitmap is scaled by MyTools.scaleDownBitmap with 40, then passed to
						// PublicUtil.toRoundCorner with 5.
						Bitmap bm = MyTools.scaleDownBitmap(drawable, 40,
								context);
						holder1.iv_icon.setImageBitmap(PublicUtil
								.toRoundCorner(bm, 5));
					}

				}
			});
		} else {
			// Clearing the tag makes any download still pending for this view's previous message
			// fail the tag check.
			holder.iv_icon.setTag(null);
			holder.iv_icon.setImageResource(R.drawable.v1_user);
		}
		return convertView;
	}

	/**
	 * POSTs to the URL that deleteMessageURL builds from the id, with no extra parameters, and
	 * shows a loading dialog until a callback runs.
	 */
	private void delRequest(String mid) {
		dialog = new LoadingDialog(context, "加载中...");
		dialog.show();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Privibex_url.deleteMessageURL(mid),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						MyTools.showToast(context, "删除失败,请检查网络！");
						if (dialog != null) {
							dialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						getJsonData(result.result);
						if (dialog != null) {
							dialog.dismiss();
						}
					}

					private void getJsonData(String json) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							// Codes 0 (deleted, then refresh), -1, 1, 2 and 601 produce toasts.
							// Other codes show nothing, and unparseable JSON is only logged.
							int code = -1;
							if (jsonObject != null) {
								code = jsonObject.getInt("code");
							}
							switch (code) {
							case 0:
								MyTools.showToast(context, "删除成功！");
								((NewInfoActivity) context).btn_refresh.performClick();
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
							case 601:
								MyTools.showToast(context, "申请授权的消息不存在！");
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	class ViewHolder {
		TextView tv_name, tv_state, tv_state2, tv_date;
		View v_line;
		ImageView iv_icon;
		ImageView iv_delete;
		ColorStateList stateColors;
	}
}
