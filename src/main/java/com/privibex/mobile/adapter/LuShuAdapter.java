/*
 * Shows a list of LuShuBean rows in one of three modes picked by mType (1 local, 2 collected, 3
 * nearby), and gives each row three image buttons whose action depends on the mode. A click stores
 * the row index in pos and then starts an action: delete, upload, publish, edit, collect, share,
 * download, or use as the current road book. Requests sent through Xutils_HttpUtils first set
 * method, and the callbacks branch on method and pos, so each response is applied to the last
 * request started and to the last row clicked. Work done on background threads reports back
 * through handler. ridT holds the rid of the road book in use, and getView shows a bottom bar only
 * on the row at index 0 that matches it.
 */
package com.privibex.mobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.privibex.mobile.activity.v2new.AddNewRoadBookActivity;
import com.privibex.mobile.activity.v2new.BookRoadFragment;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.bean.Routeinfo;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.dialog.BaseConfirmDialog;
import com.privibex.mobile.dialog.BaseHintDialog;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.privibex.mobile.dialog.TopPopupWindow;
import com.privibex.mobile.dialog.YesDialog;
import com.privibex.mobile.http.HttpClientUtils;
import com.privibex.mobile.util.ButtonColorFilter;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.privibex.mobile.util.PublicUtil;
import com.privibex.mobile.util.ShareUtils;
import com.privibex.xutils.XutiLRequestListener;
import com.privibex.xutils.Xutils_HttpUtils;
import com.valdelin.mobile.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuShuAdapter extends BaseAdapter implements XutiLRequestListener ,View.OnClickListener{
	private LayoutInflater inflater; 
	private Context context;
	private List<LuShuBean> list;
	private DataHelper userDb;
	/**
	 * Rid of the road book currently chosen for use. play, delete and the upload success path
	 * clear or replace it, and they write the same value under the key "rid".
	 */
	private String ridT;
	/**
	 * When true, getView first hides the state, modify and delete buttons. The mode branches that
	 * run afterwards can make some of them visible again.
	 */
	private boolean flag;
	/**
	 * Preferences file "is_nologin". delete and the upload success path write the in-use rid here
	 * under "rid".
	 */
	private SharedPreferences shared;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	/**
	 * upload and delete double as Message.what codes: handler sends what == delete to
	 * parseJsonData, and parseJsonData compares its flag against upload.
	 */
	private final int upload=2;//上传
	private final int delete=1;//删除
	/**
	 * Selects which getView branch and click actions apply: 1 local, 2 collected, 3 nearby. Any
	 * other value leaves the per-mode views as the recycled row had them.
	 */
	private int mType;//本地或者附近或者收藏的
	/**
	 * Rid of the row being published, fetched or uploaded. The success callbacks read it after the
	 * request returns.
	 */
	private String rid;
	/**
	 * Index of the last clicked row. Every callback and background task reads list.get(pos), so
	 * the list must not be reordered while a request is pending.
	 */
	private int pos;
	private Xutils_HttpUtils xutils=null;
	/**
	 * method chooses the doResultSuccess branch. type is the share target set in onClick: 1 Weibo,
	 * 2 WeChat friend, 3 Moments.
	 */
	private int method=1000,type;//上传:1000,收藏:1001,发布:1002,下载:1003,设为路书:1004
	private TopPopupWindow bottomSharePop;
	private View view;
	private ShareUtils shareUtil;
	/**
	 * share_img, shareUrl and shareCode are copied from the clicked collected row just before the
	 * share popup opens. shareTo reads them afterwards.
	 */
	private String share_img;
	private String shareUrl,shareCode;
	/**
	 * Missing-resources dialog for a failed upload. It is created on first use in doFail(int) and
	 * reused after that.
	 */
	private YesDialog dialogY;

	public LuShuAdapter(Context context,List<LuShuBean> list,DataHelper userDb,String ridT,
			ImageLoadingListener animateFirstListener,boolean flag,int type,View v){
		this.list=list;
		shared = context.getSharedPreferences("is_nologin", Context.MODE_PRIVATE);
		this.context=context;
		this.userDb=userDb;
		this.ridT=ridT;
		this.flag=flag;
		this.mType=type;
		this.view=v;
		// ShareUtils gets the same view that share() later uses as the popup's anchor.
		shareUtil = new ShareUtils(context,view);
		
		inflater = LayoutInflater.from(context);
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.lushu_zanwutupian)
				.showImageOnFail(R.drawable.lushu_zanwutupian) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(false)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 设置图片以如何的编码方式显示
				.displayer(new FadeInBitmapDisplayer(100))// 是否图片加载好后渐入的动画时间
				.build();// 构建完成
		// Passed to ImageLoader only for web images, in the branch where the local screenshot file
		// is missing.
		this.animateFirstListener=animateFirstListener;
		
		if(xutils==null){
			// The adapter registers itself as the listener, so every post it sends is answered in
			// doFail, doResultFail or doResultSuccess.
			xutils=new Xutils_HttpUtils(context, this);
		}
		// The popup's click listener is this adapter, so its share buttons are handled by onClick
		// below.
		bottomSharePop = new TopPopupWindow(context, this, R.layout.item_share_pop);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view draws nothing.
		return list == null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final LuShuBean luShuBean = list.get(position);
            // Only a newly inflated row looks up its child views. A recycled row reuses the holder
            // stored in its tag, so every view below must be set on every bind or it keeps the
            // previous row's state.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_lushu_layout,null);
                holder = new ViewHolder();
                holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_username = (TextView) convertView.findViewById(R.id.tv_from_name);
                holder.tv_downs = (TextView) convertView.findViewById(R.id.tv_downloads);
                holder.tv_zans = (TextView) convertView.findViewById(R.id.tv_zan);//喜欢数
                holder.tv_looks = (TextView) convertView.findViewById(R.id.tv_looks);//浏览量
                holder.tv_state = (ImageView) convertView.findViewById(R.id.tv_state);//上传状态
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tv_modify = (ImageView) convertView.findViewById(R.id.tv_modify);
                holder.tv_delete = (ImageView) convertView.findViewById(R.id.tv_delete);
                holder.iv_head=(ImageView) convertView.findViewById(R.id.iv_head_icon);//附近用户的头像,本地为默认图标
                holder.rl_bottom=(RelativeLayout) convertView.findViewById(R.id.rl_bottom);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String dis = luShuBean.getTemp1();
            // An empty temp1 counts as zero distance, so the parse below gets a number.
            if(TextUtils.isEmpty(dis)){
                dis = "0.0";
            }

            holder.tv_name.setText(luShuBean.getName());
            String path=luShuBean.getPath();//本地路径
            String webPath=luShuBean.getImgpathweb();
            String rid=luShuBean.getRid();
            String uid=luShuBean.getUid();
            String type=luShuBean.getTemp2();//是不是本地建库
            String isPub=luShuBean.getIspub();//是否公开
            String state=luShuBean.getIspublish();//上传状态
            String userName=luShuBean.getUserName();
            String head_path=luShuBean.getHead_path();
            String looks=luShuBean.getLooks();//浏览量
            String downs=luShuBean.getDowns();//下载量
            String zans=luShuBean.getZans();//点赞量
            String isdown=luShuBean.getIsdown();//是否下载
            holder.tv_looks.setText(" "+looks);
            holder.tv_downs.setText(downs);
            holder.tv_zans.setText(zans);

            // temp1 is divided by 1000 and then labelled KM: for example, "2500" becomes 2.5,
            // which keepNumPoint formats to two places.
            double disTemp=Double.parseDouble(dis)/1000;

            if(flag){
                holder.tv_state.setVisibility(View.GONE);//上传状态
                holder.tv_modify.setVisibility(View.GONE);
                holder.tv_delete.setVisibility(View.GONE);
            }else{
                ButtonColorFilter.setButtonFocusChanged(holder.tv_state);
                ButtonColorFilter.setButtonFocusChanged(holder.tv_modify);
                ButtonColorFilter.setButtonFocusChanged(holder.tv_delete);
            }

            // The bottom bar marks the road book in use. Only index 0 is checked because parseJosn
            // moves the chosen row to the front of the list.
            if(position==0&&!TextUtils.isEmpty(ridT)&&ridT.equals(rid)){
                holder.rl_bottom.setVisibility(View.VISIBLE);
            }else{
                holder.rl_bottom.setVisibility(View.GONE);
            }
            // An exception while building the distance and date text leaves tv_date with whatever
            // text it already had.
            try{
                String date = luShuBean.getDate();
                holder.tv_date.setText(PublicUtil.keepNumPoint(disTemp,2)+"KM"+" "+date);
            }catch(Exception e){
            }

            // Image source order: the screenshot under Privibex_constant.mapShoot if the file
            // exists, otherwise the web image path. An empty path goes to the placeholder.
            if (!TextUtils.isEmpty(path)) {
                 path = Privibex_constant.mapShoot + path;
                 File file = new File(path);
                if (file.exists()) {
                    BitmapFactory.Options opt=new BitmapFactory.Options();
                    // A sample size of 2 decodes at half width and half height, so a quick preview
                    // is on screen before ImageLoader loads the same file through a file-scheme
                    // URI with the cached options.
                    opt.inSampleSize=2;
                    holder.iv_icon.setImageBitmap(BitmapFactory.decodeFile(path,opt));

                    // 使用函数生成本地图片的路径
                    String imageUrl = ImageDownloader.Scheme.FILE.wrap(path);
                    ImageLoader.getInstance().displayImage(imageUrl, holder.iv_icon, options);
                } else {
                    path = "http://appapi.example:800/" + webPath;
                    ImageLoader.getInstance().displayImage(path, holder.iv_icon, options,animateFirstListener);// 第一个参数：图片url
                }
            } else {
                // A null URI makes ImageLoader show the showImageForEmptyUri drawable configured
                // in the constructor.
                ImageLoader.getInstance().displayImage(null, holder.iv_icon, options);
            }
            if (mType == 1) {// 本地
                holder.iv_head.setVisibility(View.GONE);
                holder.tv_username.setVisibility(View.GONE);

                // Ispublish "0" shows the upload icon. For "1", the publish icon shows only while
                // ispub is "0", and a published book shows no state button.
                if (state.equals("0")) {// 未上传
                    holder.tv_state.setBackgroundResource(R.drawable.lushu_up);
                    holder.tv_state.setVisibility(View.VISIBLE);
                } else if (state.equals("1")) {// 已上传
                    if (isPub.equals("0")) {//未发布
                        holder.tv_state.setBackgroundResource(R.drawable.lushu_fabu);
                        holder.tv_state.setVisibility(View.VISIBLE);
                    } else {// 已发布
                        holder.tv_state.setVisibility(View.GONE);
                    }
                }
                // Temp2 values "", "0" and "2" get the edit button, and "2" also loses the state
                // button. "4" loses both. Other values, such as the "3" set by parseJosn on the
                // book in use, lose the edit button.
                if (type.equals("") || type.equals("0") ||type.equals("2") ) {//这些类型的路书显示编辑按钮
                    holder.tv_modify.setVisibility(View.VISIBLE);
                    if(type.equals("2")){//下载的路书不能上传
                        holder.tv_state.setVisibility(View.GONE);
                    }
                } else {
                    holder.tv_modify.setVisibility(View.GONE);
                    if(type.equals("4")){//添加的路书不能上传
                        holder.tv_state.setVisibility(View.GONE);
                    }
                }
            } else if(mType == 2) {//收藏
                // loading also sets the user name, so the setText below only repeats it.
                loading(holder,userName,head_path);

                if (!TextUtils.isEmpty(userName)) {
                    holder.tv_username.setText(userName);
                }

                 holder.tv_modify.setVisibility(View.VISIBLE);
                 holder.tv_delete.setVisibility(View.VISIBLE);
                 // In collected mode the modify button shows the collected icon and the delete
                 // button becomes share.
                 holder.tv_modify.setBackgroundResource(R.drawable.lushu_sccollectionb);//收藏
                 holder.tv_delete.setBackgroundResource(R.drawable.lushu_share);//分享

            } else if(mType==3){//附近
                loading(holder,userName,head_path);
                String isColle=luShuBean.getIsconact();

                holder.tv_modify.setVisibility(View.VISIBLE);//收藏
                // Isconact "0" means not collected. Any other value shows the collected icon.
                if(isColle.equals("0")){//未收藏
                    holder.tv_modify.setBackgroundResource(R.drawable.lushu_sccollectiona);//收藏
                }else{
                    holder.tv_modify.setBackgroundResource(R.drawable.lushu_sccollectionb);//收藏
                }
                holder.tv_delete.setVisibility(View.VISIBLE);
                holder.tv_delete.setBackgroundResource(R.drawable.lushu_zbdownloada);//下载

                holder.tv_state.setVisibility(View.VISIBLE);
                holder.tv_state.setBackgroundResource(R.drawable.lushu_zbplay);//使用路书
            }

            // The delete button means delete in mode 1, share in mode 2, and download otherwise.
            holder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pos = position;
                    if (mType == 1) {// 本地删除
                        new ConfirmDialog(context, "确定要删除该路书吗？", "取消", "确定", new BaseConfirmDialog.OnActionClickListener() {
                                    @Override
                                    public void onActionRight(BaseConfirmDialog dialog) {
                                        dialog.dismiss();
                                        // state, rid and uid are the values captured when this row
                                        // was bound, not read again at click time.
                                        delete(state, rid, uid);
                                    }

                                    @Override
                                    public void onActionLeft(BaseConfirmDialog dialog) {
                                        dialog.dismiss();
                                    }
                                }
                        ).show();
                    } else if (mType == 2) {//收藏：分享
                         share_img = luShuBean.getPath();
                         shareCode=luShuBean.getDownCode();
                         shareUrl=luShuBean.getShareUrl();
                         share();//分享
                    } else {//附近：下载
                        // Isdown "0" means the book has not been downloaded yet. Any other value
                        // only shows a toast.
                        if (isdown.equals("0")) {//未下载
                            downs(rid);
                        } else{
                            MyTools.showToast(context, "您已下载！");
                        }
                    }
                }
            });

            // In mode 1 the state button uploads a book that is not uploaded (state "0") and
            // publishes one that is. In mode 3 it toggles use of the book.
            holder.tv_state.setOnClickListener(new View.OnClickListener() {// 上传
                @Override
                public void onClick(View v) {
                    pos = position;
                    if (mType == 1) {// 上传
                        if (state.equals("0")) {
                            new ConfirmDialog(context, "是否同时发布该路书？\n 发布路书后可以分享及让更多的人看到。", "仅上传", "上传并发布", new BaseConfirmDialog.OnActionClickListener() {
                                @Override
                                public void onActionRight(BaseConfirmDialog target) {
                                    target.dismiss();
                                    // The choice is stored in the shared Privibex_constant.isPub
                                    // because upload sends it and doResultSuccess reads it again
                                    // to update the row and the database.
                                    Privibex_constant.isPub="1";//发布
                                    upload();
                                }
                                @Override
                                public void onActionLeft(BaseConfirmDialog target) {
                                    Privibex_constant.isPub="0";//未发布
                                    upload();
                                    target.dismiss();
                                }
                            }).show();
                        } else {
                            new ConfirmDialog(context, "是否要发布该路书？\n 发布路书后可以分享及让更多的人看到。", "取消", "发布", new BaseConfirmDialog.OnActionClickListener() {
                                @Override
                                public void onActionRight(BaseConfirmDialog target) {
                                    target.dismiss();
                                    publish(rid);
                                }
                                @Override
                                public void onActionLeft(BaseConfirmDialog target) {
                                    target.dismiss();
                                }
                            }).show();
                        }
                    } else if(mType == 3) {//使用路书：作为离线路书使用
                        setUseing(rid);
                    }
                }
            });

            // Mode 1 opens the editor. Modes 2 and 3 send the same collect request, and
            // doResultSuccess decides by mType whether to drop the row or flip its flag.
            holder.tv_modify.setOnClickListener(new View.OnClickListener() {//修改和收藏功能
                @Override
                public void onClick(View v) {
                    pos = position;
                    if (mType == 1) {// 编辑
                        Intent intent = new Intent(context,AddNewRoadBookActivity.class);
                        // The editor receives the bean under "lusuBean" and flag 1, which marks an
                        // edit rather than a new book.
                        intent.putExtra("lusuBean", luShuBean);
                        intent.putExtra("flag", 1);// 用来判断是新建/还是修改 0：新建；1：修改
                        context.startActivity(intent);
                    } else if (mType == 2) {// 取消收藏
                        collect(rid);
                    } else{//收藏或取消收藏
                        collect(rid);
                    }
                }
            });
		return convertView;
	}
	
	/** 收藏路书 */
	protected void collect(String rid) {
		MyTools.showProgressDialog(context, "数据操作中...");
		xutils.canclePost();
		method=1001;
		String uid=MyTools.getUid(xutils.baseShared);
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("rid", rid);
		params.addBodyParameter("type", "conact");
		xutils.httpSendPost("http://appapi.example:800/api/saveROperate.action",params);
	}

	/** 发布路书 */
	protected void publish(String rid) {
		// Kept so the 1002 branch of doResultSuccess updates the database row for this rid.
		this.rid=rid;
		MyTools.showProgressDialog(context, "正在发布中...");
		xutils.canclePost();
		method=1002;
		String uid=MyTools.getUid(xutils.baseShared);
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("id", rid);
		params.addBodyParameter("ispublish", "1");//发布
		xutils.httpSendPost("http://appapi.example:800/api/modifyRoute.action",params);
	}

	/** 作为离线路书使用 */
	protected void setUseing(String rid) {
		// Delegates to play, which either cancels use of the book or fetches it.
		play(rid);
	}

	private void getData(String rid){
		// The stored rid is copied into every Routeinfo that parseJosn builds from the response.
		this.rid=rid;
		// Unlike the other requests, this one neither cancels a pending post nor reads the uid
		// from preferences. It uses Privibex_constant.uid.
		method=1004;
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid", Privibex_constant.uid);
		params.addBodyParameter("id", rid);
		MyTools.showProgressDialog(context, "设为路书中...");
		xutils.httpSendPost("http://appapi.example:800/api/findRoute.action", params);
	}

	/**
	 * Reused buffer that parseJosn clears and refills, then saves to the database under the id
	 * "001".
	 */
	private List<Routeinfo> Routeinfos=new ArrayList<Routeinfo>();
	/**
	 * Turns a findRoute response into Routeinfo points, stores them under "001", and makes the
	 * clicked row the book in use. It must run only after getData has set rid and while pos still
	 * names the clicked row. An empty result does nothing.
	 */
	private void parseJosn(String result) {
		if(Routeinfos!=null){
			Routeinfos.clear();
		}
		String latitude;//纬度
		String longitude;//经度
		String position;//位置
		String serialNo="1";//序号:系统/直接截取使用：1表示start点
		String rDate;//日期
		String imgpath;//图片路径
		String rTemp1;//备用字段1:详细描述
		String rTemp2="0";//备用字段2
		String adCode="0";//code
		try {
			if(!TextUtils.isEmpty(result)){
				JSONObject obj=new JSONObject(result);
				JSONObject response=obj.getJSONObject("response");
				String locus=response.getString("locus");//定位数据
				String allocus=response.getString("alllocus");
				if(!TextUtils.isEmpty(locus)){//定位数据不为空
					// locus is a ";"-separated list of points. Each point is ","-separated:
					// latitude, longitude, then optional date at index 2, position at index 3 and
					// adCode at index 5.
					String[] locuss=locus.split(";");
					int locuSize=locuss.length;
					for(int k=0;k<locuSize;k++){
						String[] routes=locuss[k].split(",");
						if(routes!=null){
							latitude=routes[0];//纬度
							longitude=routes[1];//经度
							position="";
							if(routes.length>=4){//显示结果：需要截取使用
								position=routes[3];
							}
							// Serial numbers: the first point is "1", the last is "2", and the
							// middle points get k + 2. For four points this gives "1", "3", "4",
							// "2". A single point is both first and last, so it ends up as "2".
							serialNo="1";
							if(k>=1){
								serialNo= (k + 2) + "";
							}
							if(k==locuSize-1){
								serialNo="2";
							}
							rDate="";
							if(routes.length>=3){
								rDate=routes[2];
							}
							imgpath="";
							rTemp1="";
							adCode="0";
							if(routes.length>=6){
								adCode=routes[5];
							}

							// Track points carry rTemp2 "0" and no image, which sets them apart
							// from the marker points below, which use "1".
							Routeinfo routeinfo=new Routeinfo(rid, rDate, imgpath, "", latitude, longitude, position, serialNo, rTemp1, rTemp2,adCode);
							Routeinfos.add(routeinfo);
						}
					}
				}
				// routeinfos holds the marker points. Each has its own sort number, address,
				// description and image path taken from the JSON.
				JSONArray array=response.getJSONArray("routeinfos");
				int lenth=array.length();
				for(int j=0;j<lenth;j++){
					JSONObject routeinfoObj=array.getJSONObject(j);
					latitude=routeinfoObj.getString("latitude");//纬度
					longitude=routeinfoObj.getString("longitude");//经度
					position=routeinfoObj.getString("address");
					serialNo=routeinfoObj.getString("sort");
					rDate=routeinfoObj.getString("createdate");
					imgpath=routeinfoObj.getString("routeimg");
					rTemp1=routeinfoObj.getString("routedesc");
					rTemp2="1";
					String locPath=""
							;
					adCode="";
					if(!TextUtils.isEmpty(imgpath)){
						// The local copy path is cacheDir_lusu plus the last path segment:
						// "a/b/c.jpg" maps to cacheDir_lusu + "c.jpg".
						String mapName=imgpath.substring(imgpath.lastIndexOf("/")+1);
						locPath=Privibex_constant.cacheDir_lusu+mapName;
					}
					Routeinfo routeinfo=new Routeinfo(rid, rDate, locPath, imgpath, latitude, longitude, position, serialNo, rTemp1, rTemp2,adCode);
					Routeinfos.add(routeinfo);
				}

				// The old rows for this rid and the previous "001" points are removed before the
				// new points are saved, so only one book's points are ever stored under "001".
				userDb.delBookRoadByType(rid,"");
				userDb.delBookRoadLocByid("001");//删除旧的"001"定位信息

				LuShuBean lusuBean=list.get(pos);
				// rid is reset from the row itself, and that value is written under "rid" and into
				// ridT.
				rid=lusuBean.getRid();
				if(lusuBean!=null){
					// Temp2 "3" makes getView hide the edit button for the book in use.
					lusuBean.setTemp2("3");//当前的路书不能编辑
					lusuBean.setRouteinfo(allocus);
					userDb.saveBookRoadLoc(Routeinfos,"001");
					userDb.saveBookRoadDetail(lusuBean);
					xutils.editor.putString("rid", rid);
					xutils.editor.commit();
					ridT = rid;
					// Moving the row to index 0 is what lets getView's position-0 check show the
					// bottom bar on it.
					list.remove(pos);
					list.add(0,lusuBean);
					notifyDataSetChanged();
				}
				MyTools.showToast(context, "路书设置成功！在下次\n骑行时是会使用该路书");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


	}

	/** 设为路书:通过网络获取路书信息 */
	private void play(String rid){
		if(rid.equals(ridT)){
			xutils.editor.putString("rid", "");
			xutils.editor.commit();
			ridT ="";
			MyTools.showToast(context, "您已取消对该路书的使用");
			notifyDataSetChanged();
		}else{
			getData(rid);
		}
	}

	/** 网络下载 */
	protected void downs(String rid) {
		MyTools.showProgressDialog(context, "正在下载中...");
		xutils.canclePost();
		method=1003;
		String uid=MyTools.getUid(xutils.baseShared);
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("rid", rid);
		params.addBodyParameter("type", "down");
		xutils.httpSendPost("http://appapi.example:800/api/saveROperate.action",params);
	}

	/** 分享 */
	protected void share() {
		// Shows the share popup at the bottom of the constructor's view. The chosen target comes
		// back through onClick.
		bottomSharePop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/** 圆形头像转换 */
	class customRounderTransformation implements Transformation {
		@Override
		public String key() {
			return "customRounderTransformation()";
		}
		@Override
		public Bitmap transform(Bitmap source) {
			Bitmap bitmap= PublicUtil.toRoundBitmap(source);
			// The source bitmap is recycled only after toRoundBitmap has built the new bitmap,
			// which is what Picasso expects when a transformation returns a different bitmap.
			source.recycle();
			return bitmap;
		}
	}

	/**
	 * Nearby and collected rows show the owner's name and a 30x30 round head image. With an empty
	 * path the head view shows the default head.
	 */
	private void loading(ViewHolder holder,String userName,String webPath) {
		holder.iv_head.setVisibility(View.VISIBLE);//显示
		holder.tv_username.setVisibility(View.VISIBLE);

		if(!TextUtils.isEmpty(userName)){
			holder.tv_username.setText(userName);
		}

		if(!TextUtils.isEmpty(webPath)){
			String path = "http://appapi.example:800/" + webPath;
			Picasso.with(context).load(path).placeholder(R.drawable.v1_user)
			.error(R.drawable.v1_user).centerCrop()
			.resize(30,30).transform(new customRounderTransformation()).into(holder.iv_head);
		}else{
			// Cancelling any pending Picasso load for this recycled view stops an earlier row's
			// head image from replacing the default one.
			Picasso.with(context).cancelRequest(holder.iv_head);
			holder.iv_head.setImageResource(R.drawable.v1_user);
		}
	}

	/** Reloads BookRoadFragment's list by clicking its refresh view, unless that fragment is gone. */
	private void refreshBookRoads() {
		if (BookRoadFragment.btn_refresh != null) {
			BookRoadFragment.btn_refresh.performClick();
		}
	}

	/**
	 * Child views of one row, kept in the row's tag by getView.
	 */
	class ViewHolder {
		TextView tv_downs;//下载量
		TextView tv_info;//路书信息
		TextView tv_name;//路书名称
		ImageView tv_state;//上传状态
		TextView tv_date;//路书距离和日期
		TextView tv_collects;//本地为收藏量；附近、收藏为点赞量
		TextView tv_looks;//浏览量
		TextView tv_zans;//喜欢量
		ImageView iv_icon ;//路书图片
		ImageView iv_head;//用户头像
		ImageView tv_modify;//编辑或者收藏
		ImageView tv_delete;//删除或者下载
		TextView tv_username;//用户名称
		RelativeLayout rl_bottom;//使用的路书显示
	}

	/**
	 * Deletes the row at pos. A book that is not uploaded (state "0") is removed from the database
	 * on the calling thread. An uploaded one ("1") is deleted by a server request on a worker
	 * thread, and the result reaches parseJsonData through handler. Other state values do nothing.
	 */
	private void delete(final String state,final String rid,final String uid){
		if (state.equals("0")) {// 未上传：本地删除即可
			boolean flag = userDb.delBookRoadByid(rid,uid);
			userDb.delBookRoadLocByid(rid);//对骑行的数据进行删除
			// If the deleted book was in use, the stored "rid" and ridT are cleared so no row
			// shows the bottom bar for it.
			if(ridT.equals(rid)){
				shared.edit().putString("rid", "").commit();
				ridT = "";
			}
			if (flag) {
				MyTools.showToast(context, "路书删除成功!");
				// The row is removed before DeleteAllFile, which only clears the image folders
				// once the list is empty.
				list.remove(pos);
				DeleteAllFile();
				refreshBookRoads();//主动点击刷新,立刻刷新显示内容
			} else {
				MyTools.showToast(context,"路书删除失败!");
			}
		} else if (state.equals("1")) {// 已上传：通过接口删除
			// With no network, a toast is the only result and nothing is deleted.
			if (!NetworkUtils.isNetworkAvailable(context)) {
				MyTools.showToast(context,context.getString(R.string.net_tip));
			} else {
				MyTools.showProgressDialog(context, "正在删除路书,请稍后...");
				new Thread(new Runnable() {
					@Override
					public void run() {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", rid);
						MyTools.addCommonParams(map);
						String url="http://appapi.example:800/api/deleteRoute.action";
						String result = HttpClientUtils.getDoPostURL(url, map,"UTF-8",true);
						Message message = new Message();
						message.obj = result;
						try {
							JSONObject obj = new JSONObject(result);
							int code = obj.getInt("code");
							// Codes 0 and 301 both remove the local copy. Per the comment, 301
							// means the book no longer exists on the server.
							if (code == 0 ||code==301) {//发布路书不存在				
								userDb.delBookRoadByid(rid,uid);
								userDb.delBookRoadLocByid(rid);//对骑行的数据进行删除
								if(ridT.equals(rid)){
									shared.edit().putString("rid", "").commit();
									ridT = "";
								}
							}
						} catch (JSONException e) {
						}
						// Sent whether or not the JSON parsed, so handler always dismisses the
						// progress dialog.
						message.what = delete;
						handler.sendMessage(message);
					}
				}).start();
			}
		}
	}

	/**
	 * Builds the multipart upload for the row at pos on a worker thread, then posts it with method
	 * 1000. Privibex_constant.isPub must already hold the publish choice. Missing track data sends
	 * message 110 instead.
	 */
	private void upload(){
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, context.getString(R.string.net_tip));
		} else {
			MyTools.showProgressDialog(context, "正在上传路书,请稍后...");
			new Thread(new Runnable() {     
				@Override
				public void run() {
					RequestParams params=new RequestParams();
					String alllocCus;
					LuShuBean bean = list.get(pos);
					if(bean!=null){
						rid=bean.getRid();
						alllocCus=userDb.getBookRoadAllLoucsById(rid,bean.getUid());
						if(TextUtils.isEmpty(alllocCus)){//打开录制路书时删除导致图片资源无法成功上传
							handler.sendEmptyMessage(110);
						}else{
							// The datas indexes used below: 0 latlng, 1 locus, 2 comma-separated
							// image paths, 3 and 4 area codes. Fewer than five entries counts as
							// invalid data.
							String[] datas=userDb.getBookRoadLocTypeById(rid);//显示路书所有的点
							if(datas!=null&&datas.length>=5){
								params.addBodyParameter("uid", bean.getUid());//用户唯一标示
								params.addBodyParameter("ouid", bean.getEditTime());//原来建路书的用户id:当前为保存时间
								params.addBodyParameter("name", bean.getName());//路书名称
								params.addBodyParameter("sareacode", datas[3]);//省级code
								params.addBodyParameter("eareacode", datas[4]);//市级code
								params.addBodyParameter("locus", datas[1]);//定位数据
								params.addBodyParameter("alllocus", alllocCus);//总的
								params.addBodyParameter("desc", "");//描述
								// Several bean fields are reused for other meanings, as their
								// comments say: editTime is sent as ouid, collects as ocreatedate
								// and editUser as orid.
								params.addBodyParameter("ocreatedate", bean.getCollects());//创建时间：复用
								params.addBodyParameter("orid", bean.getEditUser());//editUser保存原路书的id
								params.addBodyParameter("createdate", bean.getDate());//编辑时间
								params.addBodyParameter("distance", bean.getTemp1());//公里信息
								params.addBodyParameter("type","0");//骑行还是记录:全部设为记录
								params.addBodyParameter("ispublish", Privibex_constant.isPub);//是否公开1、0
								params.addBodyParameter("latlng", datas[0]);
								String lusuType=bean.getTemp2();
								// An empty temp2 is sent as "0".
								if(TextUtils.isEmpty(lusuType)){
									lusuType="0";
								}
								params.addBodyParameter("isroute", lusuType);//是否是路书
								String mapPath= Privibex_constant.mapShoot+bean.getPath();
								params.addBodyParameter("file", new File(mapPath));
								if (!TextUtils.isEmpty(datas[2])) {
									// Each marker image is sent as file1, file2 and so on, and its
									// name is added to filenames with a trailing comma:
									// "/x/a.jpg,/x/b.jpg" gives file1, file2 and "a.jpg,b.jpg,".
									String[] fileStrs = datas[2].split(",");
									String fileTemp = "";
									for (int i = 0; i < fileStrs.length; i++) {
										String path = fileStrs[i].toString();
										params.addBodyParameter("file"+(i + 1), new File(fileStrs[i]));
										fileTemp = fileTemp + path.substring(path.lastIndexOf("/") + 1) + ",";
									}
									params.addBodyParameter("filenames", fileTemp);// 多个图片信息
								}
								// method is set just before the post so doResultSuccess takes the
								// upload branch.
								method=1000;
								xutils.httpSendPost("http://appapi.example:800/api/saveRoute.action",params);
							}else{
								handler.sendEmptyMessage(110);
							}
						}
					}
				}
			}).start();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			MyTools.dismissDialog();
			// What 2 carries the raw upload result from doResultSuccess: an empty result shows a
			// failure toast, "002" the missing-resources dialog and "003" a busy toast. Any other
			// result shows nothing more here.
			if(msg.what==2){
				String resu=msg.obj.toString();
				if(TextUtils.isEmpty(resu)){
					MyTools.showToast(context, "请求失败，稍后请重试！");
				}else{
					if(resu.equals("002")){
						YesDialog dialog=new YesDialog(context, "路书截图或标记点图片资源\n被删除，请补充完整", "确定", new BaseHintDialog.OnActionClickListener() {
							@Override
							public void onAction(BaseHintDialog dialog) {
								MyTools.dismissDialog();
								dialog.dismiss();
							}
						});
						if(!dialog.isShowing()){
							dialog.show();
						}
					}else if(resu.equals("003")){
						MyTools.showToast(context, "系统繁忙，稍后请重试！");
					}
				}
			}else if(msg.what==delete){
				String result=msg.obj.toString();
				parseJsonData(result,msg.what);
			}else if(msg.what==110){
				// 110 comes from upload when the stored track data is empty or incomplete.
				MyTools.showToast(context, "路书数据无效！建议删除。");
			}
		}
	};

	/**
	 * Shows the result of a server delete. A flag other than upload, here the value of delete,
	 * turns code 0 into a success toast, a fragment refresh and image cleanup. Code 301 does the
	 * same, -1, 1 and 2 get their own messages, and any other code shows the logout string.
	 */
	protected void parseJsonData(String string,int flag){
		try {
			JSONObject obj = new JSONObject(string);
			int code = obj.getInt("code");
			if (code == 0) {
				if(flag!=upload){
					MyTools.showToast(context, "路书删除成功!");
					refreshBookRoads();//主动点击刷新,立刻刷新显示内容
					DeleteAllFile();
				}
			} else {
				switch (code) {
				case -1:
					MyTools.showToast(context, "系统繁忙，请重试!");
					break;
				case 1:
					MyTools.showToast(context, "请求失败,请重试!");
					break;
				case 2:
					MyTools.showToast(context, "请求参数有误，请重试!");
					break;
				case 301:
					MyTools.showToast(context, "路书删除成功!");
					refreshBookRoads();//主动点击刷新,立刻刷新显示内容
					DeleteAllFile();
					break;	
				default:
					MyTools.showToast(context, context.getString(R.string.logout));
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 当路书数据为空时，删除路书图片资源 */
	private void DeleteAllFile(){
		if(list.size()==0){
			new Thread(new Runnable() {
				@Override
				public void run() {
					DeleteFile(new File(Privibex_constant.mapShoot));
					DeleteFile(new File(Privibex_constant.cacheDir_lusu));
				}
			}).start();
		}
	}

	/**
	 * Depth-first delete. A file or an empty folder is removed. A non-empty folder has its
	 * contents deleted but stays itself: for mapShoot holding a.png and sub/b.png, both images go,
	 * while sub and mapShoot remain.
	 */
	public void DeleteFile(File file) {
		if (file.exists() == false) {
			return;
		} else {
			if (file.isFile()) {
				file.delete();
				return;
			}
			if (file.isDirectory()) {
				File[] childFile = file.listFiles();
				if (childFile == null || childFile.length == 0) {
					file.delete();
					return;
				}
				for (File f : childFile) {
					DeleteFile(f);
				}
			}
		}
	}

	@Override
	public void doFail() {
		MyTools.showToast(context, R.string.error_server);
		MyTools.dismissDialog();
	}

	@Override
	public void doResultFail(int code) {
		MyTools.dismissDialog();
	}

	@Override
	public void doResultSuccess(String result) {
		MyTools.dismissDialog();
		if(method==1000){
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.getInt("code") == 0){
					JSONObject obj=jsonObject.getJSONObject("response");
					String newID=obj.getString("id");
					// An empty new id returns early, before the handler message at the end of this
					// branch is sent.
					if(TextUtils.isEmpty(newID)){
						return;
					}
					String downsCode=obj.getString("sharecode");
					String shareurl=obj.getString("sharepath");//分享路径

					// Both overloads are given the old rid. The second one also stores uid, the
					// new id, the publish choice, the share code and the share path.
					userDb.updateNoUploasData(rid, newID);
					userDb.updateNoUploasData(rid, Privibex_constant.uid, newID, Privibex_constant.isPub,downsCode,shareurl);//新ID、分享码、分享路径

					LuShuBean beanTemp=list.get(pos);
					if(Privibex_constant.isPub.equals("1")){
						MyTools.showToast(context, "上传并发布成功");
					}else{
						MyTools.showToast(context, "上传成功");
					}

					beanTemp.setIspublish("1");
					beanTemp.setIspub(Privibex_constant.isPub);
					beanTemp.setRid(newID);
					beanTemp.setDownCode(downsCode);
					beanTemp.setShareUrl(shareurl);
					// If the uploaded book was in use, the stored "rid" and ridT move to the
					// server id so the bottom bar stays on it.
					if(ridT.equals(rid)){//更新原来的设置的rid
						shared.edit().putString("rid",newID).commit();
						ridT=newID;
					}
					notifyDataSetChanged();
				}
			} catch (JSONException e) {e.printStackTrace();}
			// Sent for every upload response, including non-zero codes and unparsable JSON, so
			// handler can report "002" and "003".
			android.os.Message message = new android.os.Message();
			message.obj = result;
			message.what = 2;
			handler.sendMessage(message);
		}else if(method==1001){//收藏
			// In collected mode a successful collect request means the row was uncollected, so it
			// is removed from the list. Elsewhere isconact flips: "0" becomes "1" and anything
			// else becomes "0".
			if(mType==2){//取消收藏后从列表移除
				MyTools.showToast(context, "已取消！");
				list.remove(pos);
				if(list.size()==0){
					MyTools.showToast(context, "您没有收藏任何路书！");
				}
			}else{
				String isCollect=list.get(pos).getIsconact();
				if(isCollect.equals("0")){//未收藏
					list.get(pos).setIsconact("1");
				}else{
					list.get(pos).setIsconact("0");
				}
			}
			notifyDataSetChanged();
		}else if(method==1002){
			MyTools.showToast(context, "发布成功！");
			// The rid is passed as both the old and the new id, with empty share code and path,
			// and only the publish flag changes to "1".
			userDb.updateNoUploasData(rid, Privibex_constant.uid,rid, "1","","");
			list.get(pos).setIspub("1");
			notifyDataSetChanged();
		}else if(method==1003){//下载
			MyTools.showToast(context, "下载成功！");
			// Sets the "islsdown" flag in preferences. Per the comment, the home page uses it to
			// show a hint.
			xutils.editor.putBoolean("islsdown", true).commit();//用于提示主页
			LuShuBean tempBean=list.get(pos);
			// The download counter goes up by one, so "12" becomes "13".
			int count=Integer.parseInt(tempBean.getDowns());
			tempBean.setIsdown("1");
			tempBean.setDowns((count+1)+"");
			notifyDataSetChanged();
		}else if(method==1004){
			parseJosn(result);
		}
	}

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_share_weixin://微信好友
                type=2;
                System.gc();
                shareTo();
                break;
            case R.id.iv_share_pyq://朋友圈
                type=3;
                System.gc();
                shareTo();
                if(bottomSharePop!=null){
                    bottomSharePop.dismiss();
                }
                if(bottomSharePop!=null){
                    bottomSharePop.dismiss();
                }
                break;
            case R.id.iv_share_weibo://微博
                type=1;
                System.gc();
                shareTo();
                break;
            case R.id.tv_cancle://取消
                if(bottomSharePop!=null){
                    bottomSharePop.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the share text from shareUrl and shareCode. Both fields set to "U" and "C" give
     * ",分享链接:UC,分享码:C" after the prefix. Nothing is shared when share_img is empty.
     */
    private void shareTo(){
        if(bottomSharePop!=null){
            bottomSharePop.dismiss();
        }
        String content="骑行宝路书分享";
        if(!TextUtils.isEmpty(shareUrl)){
            content=content+",分享链接:"+shareUrl+shareCode;
        }
        if(!TextUtils.isEmpty(shareCode)){
            content=content+",分享码:"+shareCode;
        }
        String title="路书路线";
        if(!TextUtils.isEmpty(share_img)){
            // Weibo and Moments attach the local screenshot under mapShoot. The WeChat friend
            // share passes an empty image argument. Any type other than 1 or 2 goes to Moments.
            if(type==1){//微博
                shareUtil.share_to_sina(null, title, content, Privibex_constant.mapShoot+share_img);
            }else if(type==2){//微信
                shareUtil.share_to_weixin("Wechat", null, title, content, 1,"");
            }else{//朋友圈
                shareUtil.share_to_weixin("WechatMoments", null, title, content, 1, Privibex_constant.mapShoot+share_img);
            }
        }
    }

	@Override
	public void doFail(int code) {
		MyTools.dismissDialog();
		if(method==1000){
			if(dialogY==null){
				dialogY=new YesDialog(context, "路书图片资源缺失\n请补充完整或删除该数据", "确定", new BaseHintDialog.OnActionClickListener(){

					@Override
					public void onAction(BaseHintDialog dialog) {
						dialog.dismiss();
					}
				});
			}
			if(!dialogY.isShowing()){
				dialogY.show();
			}
		}
	}
}
