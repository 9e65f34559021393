/*
 * Shows an editable share popup, then sends its text and an optional local image through ShareSDK
 * to Sina Weibo or a named WeChat platform and reports the outcome as a Toast. share_to_sina and
 * share_to_weixin store the optional listener in popupListener and open showSharePop with flag 1
 * or 2. The popup's share button then calls share_to_sinas or share_to_weixins with the edited
 * text and img_path, which attach that listener or this instance. onComplete, onError and onCancel
 * repack the result into a Message with code 1, 2 or 3, which handleMessage turns into a Toast.
 * img_path and popupListener are overwritten by every popup, so one popup per instance should be
 * open at a time.
 */
package com.privibex.mobile.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.mob.tools.utils.UIHandler;
import com.privibex.mobile.dialog.TopPopupWindow;
import com.valdelin.mobile.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

/**
 * 分享Button点击类
 * 
 */
public class ShareUtils implements View.OnClickListener, PlatformActionListener, Handler.Callback {

	public final static int upLoad_text = 0;
	public final static int upLoad_pic = 1;
	public final static int upLoad_pic_net = 2;

	/**
	 * Platform names passed to ShareSDK.getPlatform and matched case-insensitively in
	 * handleMessage.
	 */
	public static final String SINAWEIBO = "SinaWeibo";// 新浪微博
	public static final String WECHAT = "Wechat";// 微信好友
	public static final String WECHATMOMENTS = "WechatMoments";// 微信朋友圈
	public static final String WECHATFAVORITE = "WechatFavorite";// 微信自定义分享

	/**
	 * Image file for the next share. It is set to url when the popup opens and cleared to "" by
	 * the delete button; "" names no existing file, so the share becomes text-only.
	 */
	private String img_path="";
	private Context context;
	private View view;
	/**
	 * Listener for popup-driven shares; null makes this instance receive the ShareSDK callbacks.
	 */
	private PlatformActionListener popupListener;

	/**
	 * ShareSDK is initialised on every construction; v is kept as the anchor the popup is shown
	 * over.
	 */
	public ShareUtils(Context context, View v) {
		this.context=context;
		ShareSDK.initSDK(context);
		this.view=v;
	}

	/*
	 * 分享到新浪-先弹出输入框
	 */
	public void share_to_sina( View viewToShare,String desc, String title, String url,PlatformActionListener pp) {
		// Stored now because the listener is only used later, when the popup's share button calls
		// share_to_sinas.
		popupListener = pp;
		showSharePop(null,viewToShare,desc, title,url,1,0);
	}
	/*
	 * 分享到新浪
	 */
	public void share_to_sinas( View viewToShare,String desc, String title, String url,PlatformActionListener pp) {
		// desc becomes the share title and title the body. Share type 1 sends text only and
		// switches to 2 with the image path when url names an existing file; a cleared or empty
		// path stays type 1. url must be non-null because new File(null) throws.
		Platform sinaWeibo = ShareSDK.getPlatform(SINAWEIBO);
		sinaWeibo.SSOSetting(true);
		Platform.ShareParams params=new Platform.ShareParams();
		params.setTitle(desc);
		params.setText(title);
		params.setShareType(1);
		if(new File(url).exists()){
			params.setShareType(2);
			params.setImagePath(url);
		}
		// A null pp falls back to this instance, so handleMessage shows the result Toast.
		sinaWeibo.setPlatformActionListener(pp != null ? pp : this);
		sinaWeibo.share(params);
	}
	/*
	 * 分享到新浪-先弹出输入框
	 */
	public void share_to_sina( View viewToShare,String desc, String title, String url) {
		// Clearing the field stops a listener left from an earlier popup from receiving this
		// share's callbacks.
		popupListener = null;
		showSharePop(null,viewToShare,desc,title,url,1,0);
	}
	/*
	 * 分享到新浪
	 */
	public void share_to_sinas( View viewToShare,String desc, String title, String url) {
		Platform sinaWeibo = ShareSDK.getPlatform(SINAWEIBO);
		sinaWeibo.SSOSetting(true);
		Platform.ShareParams params=new Platform.ShareParams();
		params.setTitle(desc);
		params.setText(title);
		params.setShareType(1);
		if(new File(url).exists()){
			params.setShareType(2);
			params.setImagePath(url);
		}
		sinaWeibo.setPlatformActionListener(this);
		sinaWeibo.share(params);
	}
	/**
	 * When the share button is pressed, flag picks the sender: 1 for Sina Weibo, 2 for the WeChat
	 * platform named by plats, with type. url must be non-null for the File check below.
	 */
	private void showSharePop(String plats, View viewToShare,String desc, String title, String url,int flag,int type) {
		MyTools.dismissDialog();
		final TopPopupWindow popupWindow = new TopPopupWindow(this.context,"", R.layout.share_layout);
		View mMenuView =popupWindow.getmMenuView();
		ImageView iv_back=(ImageView) mMenuView.findViewById(R.id.btn_back);
		final ImageView iv_icon=(ImageView) mMenuView.findViewById(R.id.icon);
		Button btn_share=(Button) mMenuView.findViewById(R.id.btn_right);
		final Button btn_del=(Button) mMenuView.findViewById(R.id.btn_del);
		final EditText et_content=(EditText) mMenuView.findViewById(R.id.et_desc);
		final TextView tv_title=(TextView) mMenuView.findViewById(R.id.text_title);
		// desc fills the popup header, and title pre-fills the editable body with the cursor after
		// its last character.
		tv_title.setText(desc);
		if(!TextUtils.isEmpty(title)){
			et_content.setText(title);
			et_content.setSelection(title.length()); 
		}
		// An existing file gets a 50x60 thumbnail; otherwise the thumbnail and delete button are
		// hidden and the share will be text-only.
		if(new File(url).exists()){
		    Picasso.with(context).load(new File(url)).resize(50,60).into(iv_icon);
		}else{
			btn_del.setVisibility(View.GONE);
			iv_icon.setVisibility(View.GONE);
		}
		img_path=url;
		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Deleting only clears the thumbnail and img_path; the file on disk is left alone.
		btn_del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn_del.setVisibility(View.GONE);
				iv_icon.setImageBitmap(null);
				img_path="";
			}
		});
		// The popup closes and a progress dialog appears before sending; handleMessage calls
		// MyTools.dismissDialog when ShareSDK reports back.
		btn_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				MyTools.showProgressDialog(context,ShareUtils.this.context.getResources().getString(R.string.share_tip));
				// The trimmed edited text, not the original title, is what gets shared.
				String str = et_content.getText().toString().trim();
				if(flag==1){
					share_to_sinas(viewToShare,desc, str,img_path,popupListener);
				}else if(flag==2){
					share_to_weixins(plats,viewToShare,desc, str,type,img_path,popupListener);
				}
				
			}
		});
		// Anchored on the constructor's view, not viewToShare, and centred on screen.
		popupWindow.showAtLocation(view,Gravity.CENTER , 0, 0);
	}
	/*
	 * 分享到微信-先弹出输入框
	 */
	public void share_to_weixin(String plats, View v, String desc, String title, int type, String url,PlatformActionListener pp) {
		popupListener = pp;
		showSharePop(plats,v,desc,title,url,2,type);
	}
	/*
	 * 分享到微信-先弹出输入框
	 */
	public void share_to_weixin(String plats, View v, String desc, String title, int type, String url) {
		popupListener = null;
		showSharePop(plats,v,desc,title,url,2,type);
	}

	public void share_to_weixins(String plats, View v, String desc, String title, int type, String url,PlatformActionListener pp) {
		// Same parameter building as the Sina path, but plats chooses the platform, such as WECHAT
		// or WECHATMOMENTS.
		Platform.ShareParams sp = getShareParams(v, desc, title, type, url);
		Platform weiXin = ShareSDK.getPlatform(plats);

		weiXin.setPlatformActionListener(pp != null ? pp : this);
		weiXin.share(sp);
	}
	/*
	 * 分享到微信
	 */
	public void share_to_weixins(String plats, View v, String desc, String title, int type, String url) {
		Platform.ShareParams sp = getShareParams(v, desc, title, type, url);
		Platform weiXin = ShareSDK.getPlatform(plats);
		weiXin.setPlatformActionListener(this);
		weiXin.share(sp);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// arg1 carries the outcome code that handleMessage switches on (1 complete, 2 error, 3
		// cancel), arg2 the ShareSDK action and obj the platform; UIHandler passes the message to
		// this instance's handleMessage.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		// obj holds the Throwable here instead of the platform, because handleMessage picks the
		// error text from its class name.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * str starts as the action name and is replaced per outcome, and an empty str suppresses the
	 * Toast. Trace: a WechatFavorite share completing with ACTION_SHARE matches none of the three
	 * names, so the Toast reads "ACTION_SHARE".
	 */
	public boolean handleMessage(Message msg) {
		MyTools.dismissDialog();
		String str = actionToString(msg.arg2);
		switch (msg.arg1) {
		case 1: {
			Platform plat = (Platform) msg.obj;
			String plname=plat.getName();
			if (plname.equalsIgnoreCase(SINAWEIBO)) {
				str = context.getString(R.string.share_sinaweibo_success);
			}

			// Successful WeChat friend and Moments shares end without a Toast.
			if (plname.equalsIgnoreCase(WECHAT)) {
				str = "";
			}

			if (plname.equalsIgnoreCase(WECHATMOMENTS)) {
				str = "";
			}

		}
			break;
		case 2: {
			// Both WeChat exception types, matched by simple class name, show the same
			// client-unavailable text; any other error shows the generic failure text.
			if ("WechatClientNotExistException".equals(msg.obj.getClass().getSimpleName())) {
				str = context.getString(R.string.wechat_client_inavailable);
			} else if ("WechatTimelineNotSupportedException".equals(msg.obj.getClass().getSimpleName())) {
				str = context.getString(R.string.wechat_client_inavailable);
			} else {
				str = context.getString(R.string.share_failed);
			}
		}
			break;
		case 3: {
			str = "取消分享！";
		}
			break;
		}
		if (!TextUtils.isEmpty(str)) {
			Toast.makeText(context, str, Toast.LENGTH_LONG).show();
		}
		return false;
	}
	/**
	 * Maps a Platform action constant to its constant name, or UNKNOWN for any other value;
	 * handleMessage uses it as the default Toast text.
	 */
	public static String actionToString(int action) {
		switch (action) {
		case Platform.ACTION_AUTHORIZING:
			return "ACTION_AUTHORIZING";
		case Platform.ACTION_GETTING_FRIEND_LIST:
			return "ACTION_GETTING_FRIEND_LIST";
		case Platform.ACTION_FOLLOWING_USER:
			return "ACTION_FOLLOWING_USER";
		case Platform.ACTION_SENDING_DIRECT_MESSAGE:
			return "ACTION_SENDING_DIRECT_MESSAGE";
		case Platform.ACTION_TIMELINE:
			return "ACTION_TIMELINE";
		case Platform.ACTION_USER_INFOR:
			return "ACTION_USER_INFOR";
		case Platform.ACTION_SHARE:
			return "ACTION_SHARE";
		default: {
			return "UNKNOWN";
		}
		}
	}

	/**
	 * Unlike share_to_sinas, a null or empty url keeps type 1 without touching the file system.
	 */
	private Platform.ShareParams getShareParams( View v, String desc, String title, int type, String url) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(desc);
		sp.setText(title);
		sp.setShareType(1);
		if(!TextUtils.isEmpty(url)){
		    if(new File(url).exists()){
		    	sp.setShareType(2);
		    	sp.setImagePath(url);
		    }
		}
		return sp;
	}
}
