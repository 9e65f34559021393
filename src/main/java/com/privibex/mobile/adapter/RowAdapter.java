/*
 * Template for lists that share one row layout. getView inflates or recycles the row, caches its
 * four views in a Row tag and passes the item to the subclass's bind. Subclasses use the helpers
 * to load icons with Picasso, choose a display name and turn a role code into its label.
 */
package com.privibex.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valdelin.mobile.R;

import java.util.List;
import java.util.Map;

/**
 * 车队、车店、队员、报名人、活动、公告列表共用的一行（R.layout.item_member）：图标、名称、说明、右侧状态
 */
public abstract class RowAdapter<T> extends BaseListAdapter<T> {

	protected RowAdapter(Context context, List<T> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Row row;
		if (convertView == null) {
			// Inflated against the parent without attaching, so the layout params from the XML
			// apply.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
			row = new Row(convertView);
			// Recycled views reuse this Row, so bind must set every field it uses or values from
			// an earlier item stay visible.
			convertView.setTag(row);
		} else {
			row = (Row) convertView.getTag();
		}
		bind(row, list.get(position));
		return convertView;
	}

	protected abstract void bind(Row row, T item);

	/** 服务器返回的相对路径补上地址，没有图时用默认图 */
	protected void loadIcon(ImageView view, String path, int defaultRes) {
		if (TextUtils.isEmpty(path)) {
			// Cancelling the pending request stops a recycled row from receiving an earlier row's
			// image.
			Picasso.with(context).cancelRequest(view);
			view.setImageResource(defaultRes);
		} else {
			// Images are centre-cropped to 100 by 100 pixels, and the default image shows while
			// loading and on failure.
			Picasso.with(context).load("http://api.example:800/" + path).placeholder(defaultRes).error(defaultRes)
					.centerCrop().resize(100, 100).into(view);
		}
	}

	/** 昵称，没有时用偶地号 */
	static String name(Map<String, String> item) {
		// An empty or missing name falls back to odierid, which may itself be null.
		return TextUtils.isEmpty(item.get("name")) ? item.get("odierid") : item.get("name");
	}

	/** 车队里的身份：0 队长，1 管理员，99 队员 */
	String role(String type) {
		if ("0".equals(type)) {
			return context.getString(R.string.tv_role_owner);
		} else if ("1".equals(type)) {
			return context.getString(R.string.tv_role_admin);
		} else if ("99".equals(type)) {
			return context.getString(R.string.tv_role_member);
		}
		// Any other code, null included, gives an empty label.
		return "";
	}

	public static class Row {
		public ImageView icon;
		public TextView name, desc, status;

		Row(View view) {
			icon = (ImageView) view.findViewById(R.id.iv_icon);
			name = (TextView) view.findViewById(R.id.tv_name);
			desc = (TextView) view.findViewById(R.id.tv_desc);
			status = (TextView) view.findViewById(R.id.tv_status);
		}
	}
}
