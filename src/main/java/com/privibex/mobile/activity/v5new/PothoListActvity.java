/*
 * Shows a grid of six photo cells and opens the image pager when any cell is tapped. onCreate runs
 * initViews, then initData, then initAdapter: initViews injects the views and sets the cell size
 * from the screen width, which the adapter reads for every cell, so it has to come first. Each
 * cell loads its image through Picasso and uses a local drawable when there is no image path.
 */
package com.privibex.mobile.activity.v5new;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.adapter.ViewHolder;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.util.DateUtils;
import com.valdelin.mobile.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PothoListActvity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	@ViewInject(R.id.btn_back)
	private ImageView backButton;
	@ViewInject(R.id.text_title)
	private TextView titleView;
	@ViewInject(R.id.gl_pics)
	private GridView gridView;
	private PhotoGridAdapter adapter;

	/**
	 * Starts at 10 and is set in initViews to half the screen width minus 30 px, for example 1080
	 * / 2 - 30 = 510.
	 */
	private int imageSize = 10;
	private List<String> picUrls = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_layout_photo_list);
		initViews();
		initData();
		initAdapter();
	}
	private void initAdapter(){
		adapter = new PhotoGridAdapter();
		gridView.setAdapter(adapter);
	}
	private void initData(){

	}
	private void initViews(){
		ViewUtils.inject(this);
		imageSize = DateUtils.getScreenWidth(context)/2-30;
		backButton.setOnClickListener(this);
		titleView.setText(R.string.tv_pics_all);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
		}
	}
	class PhotoGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The grid always shows 6 cells, whatever the size of picUrls.
			return 6;
		}
		@Override
		public Object getItem(int position) {
			return picUrls.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			// v is still null here, so this condition always holds and each call inflates a new
			// cell.
			if (convertView == null || v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.item_selectphoto, null);
			}
			ViewHolder holder = new ViewHolder(v);						
			ImageView ivImg = (ImageView) holder.bind(v).findView(R.id.imageView);
			ViewGroup.LayoutParams layoutParams = ivImg.getLayoutParams();
			// Width and height both take imageSize, so each cell is square.
			layoutParams.width = imageSize;
			layoutParams.height = imageSize;
			ivImg.setLayoutParams(layoutParams);
			String imgUrl = "";

			// imgUrl is empty here, so the else branch runs; both branches centre-crop the image
			// to 60 by 60.
			if (!TextUtils.isEmpty(imgUrl)) {
				Picasso.with(context).load("http://oldappapi.example:800/" + imgUrl)
						.placeholder(R.drawable.tongxl_qytouxiang).centerCrop().resize(60, 60).into(ivImg);
			}  else {
				Picasso.with(context).load(R.drawable.tongxl_qytouxiang).centerCrop().resize(60, 60).into(ivImg);
			}

			return v;
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every cell opens the same pager, with no extras.
		Intent intent = new Intent(this, ViewPagerActivity.class);
		startActivity(intent);
	}
}
