// Stand-in for RongCloud's RongIMClient: nothing leaves the device; sent messages are recorded
// (getSentMessages, for tests) and their callbacks told of success on the main looper.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {
	private static final RongIMClient INSTANCE = new RongIMClient();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final List<Message> sent = new ArrayList<Message>();

	public static RongIMClient getInstance() {
		return INSTANCE;
	}

	public abstract static class ResultCallback<T> {
		public abstract void onSuccess(T result);
	}

	/** Answered with the user id: here the token itself, as no server maps tokens to users. */
	public abstract static class ConnectCallback extends ResultCallback<String> {
	}

	public abstract static class SendMessageCallback {
		public abstract void onSuccess(Integer messageId);
	}

	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
			String pushContent, String pushData, final SendMessageCallback callback,
			final ResultCallback<Message> resultCallback) {
		final Message message = new Message(type, targetId, content, pushContent, pushData);
		final int id;
		synchronized (sent) {
			sent.add(message);
			id = sent.size();
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(id);
				}
				if (resultCallback != null) {
					resultCallback.onSuccess(message);
				}
			}
		});
	}

	/** The messages sent so far, oldest first. */
	public List<Message> getSentMessages() {
		synchronized (sent) {
			return new ArrayList<Message>(sent);
		}
	}
}
