/*
 * Robolectric tests of inviting friends to a team or event and of sharing a team card. setUp logs
 * in two riders, with the owner last so he stays logged in, then makes them friends and creates a
 * team. invite picks the single friend offered and sends the invitation. It then reads the
 * friend's system messages from the server rather than trusting the screen.
 */
package com.privibex.mobile.laterteam;

import static com.privibex.mobile.TestSupport.waitUntil;
import static com.privibex.mobile.laterteam.Later.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v3new.active.BaoMingChanKanActivity;
import com.privibex.mobile.activity.v3new.chedui.BikeGroupDetailActivity;
import com.privibex.mobile.activity.v3new.chedui.DYSHActivity;
import com.privibex.mobile.activity.v3new.chedui.InviteFriendsActivity;
import com.privibex.mobile.rongui.holder.FriendViewHolder;
import com.valdelin.mobile.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

/** Inviting friends to a team or an event, sharing a team's card into a chat. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	private String owner, friend, mid;

	@Before
	public void setUp() {
		TestSupport.reset();
		// The order matters: each as call logs in, so owner, logged in last, is the current rider
		// in every test.
		friend = as("13800000002");
		owner = as("13800000001");
		friends(owner, friend);
		mid = team(owner, "环湖车队", "0");
	}

	/** Picks the only friend offered and sends the invitation; answers what the friend was told. */
	private String invite(InviteFriendsActivity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.de_ui_friend_list);
		waitUntil("my friends", () -> list.getCount() == 1);
		tap(list, 0);
		screen.findViewById(R.id.btn_right).performClick();
		waitUntil("invited", screen::isFinishing);
		// Reads the friend's first system message from page 1 on the server, so the check covers
		// what the backend actually recorded.
		JSONArray told = server("findAllSysWordByUid", "uid", friend, "pageIndex", "1", "pageSize", "10").getJSONArray("response");
		return told.getJSONObject(0).getString("descp");
	}

	@Test
	public void captainInvitesAFriendToTheTeamAndToAnEvent() throws Exception {
		DYSHActivity members = open(DYSHActivity.class, new Intent().putExtra("mid", mid).putExtra("type", 0));
		// The new team's member list holds one row, the captain.
		waitUntil("the members", () -> rows(list(members, R.id.xListView)) == 1);
		members.findViewById(R.id.btn_right1).performClick();
		assertTrue(invite(next(members, InviteFriendsActivity.class)).contains("邀请您加入车队环湖车队"));

		String eid = event(owner, mid);
		// This screen takes the event's id under the key "mid".
		BaoMingChanKanActivity people = open(BaoMingChanKanActivity.class, new Intent().putExtra("mid", eid).putExtra("isstart", "0"));
		people.findViewById(R.id.btn_right1).performClick();
		assertTrue(invite(next(people, InviteFriendsActivity.class)).contains("邀请您参加活动周末环湖骑行"));
	}

	@Test
	public void teamCardSharedIntoAnotherTeamsChat() {
		// A second team of the owner, so the share list has a team chat to pick besides the
		// current one.
		team(owner, "山地车队", "0");
		// Makes the friend a member of the shared team, so he appears among the riders met in
		// teams.
		server("addMUser", "uid", friend, "mid", mid);
		BikeGroupDetailActivity detail = TeamDetailTest.detail(mid, "0", "环湖车队");
		detail.findViewById(R.id.iv_right).performClick();
		InviteFriendsActivity share = next(detail, InviteFriendsActivity.class);
		ListView list = (ListView) share.findViewById(R.id.de_ui_friend_list);
		// my teams first (this one can't be picked), then the riders met in teams, not me
		waitUntil("my chats", () -> list.getCount() == 3);
		assertEquals("山地车队", ((FriendViewHolder) list.getAdapter().getView(1, null, list).getTag()).name.getText().toString());
		// Taps all three rows, including the current team, which cannot be picked.
		for (int i = 0; i < 3; i++) {
			tap(list, i);
		}
		// Counts earlier messages first, so only what this share sends is compared.
		int sent = RongIMClient.getInstance().getSentMessages().size();
		share.findViewById(R.id.btn_right).performClick();
		assertTrue(share.isFinishing());
		List<Message> messages = RongIMClient.getInstance().getSentMessages();
		// Two messages: the current team's row was not taken. One goes to the other team's group
		// chat, then one to the friend.
		assertEquals(sent + 2, messages.size());
		assertEquals(Conversation.ConversationType.GROUP, messages.get(sent).getConversationType());
		assertEquals(friend, messages.get(sent + 1).getTargetId());
	}
}
