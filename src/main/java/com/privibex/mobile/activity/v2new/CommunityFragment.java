/*
 * Shows a one-row list. Tapping the row opens RongIM's conversation list limited to private, group
 * and system conversations.
 */
package com.privibex.mobile.activity.v2new;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelin.mobile.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * 社区：我的会话（融云会话列表，单聊、群聊、系统消息）
 */
public class CommunityFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v4_tab_page, container, false);
		((TextView) view.findViewById(R.id.text_title)).setText(R.string.v4_tab_community);
		ListView listView = (ListView) view.findViewById(R.id.lv_page);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				new String[] { getString(R.string.v4_community_chats) }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The tapped position is ignored, since the list has a single entry.
				RongIM.getInstance().startConversationList(getActivity(), new Conversation.ConversationType[] {
						Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP,
						Conversation.ConversationType.SYSTEM });
			}
		});
		return view;
	}
}
