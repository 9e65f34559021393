/*
 * Robolectric tests in which the captain edits a team's profile and notices through the app's
 * screens, then reads the server through Later.server to confirm the changes were stored. setUp
 * creates one free-joining team owned by the first account, and both tests open its profile as
 * captain with type "0". detail is shared with RulesTest. saved waits for the success toast and
 * clears it, so consecutive calls each need a new toast.
 */
package com.privibex.mobile.laterteam;

import static com.privibex.mobile.TestSupport.waitUntil;
import static com.privibex.mobile.laterteam.Later.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v3new.active.EditContentActivity;
import com.privibex.mobile.activity.v3new.chedui.BikeGroupDetailActivity;
import com.privibex.mobile.activity.v3new.chedui.CreateGongGaoActivity;
import com.privibex.mobile.activity.v3new.chedui.GongGaoActivity;
import com.privibex.mobile.activity.v3new.chedui.GongGaoDetailActivity;
import com.privibex.mobile.activity.v3new.chedui.RulesActivity;
import com.valdelin.mobile.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The captain runs the team from its profile: logo, description, join rule, chat, notices. */
@RunWith(RobolectricTestRunner.class)
public class TeamDetailTest {

	private String owner, mid;

	@Before
	public void setUp() {
		TestSupport.reset();
		owner = as("13800000001");
		mid = team(owner, "环湖车队", "0");
	}

	/**
	 * Opens BikeGroupDetailActivity with status "1" and blocks until tv_name shows the name, so
	 * callers read a loaded profile.
	 */
	static BikeGroupDetailActivity detail(String mid, String type, String name) {
		BikeGroupDetailActivity detail = open(BikeGroupDetailActivity.class,
				new Intent().putExtra("mid", mid).putExtra("type", type).putExtra("status", "1"));
		waitUntil("the profile", () -> name.equals(text(detail, R.id.tv_name)));
		return detail;
	}

	private static void saved() {
		waitUntil("saved", () -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Without this reset the next saved() would pass at once on the previous toast.
		ShadowToast.reset();
	}

	@Test
	public void captainSetsRuleDescriptionLogoAndOpensTheChat() throws Exception {
		BikeGroupDetailActivity detail = detail(mid, "0", "环湖车队");
		assertEquals("自由加入", text(detail, R.id.tv_rule_1));

		detail.findViewById(R.id.rl_rule).performClick();
		RulesActivity rules = next(detail, RulesActivity.class);
		// tv_xysh_1 selects the review rule, which the server check below expects stored as isjoin
		// "1".
		rules.findViewById(R.id.tv_xysh_1).performClick();
		rules.findViewById(R.id.btn_right).performClick();
		back(detail, rules);
		saved();
		assertEquals("需要审核", text(detail, R.id.tv_rule_1));

		detail.findViewById(R.id.tv_desc).performClick();
		EditContentActivity edit = next(detail, EditContentActivity.class);
		((EditText) edit.findViewById(R.id.et_desc)).setText("每周六早上环湖");
		edit.findViewById(R.id.btn_right).performClick();
		back(detail, edit);
		saved();

		detail.findViewById(R.id.iv_icon).performClick();
		// The ll_delete item of the photo menu starts the album pick, whose result makes the
		// profile start the crop.
		menu(R.id.ll_delete);
		Intent album = shadowOf(detail).getNextStartedActivityForResult().intent;
		shadowOf(detail).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(detail).getNextStartedActivityForResult().intent;
		// The crop's output Uri names the file the profile reads next. The test writes a 150 by
		// 150 JPEG there itself, after creating its directory, since no crop screen runs.
		File logo = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		logo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(logo)) {
			Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Returning OK for the crop makes the profile save the logo, shown by the third saved()
		// and by the non-empty icon on the server.
		shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent());
		saved();

		JSONObject team = server("viewMotorcade", "uid", owner, "mid", mid).getJSONArray("response").getJSONObject(0);
		assertEquals("1", team.getString("isjoin"));
		assertEquals("每周六早上环湖", team.getString("descp"));
		assertFalse(team.getString("icon").isEmpty());

		// For the captain the join button opens the chat, whose targetId must be the team's token
		// from the server.
		detail.findViewById(R.id.btn_join).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertTrue(chat.getComponent().getClassName().endsWith("ConversationActivity"));
		assertEquals(team.getString("token"), chat.getData().getQueryParameter("targetId"));
	}

	@Test
	public void captainPublishesEditsAndDeletesANotice() {
		BikeGroupDetailActivity detail = detail(mid, "0", "环湖车队");
		detail.findViewById(R.id.rl_gg).performClick();
		// Built through a controller from the started intent so the test can pause and resume it
		// later, which is how the list picks up the new notice.
		ActivityController<GongGaoActivity> screen = Robolectric.buildActivity(GongGaoActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup();
		GongGaoActivity notices = screen.get();
		notices.findViewById(R.id.btn_right1).performClick();
		CreateGongGaoActivity form = next(notices, CreateGongGaoActivity.class);
		((EditText) form.findViewById(R.id.et_title)).setText("周六活动");
		((EditText) form.findViewById(R.id.et_content)).setText("周六早上七点湖边集合出发");
		form.findViewById(R.id.btn_right).performClick();
		waitUntil("published", form::isFinishing);

		screen.pause().resume();
		ListView list = list(notices, R.id.listview);
		waitUntil("the notice", () -> rows(list) == 1);
		// The first notice sits at position 1 in this list.
		list.performItemClick(null, 1, 0);
		GongGaoDetailActivity shown = next(notices, GongGaoDetailActivity.class);
		assertEquals("周六早上七点湖边集合出发", text(shown, R.id.tv_content));
		shown.findViewById(R.id.btn_right).performClick();
		CreateGongGaoActivity edit = next(shown, CreateGongGaoActivity.class);
		((EditText) edit.findViewById(R.id.et_title)).setText("周日活动");
		edit.findViewById(R.id.btn_right).performClick();
		waitUntil("edited", edit::isFinishing);
		back(shown, edit);
		assertEquals("周日活动", text(shown, R.id.tv_title));

		// Long-click and confirm delete the notice; the server must then report no notices for the
		// team.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		confirm(R.id.btn_right);
		waitUntil("deleted", () -> rows(list) == 0);
		// JSONException is checked and this test declares no throws, so it is rethrown as an
		// assertion failure.
		try {
			assertEquals(0, server("findMNotice", "uid", owner, "mid", mid).getJSONArray("response").length());
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}
}
