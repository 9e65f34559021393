/*
 * Takes two riders, one logged in by setUp and one only registered, through friend search,
 * requests, profiles and chats. Server calls are made through the app's own HttpClientUtils.
 * relogin switches the app's user by driving the login screen, so each side of a request is
 * checked from that rider's own screens. rows and row reach the data adapter inside a
 * HeaderViewListAdapter, and profile opens a rider's profile and waits for the name. The chat
 * tests build ConversationActivity from the intent that the RongIM start calls produce.
 */
package com.privibex.mobile.latersocial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.LoginActivity;
import com.privibex.mobile.activity.v3new.active.EditContentActivity;
import com.privibex.mobile.activity.v3new.chedui.DYSHActivity;
import com.privibex.mobile.activity.v3new.contact.AddNewQYActivity;
import com.privibex.mobile.activity.v3new.contact.ConversationActivity;
import com.privibex.mobile.activity.v3new.contact.NewQiYouActivity;
import com.privibex.mobile.activity.v3new.contact.PersonalDetailActivity;
import com.privibex.mobile.activity.v3new.contact.PhotoActivity;
import com.privibex.mobile.db.ContactDao;
import com.privibex.mobile.http.HttpClientUtils;
import com.valdelin.mobile.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import backend.Backend;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;

/** Riders find each other, answer friend requests, see a rider's profile and chat. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/**
	 * Ids the backend gives the two riders; ann is the logged-in user when each test starts, and
	 * bob is only registered.
	 */
	private String ann, bob;

	@Before
	public void setUp() {
		TestSupport.reset();
		// Bob is added before Ann logs in, so Ann is the app's user afterwards.
		bob = Backend.addUser("13800000002", "secret2");
		ann = TestSupport.login("13800000001", "secret1");
	}

	/** Logs in again, through the login screen, as a rider registered before. */
	private static void relogin(String phone, String password, String uid) {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.et_username)).setText(phone);
		((EditText) screen.findViewById(R.id.et_pwd)).setText(password);
		screen.findViewById(R.id.btn_login).performClick();
		// Login counts as done when the uid saved in the is_nologin preferences equals the
		// expected one; the empty default cannot match until then.
		TestSupport.waitUntil("login", () -> uid.equals(screen.getSharedPreferences("is_nologin", Context.MODE_PRIVATE)
				.getString("uid", "")));
	}

	/** A server call made as the app makes it; answers the reply. */
	private static JSONObject call(String action, String... keyValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// keyValues is read as key, value pairs, so it must hold an even number of strings.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		// The action name forms the path of the POST, and the UTF-8 reply text is parsed as a JSON
		// object.
		return new JSONObject(HttpClientUtils.getDoPostURL("http://api.example:800/app/" + action + ".action", params,
				"UTF-8", true));
	}

	private static ListAdapter rows(Activity screen, int list) {
		// Counts and positions here leave out the list's header and footer views.
		return ((HeaderViewListAdapter) ((ListView) screen.findViewById(list)).getAdapter()).getWrappedAdapter();
	}

	private static View row(Activity screen, int list, int position) {
		return rows(screen, list).getView(position, null, (ListView) screen.findViewById(list));
	}

	private static PersonalDetailActivity profile(String uid) {
		PersonalDetailActivity screen = Robolectric.buildActivity(PersonalDetailActivity.class,
				new Intent().putExtra("fuid", uid)).setup().get();
		// fuid names the rider shown; the wait ends once tv_name has any text.
		TestSupport.waitUntil("the profile", () -> ((TextView) screen.findViewById(R.id.tv_name)).length() > 0);
		return screen;
	}

	/** Ann finds Bob by his number and asks; Bob accepts, and each is now the other's friend. */
	@Test
	public void requestAcceptedMakesFriendsBothWays() {
		AddNewQYActivity search = Robolectric.buildActivity(AddNewQYActivity.class).setup().get();
		((EditText) search.findViewById(R.id.et_search)).setText("0000002");
		search.findViewById(R.id.iv_search).performClick();
		TestSupport.waitUntil("the rider found", () -> rows(search, R.id.listview_qy).getCount() == 1);
		assertEquals("为您找到以下骑友", ((TextView) search.findViewById(R.id.tv_tip)).getText().toString());
		row(search, R.id.listview_qy, 0).findViewById(R.id.btn_status).performClick();
		// The found rider leaves the results once the request is sent.
		TestSupport.waitUntil("the request sent", () -> rows(search, R.id.listview_qy).getCount() == 0);
		// Bob is not yet Ann's friend, so his profile still shows btn_add.
		assertEquals(View.VISIBLE, profile(bob).findViewById(R.id.btn_add).getVisibility());

		relogin("13800000002", "secret2", bob);
		NewQiYouActivity requests = Robolectric.buildActivity(NewQiYouActivity.class).setup().get();
		TestSupport.waitUntil("the request", () -> rows(requests, R.id.listview).getCount() == 1);
		Button agree = (Button) row(requests, R.id.listview, 0).findViewById(R.id.btn_status);
		assertEquals("同意", agree.getText().toString());
		agree.performClick();
		TestSupport.waitUntil("accepted", () -> "已添加".equals(((Button) row(requests, R.id.listview, 0)
				.findViewById(R.id.btn_status)).getText().toString()));

		// Still logged in as Bob, Ann's profile now shows btn_right1.
		assertEquals(View.VISIBLE, profile(ann).findViewById(R.id.btn_right1).getVisibility());
		relogin("13800000001", "secret1", ann);
		PersonalDetailActivity bobs = profile(bob);
		// Back as Ann, Bob's profile shows btn_right1 and hides btn_add, so the friendship holds
		// from both sides.
		assertEquals(View.VISIBLE, bobs.findViewById(R.id.btn_right1).getVisibility());
		assertEquals(View.GONE, bobs.findViewById(R.id.btn_add).getVisibility());
	}

	/** A request Bob deletes is gone, from his list and from Ann's side. */
	@Test
	public void deletedRequestIsGone() throws Exception {
		// The request is made straight on the server, with Ann as uid and Bob as fuid.
		call("applyUAFriend", "uid", ann, "fuid", bob);
		relogin("13800000002", "secret2", bob);
		NewQiYouActivity requests = Robolectric.buildActivity(NewQiYouActivity.class).setup().get();
		TestSupport.waitUntil("the request", () -> rows(requests, R.id.listview).getCount() == 1);
		row(requests, R.id.listview, 0).findViewById(R.id.btnDelete).performClick();
		TestSupport.waitUntil("deleted", () -> rows(requests, R.id.listview).getCount() == 0);

		// Bob's request list is empty on the server, and Ann's view of Bob offers the request
		// button again.
		assertEquals(0, call("findUAFriend", "uid", bob).getJSONArray("response").length());
		relogin("13800000001", "secret1", ann);
		assertEquals("加为骑友", ((Button) profile(bob).findViewById(R.id.btn_add)).getText().toString());
	}

	/** Ann sets a remark on her friend Bob, chats with him, then deletes him. */
	@Test
	public void friendProfileRemarkChatDelete() throws Exception {
		// Bob asks Ann, and Ann accepts through addUFriend with that request's id, so they are
		// friends before the profile opens.
		call("applyUAFriend", "uid", bob, "fuid", ann);
		String request = call("findUAFriend", "uid", ann).getJSONArray("response").getJSONObject(0).getString("id");
		call("addUFriend", "uid", ann, "id", request, "type", "agree");

		PersonalDetailActivity screen = profile(bob);
		screen.findViewById(R.id.btn_remark).performClick();
		Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(EditContentActivity.class.getName(), edit.getComponent().getClassName());
		// The remark comes back from EditContentActivity with result code 5 and the text under
		// data.
		shadowOf(screen).receiveResult(edit, 5, new Intent().putExtra("data", "老王"));
		TestSupport.waitUntil("the remark", () -> "老王".equals(((TextView) screen.findViewById(R.id.tv_name)).getText()
				.toString()));
		// The server stores the remark as bak on Ann's view of Bob.
		assertEquals("老王", call("viewUser", "uid", ann, "vid", bob).getJSONObject("response").getString("bak"));

		screen.findViewById(R.id.btn_send).performClick();
		// The chat opened from the profile takes its title from the remark, and its fragment's URI
		// names Bob as a private target.
		Intent chat = shadowOf(screen).getNextStartedActivity();
		ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
		assertEquals("老王", ((TextView) conversation.findViewById(R.id.text_title)).getText().toString());
		assertEquals(View.GONE, conversation.findViewById(R.id.btn_right1).getVisibility());
		ConversationFragment messages = (ConversationFragment) conversation.getSupportFragmentManager()
				.findFragmentById(R.id.conversation);
		assertEquals(bob, messages.getUri().getQueryParameter("targetId"));
		assertEquals("private", messages.getUri().getLastPathSegment());

		// Deleting goes through btn_right1's popup and the confirm button of the dialog; the
		// screen then finishes with result code 101.
		screen.findViewById(R.id.btn_right1).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_shouq)
				.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("deleted", screen::isFinishing);
		assertEquals(101, shadowOf(screen).getResultCode());
		// Bob's view of Ann reads isFriend 0 after the deletion.
		assertEquals(0, call("viewUser", "uid", bob, "vid", ann).getJSONObject("response").getInt("isFriend"));
	}

	/** Chatting with a rider who is not a friend keeps him as a contact; asking shows as sent. */
	@Test
	public void strangerProfileAskAndChat() throws Exception {
		PersonalDetailActivity screen = profile(bob);
		screen.findViewById(R.id.btn_send).performClick();
		assertEquals(ConversationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent()
				.getClassName());
		// Opening a chat stores Bob among Ann's local contacts, found by ContactDao with an empty
		// filter.
		assertEquals(bob, new ContactDao(screen).queryFriends(ann, "", null).get(0).getUserId());

		screen.findViewById(R.id.btn_add).performClick();
		Button add = (Button) screen.findViewById(R.id.btn_add);
		TestSupport.waitUntil("asked", () -> "已发送".equals(add.getText().toString()));
		// isFriend reads 1 for Ann's view of Bob right after asking, before any answer from Bob.
		assertEquals(1, call("viewUser", "uid", ann, "vid", bob).getJSONObject("response").getInt("isFriend"));
	}

	/** A team's chat offers its members. */
	@Test
	public void teamChat() {
		// The group id "7" passes through the chat intent to the members screen as its mid extra.
		RongIM.getInstance().startGroupChat(RuntimeEnvironment.getApplication(), "7", "骑行之家");
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ConversationActivity screen = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
		screen.findViewById(R.id.btn_right1).performClick();
		Intent members = shadowOf(screen).getNextStartedActivity();
		assertEquals(DYSHActivity.class.getName(), members.getComponent().getClassName());
		assertEquals("7", members.getStringExtra("mid"));
	}

	/** A private chat opens whatever the phone's language, Turkish too, where "i" upper-cases to "İ". */
	@Test
	public void privateChatInTurkish() {
		// The default locale is saved and restored in finally, so later tests run under the locale
		// they started with.
		Locale before = Locale.getDefault();
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			RongIM.getInstance().startPrivateChat(RuntimeEnvironment.getApplication(), bob, "Bob");
			Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			ConversationActivity screen = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
			assertEquals(View.GONE, screen.findViewById(R.id.btn_right1).getVisibility());
		} finally {
			Locale.setDefault(before);
		}
	}

	/** A chat picture is fetched, then saved with the menu. */
	@Test
	public void chatPictureSaved() {
		Intent intent = new Intent().putExtra("photo", Uri.parse("http://images.example:800/tea"));
		PhotoActivity screen = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
		// The wait needs both a cache file whose name contains rong_photo_ and the activity's
		// downloadedUri field set.
		TestSupport.waitUntil("the picture", () -> Arrays.asList(screen.getCacheDir().list()).toString().contains("rong_photo_")
				&& downloaded(screen));
		// Choosing the R.id.icon menu item saves the picture, after which the folder under
		// external storage holds exactly one file.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.icon));
		File saved = new File(Environment.getExternalStorageDirectory(), "RongCloud/Image");
		assertEquals(1, saved.list().length);
	}
	/** PhotoActivity keeps the downloaded copy in a field of its own once the download has told it. */
	private static boolean downloaded(PhotoActivity screen) {
		try {
			// Reads the private field by reflection; if it cannot be found or read, the test fails
			// with an AssertionError instead of the method returning false.
			java.lang.reflect.Field f = PhotoActivity.class.getDeclaredField("downloadedUri");
			f.setAccessible(true);
			return f.get(screen) != null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
