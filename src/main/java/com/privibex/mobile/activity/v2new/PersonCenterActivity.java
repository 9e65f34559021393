/*
 * Shows the logged-in user's profile, read from the local DataHelper database, and lets the user
 * change it. The avatar goes through camera or gallery, then a square crop, then an upload. Sex is
 * picked in a two-button TopPopupWindow, height, weight and age are picked in WheelActivity, and
 * the other text fields are edited in EditItemInfoActivity. The shared field `type` decides what
 * the popup's two buttons mean, and `method` tells doSuccessResult which request a response
 * answers. initData runs on every onResume, so the screen reloads from the database each time it
 * comes back to the front.
 */
package com.privibex.mobile.activity.v2new;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.wode.EditItemInfoActivity;
import com.privibex.mobile.bean.UserBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.dialog.TopPopupWindow;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.privibex.mobile.util.PublicUtil;
import com.valdelin.mobile.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class PersonCenterActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.text_title)
	private TextView tv_title;
	@ViewInject(R.id.rl_headview)
	private RelativeLayout rl_headview;
	@ViewInject(R.id.rl_sex)
	private RelativeLayout rl_sex;
	@ViewInject(R.id.rl_name)
	private RelativeLayout rl_nicheng;
	@ViewInject(R.id.rl_ordierid)
	private RelativeLayout rl_privibexId;
	@ViewInject(R.id.rl_email)
	private RelativeLayout rl_email;
	@ViewInject(R.id.rl_phone)
	private RelativeLayout rl_phone;
	@ViewInject(R.id.rl_gxqm)
	private RelativeLayout rl_gxqm;
	@ViewInject(R.id.iv_icon_head)
	private ImageView iv_icon_head;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_sex)
	private TextView tv_sex;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.tv_privibex_no)
	private TextView tv_privibex_no;
	@ViewInject(R.id.tv_signature)
	private TextView tv_signature;
	@ViewInject(R.id.tv_height)
	private TextView tv_height;
	@ViewInject(R.id.rl_shengao)
	private RelativeLayout rl_shengao;
	@ViewInject(R.id.rl_tizhong)
	private RelativeLayout rl_tizhong;
	@ViewInject(R.id.tv_weight)
	private TextView tv_weight;
	@ViewInject(R.id.rl_age)
	private RelativeLayout rl_age;
	@ViewInject(R.id.tv_age)
	private TextView tv_age;
	@ViewInject(R.id.tv_email)
	private TextView tv_email;
	private DataHelper userDb;
	private UserBean user;
	private TopPopupWindow captrue_pop;
	private static final String PHOTO_FILE_NAME = "icon_head.jpg";
	private static final int PHOTO_REQUEST_GALLERY = 1;
	private static final int PHOTO_REQUEST_CAREMA = 2;
	private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * Set just before each showAsDropDown; onClick reads it to decide whether ll_save/ll_delete
	 * mean camera/gallery (1) or male/female (0).
	 */
	private int type = 1;//0为性别对话框传参 1为图片选择传参
	private int data_type = 0;//1为身高 2为体重 3为年龄
	private String param = "";//参数
	/**
	 * Written by upLoadFile or saveUserInfo right before posting and read in doSuccessResult; only
	 * one pending request is tracked, so a second request overwrites it.
	 */
	private int method = 1000;//1000上传图片 1001保存修改用户信息
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_person_center_layout);
		ViewUtils.inject(this);
		userDb = new DataHelper(context);
		// The activity is passed as the popup's listener, so the popup's buttons are delivered to
		// onClick(View), not onClick1.
		captrue_pop = new TopPopupWindow(this, this,"");
		initView();
		ActivityTaskManager.getInstance().putActivity("PersonCenterActivity", this);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		tv_title.setText("个人资料");
		btn_back.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {		// 任务完成返回要执行的任务
		super.onResume();
		// Reloading here means values saved by the edit screens or by onActivityResult are shown
		// when this screen resumes.
		initData();
	}
	
	private void initData() {
		user=userDb.getUserInfo();
		// Privibex_constant.bitmap holds a file path string, set after a successful crop; the head
		// image is only replaced when that path is non-empty.
		if (!TextUtils.isEmpty(Privibex_constant.bitmap)) {
			iv_icon_head.setImageBitmap(PublicUtil.toRoundBitmap(PublicUtil.toRoundBitmap(Privibex_constant.bitmap)));
		}
		tv_name.setText(user.getName());
		tv_phone.setText(user.getPhone());
		tv_privibex_no.setText(user.getOdierid());
		// 1 shows 男 and 2 shows 女, which are the values onClick writes; any other value, such as
		// 0, shows 未设置.
		int flag = user.getSex();
		String sex = "";
		if(flag==1){
			sex="男";
		}else if(flag==2){
			sex="女";
		}else{
			sex="未设置";
		}
		tv_sex.setText(sex);
		String height = user.getHeight();
		if(TextUtils.isEmpty(height)){
			tv_height.setText("未设置");
		}else{
			tv_height.setText(user.getHeight()+"cm");
		}
		String age = user.getAge()+"";
		// An age of 0 counts as not set.
		if(user.getAge() == 0){
			tv_age.setText("未设置");
		}else{
			tv_age.setText(age);
		}
		String weight = user.getWeight();
		// An empty weight is only displayed as 50kg; the UserBean itself is not changed.
		if(TextUtils.isEmpty(weight)){
			weight="50";
		}
		tv_weight.setText(weight+"kg");
		tv_email.setText(user.getEmail());
		tv_signature.setText(user.getSignature());
	}

	/**
	 * The switch below matches on R.id constants, so a clicked view whose id has no case does
	 * nothing.
	 */
	@OnClick({2131362023, 2131361970, 2131361972, 2131361974, 2131361977, 2131361980, 2131361983, 2131361989,
			2131361992, 2131361995, 2131361986, 2131362046, 2131362047})
	private void onClick1(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_headview:
			type = 1;
			captrue_pop.setItemText("照相机", "从相册中获取");
			captrue_pop.showAsDropDown(btn_back);
			break;
		case R.id.rl_ordierid:
			// EditItemInfoActivity receives the field name in the "type" extra, here "odierid";
			// the other text rows differ only in that value.
			intent = new Intent(this, EditItemInfoActivity.class);
			intent.putExtra("type", "odierid");
			startActivity(intent);
			break;
		case R.id.rl_name:
			intent = new Intent(this, EditItemInfoActivity.class);
			intent.putExtra("type", "name");
			startActivity(intent);
			break;
		case R.id.rl_sex:
			type = 0;
			captrue_pop.setItemText("男", "女");
			captrue_pop.showAsDropDown(btn_back);
			break;
		case R.id.rl_age:
			// `param` and `data_type` travel together to WheelActivity: height is 1, weight is 2
			// and age is 3.
			param = "age";
			data_type=3;
			ShowWheel(data_type);
			break;
		case R.id.rl_shengao:
			param = "height";
			data_type=1;
			ShowWheel(data_type);
			break;
		case R.id.rl_tizhong:
			param  = "weight";
			data_type=2;
			ShowWheel(data_type);
			break;
		case R.id.rl_email:
			intent = new Intent(this, EditItemInfoActivity.class);
			intent.putExtra("type", "email");
			startActivity(intent);
			break;
		case R.id.rl_phone:
			intent = new Intent(this, EditItemInfoActivity.class);
			intent.putExtra("type", "phone");
			startActivity(intent);
			break;
		case R.id.rl_gxqm:
			intent = new Intent(this, EditItemInfoActivity.class);
			intent.putExtra("type", "signature");
			startActivity(intent);
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择身高 年龄等
	 * @param wheelType
	 */
	private void ShowWheel(int wheelType) {
		Intent intent = new Intent(context,WheelActivity.class);
		intent.putExtra("type", wheelType);
		intent.putExtra("param", param);
		// Putting a UserBean into an Intent requires it to be Serializable or Parcelable.
		intent.putExtra("user", user);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The popup is closed before either button's action runs.
		if(captrue_pop!=null){
			captrue_pop.dismiss();
		}
		switch (id) {
		case R.id.ll_save:
			if(type==1){
				takePicFromCamera();
			}else{
				// The in-memory bean is changed first; it reaches the database only in
				// doSuccessResult, after the server responds.
				user.setSex(1);
				saveUserInfo("sex", user.getSex()+"");
			}
			break;
		case R.id.ll_delete:
			if(type==1){
				takePhoto();
			}else{
				user.setSex(2);
				saveUserInfo("sex", user.getSex()+"");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 保存用户数据
	 * @param params
	 * @param content
	 */
	private void saveUserInfo(String params,String content) {
		// With no network, a toast is shown and nothing is sent, but the bean already holds the
		// new value.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			MyTools.showToast(this, getString(R.string.net_tip));
		} else {
			showProgressDialog("数据修改中...");
			method=1001;
			RequestParams requestParams = new RequestParams();
			// Only the id and one field are posted, e.g. saveUserInfo("sex", "2") sends id=<uid>
			// and sex=2.
			requestParams.addBodyParameter("id", user.getUid()+"");
			requestParams.addBodyParameter(params, content);
			httpSendPost("http://appapi.example:800/Privibex/modifyUser.action", requestParams);
		}
	}
	
	/**
	 * 图片选择
	 */
	private void takePhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * 拍照图片
	 */
	private void takePicFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without mounted storage the camera gets no EXTRA_OUTPUT, and tempFile keeps its previous
		// value.
		if (hasSdcard()) {
			tempFile = new File(Privibex_constant.cacheDir, PHOTO_FILE_NAME);
			Uri uri = Uri.fromFile(tempFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
	}
	
	/**
	 * Shared by capture, crop and decode: the crop writes its output to the same file it may have
	 * read the captured photo from.
	 */
	private File tempFile;

	/**
	 * 检查sdcard
	 *
	 * @return
	 */
	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount is treated as no card.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 裁剪图片方法实现
	 *
	 * @param uri
	 */
	private void crop(Uri uri) {
		// A null Uri, from a gallery result with no data, skips cropping silently.
		if (uri != null) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// The 1:1 aspect and 150×150 output give a square JPEG written to tempFile.
			intent.putExtra("aspectX", 1);// 输出是X方向的比例
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 150);// 输出X方向的像素
			intent.putExtra("outputY", 150);
			tempFile = new File(Privibex_constant.cacheDir, PHOTO_FILE_NAME);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			intent.putExtra("outputFormat", "JPEG");// 返回格式
			startActivityForResult(intent, PHOTO_REQUEST_CUT);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery results are handled whenever data is non-null, without checking resultCode.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == RESULT_OK) {
			if (hasSdcard()) {
				// This relies on tempFile having been set by takePicFromCamera before the camera
				// was launched.
				Uri uri = Uri.fromFile(tempFile);
				if (uri != null) {
					crop(uri);
				}
			} else {
				MyTools.showToast(context, "未找到存储卡，无法存储照片！");
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			if (resultCode == RESULT_OK && tempFile != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 2 halves each side, so a 150×150 crop decodes to 75×75.
				options.inSampleSize = 2;
				Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);
				if (bitmap != null) {
					this.iv_icon_head.setImageBitmap(PublicUtil.toRoundBitmap(bitmap));
					// The path is kept both in the static field read by initData and in the
					// "is_nologin" preferences under "icon_head", before the upload starts.
					Privibex_constant.bitmap = tempFile.getAbsolutePath();
					SharedPreferences mPref = getSharedPreferences("is_nologin", 0);
					mPref.edit().putString("icon_head", tempFile.getAbsolutePath()).commit();
					upLoadFile(tempFile.getAbsolutePath());
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 文件上传
	 *
	 * @param path
	 */
	private void upLoadFile(String path) {
		method=1000;
		showProgressDialog("上传中...");
		RequestParams params = new RequestParams();
		// Here the uid goes in the query string, while saveUserInfo sends it as a body parameter.
		params.addQueryStringParameter("id", new StringBuilder(String.valueOf(user.getUid())).toString());
		params.addBodyParameter("file", new File(path));
		httpSendPost("http://appapi.example:800/Privibex/modifyPhoto.action", params);
	}
	
	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		if(method==1000){
			String photo_web = "";
			try {
				// The response is expected to look like {"response":{"photo":"..."}}; if either
				// key is missing, a failure toast is shown and the database is not touched.
				JSONObject obj1 = new JSONObject(result);
				JSONObject obj2 = obj1.getJSONObject("response");
				photo_web = obj2.getString("photo");
			} catch (JSONException e) {
				MyTools.showToast(context, "上传失败！");
				return;
				
			}
			MyTools.showToast(context, "上传成功！");
			user.setPhoto(photo_web);
			userDb.updateUserInfo(user);
		}else{
			// Here `method` is 1001: the bean already holds the change, so it is persisted, and
			// onResume is called directly to refresh the text views through initData.
			MyTools.showToast(this, "修改成功！");
			userDb.updateUserInfo(user);
			onResume();
		}
	}
}
