/*
 * Robolectric tests for the pages under the menu avatar's Mine screen: the update check, the usage
 * guide, offline maps, profile editing with avatar upload, password change and feedback. setUp
 * launches a logged-in rider and opens Mine, so every test begins on that page with
 * Privibex_constant.uid set. Effects on the server are read back through Backend.user,
 * Backend.feedback and plain HTTP requests. Confirmations go through waitForDialog and the
 * dialog's btn_left.
 */
package com.privibex.mobile.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v2new.LoadHtmlActivity;
import com.privibex.mobile.activity.v2new.MainActivityforv1;
import com.privibex.mobile.activity.v2new.OfflineMapActivity;
import com.privibex.mobile.activity.v2new.PersonCenterActivity;
import com.privibex.mobile.activity.v2new.WheelActivity;
import com.privibex.mobile.activity.wode.EditItemInfoActivity;
import com.privibex.mobile.activity.wode.ModifyPwdActivity;
import com.privibex.mobile.activity.wode.OpinionActivity;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.util.MD5;
import com.valdelin.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import backend.Backend;

/** The screens under the menu's avatar → 我的: update check, usage guide, offline maps, profile, password, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	/**
	 * This is rebuilt by each setUp, so no test sees another test's screen.
	 */
	private MainActivityforv1 main;

	@Before
	public void setUp() {
		TestSupport.reset();
		main = StartSupport.launchLoggedIn("13700000001", "secret1");
		StartSupport.menu(main, R.id.iv_head);
	}

	/** Taps a row of 我的 and opens the screen it starts. */
	private <T extends Activity> T open(int row) {
		StartSupport.menu(main, row);
		// The type T comes from the caller's variable, so a mismatch fails there with a
		// ClassCastException.
		return StartSupport.follow(main);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void waitForToast(String text) {
		TestSupport.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Dialog waitForDialog() {
		// A showing dialog without btn_left does not end the wait.
		TestSupport.waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_left) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void updateCheckOffersOnlyANewerVersion() {
		// versionCode is 1
		Backend.release(1, "http://api.example:800/apk/privibex-1.apk", "");
		StartSupport.menu(main, R.id.rl_setting);
		// A release code equal to the installed version gives this toast and offers no download.
		waitForToast("已经是最新版了！无需更新");

		Backend.release(2, "http://api.example:800/apk/privibex-2.apk", "修复已知问题");
		StartSupport.menu(main, R.id.rl_setting);
		Dialog offer = waitForDialog();
		// The offer text is a fixed header, a blank line, and then the release notes given to
		// Backend.release.
		assertEquals("发现新版本\n\n修复已知问题", ((TextView) offer.findViewById(R.id.hint_content)).getText().toString());
		offer.findViewById(R.id.btn_left).performClick();
		DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		// Confirming queues exactly one DownloadManager request, and its URI is the one from the
		// newer release.
		assertEquals(1, shadowOf(downloads).getRequestCount());
		assertEquals(Uri.parse("http://api.example:800/apk/privibex-2.apk"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
	}

	@Test
	public void usageGuideShowsTheServedPage() throws Exception {
		LoadHtmlActivity guide = open(R.id.rl_syjc);
		String url = "http://www.appserver.example//use/AS0/shebei_problem.html";
		// The URL keeps its double slash and is compared exactly as the screen builds it.
		assertEquals(url, shadowOf((android.webkit.WebView) guide.findViewById(R.id.webview)).getLastLoadedUrl());
		// the page is on port 80 of the vendor's web host; the stand-in serves it on its own port
		try (InputStream page = new URL("http", "www.appserver.example", 800, "//use/AS0/shebei_problem.html").openStream()) {
			// This only checks that the served body mentions the page's file name.
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("shebei_problem.html"));
		}
	}

	@Test
	public void offlineMapsDownloadACity() {
		OfflineMapActivity maps = open(R.id.rl_offlinemap);
		ExpandableListView list = (ExpandableListView) maps.findViewById(R.id.elv_city);
		int guangdong = 0;
		// The loop has no bound, so it relies on the province being listed.
		while (!"广东省".equals(((java.util.Map<?, ?>) list.getExpandableListAdapter().getGroup(guangdong)).get("name"))) {
			guangdong++;
		}
		// A child has a flat list position only while its group is expanded, so the group is
		// expanded before the click.
		list.expandGroup(guangdong);
		int shenzhen = 0;
		while (!"深圳市".equals(((java.util.Map<?, ?>) list.getExpandableListAdapter().getChild(guangdong, shenzhen)).get("name"))) {
			shenzhen++;
		}
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(guangdong, shenzhen)), 0);
		// Idling lets the download started by the click finish before its state is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已下载", ((java.util.Map<?, ?>) list.getExpandableListAdapter().getChild(guangdong, shenzhen)).get("state"));

		// downloaded maps stay listed as such
		maps.finish();
		OfflineMapActivity again = open(R.id.rl_offlinemap);
		ExpandableListView list2 = (ExpandableListView) again.findViewById(R.id.elv_city);
		// The reopened screen builds a new adapter. The same group and child indexes are reused,
		// which assumes the list order does not change.
		assertEquals("已下载", ((java.util.Map<?, ?>) list2.getExpandableListAdapter().getChild(guangdong, shenzhen)).get("state"));
	}

	@Test
	public void profileFieldsAndAvatarAreSavedOnTheServer() throws Exception {
		PersonCenterActivity profile = open(R.id.rl_mine);
		String uid = Privibex_constant.uid;

		profile.findViewById(R.id.rl_name).performClick();
		EditItemInfoActivity name = StartSupport.follow(profile);
		type(name, R.id.et_content, "风一样的骑手");
		name.findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("name saved", name::isFinishing);
		assertEquals("风一样的骑手", Backend.user(uid, "name"));
		StartSupport.returnTo(profile);

		// the age shows while the height is still empty
		profile.findViewById(R.id.rl_age).performClick();
		WheelActivity ageWheel = StartSupport.follow(profile);
		// The value passed is the position of "34" in the displayed values, and the wheel is the
		// first child of ll_wheel.
		NumberPicker age = (NumberPicker) ((LinearLayout) ageWheel.findViewById(R.id.ll_wheel)).getChildAt(0);
		age.setValue(Arrays.asList(age.getDisplayedValues()).indexOf("34"));
		ageWheel.findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("age saved", ageWheel::isFinishing);
		StartSupport.returnTo(profile);
		assertEquals("34", ((TextView) profile.findViewById(R.id.tv_age)).getText().toString());

		profile.findViewById(R.id.rl_shengao).performClick();
		WheelActivity wheel = StartSupport.follow(profile);
		NumberPicker height = (NumberPicker) ((LinearLayout) wheel.findViewById(R.id.ll_wheel)).getChildAt(0);
		height.setValue(Arrays.asList(height.getDisplayedValues()).indexOf("182"));
		wheel.findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("height saved", wheel::isFinishing);
		assertEquals("182", Backend.user(uid, "height"));

		StartSupport.returnTo(profile);
		assertEquals("风一样的骑手", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
		// The profile shows the saved height with a "cm" suffix.
		assertEquals("182cm", ((TextView) profile.findViewById(R.id.tv_height)).getText().toString());

		// avatar: from the gallery, then cropped to icon_head.jpg, then uploaded
		profile.findViewById(R.id.rl_headview).performClick();
		// In this popup, the row with id ll_delete is the one that starts the gallery pick, as the
		// next assert shows.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_delete).performClick();
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		// The crop request names its output file, and the test writes that file itself as a solid
		// 150x150 JPEG.
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap picture = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF2E7D32);
		try (FileOutputStream out = new FileOutputStream(cropped)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// An OK result with an empty intent makes the screen read the cropped file and upload it.
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitForToast("上传成功！");
		String photo = Backend.user(uid, "photo");
		assertEquals(photo, new DataHelper(profile).getUserInfo().getPhoto());
		try (InputStream served = new URL("http://api.example:800/" + photo).openStream()) {
			// The photo path the server stored is fetched from the server root, and its bytes must
			// equal the cropped file exactly.
			assertArrayEquals(Files.readAllBytes(cropped.toPath()), served.readAllBytes());
		}
	}

	@Test
	public void changePasswordChecksTheOldOne() {
		ModifyPwdActivity screen = open(R.id.rl_mdpass);
		type(screen, R.id.et_old_pwd, "nosuch");
		type(screen, R.id.et_new_pwd, "newpass1");
		type(screen, R.id.et_repwd, "newpass1");
		screen.findViewById(R.id.btn_right).performClick();
		waitForToast("原密码错误");

		// Only the old password changes; both new-password fields still hold "newpass1".
		type(screen, R.id.et_old_pwd, "secret1");
		screen.findViewById(R.id.btn_right).performClick();
		waitForDialog().findViewById(R.id.btn_left).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(MD5.getMD5("newpass1").toLowerCase(), Backend.user(Privibex_constant.uid, "password").toLowerCase());
	}

	@Test
	public void feedbackIsStoredAndEmptyTextRefused() {
		OpinionActivity screen = open(R.id.rl_opinion);
		screen.findViewById(R.id.btn_right).performClick();
		// The empty-text refusal is read without waiting, so it happens synchronously on the
		// click.
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		type(screen, R.id.et_content, "希望能导出轨迹");
		screen.findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("feedback sent", screen::isFinishing);
		// Backend.feedback stores each entry as "uid: text", and the list must hold exactly this
		// one entry.
		assertEquals(Arrays.asList(Privibex_constant.uid + ": 希望能导出轨迹"), Backend.feedback());
	}
}
