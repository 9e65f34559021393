/*
 * Shows a downsampled preview of the photo at the passed detail's temp3 path, with a description
 * box. On save it builds a new SportDetail that copies the passed one but takes the typed
 * description and "1" as the seventh and eighth constructor arguments. It writes that detail
 * through DataHelper and returns it. onCreate finishes at once when no detail was passed, so save
 * can rely on detail being set.
 */
package com.privibex.mobile.activity.v2new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.privibex.mobile.bean.SportDetail;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

import java.io.File;

/**
 * 骑行照片编辑：给骑行中拍的照片写描述，存为轨迹上的图片点（sportsdataDetail, temp2 = "1"）。
 * 传入 "detail"(SportDetail)、"pos"(已拍张数)、"type"(1 拍照, 0 相册)；保存后以结果码 5 返回 "data"。
 */
public class TractPicEditActivity extends Activity {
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

	/** 图片编辑界面返回码 */
	private static final int PHOTO_EDIT_RESULTCODE = 0x0005;

	private Context context;
	private SportDetail detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_bookroadpicedit);
		context = this;
		ViewUtils.inject(this);
		btn_right.setVisibility(View.VISIBLE);
		btn_back.setVisibility(View.VISIBLE);
		btn_del.setVisibility(View.GONE);
		btn_right.setText("保存");
		// The hint shows pos + 1, so pos 2 reads "第3张，写点什么吧".
		int pos = getIntent().getIntExtra("pos", 0);
		// A missing type counts as 1, so only an explicit 0 shows the album title.
		tv_title.setText(getIntent().getIntExtra("type", 1) == 0 ? "相册照片" : "拍摄照片");
		et_content.setHint("第" + (pos + 1) + "张，写点什么吧");

		detail = (SportDetail) getIntent().getSerializableExtra("detail");
		if (detail == null) {
			finish();
			return;
		}
		String path = detail.getTemp3();
		// The preview appears only for a non-empty path to an existing file; otherwise the image
		// view keeps its layout default.
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// inSampleSize 4 decodes at a quarter of the width and height, about 1/16 of the
			// pixels, keeping the preview small in memory.
			opt.inSampleSize = 4;
			iv_icon.setImageBitmap(BitmapFactory.decodeFile(path, opt));
		}
	}

	/** 以描述存入本地轨迹点，并把这个点交回地图页 */
	private void save() {
		// Trimmed, so a description of only spaces is stored as an empty string.
		String content = et_content.getText().toString().trim();
		SportDetail sd = new SportDetail(detail.getLat(), detail.getLon(), detail.getSpeed(), detail.getAlt(),
				detail.getUid(), detail.getDid(), content, "1", detail.getTemp3(), detail.getTemp4(),
				detail.getTemp5(), detail.getIsupLoad());
		// The result is returned only after the local write succeeds; on failure the screen stays
		// open with a toast so the user can retry.
		if (new DataHelper(context).saveSportDtail(sd)) {
			Intent intent = new Intent();
			intent.putExtra("data", sd);
			setResult(PHOTO_EDIT_RESULTCODE, intent);
			finish();
		} else {
			MyTools.showToast(context, "保存失败，请稍后重试！");
		}
	}

	@OnClick({ R.id.btn_right, R.id.btn_back })
	public void onClick1(View v) {
		// Any other click, i.e. the back button, closes without setting a result.
		if (v.getId() == R.id.btn_right) {
			save();
		} else {
			finish();
		}
	}
}
