/*
 * Animates a TextView in a loop: the in-animation plays, the out-animation follows after 800 ms,
 * and the text changes to "2" and then "1" for the next two rounds. After the third out-animation
 * ends, the activity returns result 101 and finishes with a fade.
 */
package com.privibex.mobile.activity.v2new;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.valdelin.mobile.R;

/**
 * 翻页动画
 */
public class FlipViewAnim extends Activity {
	private TextView iv;
	/**
	 * The result code set after the third round.
	 */
	private final int END_ANIM = 101;
	/**
	 * Counts the out-animations that have finished; the value 3 ends the activity.
	 */
	private int i;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_view_anim);
		iv = (TextView) findViewById(R.id.iv_1);
		final Animation topin = AnimationUtils.loadAnimation(this,
				R.anim.head_in);
		final Animation bottomOut = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_out);
		// Holds the text on screen for 800 ms after the in-animation ends, before it slides out.
		bottomOut.setStartOffset(800);
		topin.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv.startAnimation(bottomOut);
			}
		});

		bottomOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				i++;
				if (i == 1) {
					iv.setText("2");
					iv.startAnimation(topin);
				} else if (i == 2) {
					iv.setText("1");
					iv.startAnimation(topin);
				} else if (i == 3) {
					setResult(END_ANIM);
					finish();
					// Called after finish so the exit uses a fade instead of the default
					// transition.
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}

			}
		});
		iv.startAnimation(topin);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
