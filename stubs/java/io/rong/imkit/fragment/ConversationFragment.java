// Stand-in for RongCloud's ConversationFragment (a support-v4 Fragment): shows the messages sent to
// the conversation named by its Uri (rong://…/conversation/<type>?targetId=…).
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class ConversationFragment extends Fragment {
	private Uri uri;
	private TextView messages;

	public void setUri(Uri uri) {
		this.uri = uri;
		show();
	}

	public Uri getUri() {
		return uri;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		messages = new TextView(getActivity());
		show();
		return messages;
	}

	@Override
	public void onResume() {
		super.onResume();
		show();
	}

	private void show() {
		if (messages == null || uri == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		// Only messages sent through the stub RongIMClient appear, as plain text; RongCloud's
		// fragment also shows received messages and an input bar.
		for (Message m : RongIMClient.getInstance().getSentMessages()) {
			if (m.getTargetId() != null && m.getTargetId().equals(uri.getQueryParameter("targetId"))
					&& m.getConversationType().getName().equals(uri.getLastPathSegment())) {
				sb.append(m.getContent()).append('\n');
			}
		}
		messages.setText(sb);
	}
}
