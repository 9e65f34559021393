/*
 * Hosts a single fragment chosen by the "type" intent extra: 0 gives ActiveFragment, 1 gives
 * TypeOneFragment, and any other value gives OtherTypeFragment. The "type1" extra (default 1) is
 * passed to that fragment as its "type" argument.
 */
package com.privibex.mobile.activity.v4new;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.privibex.mobile.activity.v2new.OtherTypeFragment;
import com.privibex.mobile.activity.v2new.TypeOneFragment;
import com.privibex.mobile.activity.v3new.active.ActiveFragment;
import com.valdelin.mobile.R;

public class FragmentContains extends FragmentActivity{

	private FragmentManager fragmentManager;
	private int type=0;
	private int defaultType=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_contain);
		fragmentManager=getSupportFragmentManager();
		type=getIntent().getIntExtra("type", 0);
		defaultType=getIntent().getIntExtra("type1",1);
		// On recreation the fragment manager restores the fragment that was already added, so a
		// new one is added only on the first creation; otherwise two would be stacked in
		// R.id.content.
		if(savedInstanceState==null){
			showFragment();
		}
	}

	private void showFragment() {
		Bundle args=new Bundle();
		args.putInt("type",defaultType);
		if(type==0){
			ActiveFragment f=new ActiveFragment();
			f.setArguments(args);
			fragmentManager.beginTransaction().add(R.id.content, f).commit();
		}else if(type==1){
			TypeOneFragment f=new TypeOneFragment();
			f.setArguments(args);
			fragmentManager.beginTransaction().add(R.id.content, f).commit();
		}else{
			OtherTypeFragment f=new OtherTypeFragment();
			f.setArguments(args);
			fragmentManager.beginTransaction().add(R.id.content, f).commit();
		}
	}
}
