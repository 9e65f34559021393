// Stand-in for RongCloud's MessageContent: the body of a chat message, with an app-defined extra.
package io.rong.imlib.model;

public abstract class MessageContent {
	private String extra;

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
