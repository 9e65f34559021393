package com.privibex.mobile.activity.v2new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privibex.mobile.activity.LoginActivity;
import com.privibex.mobile.activity.guanjia.SportDataActivity;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

import java.text.DecimalFormat;

/**
 * 骑行（主界面默认内容）：累计里程、次数、时长，开始骑行、骑行记录和消息的入口
 */
public class ContentFragment extends Fragment implements View.OnClickListener {

	private TextView tv_totalMileage, tv_cs, tv_shichang;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.a_content_layout, container, false);
		tv_totalMileage = (TextView) view.findViewById(R.id.tv_totalMileage);
		tv_cs = (TextView) view.findViewById(R.id.tv_cs);
		tv_shichang = (TextView) view.findViewById(R.id.tv_shichang);
		view.findViewById(R.id.btn_back1).setOnClickListener(this);
		view.findViewById(R.id.btn_right).setOnClickListener(this);
		view.findViewById(R.id.rl_record).setOnClickListener(this);
		view.findViewById(R.id.btn_start).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 骑行结束或记录同步后，累计数据已写入 Privibex_constant
		tv_totalMileage.setText(new DecimalFormat("0.00").format(Privibex_constant.zlc));
		tv_cs.setText("骑行次数\n" + Privibex_constant.cs + " 次");
		tv_shichang.setText("骑行时长\n" + MyTools.fromTimetoString(Privibex_constant.ys));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back1:
			MainActivityforv1.mSlidingMenu.toggle();
			break;
		case R.id.btn_start:
			startActivity(new Intent(getActivity(), NowTractActivity.class));
			break;
		case R.id.rl_record:
			startActivity(new Intent(getActivity(), SportDataActivity.class));
			break;
		case R.id.btn_right:
			// 设备消息需要登录
			boolean isLogin = getActivity().getSharedPreferences("is_nologin", Context.MODE_PRIVATE)
					.getBoolean("is_nologin", false);
			startActivity(new Intent(getActivity(), isLogin ? NewsTypeActivity.class : LoginActivity.class));
			break;
		}
	}
}
