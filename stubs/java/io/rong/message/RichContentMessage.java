// Stand-in for RongCloud's RichContentMessage: a card with a title, text and a link or image url.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {
	private final String title, content, url;

	private RichContentMessage(String title, String content, String url) {
		this.title = title;
		this.content = content;
		this.url = url;
	}

	public static RichContentMessage obtain(String title, String content, String url) {
		return new RichContentMessage(title, content, url);
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return title + ": " + content;
	}
}
