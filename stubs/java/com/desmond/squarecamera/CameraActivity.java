// Stand-in for SquareCamera's CameraActivity: no camera here; it returns at once with the picture a
// test put in CameraActivity.picture (as the result's data Uri), else RESULT_CANCELED.
package com.desmond.squarecamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class CameraActivity extends Activity {
	/** The picture the next start returns, set by a test. */
	public static Uri picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (picture != null) {
			setResult(RESULT_OK, new Intent().setData(picture));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
