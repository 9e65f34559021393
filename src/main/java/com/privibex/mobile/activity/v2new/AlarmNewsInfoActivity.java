/*
 * Adds nothing to BaseActivity and declares no members of its own.
 */
package com.privibex.mobile.activity.v2new;

import com.privibex.mobile.activity.BaseActivity;

public class AlarmNewsInfoActivity extends BaseActivity {
}
