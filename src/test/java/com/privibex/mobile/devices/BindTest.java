/*
 * Binds a tracker from the devices screen's popup menu and then sets its alarm phone. The tracker
 * comes either from the scan screen, which hands its code on to the add screen, or from an id and
 * password typed in. setUp resets shared state, logs in, registers device 1000000001 with password
 * 8888 and battery 50, and opens the devices screen. Each step clicks real views, and waitUntil
 * lets the background HTTP replies arrive. Results are checked on screen and by asking the backend
 * for the rider's devices through findDevice.
 */
package com.privibex.mobile.devices;

import static com.privibex.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.AddDoteyActivity;
import com.privibex.mobile.activity.CaptureActivity1;
import com.privibex.mobile.activity.guanjia.SetBaoJingPhoneActivity;
import com.privibex.mobile.activity.v2new.DoteyManageFragment;
import com.privibex.mobile.dialog.YesDialog;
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

/** Bind a tracker (scanned from the menu's 扫一扫, or typed in 添加设备), then set its alarm phone. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {

	private String me;
	private DoteyManageFragment screen;

	@Before
	public void setUp() {
		TestSupport.reset();
		me = TestSupport.login("13800000001", "123456");
		Backend.addDevice("1000000001", "S1", "8888", "3").battery(50).status("1");
		screen = Devices.open();
	}

	/** Opens an item of the devices screen's popup menu and answers the screen it starts. */
	private Intent menu(int item) {
		// btn_right1 opens the popup, which is reached through the application's latest popup
		// window. The item's click starts an activity, taken from the activity that hosts the
		// fragment.
		screen.getView().findViewById(R.id.btn_right1).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return shadowOf(screen.getActivity()).getNextStartedActivity();
	}

	private AddDoteyActivity add(String password) {
		// Builds the add screen from the intent the menu started, so it gets that intent's extras.
		AddDoteyActivity add = Robolectric.buildActivity(AddDoteyActivity.class, menu(R.id.ll_tjsb)).setup().get();
		((EditText) add.findViewById(R.id.et_id)).setText("1000000001");
		((EditText) add.findViewById(R.id.et_pwd)).setText(password);
		add.findViewById(R.id.btn_right).performClick();
		return add;
	}

	/** Scans code with the menu's 扫一扫 and opens the add screen the scan starts. */
	private AddDoteyActivity scan(String code) {
		// The scan result is set on CaptureActivity1.scanned before the scanner is built. The
		// intent it starts is then used to build AddDoteyActivity.
		CaptureActivity1.scanned = code;
		CaptureActivity1 scan = Robolectric.buildActivity(CaptureActivity1.class, menu(R.id.ll_sao)).setup().get();
		return Robolectric.buildActivity(AddDoteyActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
	}

	@Test
	public void scanBindAndSetAlarmPhone() {
		AddDoteyActivity add = scan("1000000001");
		assertEquals("1000000001", ((EditText) add.findViewById(R.id.et_id)).getText().toString());
		((EditText) add.findViewById(R.id.et_pwd)).setText("8888");
		add.findViewById(R.id.btn_right).performClick();
		// The add screen finishing marks the bind as done; the static DoteyManageFragment.isUpdate
		// is expected to be set then.
		waitUntil("bound", add::isFinishing);
		assertTrue(DoteyManageFragment.isUpdate);
		assertTrue(Devices.call("http://oldappapi.example:800/service/findDevice.action?id=" + me).contains("1000000001"));

		// After binding, the add screen has started the alarm-phone screen, which is built from
		// that intent.
		Intent next = shadowOf(add).getNextStartedActivity();
		SetBaoJingPhoneActivity phone = Robolectric.buildActivity(SetBaoJingPhoneActivity.class, next).setup().get();
		((EditText) phone.findViewById(R.id.et_phone1)).setText("13912345678");
		phone.findViewById(R.id.btn_right).performClick();
		// Success shows a YesDialog, and its left button closes the phone screen.
		waitUntil("set", () -> ShadowDialog.getLatestDialog() instanceof YesDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		assertTrue(phone.isFinishing());
		assertTrue(Devices.call("http://oldappapi.example:800/service/findDevice.action?id=" + me).contains("\"alarmPhone\":\"13912345678\""));
	}

	/** A scanned code that ends in "=" opens the add screen with an empty id. */
	@Test
	public void scannedCodeWithoutIdOpensEmpty() {
		// The code ends in "=" with nothing after it, so et_id stays empty.
		AddDoteyActivity add = scan("http://device.example/bind?id=");
		assertEquals("", ((EditText) add.findViewById(R.id.et_id)).getText().toString());
	}

	/** A wrong device password and an unknown id are refused with the server's message; nothing is bound. */
	@Test
	public void wrongPasswordOrMissingDeviceIsRefused() {
		// Password 0000 against the registered 8888 is refused, and the screen stays open. The
		// second try uses an id that was never registered, with the right password.
		AddDoteyActivity add = add("0000");
		waitUntil("refused", () -> "设备密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.et_id)).setText("1999999999");
		((EditText) add.findViewById(R.id.et_pwd)).setText("8888");
		add.findViewById(R.id.btn_right).performClick();
		waitUntil("missing", () -> "设备不存在".equals(ShadowToast.getTextOfLatestToast()));
		// "response":[] is an empty device list, so neither attempt bound anything.
		assertTrue(Devices.call("http://oldappapi.example:800/service/findDevice.action?id=" + me).contains("\"response\":[]"));
	}

	/** The alarm phone must be 11 digits starting with 1; nothing is sent otherwise. */
	@Test
	public void alarmPhoneFormat() {
		Intent intent = new Intent().putExtra("imei", "1000000001").putExtra("phone", "");
		SetBaoJingPhoneActivity phone = Robolectric.buildActivity(SetBaoJingPhoneActivity.class, intent).setup().get();
		Dialog before = ShadowDialog.getLatestDialog();
		// Four bad inputs: empty, 10 digits, a leading 2, and a letter among 11 characters. Only
		// the empty one gets its own message.
		for (String bad : new String[] { "", "1391234567", "23912345678", "1391234567a" }) {
			((EditText) phone.findViewById(R.id.et_phone1)).setText(bad);
			phone.findViewById(R.id.btn_right).performClick();
			assertEquals(bad.isEmpty() ? "手机号不能为空" : "手机号格式不正确", ShadowToast.getTextOfLatestToast());
		}
		// The latest dialog is still the same object, so none of the four clicks showed a dialog.
		assertSame(before, ShadowDialog.getLatestDialog());
	}
}
