/*
 * Robolectric tests of the team list screen. One creates a team through its form, sees it await
 * review and deletes it. The other lists and searches a city's teams as another account. setUp
 * only resets, so each test makes its own accounts and teams.
 */
package com.privibex.mobile.laterteam;

import static com.privibex.mobile.TestSupport.waitUntil;
import static com.privibex.mobile.laterteam.Later.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v2new.WheelActivity;
import com.privibex.mobile.activity.v3new.chedui.AddNewGroupActivity;
import com.privibex.mobile.activity.v3new.chedui.BikeGroupActivity;
import com.privibex.mobile.activity.v3new.chedui.BikeGroupDetailActivity;
import com.privibex.mobile.activity.v4new.SearchActivity;
import com.valdelin.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** My teams and the teams of a city, keyword search, creating, deleting. */
@RunWith(RobolectricTestRunner.class)
public class TeamsTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void createdTeamWaitsForReviewAndCanBeDeleted() {
		as("13800000001");
		// Kept as a controller so that pausing and resuming it later reloads the list with the new
		// team.
		ActivityController<BikeGroupActivity> screen = Robolectric.buildActivity(BikeGroupActivity.class).setup();
		BikeGroupActivity teams = screen.get();
		teams.findViewById(R.id.btn_right1).performClick();
		// The ll_tjsb item of the right-hand menu opens the new-team form, which comes prefilled
		// with the account's number.
		menu(R.id.ll_tjsb);
		AddNewGroupActivity form = next(teams, AddNewGroupActivity.class);
		assertEquals("13800000001", text(form, R.id.et_phone));
		((EditText) form.findViewById(R.id.et_name)).setText("环湖车队");
		((EditText) form.findViewById(R.id.et_address)).setText("南山区");
		form.findViewById(R.id.tv_city_1).performClick();
		WheelActivity city = next(form, WheelActivity.class);
		// The wheel's default choice is accepted as the city.
		city.findViewById(R.id.btn_right).performClick();
		back(form, city);
		form.findViewById(R.id.btn_join).performClick();
		// After submitting, the dialog's left button is the one expected to close the form.
		confirm(R.id.btn_left);
		assertTrue(form.isFinishing());

		ListView list = list(teams, R.id.listview);
		screen.pause().resume();
		waitUntil("my teams", () -> rows(list) == 1);
		assertEquals("环湖车队", rowText(list, 1, R.id.tv_name));
		assertEquals("车队审核中", rowText(list, 1, R.id.tv_status));
		// Long-click on position 1 and confirm delete the team; a newly opened screen checks that
		// the deletion holds beyond this list.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		confirm(R.id.btn_right);
		waitUntil("deleted", () -> rows(list) == 0);
		ListView again = list(open(BikeGroupActivity.class, new Intent()), R.id.listview);
		waitUntil("gone after a reopen", () -> rows(again) == 0);
	}

	@Test
	public void teamsOfTheCityAndSearchByName() {
		String owner = as("13800000001");
		team(owner, "环湖车队", "0");
		team(owner, "山地车队", "0");
		as("13800000002");
		// type1 = 1 lists the city's teams rather than the account's own: two here, though this
		// rider owns none.
		BikeGroupActivity teams = open(BikeGroupActivity.class, new Intent().putExtra("type1", 1));
		ListView near = list(teams, R.id.listview);
		waitUntil("the city's teams", () -> rows(near) == 2);

		teams.findViewById(R.id.btn_right1).performClick();
		menu(R.id.ll_shouq);
		SearchActivity search = next(teams, SearchActivity.class);
		((EditText) search.findViewById(R.id.et_search)).setText("山地");
		search.findViewById(R.id.btn_search).performClick();
		ListView found = list(search, R.id.listview);
		waitUntil("found", () -> rows(found) == 1);
		// Search results start at position 0, unlike the team lists above, which start at 1.
		assertEquals("山地车队", rowText(found, 0, R.id.tv_name));
		found.performItemClick(null, 0, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(BikeGroupDetailActivity.class.getName(), detail.getComponent().getClassName());
		// A search result opens the outsider profile, type "-1".
		assertEquals("-1", detail.getStringExtra("type"));
	}
}
