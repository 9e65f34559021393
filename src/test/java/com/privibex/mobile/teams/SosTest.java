/*
 * Checks the SOS page of the main screen against a contacts provider that always answers one
 * person. With no number saved, the phone icon only shows a toast. A contact picked through
 * ContactActivity fills in the field, and after saving, the icon places a call to that contact's
 * number. The picker's result is handed back by hand with receiveResult. A separate test shows
 * that a typed number which is not a mobile number is refused and nothing is stored.
 */
package com.privibex.mobile.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v2new.ContactActivity;
import com.privibex.mobile.activity.v2new.ContentFragment;
import com.privibex.mobile.activity.v2new.MainActivityforv1;
import com.valdelin.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** 一键呼救: the SOS contact typed or picked from the phone's contacts, and the menu's phone icon. */
@RunWith(RobolectricTestRunner.class)
public class SosTest {

	/** The phone's contacts: one person with one number. */
	public static class Contacts extends TestSupport.QueryProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The row below must have exactly as many values as the projection has columns, or
			// MatrixCursor.addRow throws. The four values fit a four-column query.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "王大伟", "wang da wei", 7, "13912345678" });
			return c;
		}
	}

	@Before
	public void setUp() {
		TestSupport.reset();
		// Registered under the contacts authority, so queries on ContactsContract URIs reach
		// Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	@Test
	public void setTheContactFromThePhoneBookThenCallIt() {
		// This test logs in first, unlike the typed-number test, which runs without a login.
		TestSupport.login("13800000001", "123456");
		MainActivityforv1 main = TeamsTest.menu(R.id.ll_help).get();
		main.findViewById(R.id.iv_phone).performClick();
		assertEquals("您尚未设置呼救号码 \n请设置呼救号码", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.tv_add).performClick();
		// The add button must start the picker for a result. The recorded request keeps the intent
		// that receiveResult matches to a request code.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, pick.intent).setup().get();
		ListView list = (ListView) contacts.findViewById(R.id.listview);
		TestSupport.waitUntil("contacts", () -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		// Position 0 is used because this plain list has no pull-down header.
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Hands ContactActivity's result code and intent back to the main screen, as
		// onActivityResult would receive them.
		shadowOf(main).receiveResult(pick.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		// The field shows the contact's name, while the call below dials the stored number.
		assertEquals("王大伟", ((EditText) main.findViewById(R.id.et_id)).getText().toString());
		main.findViewById(R.id.btn_right).performClick();
		assertEquals("呼救号码设置成功！", ShadowToast.getTextOfLatestToast());
		// Idling the main looper lets work posted by saving run before the fragment shown under
		// R.id.content is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ContentFragment);

		main.findViewById(R.id.iv_phone).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13912345678", call.getData().toString());
	}

	@Test
	public void aTypedNumberMustBeAMobileNumber() {
		MainActivityforv1 main = TeamsTest.menu(R.id.ll_help).get();
		((EditText) main.findViewById(R.id.et_phone)).setText("0755123");
		main.findViewById(R.id.btn_right).performClick();
		assertEquals("手机号码格式不对！", ShadowToast.getTextOfLatestToast());
		// The phone1 preference must stay empty after the refusal.
		assertEquals("", main.getSharedPreferences("phone_setting", 0).getString("phone1", ""));
	}
}
