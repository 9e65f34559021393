/*
 * Drives the settings screens a bound device opens from the device list, against the Backend test
 * server and a user logged in by setUp. Each test calls listWith, which registers a device of the
 * given type, binds it and clicks the list's single row. The type decides which screen Api.next
 * hands back. Tests act on views and then poll with waitUntil until the screen, or the server
 * record read back through Api.myDevice, shows the change, since replies arrive asynchronously.
 */
package com.privibex.mobile.laterdev;

import static com.privibex.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.guanjia.ModifyDeviceNameActivity;
import com.privibex.mobile.activity.v2new.DeviceListActivity;
import com.privibex.mobile.activity.v2new.DeviceSettingActivity;
import com.privibex.mobile.myview.ShSwitchView;
import com.valdelin.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

/** Advanced device settings, started from the device list. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
	/**
	 * A single IMEI serves every test; each test registers it afresh after the reset in setUp.
	 */
	private static final String IMEI = "860000000000001";
	/**
	 * Id of the user logged in by setUp; bindDevice and myDevice address this user's records by
	 * it.
	 */
	private String uid;
	/**
	 * Kept in a field so the first test can pause and resume the list after the settings screen
	 * has finished.
	 */
	private ActivityController<DeviceListActivity> listScreen;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		uid = TestSupport.login("13800000001", "123456");
	}

	/**
	 * Registers the device with status "1" and the password bindDevice then sends, binds it to
	 * uid, opens the list and clicks its only row. Type "3" leads to DeviceSettingActivity and "1"
	 * to ModifyDeviceNameActivity in the tests below.
	 */
	private DeviceListActivity listWith(String type) throws Exception {
		Backend.addDevice(IMEI, "S001", "111111", type).status("1");
		Api.call("bindDevice", "id", uid, "imei", IMEI, "password", "111111");
		listScreen = Robolectric.buildActivity(DeviceListActivity.class).setup();
		DeviceListActivity list = listScreen.get();
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// The list fills from the server asynchronously; clicking position 0 before exactly one
		// row exists would act on an empty adapter.
		waitUntil("the device list", () -> rows.getCount() == 1);
		rows.performItemClick(null, 0, 0);
		return list;
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void renameAlarmNumberAndCallAlarmThenTheListReloads() throws Exception {
		DeviceListActivity list = listWith("3");
		DeviceSettingActivity screen = Api.next(list, DeviceSettingActivity.class);

		screen.findViewById(R.id.tv_imei).performClick();
		Api.input("我的车");
		waitUntil("the new name", () -> "我的车".equals(text(screen, R.id.tv_imei)));

		screen.findViewById(R.id.et_bjhm).performClick();
		Api.input("2345678901");
		// The refused number is checked on the phone, so its toast is asserted at once with no
		// wait.
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.et_bjhm).performClick();
		Api.input("13912345678");
		waitUntil("the alarm number", () -> "13912345678".equals(text(screen, R.id.et_bjhm)));

		screen.findViewById(R.id.switch_dh).performClick();
		// Polls the server record until dj reads "1"; optString gives an empty string while the
		// field is absent, so the loop keeps waiting.
		waitUntil("the call alarm", () -> "1".equals(Api.myDevice(uid, 0).optString("dj")));
		assertEquals("我的车", Api.myDevice(uid, 0).getString("name"));
		assertEquals("13912345678", Api.myDevice(uid, 0).getString("alarmPhone"));

		screen.findViewById(R.id.btn_back).performClick();
		assertTrue(screen.isFinishing());
		// Pausing and resuming brings the list to the foreground again, and the renamed row is
		// awaited only after that.
		listScreen.pause().resume();
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// getView with a null convertView builds a fresh row from the adapter's current data, so
		// the name read is the reloaded one.
		waitUntil("the renamed row", () -> "我的车".equals(((TextView) rows.getAdapter().getView(0, null, rows)
				.findViewById(R.id.tv_name)).getText().toString()));
	}

	/** The fence radius: under 100 m is refused on the phone; the server refuses a fence for a device never located. */
	@Test
	public void fenceRadiusBounds() throws Exception {
		DeviceSettingActivity screen = Api.next(listWith("3"), DeviceSettingActivity.class);
		ShSwitchView fence = (ShSwitchView) screen.findViewById(R.id.switch_wlzt);
		TextView radius = (TextView) screen.findViewById(R.id.tv_bjfw);
		// The radius field starts at 100, the lowest value the phone accepts.
		assertEquals("100", radius.getText().toString());

		// 99 is refused before any server call, so the toast and the switch state can be checked
		// straight away.
		radius.setText("99");
		fence.performClick();
		assertEquals("围栏半径不能小于100米", ShadowToast.getTextOfLatestToast());
		assertFalse(fence.isOn());

		radius.setText("150");
		fence.performClick();
		waitUntil("the refusal", () -> "设备暂无定位，无法设置围栏".equals(ShadowToast.getTextOfLatestToast()));
		// Runs a further 600 ms of the main looper's fake time, so any delayed change to the
		// switch has happened before it is asserted off.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(fence.isOn());

		// Reporting a location lets the same 150 m fence through; sfbj then holds "150" and issf
		// reads "1".
		Backend.device(IMEI).report(22.5, 114.0, "深圳");
		fence.performClick();
		waitUntil("the fence", () -> "1".equals(Api.myDevice(uid, 0).optString("issf")));
		assertEquals("150", Api.myDevice(uid, 0).getString("sfbj"));
		assertTrue(fence.isOn());
	}

	/** Another device type opens guanjia.ModifyDeviceNameActivity: main device, then unbinding with the device password. */
	@Test
	public void hostDeviceAndUnbindInTheOlderSettings() throws Exception {
		DeviceListActivity list = listWith("1");
		ModifyDeviceNameActivity screen = Api.next(list, ModifyDeviceNameActivity.class);
		ShSwitchView host = (ShSwitchView) screen.findViewById(R.id.switch_zx);
		// With type "1" the settings open in ModifyDeviceNameActivity, and switch_zx starts on for
		// this only bound device.
		assertTrue(host.isOn());

		screen.findViewById(R.id.rl_jbsb).performClick();
		// A wrong device password is refused with a toast and the screen stays open.
		Api.input("000000");
		waitUntil("the refusal", () -> "设备密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		// the call alarm switch after the refused unbinding is a setting, not an unbinding
		screen.findViewById(R.id.switch_dh).performClick();
		waitUntil("the call alarm", () -> "设置成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());

		// With the right password the screen finishes, and the list, still alive behind it,
		// empties; findDevice confirms the unbinding on the server.
		screen.findViewById(R.id.rl_jbsb).performClick();
		Api.input("111111");
		waitUntil("the unbinding", screen::isFinishing);
		ListView rows = (ListView) list.findViewById(R.id.listview);
		waitUntil("the emptied list", () -> rows.getCount() == 0);
		assertEquals(0, Api.call("findDevice", "id", uid).getJSONArray("response").length());
	}
}
