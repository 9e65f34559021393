/*
 * Opens WheelActivity under Robolectric with the extras a caller would send, turns its
 * NumberPicker wheels and taps the confirm button. It then reads the result code and extras the
 * screen set. Both tests find the pickers by their position inside the ll_wheel layout, through
 * the open and wheel helpers.
 */
package com.privibex.mobile.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.privibex.mobile.activity.v2new.WheelActivity;
import com.valdelin.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The wheel picker that the road-book, team and event screens open for a city or a time. */
@RunWith(RobolectricTestRunner.class)
public class WheelActivityTest {

	private WheelActivity open(Intent intent) {
		// setup() takes the screen through create, start and resume, so its wheels exist before
		// the test reaches for them.
		return Robolectric.buildActivity(WheelActivity.class, intent).setup().get();
	}

	private NumberPicker wheel(WheelActivity screen, int i) {
		// In these tests, index 0 is the first wheel (province, or day) and index 1 the second
		// (city, or hour).
		return (NumberPicker) ((LinearLayout) screen.findViewById(R.id.ll_wheel)).getChildAt(i);
	}

	@Test
	public void cityPickerListsTheChosenProvincesCitiesAndAnswersTheAdcode() {
		WheelActivity screen = open(new Intent().putExtra("type", 4));
		NumberPicker province = wheel(screen, 0);
		// The index is looked up by displayed name, so the test does not depend on where the
		// province sits in the list.
		int guangdong = java.util.Arrays.asList(province.getDisplayedValues()).indexOf("广东省");
		province.setValue(guangdong);
		// a user's turn of the wheel tells the listener; setValue alone does not
		shadowOf(province).getOnValueChangeListener().onValueChange(province, 0, guangdong);
		NumberPicker city = wheel(screen, 1);
		city.setValue(java.util.Arrays.asList(city.getDisplayedValues()).indexOf("深圳市"));
		screen.findViewById(R.id.btn_right).performClick();
		ShadowActivity shadow = shadowOf(screen);
		// The test expects 101 for a city answer, while the end-time test expects 103.
		assertEquals(101, shadow.getResultCode());
		assertEquals("440300", shadow.getResultIntent().getStringExtra("cityCode"));
		assertEquals("深圳市", shadow.getResultIntent().getStringExtra("cityName"));
	}

	@Test
	public void endTimePickerAnswersTheChosenTimeUnderResult103() {
		WheelActivity screen = open(new Intent().putExtra("type", 6).putExtra("flag", 2).putExtra("time", "2016-05-01 08:30:00"));
		// The given time is 08:30, day index 1 and hour index 18, so the test expects the next day
		// at 18:30:00 with the minutes kept.
		wheel(screen, 0).setValue(1);
		wheel(screen, 1).setValue(18);
		screen.findViewById(R.id.btn_right).performClick();
		assertEquals(103, shadowOf(screen).getResultCode());
		assertEquals("2016-05-02 18:30:00", shadowOf(screen).getResultIntent().getStringExtra("year"));
	}
}
