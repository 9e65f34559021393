/*
 * Covers both sides of granting access to a tracker. Another user asks the owner, the owner
 * answers the requests from the message screens, and the owner grants or withdraws access by
 * account name. setUp logs in `me`, adds a second account `other` and creates one unbound device;
 * each test binds it to whichever side should own it. Screens are chained by building each started
 * intent with Robolectric. Results are checked on the backend by fetching its JSON text through
 * Devices.call and looking for a `"uid":"…"` entry.
 */
package com.privibex.mobile.devices;

import static com.privibex.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.AboutActivity;
import com.privibex.mobile.activity.ApplyNewsActivity;
import com.privibex.mobile.activity.CaptureActivity1;
import com.privibex.mobile.activity.NewInfoActivity;
import com.privibex.mobile.activity.guanjia.ShouQuanActivity;
import com.privibex.mobile.activity.guanjia.ShouQuanRenListActivity;
import com.privibex.mobile.activity.v2new.DoteyManageFragment;
import com.privibex.mobile.activity.v2new.MainActivityforv1;
import com.privibex.mobile.activity.v2new.NewsTypeActivity;
import com.privibex.mobile.activity.v4new.MessageOfSystemActivity;
import com.valdelin.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Ask an owner for access, the owner answers the requests, the owner shares and revokes directly. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	/**
	 * The device's authorised-user list. Tests search its reply text for a uid entry.
	 */
	private static final String USERS = "http://api.vendor.example:800/app/findAllUser.action?imei=1000000001";
	private String me;
	/**
	 * Uid of the second account, used as the requester or the grantee depending on the test.
	 */
	private String other;

	@Before
	public void setUp() {
		TestSupport.reset();
		me = TestSupport.login("13800000001", "123456");
		other = Backend.addUser("13800000002", "123456");
		// The device is created without an owner; each test binds it to one side.
		Backend.addDevice("1000000001", "S1", "8888", "3").battery(50).status("1");
	}

	/**
	 * Files an access request for the device from the given uid straight on the backend, skipping
	 * the apply screen.
	 */
	private static void apply(String uid) {
		Devices.call("http://oldappapi.example:800/api/saveMessage.action?id=" + uid + "&imei=1000000001");
	}

	/** 申请授权 from the devices menu, the id scanned, the terms read and accepted. */
	@Test
	public void applyForAccess() {
		// Here `other` owns the device, so the logged-in account is the one asking for access.
		Devices.bind(other, "1000000001", "8888");
		DoteyManageFragment screen = Devices.open();
		// btn_right1 opens a popup menu, and its ll_shouq entry starts the apply screen.
		screen.getView().findViewById(R.id.btn_right1).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_shouq).performClick();
		ApplyNewsActivity apply = Robolectric.buildActivity(ApplyNewsActivity.class,
				shadowOf(screen.getActivity()).getNextStartedActivity()).setup().get();

		apply.findViewById(R.id.ll_10).performClick();
		// The capture screen is given this text as the scanned content. The apply screen is
		// expected to fill et_id with only the id taken from it.
		CaptureActivity1.scanned = "http://vendor.example/d?id=1000000001";
		Intent scanIntent = shadowOf(apply).getNextStartedActivity();
		CaptureActivity1 scan = Robolectric.buildActivity(CaptureActivity1.class, scanIntent).setup().get();
		// Robolectric does not route results between activities built separately, so the capture
		// screen's result is handed back to the apply screen here.
		shadowOf(apply).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		assertEquals("1000000001", ((EditText) apply.findViewById(R.id.et_id)).getText().toString());

		apply.findViewById(R.id.tv_gongyue).performClick();
		Activity terms = Robolectric.buildActivity(AboutActivity.class, shadowOf(apply).getNextStartedActivity()).setup().get();
		assertEquals("爱车使用公约", ((TextView) terms.findViewById(R.id.text_title)).getText().toString());

		// With the terms box unticked, submitting only shows a toast and keeps the screen open.
		apply.findViewById(R.id.btn_right).performClick();
		assertEquals("请勾选公约！", ShadowToast.getTextOfLatestToast());
		((CheckBox) apply.findViewById(R.id.rb_remb)).setChecked(true);
		apply.findViewById(R.id.btn_right).performClick();
		waitUntil("applied", apply::isFinishing);
		// The owner must now have an unread message (isRead 0) in their message list.
		assertTrue(Devices.call("http://api.example:800/service/findAllMessage.action?id=" + other).contains("\"isRead\":\"0\""));
	}

	/** Someone already authorised can't apply again. */
	@Test
	public void applyWhenAlreadyAuthorisedIsRefused() {
		Devices.bind(other, "1000000001", "8888");
		// Grants the logged-in account access first, so its request is refused.
		Devices.call("http://api.example:800/service/saveEmpower.action?name=13800000001&imei=1000000001");
		// Built directly with only an imei extra, skipping the menu and the scan.
		ApplyNewsActivity apply = Robolectric.buildActivity(ApplyNewsActivity.class, new Intent().putExtra("imei", "1000000001"))
				.setup().get();
		((CheckBox) apply.findViewById(R.id.rb_remb)).setChecked(true);
		apply.findViewById(R.id.btn_right).performClick();
		waitUntil("refused", () -> "您已获得该设备的授权".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(apply.isFinishing());
	}

	/** From the ride home's message button the owner reads the requests and agrees, refuses or deletes. */
	@Test
	public void answerRequests() {
		// `me` owns the device; both `other` and a third account will ask for access.
		Devices.bind(me, "1000000001", "8888");
		String third = Backend.addUser("13800000003", "123456");
		apply(other);
		MainActivityforv1 main = Robolectric.buildActivity(MainActivityforv1.class).setup().get();
		// The message button sits in the fragment hosted in R.id.content of the main screen.
		main.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.btn_right).performClick();
		NewsTypeActivity news = Robolectric.buildActivity(NewsTypeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final TextView latest = news.findViewById(R.id.tv_sb_content);
		waitUntil("the latest request", () -> latest.getText().toString().contains("申请使用设备1000000001"));
		// the new-message badge on the title keeps the text below it
		news.sendBroadcast(new Intent("com.action.privibex.newMessage"));
		// Runs the broadcast receiver and the layout pass on the main looper before the view
		// positions are compared.
		shadowOf(Looper.getMainLooper()).idle();
		View title = (View) news.findViewById(R.id.tv_sb_type).getParent();
		assertTrue(latest.getTop() + " below " + title.getBottom(), latest.getTop() >= title.getBottom());
		news.findViewById(R.id.rl_xitong).performClick();
		// The system-message row only starts MessageOfSystemActivity; that screen is not built.
		assertEquals(MessageOfSystemActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());

		news.findViewById(R.id.rl_sb).performClick();
		NewInfoActivity info = Robolectric.buildActivity(NewInfoActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
		final ListView list = ((PullToRefreshListView) info.findViewById(R.id.listview)).getRefreshableView();
		waitUntil("the requests", () -> list.getAdapter() != null && Devices.rows(list) == 1);
		// tv_state serves as the agree button while a request is open. After an answer, the same
		// view shows the outcome text that state() reads.
		Devices.child(list, 0).findViewById(R.id.tv_state).performClick();
		waitUntil("agreed", () -> "授权成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Devices.call(USERS).contains("\"uid\":\"" + other + "\""));
		waitUntil("marked", () -> state(list, 0).equals("您已同意了此申请"));

		apply(third);
		info.findViewById(R.id.btn_refresh).performClick();
		// After the refresh, the new request sits at row 0 with its agree label, which pushes the
		// answered one down to row 1.
		waitUntil("the new request", () -> Devices.rows(list) == 2 && state(list, 0).equals("同意"));
		// tv_state2 refuses the request. A refused user must not appear in the authorised list.
		Devices.child(list, 0).findViewById(R.id.tv_state2).performClick();
		waitUntil("refused", () -> state(list, 0).equals("您已拒绝此申请"));
		assertFalse(Devices.call(USERS).contains("\"uid\":\"" + third + "\""));

		// btn_right switches the list to edit mode before iv_delete is pressed on row 1, the
		// agreed request. Only the refused request remains, at row 0.
		info.findViewById(R.id.btn_right).performClick();
		Devices.child(list, 1).findViewById(R.id.iv_delete).performClick();
		waitUntil("deleted", () -> Devices.rows(list) == 1 && state(list, 0).equals("您已拒绝此申请"));
	}

	/**
	 * Text of row i's tv_state: the agree label for an open request, or the outcome once it is
	 * answered.
	 */
	private static String state(ListView list, int i) {
		return ((TextView) Devices.child(list, i).findViewById(R.id.tv_state)).getText().toString();
	}

	/** The owner shares the tracker by account name and revokes it; sharing twice is refused. */
	@Test
	public void shareAndRevoke() {
		Devices.bind(me, "1000000001", "8888");
		DoteyManageFragment screen = Devices.open();
		// rl_shouquan on the device's row opens the sharing screen.
		Devices.row(screen, 1, 0).findViewById(R.id.rl_shouquan).performClick();
		ShouQuanActivity share = Robolectric.buildActivity(ShouQuanActivity.class,
				shadowOf(screen.getActivity()).getNextStartedActivity()).setup().get();
		final ListView list = share.findViewById(R.id.listview);
		// The adapter is set once the empty list has loaded.
		waitUntil("no one yet", () -> list.getAdapter() != null);

		// Submits the same account twice. The first press grants access; the second must be
		// refused with a toast, leaving one row.
		for (int i = 0; i < 2; i++) {
			((EditText) share.findViewById(R.id.et_username)).setText("13800000002");
			share.findViewById(R.id.btn_right).performClick();
		}
		waitUntil("shared once", () -> "该用户已获得授权".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 1);
		// The grant must also set the devices screen's static isUpdate flag.
		assertTrue(DoteyManageFragment.isUpdate);
		assertTrue(Devices.call(USERS).contains("\"uid\":\"" + other + "\""));

		// tv_edit shows each row's btn_del. The delete then asks for confirmation in a dialog
		// whose btn_right confirms it.
		share.findViewById(R.id.tv_edit).performClick();
		Devices.child(list, 0).findViewById(R.id.btn_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		waitUntil("revoked", () -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getAdapter().getCount());
		// With no rows left, the ll_tip view must be visible.
		assertEquals(View.VISIBLE, share.findViewById(R.id.ll_tip).getVisibility());
		assertFalse(Devices.call(USERS).contains("\"uid\":\"" + other + "\""));
	}

	/** The authorised-user list (ShouQuanRenListActivity, which nothing starts): a long press withdraws a grant. */
	@Test
	public void withdrawFromTheUserList() {
		Devices.bind(me, "1000000001", "8888");
		// Grants the second account access on the backend before the list is opened.
		Devices.call("http://api.example:800/service/saveEmpower.action?name=13800000002&imei=1000000001");
		ShouQuanRenListActivity users = Robolectric.buildActivity(ShouQuanRenListActivity.class,
				new Intent().putExtra("imei", "1000000001")).setup().get();
		final ListView list = users.findViewById(R.id.listview);
		waitUntil("the user", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Calls the long-click listener directly with row 0's view, position 0 and id 0.
		list.getOnItemLongClickListener().onItemLongClick(list, Devices.child(list, 0), 0, 0);
		// The positive button confirms the withdrawal; the list must then reload empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("withdrawn and reloaded", () -> list.getAdapter().getCount() == 0);
		assertFalse(Devices.call(USERS).contains("\"uid\":\"" + other + "\""));
	}
}
