package com.privibex.mobile.laterdev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.valdelin.mobile.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** Direct calls to the backend stand-in (setup these screens can't do, and reading back what it stored), and screen steps. */
final class Api {

	private Api() {
	}

	/** GET action.action?k=v… and answer the reply envelope. */
	static JSONObject call(String action, String... kv) {
		try {
			return new JSONObject(get(action, kv));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String get(String action, String... kv) throws Exception {
		StringBuilder url = new StringBuilder("http://api.example:800/app/").append(action).append(".action");
		for (int i = 0; i + 1 < kv.length; i += 2) {
			url.append(i == 0 ? '?' : '&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		try (InputStream in = new URL(url.toString()).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/** The device as the device list gets it (my own devices). */
	static JSONObject myDevice(String uid, int index) {
		return call("findDevice", "id", uid).optJSONArray("response").optJSONObject(index);
	}

	/** Types into the input dialog on top and presses its right (OK) button. */
	static void input(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_content)).setText(text);
		dialog.findViewById(R.id.btn_right).performClick();
	}

	/** Opens the screen that the given one has just started, with its intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
