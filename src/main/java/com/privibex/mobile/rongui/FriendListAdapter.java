/*
 * Adapter over Friend rows that must already be ordered by search key. updateData swaps in the
 * list and rebuilds sections as the distinct keys in first-seen order. The SectionIndexer methods
 * map between positions and sections by linear scans. getView uses them to show the letter row
 * only on the first friend of each section, and fills the rest of the row from the Friend and the
 * three mode flags.
 */
package com.privibex.mobile.rongui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import com.privibex.mobile.adapter.BaseListAdapter;
import com.privibex.mobile.bean.Friend;
import com.privibex.mobile.rongui.holder.FriendViewHolder;
import com.squareup.picasso.Picasso;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 按首字母分组的好友（和车队）列表。分组就是好友的索引字母，列表须已按字母排好；
 * 实现 SectionIndexer，PinnedHeaderListView 据此在顶部固定当前分组的字母
 */
public class FriendListAdapter extends BaseListAdapter<Friend> implements SectionIndexer {

	/**
	 * The distinct search keys as strings; a key's index here is its section number.
	 */
	private List<String> sections = new ArrayList<String>();
	/** 1：行尾显示选中框（邀请、分享时选人） */
	private int choiceMode;
	/** 1：显示签名 */
	private int descVisible;
	/** 1：不显示每组第一行上的字母 */
	private int indexHidden;

	public FriendListAdapter(Context context, List<Friend> friends, int choiceMode, int descVisible, int indexHidden) {
		super(context, friends);
		this.choiceMode = choiceMode;
		this.descVisible = descVisible;
		this.indexHidden = indexHidden;
		// Called after super so that sections matches the list from the start.
		updateData(friends);
	}

	public void updateData(List<Friend> friends) {
		// updateData itself does not call notifyDataSetChanged, so a visible list redraws only
		// when the caller triggers it.
		this.list = friends;
		sections.clear();
		for (Friend f : friends) {
			String key = String.valueOf(f.getSearchKey());
			// Only the first occurrence adds a section: keys A, A, B give sections [A, B].
			if (!sections.contains(key)) {
				sections.add(key);
			}
		}
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= sections.size()) {
			return -1;
		}
		String key = sections.get(section);
		// Returns the first row with the section's key. With row keys A, A, B, C, section 2 (C)
		// maps to position 3.
		for (int i = 0; i < list.size(); i++) {
			if (key.equals(String.valueOf(list.get(i).getSearchKey()))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return -1;
		}
		// The section is the index of the row's key in sections. With rows A, A, B, position 2
		// maps to section 1.
		return sections.indexOf(String.valueOf(list.get(position).getSearchKey()));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.de_item_friend, parent, false);
			holder = new FriendViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FriendViewHolder) convertView.getTag();
		}
		Friend friend = list.get(position);
		holder.friend = friend;
		int section = getSectionForPosition(position);
		// A row starts its section when the section's first position is the row itself. Row 1 in
		// A, A, B does not, so its letter row is hidden.
		boolean first = getPositionForSection(section) == position;
		holder.index.setVisibility(indexHidden != 1 && first ? View.VISIBLE : View.GONE);
		// This needs the row's key to be present in sections, which holds while list is the one
		// passed to updateData.
		holder.indexText.setText(sections.get(section));
		// 车队的昵称以 "$" 开头，只用于分组
		String name = friend.getNickname() == null ? "" : friend.getNickname();
		// A null nickname shows as empty text.
		holder.name.setText(name.startsWith("$") ? name.substring(1) : name);
		holder.desc.setVisibility(descVisible == 1 && !TextUtils.isEmpty(friend.getDesc()) ? View.VISIBLE : View.GONE);
		holder.desc.setText(friend.getDesc());
		holder.check.setVisibility(choiceMode == 1 ? View.VISIBLE : View.GONE);
		// Status 0 is unchecked and any other status is checked. Status 2 also disables the box so
		// the user cannot change it.
		holder.check.setChecked(friend.getStatus() != 0);
		holder.check.setEnabled(friend.getStatus() != 2);
		// Loading into the recycled holder's ImageView makes Picasso replace any earlier request
		// for that view. The default portrait shows while loading and on error.
		Picasso.with(context).load(friend.getPortrait()).placeholder(R.drawable.tongxl_mrtouxiang)
				.error(R.drawable.tongxl_mrtouxiang).into(holder.portrait);
		return convertView;
	}
}
