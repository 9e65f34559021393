// Stand-in for RongCloud's Conversation: only its ConversationType is used.
package io.rong.imlib.model;

public class Conversation {

	public enum ConversationType {
		PRIVATE(1, "private"), DISCUSSION(2, "discussion"), GROUP(3, "group"), SYSTEM(4, "system"),
		APP_PUBLIC_SERVICE(5, "app_public_service"), PUBLIC_SERVICE(6, "public_service");

		private final int value;
		private final String name;

		ConversationType(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}
	}
}
