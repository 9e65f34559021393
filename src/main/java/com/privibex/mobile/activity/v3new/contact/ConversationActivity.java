package com.privibex.mobile.activity.v3new.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.v3new.chedui.DYSHActivity;
import com.valdelin.mobile.R;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation.ConversationType;

import java.util.Locale;

/**
 * 会话界面。
 */
public class ConversationActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * The activity extends FragmentActivity rather than the app's base activity, so it keeps its
	 * own context reference, which onClick uses.
	 */
	private Context context;

	@ViewInject(R.id.btn_back)
	private ImageView ib_back;// 返回

	@ViewInject(R.id.text_title)
	private TextView tv_title;

	@ViewInject(R.id.btn_right1)
	private Button btn_right;

	/**
	 * 对方id
	 */
	private String targetId;

	private ConversationType conversationType;

	private String title;

	/**
	 * 初始化 View
	 */
	private void initView() {
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(this);
	}

	/**
	 * 读取 intent 中的会话参数，展示指定的 title 和会话。
	 */
	private void handleIntent(Intent intent) {
		// The intent must carry a data URI. The type comes from its last path segment, upper-cased
		// to match the enum constant, so a URI ending in "/group" gives GROUP, and an unknown
		// segment makes valueOf throw. The fixed Locale.US keeps this case mapping independent of
		// the device language.
		targetId = intent.getData().getQueryParameter("targetId");
		title = intent.getData().getQueryParameter("title");
		tv_title.setText(title);
		conversationType = ConversationType.valueOf(intent.getData()
				.getLastPathSegment().toUpperCase(Locale.US));

		if (conversationType.getValue() == ConversationType.GROUP.getValue()) {
			btn_right.setVisibility(View.VISIBLE);
			btn_right.setBackgroundResource(R.drawable.tongxl_liaotianck);
			btn_right.setOnClickListener(this);
		}

		showConversation(conversationType, targetId);
	}

	/**
	 * 展示会话界面。
	 */
	private void showConversation(ConversationType type, String targetId) {
		ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager()
				.findFragmentById(R.id.conversation);

		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName)
				.buildUpon().appendPath("conversation")
				.appendPath(type.getName().toLowerCase(Locale.US))
				.appendQueryParameter("targetId", targetId).build();

		fragment.setUri(uri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_conversation_layout);

		ViewUtils.inject(this);

		// context is set before handleIntent and before any click, since onClick builds its intent
		// from it.
		context = this;

		ActivityTaskManager.getInstance().putActivity("ConversationActivity", this);
		initView();
		handleIntent(getIntent());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right1:
			// Opens DYSHActivity for this group with type 0 and no data list.
			Intent rightIntent = new Intent(context, DYSHActivity.class);
			rightIntent.putExtra("mid", targetId);
			rightIntent.putExtra("type", 0);
			rightIntent.putStringArrayListExtra("data", null);
			startActivity(rightIntent);
			break;
		case R.id.btn_back:
			finish();
			ActivityTaskManager.getInstance().removeActivity("ConversationActivity");
			break;
		}
	}
}
