/*
 * Robolectric tests that drive the team and event screens through the Later and TestSupport
 * helpers and check what each rider sees after each step. setUp resets the fixture and calls as
 * for three phone numbers. Each test calls as with one of them before opening screens for that
 * rider. The detail, join and event helpers open a screen and block in waitUntil until it shows
 * the expected content, so the assertions after them read a loaded screen. The profile is opened
 * with type "0" for the captain, "99" for a member and "-1" for an outsider.
 */
package com.privibex.mobile.laterteam;

import static com.privibex.mobile.TestSupport.waitUntil;
import static com.privibex.mobile.laterteam.Later.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v3new.active.ActiveDetailActivity;
import com.privibex.mobile.activity.v3new.active.BaoMingChanKanActivity;
import com.privibex.mobile.activity.v3new.chedui.BikeGroupActivity;
import com.privibex.mobile.activity.v3new.chedui.BikeGroupDetailActivity;
import com.privibex.mobile.activity.v3new.chedui.DYSHActivity;
import com.privibex.mobile.activity.v3new.chedui.NewDYSHActivity;
import com.valdelin.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the team and event jobs rest on: roles and join policy, approvals, the event limit and audit, signing in. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private String owner;

	@Before
	public void setUp() {
		TestSupport.reset();
		as("13800000002");
		as("13800000003");
		// 13800000001 comes last, and its result is kept as owner, the id that every team and
		// event below is created under.
		owner = as("13800000001");
	}

	/** Team names by id, as the tests made them. */
	private final java.util.Map<String, String> names = new java.util.HashMap<String, String>();

	/**
	 * Creates the team and records its name, because detail waits until the profile shows exactly
	 * that name; detail can only open teams made through this wrapper.
	 */
	private String team(String owner, String name, String isjoin) {
		String mid = Later.team(owner, name, isjoin);
		names.put(mid, name);
		return mid;
	}

	private BikeGroupDetailActivity detail(String mid, String type) {
		return TeamDetailTest.detail(mid, type, names.get(mid));
	}

	/**
	 * Answers "label/outcome". The label is the join button's text before the click. The outcome
	 * is "joined" when the profile finishes itself, otherwise the latest toast's text; a toast is
	 * awaited in both cases.
	 */
	private String join(String mid) {
		BikeGroupDetailActivity team = detail(mid, "-1");
		String offered = text(team, R.id.btn_join);
		// Cleared so that only a toast raised by this click satisfies the wait below.
		ShadowToast.reset();
		team.findViewById(R.id.btn_join).performClick();
		waitUntil("the answer", () -> ShadowToast.getLatestToast() != null);
		return offered + "/" + (team.isFinishing() ? "joined" : ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void joinPolicyDecidesWhatARiderGetsAndEachRoleSees() {
		// isjoin "0", "1" and "2" set free joining, joining by review and no joining, as the
		// assertions below show for each team.
		String free = team(owner, "自由车队", "0"), checked = team(owner, "审核车队", "1"), closed = team(owner, "封闭车队", "2");
		assertEquals(View.GONE, detail(free, "0").findViewById(R.id.rl_chat).getVisibility());
		as("13800000002");
		assertEquals("加入车队/joined", join(free));
		BikeGroupDetailActivity member = detail(free, "99");
		assertEquals("进入群聊", text(member, R.id.btn_join));
		assertEquals("退出车队", text(member, R.id.tv_chat));
		assertEquals(View.GONE, member.findViewById(R.id.rl_dysh).getVisibility());
		BikeGroupDetailActivity shut = detail(closed, "-1");
		assertEquals("不允许加入", text(shut, R.id.tv_rule_1));
		assertEquals(View.GONE, shut.findViewById(R.id.rl_bottom).getVisibility());

		// Applying to the reviewed team also ends in "joined" because the profile finishes, yet
		// the reopened outsider view then shows the pending label.
		assertEquals("加入车队/joined", join(checked));
		assertEquals("等待审核", text(detail(checked, "-1"), R.id.btn_join));
		BikeGroupActivity mine = open(BikeGroupActivity.class, new Intent());
		ListView list = list(mine, R.id.listview);
		waitUntil("my teams", () -> rows(list) == 2);
		// The two rows sit at positions 1 and 2 in an order the test does not fix, so it finds the
		// reviewed team first: if position 1 is not it, position 2 is.
		int applying = "审核车队".equals(rowText(list, 1, R.id.tv_name)) ? 1 : 2;
		assertEquals("等待审核", rowText(list, applying, R.id.tv_status));
		// The pending row's position is passed as both position and id; confirming withdraws the
		// application and leaves the free team alone at position 1.
		list.getOnItemLongClickListener().onItemLongClick(list, null, applying, applying);
		confirm(R.id.btn_right);
		waitUntil("the application withdrawn", () -> rows(list) == 1);
		assertEquals("自由车队", rowText(list, 1, R.id.tv_name));
	}

	@Test
	public void captainApprovesTheApplicants() {
		String mid = team(owner, "审核车队", "1");
		as("13800000002");
		join(mid);
		as("13800000001");
		BikeGroupDetailActivity team = detail(mid, "0");
		assertEquals("1个", text(team, R.id.tv_dysh_1));
		team.findViewById(R.id.rl_dysh).performClick();
		NewDYSHActivity review = next(team, NewDYSHActivity.class);
		waitUntil("the applicants", () -> rows(list(review, R.id.listview)) == 1);
		review.findViewById(R.id.btn_right).performClick();
		waitUntil("approved", review::isFinishing);
		// Two rows, the captain and the approved rider. The type extra is an int here, not a
		// string as for the profile.
		DYSHActivity members = open(DYSHActivity.class, new Intent().putExtra("mid", mid).putExtra("type", 0));
		waitUntil("the members", () -> rows(list(members, R.id.xListView)) == 2);
		as("13800000002");
		assertEquals("进入群聊", text(detail(mid, "99"), R.id.btn_join));
	}

	/**
	 * Waits for the title that Later.event's events carry; an event with any other title would
	 * leave every caller waiting.
	 */
	private static ActiveDetailActivity event(String eid) {
		ActiveDetailActivity detail = open(ActiveDetailActivity.class, new Intent().putExtra("id", eid));
		waitUntil("the event", () -> "周末环湖骑行".equals(text(detail, R.id.tv_title)));
		return detail;
	}

	@Test
	public void auditedEventKeepsApplicantsPendingAndItsLimitIsKept() {
		// The trailing pairs turn on review and set usercount to 2, under which the third account
		// is refused after one pending applicant.
		String eid = Later.event(owner, team(owner, "环湖车队", "0"), "isaudi", "1", "usercount", "2");
		as("13800000002");
		ActiveDetailActivity detail = event(eid);
		detail.findViewById(R.id.btn_join).performClick();
		assertEquals("13800000002", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).getText().toString());
		confirm(R.id.btn_right);
		waitUntil("pending", () -> detail.findViewById(R.id.rl_bottom).getVisibility() == View.GONE);
		assertEquals("报名成功，请等待发起人审核", ShadowToast.getTextOfLatestToast());

		as("13800000003");
		ActiveDetailActivity late = event(eid);
		late.findViewById(R.id.btn_join).performClick();
		confirm(R.id.btn_right);
		waitUntil("refused", () -> "报名人数已满".equals(ShadowToast.getTextOfLatestToast()));

		as("13800000001");
		// The event id goes in the "mid" extra, and the pending tab must be picked before the list
		// holds the applicant.
		BaoMingChanKanActivity people = open(BaoMingChanKanActivity.class, new Intent().putExtra("mid", eid).putExtra("isstart", "0"));
		people.findViewById(R.id.rb_bm_pending).performClick();
		ListView pending = list(people, R.id.listview);
		waitUntil("the pending", () -> rows(pending) == 1);
		assertEquals("13800000002", rowText(pending, 1, R.id.tv_desc));
	}

	@Test
	public void riderSignsInThenOutOnceTheLeaderOpensSigningIn() {
		String eid = Later.event(owner, team(owner, "环湖车队", "0"));
		as("13800000002");
		ActiveDetailActivity rider = event(eid);
		rider.findViewById(R.id.btn_join).performClick();
		waitUntil("joined", () -> rider.findViewById(R.id.btn_join).getVisibility() == View.GONE);
		assertEquals(View.GONE, rider.findViewById(R.id.btn_qd).getVisibility());

		as("13800000001");
		ActiveDetailActivity leader = event(eid);
		assertEquals(View.VISIBLE, leader.findViewById(R.id.rl_kqhd).getVisibility());
		leader.findViewById(R.id.switch_qd).performClick();
		// Both the switch being on and the latest dialog being closed must hold before the rider
		// looks again.
		waitUntil("signing in open", () -> ((com.privibex.mobile.myview.ShSwitchView) leader.findViewById(R.id.switch_qd)).isOn()
				&& !ShadowDialog.getLatestDialog().isShowing());

		as("13800000002");
		ActiveDetailActivity signing = event(eid);
		assertEquals("签到", text(signing, R.id.btn_qd));
		signing.findViewById(R.id.btn_qd).performClick();
		waitUntil("signed in", () -> "签退".equals(text(signing, R.id.btn_qd)));
		assertEquals(View.GONE, signing.findViewById(R.id.btn_exit).getVisibility());
		// A second click signs out and hides the button, and a newly opened screen keeps it
		// hidden.
		signing.findViewById(R.id.btn_qd).performClick();
		waitUntil("signed out", () -> signing.findViewById(R.id.btn_qd).getVisibility() == View.GONE);
		assertEquals(View.GONE, event(eid).findViewById(R.id.btn_qd).getVisibility());
	}
}
