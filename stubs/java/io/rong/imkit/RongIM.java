// Stand-in for RongCloud's RongIM kit: connect answers success; a private or group chat opens the
// app's own ConversationActivity with a rong://<package>/conversation/<type>?targetId=&title= Uri;
// the kit's conversation list screen is not rebuilt (the request is only kept).
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class RongIM {
	private static final RongIM INSTANCE = new RongIM();
	private static final String CONVERSATION_ACTIVITY = "com.privibex.mobile.activity.v3new.contact.ConversationActivity";
	private static String token;
	private Conversation.ConversationType[] conversationListTypes;

	public interface OnReceiveUnreadCountChangedListener {
		void onMessageIncreased(int count);
	}

	public static RongIM getInstance() {
		return INSTANCE;
	}

	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		RongIM.token = token;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(token);
			}
		});
	}

	/** The token of the current connection, or null. */
	public static String getToken() {
		return token;
	}

	public void disconnect() {
		token = null;
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
	}

	public void startGroupChat(Context context, String targetGroupId, String title) {
		startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
	}

	public void startConversationList(Context context, Conversation.ConversationType[] types) {
		conversationListTypes = types;
	}

	/** The types of the last conversation list asked for, or null. */
	public Conversation.ConversationType[] getConversationListTypes() {
		return conversationListTypes;
	}

	private void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(type.getName()).appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri).setClassName(context, CONVERSATION_ACTIVITY);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
