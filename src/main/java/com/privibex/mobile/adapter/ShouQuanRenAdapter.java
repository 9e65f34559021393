/*
 * Shows a list of authorized people, each row with name, id, avatar and, depending on the mode
 * flag, either edit and delete buttons or an arrow. The delete button opens a confirm dialog.
 * Confirming stores the row index in pos and posts a delete request for that row's eid through
 * httpUtils. The adapter is also that request's listener: each failure callback only closes the
 * progress dialog. Success removes list[pos], clicks ShouQuanActivity.tv_ref, redraws the list and
 * sets DoteyManageFragment.isUpdate so the other screen knows to reload.
 */
package com.privibex.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.privibex.mobile.activity.guanjia.ShouQuanActivity;
import com.privibex.mobile.activity.v2new.DoteyManageFragment;
import com.privibex.mobile.bean.ShouQuanRenBean;
import com.privibex.mobile.dialog.BaseConfirmDialog;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.PublicUtil;
import com.privibex.xutils.XutiLRequestListener;
import com.privibex.xutils.Xutils_HttpUtils;
import com.valdelin.mobile.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class ShouQuanRenAdapter extends BaseAdapter implements
		XutiLRequestListener {
	private List<ShouQuanRenBean> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Index of the row whose delete was last confirmed; doResultSuccess removes exactly this
	 * index, so it must still match the list when the reply arrives.
	 */
	private int pos;
	private Xutils_HttpUtils httpUtils;
	/**
	 * 1 selects edit mode (animated icon, edit and delete shown); any other value shows only the
	 * arrow.
	 */
	private int flag;

	public ShouQuanRenAdapter(Context context, List<ShouQuanRenBean> list,
			int flag) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Passing this as the listener routes every request result to the doFail/doResult
		// callbacks below.
		httpUtils = new Xutils_HttpUtils(context, this);
		this.flag = flag;
	}

	@Override
	public int getCount() {

		// A null list is shown as an empty list instead of failing.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final ShouQuanRenBean shouQuanRenBean = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shouquanren_layout,
					null);
			holder = new ViewHolder();
			holder.tv_odh = (TextView) convertView.findViewById(R.id.tv_odh);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.btn_del = (ImageView) convertView.findViewById(R.id.btn_del);
			holder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			holder.iv_edit = (ImageView) convertView.findViewById(R.id.btn_edit);
			holder.iv_jt = (ImageView) convertView.findViewById(R.id.btn_jt);
			convertView.setTag(holder);
		} else {
			// Recycled rows reuse their holder, so every view state below must be set on each
			// bind, not only on inflation.
			holder = (ViewHolder) convertView.getTag();
		}
		// The slide-in animation restarts on every bind while in edit mode, including rebinds
		// after scrolling.
		if (flag == 1) {
			Animation anim = AnimationUtils.loadAnimation(context,
					R.anim.push_left_in);
			holder.iv_icon.startAnimation(anim);
			holder.iv_edit.setVisibility(View.VISIBLE);
			holder.btn_del.setVisibility(View.VISIBLE);
			holder.iv_jt.setVisibility(View.GONE);
		} else {
			holder.iv_edit.setVisibility(View.GONE);
			holder.btn_del.setVisibility(View.GONE);
			holder.iv_jt.setVisibility(View.VISIBLE);
		}
		holder.iv_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		holder.tv_name.setText(shouQuanRenBean.getUserBean().getName());
		holder.tv_odh.setText(shouQuanRenBean.getUserBean().getOdierid());
		// The listener is replaced on each bind so a recycled row captures its current position
		// and bean, not those of the row it showed before.
		holder.btn_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ConfirmDialog(context, "您确定要移除该授权人吗?", "取消", "确定",
						new BaseConfirmDialog.OnActionClickListener() {

							@Override
							public void onActionRight(BaseConfirmDialog dialog) {
								// Saved only when the user confirms, so cancelling leaves any
								// earlier pos untouched.
								pos = position;
								MyTools.showProgressDialog(context, "加载中...");
								RequestParams params = new RequestParams();
								params.addQueryStringParameter("id",
										shouQuanRenBean.getEid());
								httpUtils
										.httpSendPost(
												"http://api.example:800/app/deleteEmpower.action",
												params);
								dialog.dismiss();
							}

							@Override
							public void onActionLeft(BaseConfirmDialog dialog) {

								dialog.dismiss();
							}
						}).show();
			}
		});
		String str_photo = shouQuanRenBean.getUserBean().getPhoto();// 从服务器获得头像路径
		// Cancelling first stops an avatar load started for this view's previous row from later
		// overwriting the default icon.
		if (str_photo == null || "".equals(str_photo)) {
			Picasso.with(context).cancelRequest(holder.iv_icon);
			holder.iv_icon.setImageResource(R.drawable.icon_default);
		} else {
			String path = "http://api.example:800/" + str_photo;
			// Picasso scales the photo to 50x50 and then rounds it. The constant key means every
			// avatar shares one transformation key in Picasso's cache naming.
			Picasso.with(context).load(path).resize(50, 50)
					.transform(new Transformation() {
						@Override
						public Bitmap transform(Bitmap source) {
							Bitmap bitmap = null;
							if (source != null) {
								bitmap = PublicUtil.toRoundBitmap(source);
							}
							source.recycle();
							return bitmap;
						}
						@Override
						public String key() {
							return "Transformation";
						}
					}).into(holder.iv_icon);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_odh, tv_name;
		ImageView btn_del, iv_edit, iv_icon, iv_jt;
	}

	@Override
	public void doFail() {
		MyTools.dismissDialog();
	}

	@Override
	public void doFail(int resultNumber) {
		MyTools.dismissDialog();

	}

	@Override
	public void doResultFail(int resultCode) {
		MyTools.dismissDialog();

	}

	@Override
	public void doResultSuccess(String result) {
		MyTools.dismissDialog();
		MyTools.showToast(context, "删除成功！");
		// Removal happens before notifyDataSetChanged so the redraw already lacks the row. Removal
		// also happens before the tv_ref click refreshes the owning screen.
		this.list.remove(pos);
		ShouQuanActivity.tv_ref.performClick();
		this.notifyDataSetChanged();
		DoteyManageFragment.isUpdate = true;
	}
}
