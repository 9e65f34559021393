/*
 * Lists every image path from MediaStore, newest first, in a grid of square thumbnails loaded with
 * Picasso. Tapping a cell returns its path as "path" with RESULT_OK. When "reveal_start_location"
 * is given, the whole content view opens with a circular reveal from that point.
 */
package com.privibex.mobile.activity.album;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.adapter.BaseListAdapter;
import com.privibex.mobile.util.DateUtils;
import com.squareup.picasso.Picasso;
import com.valdelin.mobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册：手机里的全部图片，点一张就把它的文件路径放在 "path" 里返回。
 * 调用方可传 "reveal_start_location"(屏幕坐标 x,y)，界面从那里展开。
 */
public class AlbumListActvity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.text_title)
	private TextView text_title;
	@ViewInject(R.id.gl_pics)
	private GridView gl_pics;
	private List<String> paths = new ArrayList<String>();
	/**
	 * Cell edge in pixels: half the screen width minus 30, e.g. 1080 gives 510.
	 */
	private int imageSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_layout_photo_list);
		ViewUtils.inject(this);
		text_title.setText(R.string.tv_pics_all);
		btn_back.setOnClickListener(this);
		imageSize = DateUtils.getScreenWidth(context) / 2 - 30;
		loadPaths();
		gl_pics.setAdapter(new PicAdapter());
		gl_pics.setOnItemClickListener(this);
		// The reveal is posted so it runs after layout, when width and height are known. The
		// radius is the view's diagonal, so the circle covers the whole screen from any start
		// point; a 1080×1920 view gives about 2203. The isAttachedToWindow check matters because
		// createCircularReveal throws on a detached view.
		final int[] start = getIntent().getIntArrayExtra("reveal_start_location");
		if (start != null) {
			final View root = findViewById(android.R.id.content);
			root.post(new Runnable() {
				@Override
				public void run() {
					if (root.isAttachedToWindow()) {
						ViewAnimationUtils.createCircularReveal(root, start[0], start[1], 0,
								(float) Math.hypot(root.getWidth(), root.getHeight())).start();
					}
				}
			});
		}
	}

	/** 新拍的在前；已不存在的文件不列出 */
	private void loadPaths() {
		// Asks only for the DATA column (the file path), ordered by DATE_ADDED descending.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves paths empty and the grid blank.
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			String path = c.getString(0);
			// Skips rows with a null path or whose file no longer exists or is not a regular file.
			if (path != null && new File(path).isFile()) {
				paths.add(path);
			}
		}
		c.close();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// position indexes paths directly because the adapter is backed by this same list.
		data.putExtra("path", paths.get(position));
		setResult(RESULT_OK, data);
		finish();
	}

	class PicAdapter extends BaseListAdapter<String> {
		PicAdapter() {
			super(AlbumListActvity.this, paths);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The size is applied only when a cell is inflated; recycled cells keep their layout
			// params.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_selectphoto, parent, false);
				ImageView iv = (ImageView) convertView.findViewById(R.id.imageView);
				ViewGroup.LayoutParams lp = iv.getLayoutParams();
				lp.width = imageSize;
				lp.height = imageSize;
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.imageView);
			// resize plus centerCrop decodes each image at cell size and crops it to a square
			// instead of loading the full bitmap.
			Picasso.with(context).load(new File(paths.get(position))).resize(imageSize, imageSize).centerCrop().into(iv);
			return convertView;
		}
	}
}
