/*
 * Checks the devices list screen against the backend: the rows for owned and shared trackers,
 * arming and disarming, the sleep order, renaming, unbinding and the shop link. Each test resets
 * shared state and logs in as 13800000001. Trackers are then registered, bound, shared or sent
 * orders through Devices.call, outside the screen. Rows are taken after a layout pass. Their texts
 * are read again on each poll of waitUntil, because battery and lock state arrive in later replies
 * than the list itself.
 */
package com.privibex.mobile.devices;

import static com.privibex.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.lushang.ModifyDeviceNameActivity;
import com.privibex.mobile.activity.v2new.DoteyManageFragment;
import com.valdelin.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The menu entry "设备" (DoteyManageFragment) and its rows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

	private String me;

	@Before
	public void setUp() {
		TestSupport.reset();
		me = TestSupport.login("13800000001", "123456");
	}

	/**
	 * Reads a row's text at call time, so a waitUntil condition built on it sees each new value.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** My trackers and the ones shared with me, with battery and arm state. */
	@Test
	public void listsMineAndSharedWithBatteryAndArmState() {
		// A second rider owns 1000000002 and binds it, so it can be shared with the logged-in
		// rider.
		String owner = Backend.addUser("13800000002", "123456");
		Backend.addDevice("1000000001", "S1", "8888", "3").battery(80).status("1");
		Backend.addDevice("1000000002", "S2", "6666", "3").battery(30).status("2");
		Devices.bind(me, "1000000001", "8888");
		Devices.bind(owner, "1000000002", "6666");
		// saveEmpower names the logged-in rider by phone number, which puts 1000000002 on that
		// rider's list as a shared tracker.
		Devices.call("http://api.example:800/service/saveEmpower.action?name=13800000001&imei=1000000002");
		// After this scfOrder on 1000000001 the first row is expected to show 已设防.
		Devices.call("http://oldappapi.example:800/service/scfOrder.action?imei=1000000001&type=SCF&paramOne=0&paramTwo=0");

		DoteyManageFragment screen = Devices.open();
		// Waits for both trackers before taking row 0, which is the owned one; the shared one is
		// row 1.
		final View mine = Devices.row(screen, 2, 0);
		waitUntil("battery and lock", () -> text(mine, R.id.tv_battery).equals("80%") && text(mine, R.id.tv_set_jie).equals("已设防"));
		assertEquals("1000000001", text(mine, R.id.tv_is_lock));
		assertEquals("主权所有", text(mine, R.id.tv_shouquan));
		View shared = Devices.child(Devices.list(screen), 1);
		assertEquals("1000000002", text(shared, R.id.tv_is_lock));
		assertEquals("授权所有", text(shared, R.id.tv_shouquan));
		// Status "2" from registration shows as 状态: 休眠. A shared row also hides its rl_shouquan
		// block.
		assertEquals("状态: 休眠", text(shared, R.id.tv_model));
		assertEquals(View.GONE, shared.findViewById(R.id.rl_shouquan).getVisibility());
	}

	/** Arm and disarm from the row (needs an alarm phone and the device online), then the sleep order. */
	@Test
	public void armDisarmAndSleep() {
		Backend.addDevice("1000000001", "S1", "8888", "3").battery(50).status("1");
		Devices.bind(me, "1000000001", "8888");
		// s2Order with a phone number in paramOne gives the tracker an alarm phone; without it
		// arming is refused, as the next test shows.
		Devices.call("http://oldappapi.example:800/service/s2Order.action?imei=1000000001&type=S2&paramOne=13912345678");
		final View row = Devices.row(Devices.open(), 1, 0);
		// The row starts as 未设防 once its lock state has arrived.
		waitUntil("lock state", () -> text(row, R.id.tv_set_jie).equals("未设防"));

		row.findViewById(R.id.rl_set_jie).performClick();
		waitUntil("armed", () -> text(row, R.id.tv_set_jie).equals("已设防"));
		assertEquals("设防操作成功！", ShadowToast.getTextOfLatestToast());
		// findLock reports paramOne "0" after arming and "1" after disarming, so each click flips
		// the stored lock state.
		assertTrue(Devices.call("http://oldappapi.example:800/service/findLock.action?imei=1000000001").contains("\"paramOne\":\"0\""));
		row.findViewById(R.id.rl_set_jie).performClick();
		waitUntil("disarmed", () -> text(row, R.id.tv_set_jie).equals("未设防"));
		assertTrue(Devices.call("http://oldappapi.example:800/service/findLock.action?imei=1000000001").contains("\"paramOne\":\"1\""));

		// rl_endbike sends the sleep order; only its success toast is checked.
		row.findViewById(R.id.rl_endbike).performClick();
		waitUntil("sleep order", () -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Arming needs an alarm phone first. */
	@Test
	public void armingWithoutAlarmPhoneIsRefused() {
		Backend.addDevice("1000000001", "S1", "8888", "3").battery(50).status("1");
		Devices.bind(me, "1000000001", "8888");
		View row = Devices.row(Devices.open(), 1, 0);
		row.findViewById(R.id.rl_set_jie).performClick();
		// Checked at once, without waitUntil: the refusal toast comes straight from the click.
		assertEquals("请先设置报警号码！", ShadowToast.getTextOfLatestToast());
	}

	/** The owner renames a tracker (lushang.ModifyDeviceNameActivity) and the list shows the name. */
	@Test
	public void rename() {
		Backend.addDevice("1000000001", "S1", "8888", "3").battery(50).status("1");
		Devices.bind(me, "1000000001", "8888");
		DoteyManageFragment screen = Devices.open();
		Devices.row(screen, 1, 0).findViewById(R.id.rl_modify_name).performClick();
		// The rename screen is started from the hosting activity and built from that intent; its
		// et_id shows the tracker's id.
		Intent next = shadowOf(screen.getActivity()).getNextStartedActivity();
		ModifyDeviceNameActivity rename = Robolectric.buildActivity(ModifyDeviceNameActivity.class, next).setup().get();
		assertEquals("1000000001", ((TextView) rename.findViewById(R.id.et_id)).getText().toString());
		((EditText) rename.findViewById(R.id.et_name)).setText("我的车");
		// Keeps the old adapter, so the wait can also require a reloaded list with a new adapter,
		// not only a finished rename screen.
		final ListAdapter before = Devices.list(screen).getAdapter();
		rename.findViewById(R.id.btn_right).performClick();
		waitUntil("renamed and reloaded", () -> rename.isFinishing() && Devices.list(screen).getAdapter() != before);
		// The first row, laid out again, shows the new name in tv_base_info.
		assertEquals("我的车", text(Devices.row(screen, 1, 0), R.id.tv_base_info));
	}

	/** The owner unbinds with the device password (a wrong one is refused); a shared user drops the share. */
	@Test
	public void unbind() {
		String owner = Backend.addUser("13800000002", "123456");
		Backend.addDevice("1000000001", "S1", "8888", "3").battery(50).status("1");
		Backend.addDevice("1000000002", "S2", "6666", "3").battery(50).status("1");
		Devices.bind(me, "1000000001", "8888");
		Devices.bind(owner, "1000000002", "6666");
		Devices.call("http://api.example:800/service/saveEmpower.action?name=13800000001&imei=1000000002");
		DoteyManageFragment screen = Devices.open();

		// Row 1 of 2 is the shared tracker. Its unbind drops the share with no password dialog,
		// leaving one row, the rider's own tracker.
		Devices.row(screen, 2, 1).findViewById(R.id.rl_jiebang).performClick();
		waitUntil("share dropped", () -> "解绑成功！".equals(ShadowToast.getTextOfLatestToast()));
		View mine = Devices.row(screen, 1, 0);
		assertEquals("1000000001", text(mine, R.id.tv_is_lock));

		mine.findViewById(R.id.rl_jiebang).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_content)).setText("0000");
		dialog.findViewById(R.id.btn_right).performClick();
		waitUntil("refused", () -> "请求失败,请重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Devices.rows(Devices.list(screen)));

		mine.findViewById(R.id.rl_jiebang).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_content)).setText("8888");
		dialog.findViewById(R.id.btn_right).performClick();
		// With its last tracker unbound, the screen shows the webview used for an empty list, and
		// the backend's list for the rider is empty.
		final View empty = screen.getView().findViewById(R.id.webview);
		waitUntil("the empty list's page", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals("解绑成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(Devices.call("http://oldappapi.example:800/service/findDevice.action?id=" + me).contains("\"response\":[]"));
	}

	/** The popup's 更多 opens the shop in a browser and remembers that an outside page was opened. */
	@Test
	public void buy() {
		DoteyManageFragment screen = Devices.open();
		screen.getView().findViewById(R.id.btn_right1).performClick();
		// ll_more starts an ACTION_VIEW intent for the shop's address and writes isLoad true into
		// the is_nologin preferences file.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_more).performClick();
		Intent browser = shadowOf(screen.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith("http://shop.m.taobao.com/"));
		assertTrue(screen.getActivity().getSharedPreferences("is_nologin", Context.MODE_PRIVATE).getBoolean("isLoad", false));
	}
}
