// Stand-in for RongCloud's Message: a message as sent (see RongIMClient.getSentMessages).
package io.rong.imlib.model;

public class Message {
	private final Conversation.ConversationType conversationType;
	private final String targetId;
	private final MessageContent content;
	private final String pushContent, pushData;

	public Message(Conversation.ConversationType conversationType, String targetId, MessageContent content,
			String pushContent, String pushData) {
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.content = content;
		this.pushContent = pushContent;
		this.pushData = pushData;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public MessageContent getContent() {
		return content;
	}

	public String getPushContent() {
		return pushContent;
	}

	public String getPushData() {
		return pushData;
	}
}
