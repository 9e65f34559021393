/*
 * Settings screen that wires a title bar, two switches and three rows to their actions. Each
 * switch change writes its boolean ("set_isvoice", "set_isbonce") to baseShared at once. onResume
 * reads both back with a default of true, so the switches show the stored state every time the
 * screen returns. The password row opens ModifyPwdActivity, the cache row opens FragmentContains
 * with type 2, and the exit row shows a confirmation dialog whose confirm callback runs logout.
 * logout tears down session state in the chat client, the contact database, static fields and the
 * "is_nologin" preferences file, then closes the screen.
 */
package com.privibex.mobile.activity.v2new;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.v4new.FragmentContains;
import com.privibex.mobile.activity.v4new.MainActivityforv1;
import com.privibex.mobile.activity.wode.ModifyPwdActivity;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.privibex.mobile.db.ContactDao;
import com.privibex.mobile.myview.ShSwitchView;
import com.privibex.mobile.util.ButtonColorFilter;
import com.valdelin.mobile.R;

import io.rong.imkit.RongIM;

/**
 * Function: 设置页
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(R.id.btn_back)
	private ImageView backButton;
	@ViewInject(R.id.text_title)
	private TextView titleView;
	
	@ViewInject(R.id.rl_xgmm)
	private TextView modifyPwdView;
	@ViewInject(R.id.rl_hjsz)
	private TextView cacheSettingView;
	@ViewInject(R.id.btn_right)
	private Button rightButton;
	
	@ViewInject(R.id.rl_exit)
	private TextView exitView;
	
	@ViewInject(R.id.switch_voice)
	private ShSwitchView voiceSwitch;
	@ViewInject(R.id.switch_bounce)
	private ShSwitchView bounceSwitch;
	
	/**
	 * Rebuilt on every exit tap; only the latest dialog is held here.
	 */
	private Dialog logoutDialog;
	private boolean voiceOn;
	private boolean bounceOn;
	/**
	 * Created in onCreate before any click can reach logout, which needs it to clear stored
	 * contacts.
	 */
	private ContactDao dataManager;
	
	private void initViews(){
		backButton.setVisibility(View.VISIBLE);
		titleView.setText(R.string.tv_set);
		// Hidden on this screen; the text set below only shows if the button is made visible.
		rightButton.setVisibility(View.GONE);
		rightButton.setBackgroundResource(0);
		rightButton.setText(R.string.btn_text_save);
		
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		modifyPwdView.setOnClickListener(this);
		cacheSettingView.setOnClickListener(this);
		exitView.setOnClickListener(this);
		ButtonColorFilter.setButtonFocusChanged(exitView);
		
		voiceSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean b) {
				// commit writes synchronously, so the value is stored before the callback returns.
				SharedPreferences.Editor editor = baseShared.edit();
				editor.putBoolean("set_isvoice", b);
				editor.commit();
			}
		});
		bounceSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean b) {
				SharedPreferences.Editor editor = baseShared.edit();
				editor.putBoolean("set_isbonce", b);
				editor.commit();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_set_layout);
		ViewUtils.inject(this);
		dataManager = new ContactDao(context);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The defaults of true mean both switches show on for a user who never toggled them.
		voiceOn =  baseShared.getBoolean("set_isvoice", true);
		bounceOn =  baseShared.getBoolean("set_isbonce", true);
		voiceSwitch.setOn(voiceOn, true);
		bounceSwitch.setOn(bounceOn, true);
	}
	
	@Override
	public void onClick(View v) {
		// Built up front for the cache row; the password row replaces it with its own intent, and
		// the other branches ignore it.
		Intent intent = new Intent(context, FragmentContains.class);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			// Uses the same exit animation as onBackPressed, so both ways out look alike.
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			break;
		case R.id.rl_xgmm:
			intent = new Intent(context, ModifyPwdActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.rl_hjsz:
			intent.putExtra("type", 2);
			context.startActivity(intent);
			break;
		case R.id.rl_exit:
			showLogoutDialog();
			break;

		default:
			break;
		}
	}
	
	private void showLogoutDialog(){
		// Only onConfirm calls logout; nothing here handles the cancel button.
		logoutDialog = new ConfirmDialog(context, getString(R.string.btn_text_logout_tip), getString(R.string.btn_text_yes), getString(R.string.btn_text_cancle), new ConfirmDialog.OnConfirmClickListener() {
			@Override
	        public void onConfirm() {
				logout();
			}
		});
		logoutDialog.show();
	}
	
	/**
	 * Function: 退出. 
	 */
	final void logout() {
		// The null check lets logout go on when there is no chat client instance.
		if(RongIM.getInstance() != null){
			RongIM.getInstance().disconnect();
		}
		dataManager.clearAll();
		// Resets the shared static session values to the same defaults written to preferences
		// below, so in-memory and stored state agree (uid is "001" in both).
		Privibex_constant.cs = 0;
		Privibex_constant.ys = 0;
		Privibex_constant.zlc = 0;
		Privibex_constant.uid = "001";
		Privibex_constant.rid = "";
		
        //清空头像
		if(!Privibex_constant.bitmap.equals("")){
			Privibex_constant.bitmap = "";
			System.gc();
		}

        //清空SharedPreferences缓存
        SharedPreferences.Editor editor = this.context.getSharedPreferences("is_nologin", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_nologin", false);
        editor.putString("token", "");
        editor.putInt("cs", 0);
        editor.putString("uid", "001");
        editor.putLong("ys", 0);
        editor.putString("rid", "");
        editor.putFloat("zlc", 0.0f);
        editor.putString("weight", "50");
        editor.putString("icon_head", "");

        editor.putString("rong_privibex_token", "");

        editor.putInt("isOne", 0);
        editor.putBoolean("isEnd", true);


        //清空缓存
        editor.putString("cache_data_ls_zb", "");
        editor.putString("cache_data_ls_sc", "");
        editor.putString("cache_data_hd_zb","");
        editor.putString("cache_data_cd_wd", "");
        editor.putString("cache_data_cd_zb", "");
        editor.putString("cache_data_dotey","");

        //清空信息数
        editor.putInt("msg_count_xt", 0);
        editor.putInt("msg_count_sb", 0);
        editor.putInt("msg_count_hd", 0);
        editor.putInt("msg_count_mm", 0);
        editor.putInt("msg_count_r", 0);
        editor.putInt("msg_count_cd", 0);
        editor.putInt("msg_count_bj", 0);
        editor.putInt("msg_count_nf", 0);
        editor.putInt("msg_count_all", 0);

        editor.commit();
        editor.commit();

        // A ride still running (isEnd false) is ended once: the flag is set before the stop
        // broadcast, so further logouts send no second one.
        if(!MainActivityforv1.isEnd) {
			MainActivityforv1.isEnd = true;
	        Intent intentQXStop = new Intent();
	        intentQXStop.setAction("com.oderet.stop_qx");
	        sendBroadcast(intentQXStop);
        }
		// Finishing only closes this screen; the activity beneath it is shown next.
		finish();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}

}
