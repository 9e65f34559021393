/*
 * Builds the left drawer menu: each row tap either reports a key to the host activity through
 * SLMenuListOnItemClickListener.selectItem, or opens LoginActivity for rows that need a session
 * while the stored login flag is false. onResume rereads that flag and fills the header. When
 * logged in, the name comes from DataHelper and the avatar from the cached file path in
 * Privibex_constant.bitmap; without that path the avatar is downloaded on a worker thread, scaled,
 * saved, rounded and posted back through handler. The saved path also goes into preferences so the
 * activity can restore it later.
 */
package com.privibex.mobile.activity.v2new;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privibex.mobile.activity.LoginActivity;
import com.privibex.mobile.bean.UserBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.util.ButtonColorFilter;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.PublicUtil;
import com.valdelin.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 侧边栏
 * 
 * 
 */
public class MenuFragment extends Fragment implements View.OnClickListener {

	/**
	 * Refreshed from the "is_nologin" preference on each onResume; it gates the login-only rows
	 * and decides whether a downloaded avatar is shown.
	 */
	public boolean isLogin = false;
	// 回调函数
	private SLMenuListOnItemClickListener mCallback;

	private ImageView iv_phone, iv_head;
	private TextView tv_login;
	/**
	 * Static row references, reassigned each time the view is created.
	 */
	public static LinearLayout rl_qx, rl_ls, rl_sb, rl_cd,rl_dw;
	private LinearLayout ll_help;
	private UserBean user;
	private DataHelper userDb;
	private Bitmap bitmap;
	
	// 回调接口（下载头像）
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the main thread for what=1 from initUserData; a null bitmap, or a logout between
		// download and delivery, shows the default avatar instead.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bitmap result = (Bitmap) msg.obj;
				if (result != null && isLogin) {
					bitmap = result;
					iv_head.setImageBitmap(bitmap);
				} else {
					iv_head.setImageResource(R.drawable.v1_user);
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onAttach(Activity activity) {
		// Attachment fails at once if the host does not implement the callback, so mCallback holds
		// the host for later clicks.
		try {
			mCallback = (SLMenuListOnItemClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnResolveTelsCompletedListener");
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.slidingpane_menu_layout, null);
		findView(rootView);

		return rootView;
	}

	private void findView(View currentView) {
		// userDb is created along with the views, so initUserData, reached from onResume, finds it
		// set.
		userDb = new DataHelper(getActivity());
		iv_phone = (ImageView) currentView.findViewById(R.id.iv_phone);
		iv_head = (ImageView) currentView.findViewById(R.id.iv_head);
		tv_login = (TextView) currentView.findViewById(R.id.tv_login);
		rl_qx = (LinearLayout) currentView.findViewById(R.id.ll_qx);
		rl_ls = (LinearLayout) currentView.findViewById(R.id.ll_ls);
		rl_sb = (LinearLayout) currentView.findViewById(R.id.ll_sb);
		rl_cd = (LinearLayout) currentView.findViewById(R.id.ll_cd);
		rl_dw = (LinearLayout) currentView.findViewById(R.id.ll_dw);
		ll_help = (LinearLayout) currentView.findViewById(R.id.ll_help);
		rl_qx.setOnClickListener(this);
		rl_ls.setOnClickListener(this);
		rl_sb.setOnClickListener(this);
		rl_cd.setOnClickListener(this);
		rl_dw.setOnClickListener(this);
		ll_help.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		iv_head.setOnClickListener(this);
		ButtonColorFilter.setButtonFocusChanged(iv_phone);
	}

	@Override
	public void onResume() {
		// When logged out, the header resets to the login prompt and the held bitmap is dropped;
		// tv_login is disabled while logged in, so only the logged-out state reacts to taps on it.
		isLogin = getActivity().getSharedPreferences("is_nologin",
				Context.MODE_PRIVATE).getBoolean("is_nologin", false);
		if (isLogin) {
			initUserData();
			tv_login.setEnabled(false);
		} else {
			tv_login.setEnabled(true);
			tv_login.setText("注册或登录");
			iv_head.setImageResource(R.drawable.v1_user);
			bitmap = null;
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_qx:
			if (mCallback != null) {
				mCallback.selectItem("frament_qx");
			}
			break;

		case R.id.ll_ls:
			// 是否登录
			if (isLogin) {
				if (mCallback != null) {
					mCallback.selectItem("frament_ls");
				}
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_cd:
			if (mCallback != null) {
				mCallback.selectItem("frament_cd");
			}
			break;
		case R.id.ll_sb:
			// 是否登录
			if (isLogin) {
				if (mCallback != null) {
					mCallback.selectItem("frament_sb");
				}
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_dw:
			// 是否登录，
			if (isLogin) {
				if (mCallback != null) {
					mCallback.selectItem("frament_dw");
				}
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.ll_help:
			if (mCallback != null) {
				mCallback.selectItem("frament_hjsz");
			}
			break;

		case R.id.iv_phone:
			// The emergency number is the "phone1" key of the "phone_setting" preferences; an
			// empty value shows a prompt instead of dialing.
			String num = getActivity().getSharedPreferences("phone_setting",Context.MODE_PRIVATE).getString("phone1", "");
			// 呼叫号码
			if(TextUtils.isEmpty(num)){
				MyTools.showToast(getActivity(), "您尚未设置呼救号码 \n请设置呼救号码");
			}else{
			  PublicUtil.callTel(getActivity(), num);
			}
			break;

		case R.id.tv_login:
			if (!isLogin) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.iv_head:
			if (isLogin) {
				if (mCallback != null) {
					mCallback.selectItem("frament_wode");
				}
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	private void initUserData() {
		// An empty user name falls back to a fixed logged-in label. A stored avatar path whose
		// file no longer exists is cleared, so the download branch runs.
		user = userDb.getUserInfo();
		if (!TextUtils.isEmpty(user.getName())) {
			tv_login.setText(user.getName());
		} else {
			tv_login.setText("已登录");
		}

		// 文件是否存在（从缓存获取图片）
		if (!TextUtils.isEmpty(Privibex_constant.bitmap)) {
			File file = new File(Privibex_constant.bitmap);
			if (!file.exists()) {
				Privibex_constant.bitmap = "";
			}
		}

		if (TextUtils.isEmpty(Privibex_constant.bitmap)) {
			// The bitmap is built on this worker thread and passed to the main thread in the
			// handler message.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 下载头像
					String path = "http://api.example:800/" + user.getPhoto();
					// A failed download leaves result null, which the handler treats as no avatar.
					Bitmap result = MyTools.downloadDrawable(path);

					// 处理bitmap---(圆形图片)
					if (result != null) {
						// Scaled to 50 dp tall before caching; if the fragment detached during the
						// download, getActivity is null, scaleDownBitmap returns null and nothing
						// is saved.
						result = scaleDownBitmap(result, 50,
								getActivity());
						if (result != null) {
							saveDrawableToCache(result, Privibex_constant.cacheDir
									+ "head_icon.jpg");
							result = PublicUtil.toRoundBitmap(result);
						}
					}
					// Posts a null result as well, so the header falls back to the default image
					// when the download fails.
					handler.obtainMessage(1, result).sendToTarget();
				}
			}).start();
		} else {
			// 图片转为圆形图片
			iv_head.setImageBitmap(PublicUtil.toRoundBitmap(PublicUtil
					.toRoundBitmap(Privibex_constant.bitmap)));
		}

	}

	/**
	 * 
	 * @param bitmap
	 *            照片bitmap
	 * @param filePath
	 *            照片保存本地路径
	 */
	private void saveDrawableToCache(Bitmap bitmap, String filePath) {
		File file;
		try {
			file = new File(filePath);
			// An existing file is reused, and FileOutputStream truncates it before the JPEG is
			// written at quality 100.
			file.createNewFile();
			OutputStream outStream = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
			} finally {
				// Closing in finally releases the stream even when compress or flush throws.
				outStream.close();
			}
			// Persisting the path lets MainActivityforv1 restore Privibex_constant.bitmap on its next
			// start or restart.
			Activity activity = getActivity();
			if (activity != null) {
				activity.getSharedPreferences("is_nologin", Context.MODE_PRIVATE).edit()
						.putString("icon_head", filePath).commit();
			}
			// Set only after the write succeeds; an IOException leaves the previous value in
			// place.
			Privibex_constant.bitmap = filePath;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param photo
	 *            将图片的高度变成限定值heightDp，宽度进行缩放
	 * @param newHeight
	 * @param context
	 * @return
	 */
	public static Bitmap scaleDownBitmap(Bitmap photo, int newHeight,
			Context context) {
		if (context == null) {
			return null;
		}
		final float densityMultiplier = context.getResources()
				.getDisplayMetrics().density;

		// Target height is dp times density, and width keeps the aspect ratio: 50 dp at density 2
		// gives h=100, so a 300x200 photo becomes 150x100.
		int h = (int) (newHeight * densityMultiplier);
		int w = (int) (h * photo.getWidth() / ((double) photo.getHeight()));
		photo = Bitmap.createScaledBitmap(photo, w, h, true);
		return photo;
	}

	 /**
	  * Implemented by the host activity; the keys are the "frament_*" strings handled in its
	  * selectItem.
	  */
	 public interface SLMenuListOnItemClickListener{
		 void selectItem(String title);
	 }
}
