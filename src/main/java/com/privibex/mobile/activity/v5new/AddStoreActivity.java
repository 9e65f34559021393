/*
 * Runs a store application screen that switches between a scrolling form (sc_1) and a status panel
 * (ll_status). The two upload labels record a type and drop down a popup, and its camera or album
 * choice returns a photo path that uploadImage posts as a file. The confirm button posts the
 * user's uid, and a successful reply to that post swaps the form for the status panel. Both posts
 * share the single requestType field, which doSuccessResult reads to tell which reply arrived.
 */
package com.privibex.mobile.activity.v5new;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.desmond.squarecamera.CameraActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.album.AlbumListActvity;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.privibex.mobile.dialog.TopPopupWindow;
import com.valdelin.mobile.R;

import java.io.File;

public class AddStoreActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.text_title)
	private TextView text_title;
	@ViewInject(R.id.sc_1)
	private ScrollView sc_1;
	@ViewInject(R.id.ll_status)
	private RelativeLayout ll_status;
	@ViewInject(R.id.tv_store_up_zzh)
	private TextView tv_store_up_zzh;
	@ViewInject(R.id.tv_store_up_shz)
	private TextView tv_store_up_shz;
	@ViewInject(R.id.btn_conform)
	private Button btn_conform;
	@ViewInject(R.id.btn_rewrite)
	private Button btn_rewrite;
	@ViewInject(R.id.tv_status)
	private TextView tv_status;
	@ViewInject(R.id.tv_status_tip)
	private TextView tv_status_tip;
	private TopPopupWindow sharePopup;
	/**
	 * Identifies the pending request so doSuccessResult can tell the replies apart: 10001 is the city
	 * motorcade post, 10002 the image upload. Only one is tracked, so a later request overwrites
	 * an earlier one.
	 */
	private int requestType;
	/**
	 * Selects the initial panel in onCreate: 1 shows the status panel, 2 also shows the rejected
	 * text and the rewrite button; any other value leaves the form visible.
	 */
	private int status;
	private int type;
	private Uri imageUri;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_layout_add_store);
		initViews();
		initData();
		// Runs after initViews, because the injected views are null until ViewUtils.inject has
		// run.
		if(status == 1){
			sc_1.setVisibility(View.GONE);
			ll_status.setVisibility(View.VISIBLE);
		}else if(status == 2){
			sc_1.setVisibility(View.GONE);
			ll_status.setVisibility(View.VISIBLE);
			tv_status.setText(R.string.tv_store_status_wtg);
			// Clearing the tip leaves only the rejected status text above the rewrite button.
			tv_status_tip.setText("");
			btn_rewrite.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
	}

	private void initViews() {
		ViewUtils.inject(this);
		// This activity is passed as the popup's listener, so clicks inside the popup also reach
		// onClick.
		sharePopup = new TopPopupWindow(this,this,"");
		btn_rewrite.setOnClickListener(this);
		btn_conform.setOnClickListener(this);
		tv_store_up_shz.setOnClickListener(this);
		tv_store_up_zzh.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		text_title.setText(R.string.tv_store_title);
	}

	private void loadCityMotorcade() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			// Set before posting so the reply is matched to this request, not to an earlier
			// upload.
			requestType = 10001;
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MyTools.getUid(baseShared));
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.cityMotorcade), params);
		}
	}
	
	private void openCamera() {
		startActivityForResult(
				new Intent(context, CameraActivity.class), 9801);
	}
	
	public void onCameraResult(Intent data) {
		if (data != null) {
			try {
				Uri uri = data.getData();
				// Logs the imageUri field; the path used below comes from the returned intent's
				// data URI.
				Log.i("info", "-2--imageUri---  " + imageUri);
				if (uri != null) {
					processPhotoPath(uri.getPath(), 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The type argument is accepted but not used; every non-empty path goes straight to
	 * uploadImage, and an empty or null path shows a toast instead.
	 */
	private void processPhotoPath(String path, int type) {
		try {
			if (!TextUtils.isEmpty(path)) {
				uploadImage(path);
			} else {
				MyTools.showToast(context, R.string.toast_no_loc_tip);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void onCropResult(Intent data, int type) {
		if (data != null) {
			try {
				Uri uri = data.getParcelableExtra("crop_image_uri");
				if (uri != null) {
					processPhotoPath(uri.getPath(), type);
				} else {
					MyTools.showToast(context, R.string.toast_lushu_pic_error_tip);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void openAlbum(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Moves x to the anchor's horizontal centre while y stays at its top edge; an anchor at
		// x=40 with width 100 yields 90.
		location[0] += anchor.getWidth() / 2;
		Intent intent = new Intent(context, AlbumListActvity.class);
		intent.putExtra("reveal_start_location", location);
		startActivityForResult(intent, 9803);
		// Passing 0 and 0 turns off the default window animation.
		overridePendingTransition(0, 0);
	}
	private void handleAlbumResult(Intent data) {
		if (data != null) {
			String path = data.getStringExtra("path");
			if (path != null) {
				try {
					processPhotoPath(path, 0);
				} catch (Exception e) {
					MyTools.showToast(context, R.string.toast_lushu_res_noeixt_tip);
				}
			}
		}
	}
	
	private void uploadImage(String path) {
		// Marks the reply as an upload; doSuccessResult only reacts to 10001, so an upload reply
		// leaves the visible panel unchanged.
		requestType = 10002;
		showProgressDialog(getString(R.string.dialog_data_uploading));
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", new File(path));
		httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.MODIFYPHOTOURL), params);
	}
	
	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		if(requestType == 10001){
			sc_1.setVisibility(View.GONE);
			ll_status.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results return at once, without reaching super.onActivityResult.
		if (resultCode == RESULT_OK) {
			try {
				// Camera (9801) and album (9803) are launched here; 9802 and 9804 route crop
				// results with type 1 and 2 respectively.
				switch (requestCode) {
				case 9801:
					onCameraResult(data);
				break;
				case 9802:
					onCropResult(data, 1);
				break;
				case 9803:
					handleAlbumResult(data);
					break;
				case 9804:
					onCropResult(data, 2);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				MyTools.showToast(context, R.string.system_error);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// Any click first closes the popup, including the clicks that reopen it below.
		if (sharePopup != null) {
			sharePopup.dismiss();
		}
		switch (v.getId()) {
		// ll_delete and ll_save are not registered in initViews; they arrive through the listener
		// handed to TopPopupWindow.
		case R.id.ll_delete:
			openAlbum(btn_back);
			break;
		case R.id.ll_save:
			openCamera();
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_rewrite:
			// Returns from the status panel to the form so the application can be resubmitted.
			sc_1.setVisibility(View.VISIBLE);
			ll_status.setVisibility(View.GONE);
			break;
		case R.id.tv_store_up_zzh:
			// 1 for tv_store_up_zzh and 0 for tv_store_up_shz record which upload label opened the
			// popup.
			type = 1;
			if (sharePopup != null) {
				sharePopup.showAsDropDown(btn_back);
			}
			break;
		case R.id.tv_store_up_shz:
			type = 0;
			if (sharePopup != null) {
				sharePopup.showAsDropDown(btn_back);
			}
			break;
		case R.id.btn_conform:
			loadCityMotorcade();
			break;
		}
	}

}
