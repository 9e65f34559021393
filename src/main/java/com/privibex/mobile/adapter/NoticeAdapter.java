/*
 * Chat-style notice rows. For each NoticeBean, isIncoming chooses the left or right avatar and the
 * side the message block aligns to. Time, name and content are copied in as text, and the avatar
 * is loaded through Picasso.
 */
package com.privibex.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privibex.mobile.bean.NoticeBean;
import com.squareup.picasso.Picasso;
import com.valdelin.mobile.R;

import java.util.List;

/**
 * 活动群信和小秘书消息：收到的头像在左，自己发的在右
 */
public class NoticeAdapter extends BaseListAdapter<NoticeBean> {

	public NoticeAdapter(Context context, List<NoticeBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is kept, so every bind looks the views up with findViewById, recycled rows
		// included.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_notice_msg, parent, false);
		}
		NoticeBean notice = list.get(position);
		ImageView left = (ImageView) convertView.findViewById(R.id.iv_left);
		ImageView right = (ImageView) convertView.findViewById(R.id.iv_right);
		ImageView avatar = notice.isIncoming() ? left : right;
		// The unused side is made INVISIBLE rather than GONE, so both sides keep their space and
		// the layout does not shift between rows.
		left.setVisibility(notice.isIncoming() ? View.VISIBLE : View.INVISIBLE);
		right.setVisibility(notice.isIncoming() ? View.INVISIBLE : View.VISIBLE);
		((LinearLayout) convertView.findViewById(R.id.ll_msg)).setGravity(notice.isIncoming() ? Gravity.LEFT : Gravity.RIGHT);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(notice.getTime());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(notice.getName());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(notice.getContent());
		// 头像可能是完整地址，也可能是服务器上的相对路径
		String photo = notice.getPhoto();
		if (TextUtils.isEmpty(photo)) {
			// Cancelling a pending load matters for recycled rows; otherwise an earlier row's
			// image request could land on this avatar after the default is set.
			Picasso.with(context).cancelRequest(avatar);
			avatar.setImageResource(R.drawable.tongxl_mrtouxiang);
		} else {
			// Paths that start with http are used as they are and all others get the fixed server
			// prefix. The default avatar shows while loading and on error.
			Picasso.with(context).load(photo.startsWith("http") ? photo : "http://api.example:800/" + photo)
					.placeholder(R.drawable.tongxl_mrtouxiang).error(R.drawable.tongxl_mrtouxiang).into(avatar);
		}
		return convertView;
	}
}
