/*
 * Holds the views of one friend row, found once by id when the row is inflated, plus the Friend
 * the row currently shows. The adapter stores the holder as the row's tag and refreshes these
 * fields in getView.
 */
package com.privibex.mobile.rongui.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.privibex.mobile.bean.Friend;
import com.valdelin.mobile.R;

/**
 * 好友列表一行的控件和这一行的好友（作为行的 tag）
 */
public class FriendViewHolder {

	/**
	 * Set on every bind, so it always points at the friend the row is showing.
	 */
	public Friend friend;
	public View index;
	public TextView indexText, name, desc;
	public ImageView portrait;
	public CheckBox check;

	public FriendViewHolder(View view) {
		// index is the container whose visibility toggles the letter row, and indexText is the
		// letter inside it.
		index = view.findViewById(R.id.de_ui_friend_index);
		indexText = (TextView) view.findViewById(R.id.tv_index);
		portrait = (ImageView) view.findViewById(R.id.de_ui_friend_icon);
		name = (TextView) view.findViewById(R.id.de_ui_friend_name);
		desc = (TextView) view.findViewById(R.id.tv_desc);
		check = (CheckBox) view.findViewById(R.id.cb_select);
	}
}
