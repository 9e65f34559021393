/*
 * Lets the user give a route point a description and optionally a photo, then returns the edited
 * point to the caller. The point arrives as the "routeinfo" extra. setData shows its image from a
 * local file or downloads it, and switches to a text-only "标记描述" mode for marker entries. With no
 * image set, tapping the icon opens the camera; the photo is compressed into the route cache on a
 * worker thread, the camera's file is deleted, and the handler shows the copy. The right button
 * refuses an empty description, otherwise returns the point under "data" with result code 5.
 */
package com.privibex.mobile.activity.v2new;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.desmond.squarecamera.CameraActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.bean.Routeinfo;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.dialog.LoadingDialog;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.PublicUtil;
import com.valdelin.mobile.R;

import java.io.File;

/**
 * 路书照片编辑
 */
public class BookRoadPicEditActivity extends Activity {
	@ViewInject(R.id.btn_del)
	private Button btn_del;
	@ViewInject(R.id.et_desc)
	private EditText et_content;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.icon)
	private ImageView iv_icon;
	@ViewInject(R.id.text_title)
	private TextView tv_title;

	private LoadingDialog dialog;
	/** 拍照 */
	private static final int TAKE_PICTURE = 9801;
	/** 裁剪大图 */
	private static final int CROP_BIG_PICTURE = 9802;
	/** 拍照或选择图片处理后 */
	private static final int PHOTO_PICKED_WITH_DATA = 9803;
	/** 缩放图片 */
	private static final int PHOTO_PICKED_WITH_CORP = 9804;
	/** 图片编辑界面返回码 */
	private static final int PHOTO_EDIT_RESULTCODE = 0x0005;
	/** 裁剪图片 */
	public static final String ACTION_CROP_IMAGE = "ANDROID.INTENT.ACTION.PRIVIBEX.CROP";

	/**
	 * An empty path is what lets a tap on the icon start the camera, and saveIntoSql writes path
	 * back into the point as its image.
	 */
	private String path = "", content = "";
	private Uri imageUri;

	private Context context;
	public static final String IMAGE_URI = "iamge_uri",
			CROP_IMAGE_URI = "crop_image_uri";
	private Routeinfo detail;
	private String savePath;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_bookroadpicedit);
		context = this;
		// The URI names a file after the current time inside a dated "gjPics" directory;
		// TakePicture writes it to the log.
		String url = "file:///" + PublicUtil.getCurrrenDateDir("gjPics")
				+ File.separator + System.currentTimeMillis() + ".jpg";
		imageUri = Uri.parse(url);
		ViewUtils.inject(this);
		ActivityTaskManager.getInstance().putActivity(
				"BookRoadPicEditActivity", BookRoadPicEditActivity.this);
		btn_right.setVisibility(View.VISIBLE);
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("拍摄照片");
		btn_right.setBackgroundResource(0);
		btn_right.setText("生成");

		// Without this extra the fields stay empty and setData is skipped.
		detail = (Routeinfo) getIntent().getSerializableExtra("routeinfo");

		if (detail != null)
			setData();
	}

	private void setData() {
		path = detail.getImgpath();
		content = detail.getTemp1();
		// A description of exactly "1" is left out of the field.
		if (!TextUtils.isEmpty(content) && !content.equals("1")) {
			et_content.setText(content);
			et_content.setSelection(content.length());
		}

		if (TextUtils.isEmpty(path)) {
			btn_del.setVisibility(View.GONE);
		} else if (path.equals("1")) {
			tv_title.setText("标记描述");
			btn_del.setVisibility(View.GONE);
			iv_icon.setVisibility(View.GONE);
		} else {
			String webPath = detail.getImgpathweb();
			if (new File(path).exists()) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// inSampleSize 4 decodes at a quarter of the width and height, a sixteenth of the
				// pixels.
				opt.inSampleSize = 4;
				iv_icon.setImageBitmap(BitmapFactory.decodeFile(path, opt));
			} else if (path.contains("/") && path.endsWith("1")) {
				tv_title.setText("标记描述");
				btn_del.setVisibility(View.GONE);
				iv_icon.setVisibility(View.GONE);
			} else {
				webPath = "http://images.example:800/" + webPath;
				// The load targets a 60×60 size, and RGB_565 uses two bytes per pixel; the result
				// is also kept in the memory and disk caches.
				ImageSize mImageSize = new ImageSize(60, 60); 
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().loadImage(webPath, mImageSize,
						options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								if (loadedImage != null) {
									// The download is stored under cacheDir_lusu with the URI's
									// last path segment as its name, the same local path
									// BookRoadListActivity builds for route images.
									PublicUtil.saveDrawableToCache(
											loadedImage,
											Privibex_constant.cacheDir_lusu
													+ imageUri
															.substring(imageUri
																	.lastIndexOf("/") + 1));
									iv_icon.setImageBitmap(loadedImage);
								} else {
									btn_del.setVisibility(View.GONE);
									MyTools.showToast(context, "无法加载该图片！");
									// Clearing path means a tap on the icon can take a new photo
									// instead.
									path = "";
								}
							}
						});
			}
		}
	}

	private void saveIntoSql(final Routeinfo detail) {
		final String content = et_content.getText().toString().trim();
		// With an empty description the point is not returned and the screen stays open.
		if (TextUtils.isEmpty(content)) {
			MyTools.showToast(context, "写点什么吧");
		} else {
			detail.setTemp1(content);
			// The point goes back with its new text and the current path, which is empty if the
			// image was deleted.
			detail.setImgpath(path);

			Intent intent = new Intent();
			intent.putExtra("data", detail);
			setResult(PHOTO_EDIT_RESULTCODE, intent);
			finish();
		}
	}

	@OnClick({ R.id.icon, R.id.btn_del, R.id.btn_right, R.id.btn_back })
	public void onClick1(View v) {
		switch (v.getId()) {
		case R.id.icon:
			// A tap while an image is set does nothing; the delete button has to clear it first.
			if (TextUtils.isEmpty(path))
				takePicFromCamera();
			break;
		case R.id.btn_del:
			// Clearing path drops the image from the returned point and re-enables taking a
			// picture.
			iv_icon.setImageBitmap(null);
			path = "";
			btn_del.setVisibility(View.GONE);
			break;
		case R.id.btn_right:
			saveIntoSql(detail);
			break;
		case R.id.btn_back:
			ActivityTaskManager.getInstance().removeActivity(
					"BookRoadPicEditActivity");
			finish();
			break;
		}
	}

	private void takePicFromCamera() {
		Intent takeIntent = new Intent(this, CameraActivity.class);
		startActivityForResult(takeIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip both the switch and the super call.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				try {
					TakePicture(data);
				} catch (Exception e) {
					e.printStackTrace();
					MyTools.showToast(context, "系统异常，请稍后重试！");
					finish();
				}
				break;
			case PHOTO_PICKED_WITH_DATA:
				// 调用相册后返回
				try {
					readLocalImage(data);
				} catch (Exception e) {
					e.printStackTrace();
					MyTools.showToast(context, "系统异常，请稍后重试！");
					finish();
				}
				break;
			case PHOTO_PICKED_WITH_CORP:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	public void TakePicture(Intent data) {
		if (data != null) {
			try {
				Uri uri = data.getData();
				Log.i("info", "-2--imageUri---  " + imageUri);
				// initPics gets type 1 here, so the camera's file is deleted after the compressed
				// copy is written.
				if (uri != null)
					initPics(uri.getPath(), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initPics(final String srcPath, final int type) {
		dialog = new LoadingDialog(context, "图片生成中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The name joins uid and the current time: uid 7 at time 1000 gives cacheDir_lusu
				// + "7_1000.jpg".
				savePath = Privibex_constant.cacheDir_lusu + Privibex_constant.uid
						+ "_" + System.currentTimeMillis() + ".jpg";
				PublicUtil.compress(context, srcPath, 110, savePath);

				// Only type 1 deletes the source; any other type keeps the original file.
				if (type == 1) {
					File file = new File(srcPath);
					if (file.exists())
						file.delete();
				}
				Message msg = handler.obtainMessage();
				// The path travels in msg.obj so the main-thread handler can show it.
				msg.obj = savePath;
				msg.what = 106;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void storeInSD(String paths) {
		try {
			// Setting path here makes this photo the one saveIntoSql returns, and blocks the icon
			// from reopening the camera.
			path = paths;
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = 4;
			iv_icon.setImageBitmap(BitmapFactory.decodeFile(path, opt));
			btn_del.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// This runs on the main thread and ignores msg.what, treating every message as a finished
		// compression that carries a path.
		public void handleMessage(Message msg) {
			if (dialog != null)
				dialog.dismiss();
			String paths = msg.obj.toString();
			storeInSD(paths);
		}
	};

	private void readLocalImage(Intent data) {
		if (data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				// A picked image is sent on to the crop screen under request
				// PHOTO_PICKED_WITH_CORP.
				startPhotoCrop(uri, null, PHOTO_PICKED_WITH_CORP);
			}
		}
	}

	/** 开始裁剪图片 */
	private void startPhotoCrop(Uri uri, String duplicatePath, int reqCode) {
		Intent intent = new Intent(ACTION_CROP_IMAGE);
		// The image URI travels under the IMAGE_URI key to whatever screen handles
		// ACTION_CROP_IMAGE.
		intent.putExtra(IMAGE_URI, uri);
		startActivityForResult(intent, reqCode);
	}

}
