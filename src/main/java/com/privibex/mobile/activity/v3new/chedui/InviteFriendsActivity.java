/*
 * Lets the user pick contacts or chat groups and either sends a motorcade/activity invitation to
 * the server or shares a message to them through RongIM. The intent "type" extra sets inviteType:
 * 0 invites to a motorcade, 1 to an activity, and 2 or more shares content. onCreate calls
 * requestInvite, which fetches candidate friends from the server for types 0/1, or the user's chat
 * groups and then local contacts for sharing. requestType records which request is in flight, so
 * doSuccessResult knows how to read the reply. Taps toggle Friend status between 0 and 1 and
 * collect ids in selectedIds, which the right button submits or shares.
 */
package com.privibex.mobile.activity.v3new.chedui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.bean.Friend;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.db.ContactDao;
import com.privibex.mobile.rongui.FriendListAdapter;
import com.privibex.mobile.rongui.PinnedHeaderListView;
import com.privibex.mobile.rongui.holder.FriendViewHolder;
import com.privibex.mobile.util.DateUtils;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友加入车队活动
 */
public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,TextView.OnEditorActionListener{
	@ViewInject(R.id.btn_right)
	private Button rightButton;
	@ViewInject(R.id.btn_back)
	private ImageView backButton;
	@ViewInject(R.id.text_title)
	private TextView titleView;
	@ViewInject(R.id.de_ui_friend_list) 
	private PinnedHeaderListView friendListView;
	@ViewInject(R.id.et_search)
	private EditText searchEdit;
	// 适配器
	protected FriendListAdapter friendAdapter;
	private ContactDao friendStore;
	protected List<Friend> friendList;
	
	private String targetId;
	private String shareId;
	private String shareUrl;
	/**
	 * Ids ticked by the user, capped at 50 in onItemClick. Group ids carry a leading "$" so they
	 * can be told apart when sending.
	 */
	private List<String> selectedIds = new ArrayList<String>();
	/**
	 * Ids collected from server members, plus the shared id when sharing with a URL. They are
	 * passed to the local contact query in searchFriends.
	 */
	private List<String> memberIds = new ArrayList<String>();
	/**
	 * 0 = motorcade invite, 1 = activity invite, 2 or more = share. It is read from the intent
	 * before initViews and requestInvite, which both branch on it.
	 */
	private int inviteType = 0;
	private String shareContent = "";
	/**
	 * 1000 = friend list, 1001 = invitation submit, 1002 = group list. It is set just before each
	 * request and read back in doSuccessResult.
	 */
	private int requestType = 1001; 

	
	private ArrayList<Friend> sortByIndex(List<Friend> friendsList) {

        // Letter order used for the result. Friends whose search key is not in this array are
        // dropped from the returned list.
        String[] letters = getResources().getStringArray(R.array.de_search_letters2);
        HashMap<String, ArrayList<Friend>> infos = new HashMap<String, ArrayList<Friend>>();
        ArrayList<Friend> orderFriends = new ArrayList<Friend>();

        for (Friend friends : friendsList) {
            // Groups friends into buckets keyed by the one-character search key, keeping their
            // input order within each bucket.
            String key = new String(new char[]{friends.getSearchKey()});
            if (infos.containsKey(key)) {
                infos.get(key).add(friends);
            } else {
				ArrayList<Friend> arrayList = new ArrayList<Friend>();
				arrayList.add(friends);
				infos.put(key, arrayList);
			}
		}
		Log.i("flag", "flagValue?" + inviteType);
		// When sharing and groups were loaded, the alternate letter array is used and the groups
		// go under the "$" key. They appear at the position of "$" in that array, if it has one.
		if (inviteType >= 2 && groupFriends.size() > 0) {
			letters = getResources().getStringArray(R.array.de_search_letters);
			Log.i("flag1", "flagValue?" + inviteType);
			infos.put("$", groupFriends);
		}
		for (int i = 0; i < letters.length; i++) {
			ArrayList<Friend> list = infos.get(letters[i]);

			if (list != null) {
				orderFriends.addAll(list);
			}

		}
		return orderFriends;
	}
	private void sendToConversations(final MessageContent content) {
		for (String id : selectedIds) {
			// A "$" prefix marks a group built in doSuccessResult. The prefix is stripped, so
			// "$42" is sent to group 42, and every other id goes to a private chat.
			if (id.startsWith("$")) {
				String gid = id.substring((id.indexOf("$") + 1));
				RongIMClient.getInstance().sendMessage(
						Conversation.ConversationType.GROUP, gid, content, "",
						"", null,null);

			} else {
				RongIMClient.getInstance().sendMessage(
						Conversation.ConversationType.PRIVATE, id, content, "",
						"", null,null);

			}
		}
	}
	/**
	 * 解析通讯录数据
	 */
	private void parseFriends(JSONObject jsonObject) throws JSONException{
		JSONArray jsonFriends = jsonObject.getJSONArray("response");
		int size = jsonFriends.length();
		JSONObject jsonItem = null;
		List<Friend> friends = new ArrayList<Friend>();
		
		for(int i = 0; i < size; i++){
			jsonItem = jsonFriends.getJSONObject(i);
			Friend friend = new Friend();
			String uid = jsonItem.getString("fuid");
			String name = jsonItem.getString("name");
			String photo = jsonItem.getString("photo");
			String bak = jsonItem.getString("bak");
			String privibexId = jsonItem.getString("odierid");
			String signature = jsonItem.getString("signature");
			String isMember = jsonItem.getString("utype");
			
			// 设置好友昵称
			if (!TextUtils.isEmpty(bak)) {
				// Display name falls back in order: remark (bak), then name, then the odierid
				// value.
				friend.setNickname(bak);
			} else if (!TextUtils.isEmpty(name)) {
				friend.setNickname(name);
			} else {
				friend.setNickname(privibexId);
			}
			// 设置好友头像 
			friend.setPortrait("http://images.example:800/" + photo);
			// 设置好友
			friend.setDesc(signature);
			friend.setUserId(uid);
			
			// 判断是否为该车队的成员
			if(!TextUtils.isEmpty(isMember)){
				// Any non-empty utype marks an existing member. Status 2 is never toggled by
				// onItemClick, so members cannot be selected.
				memberIds.add(uid);
				friend.setStatus(2);
			}else{
				friend.setStatus(0);
			}
			
			friends.add(friend);
		}
		// Server friends are appended to whatever friendList already holds and then reordered by
		// letter. The adapter is refreshed only when the sorted list is not empty.
		friendList.addAll(friends);
		friendList = sortByIndex(friendList);
		if(friendList.size() > 0){
			refreshAdapter();
		}
	}
	/**
	 * 搜索通讯录好友
	 */
	private void searchFriends(String text){
		if(friendList != null){
			friendList.clear();
		}
		// Replaces the list with a local database query for the current user filtered by the text.
		// An empty string is used after groups load to show all contacts, and memberIds is passed
		// along.
		friendList = friendStore.queryFriends(Privibex_constant.uid, text, memberIds);
		friendList = sortByIndex(friendList);
		refreshAdapter();
	}
	/**
	 * 向服务器请求数据
	 */
	private void requestInvite() {
		// Set before branching. For share mode, loadFriendGroups overwrites it with 1002 once the
		// network check passes.
		requestType = 1000;
		showProgressDialog(getString(R.string.toast_submit_tip));
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", MyTools.getUid(baseShared));
		// Both invite types post only the user id plus the target id, under "mid" for a motorcade
		// or "eid" for an activity.
		if(inviteType == 0){
			if(!NetworkUtils.isNetworkAvailable(context)){
				MyTools.showToast(context, R.string.net_tip);
				dismissDialog();
			}else{
				params.addBodyParameter("mid", targetId);
				httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.reqMotoFriend), params);
			}
		}else if(inviteType == 1){
			if(!NetworkUtils.isNetworkAvailable(context)){
				MyTools.showToast(context, R.string.net_tip);
				dismissDialog();
			}else{
				params.addBodyParameter("eid", targetId);
				httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.reqMeventFriend), params);
			}
		}else {
			// Share mode skips the server friend list and instead loads groups, then local
			// contacts.
			loadFriendGroups();
		}

	}
	private void loadFriendGroups() {

		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
			dismissDialog();
		} else {

			// Switches to group parsing. The progress dialog shown by requestInvite is still open
			// and is closed in doSuccessResult.
			requestType = 1002;
			String uid = MyTools.getUid(baseShared);
			String url = UrlConfig.getInstance(context).getGroupListUrl(uid);
			httpSendGet(url);
		}
	}

	/**
	 * Chat groups turned into Friend rows with "$"-prefixed id and name. sortByIndex places them
	 * under "$" when sharing.
	 */
	private ArrayList<Friend> groupFriends = new ArrayList<Friend>();
	/**
	 * 刷新适配器数据
	 */
	private final void refreshAdapter(){
		friendAdapter.updateData(friendList);
		friendAdapter.notifyDataSetChanged();
	}
	
	private void initViews() {
		View view = LayoutInflater.from(this).inflate(R.layout.de_item_friend_index, friendListView, false);
        friendListView.setPinnedHeaderView(view);
        
		ActivityTaskManager.getInstance().putActivity("InviteFriendsActivity", this);
		friendListView.setFastScrollEnabled(false);
		friendListView.setOnItemClickListener(this);
		searchEdit.setOnEditorActionListener(this);
		friendListView.setHeaderDividersEnabled(false);
		friendListView.setFooterDividersEnabled(false);
		backButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(0);

		// 设置标题
		if(inviteType >= 2){
			titleView.setText(R.string.tv_friends_share);
		}else{
			titleView.setText(R.string.tv_friends_invite);
		}

		rightButton.setText(R.string.btn_text_yes);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		friendList = new ArrayList<Friend>();
		// The adapter keeps its own data. refreshAdapter hands it the current friendList, because
		// the field is reassigned after sorting and searching.
		friendAdapter = new FriendListAdapter(context, friendList, 1, 0, 0);
		friendListView.setAdapter(friendAdapter);

	}
	private void shareToConversations(){
		// Sending needs at least one selection. After messages are queued the screen closes
		// without waiting for send results.
		if(selectedIds.size() == 0){
			MyTools.showToast(context, R.string.toast_select_friends_toshare);
		}else{
			// With a URL, a rich card is sent whose extra is "D:" plus the shared id. Without one,
			// plain text is sent with the bare id as extra.
			if(!TextUtils.isEmpty(shareUrl)){
				RichContentMessage messageContent = RichContentMessage.obtain(getString(R.string.tv_share_card), getString(R.string.tv_invite_myfriend)+":"+shareContent, shareUrl);
				messageContent.setExtra("D:"+shareId);
				sendToConversations(messageContent);
			}else{
				TextMessage messageContent = TextMessage.obtain(shareContent);
				messageContent.setExtra(shareId);
				sendToConversations(messageContent);
			}
			MyTools.showToast(context, R.string.tv_friends_share_suc);
			finish();
		}
	}
	
	
	private void submitInvites(){
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			if(selectedIds.size() == 0){
				MyTools.showToast(context, R.string.toast_select_friends_toinvite);
			}else{
				// The list's toString form is stripped of brackets. For example, ["11","22"]
				// becomes "11, 22", which is posted as reqid.
				String selection = selectedIds.toString();
				selection = selection.replace("[", "");
				selection = selection.replace("]", "");
				LogUtil.log("requestPar","quest:"+selection);
				showProgressDialog(getString(R.string.toast_submit_tip));
				requestType = 1001;
				String url  = "";
				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", MyTools.getUid(baseShared));
				params.addBodyParameter("reqid", selection);
				// 车队邀请
				if(inviteType == 0){
					// Any inviteType other than 0 posts "eid". Only types 0 and 1 reach here,
					// because the right button calls shareToConversations for 2 or more.
					params.addBodyParameter("mid", targetId);
					url = UrlConfig.getInstance(context).getUrl(R.string.reqMUser);
					// 活动邀请
				}else{
					params.addBodyParameter("eid", targetId);
					url = UrlConfig.getInstance(context).getUrl(R.string.reqERUser);
				}
				httpSendPost(url, params);
			}
		}
	}

	private void performSearch() {
		Log.i("search>>","onseacrh");
		DateUtils.hideSoftInput(this);
		searchFriends(searchEdit.getText().toString().trim());
	}
	@Override
	protected void doSuccessResult(String result) {
		dismissDialog();
		// Friend list reply: parse failures are only logged, leaving the list as it was.
		if(requestType == 1000){
			try {
				JSONObject jsonObject = new JSONObject(result);
				parseFriends(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(requestType == 1001){
			MyTools.showToast(context, R.string.toast_friends_invited);
			// Invitation accepted by the server: confirm and close.
			finish();
		}else if(requestType == 1002){
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonGroups = jsonObject.getJSONArray("response");
				int size = jsonGroups.length();
				JSONObject jsonItem = null;

				for(int i = 0; i < size; i++){
					Friend friend = new Friend();
					jsonItem = jsonGroups.getJSONObject(i);
                    String gid = jsonItem.getString("id");
					String name = jsonItem.getString("name");
					String photo = jsonItem.getString("icon");

					// The "$" prefix on the id routes messages to a group conversation, and on the
					// name it marks the row visually.
					friend.setUserId("$"+gid);
					friend.setPortrait("http://images.example:800/" + photo);
					friend.setNickname("$"+name);
					// The group equal to targetId is shown as status 2, so it cannot be picked.
					if(gid.equals(targetId)){
						friend.setStatus(2);
					}else {
						friend.setStatus(0);
					}
					groupFriends.add(friend);
				}

			} catch (JSONException e) {
			}
			// Runs even if group parsing failed part-way, so the groups parsed so far and all
			// local contacts are still shown.
			searchFriends("");
			dismissDialog();

		}
		// The base handler runs last here, after this class has already dismissed the dialog and
		// possibly called finish.
		super.doSuccessResult(result);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			ActivityTaskManager.getInstance().removeActivity("InviteFriendsActivity");
			finish();
			break;
		case R.id.btn_right:
			// The same button submits invitations or shares, depending on inviteType.
			if(inviteType >= 2){
				shareToConversations();
			}else{
				submitInvites();
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_ivite_friend_layout);
		ViewUtils.inject(this);
		shareContent = getString(R.string.tv_title_shared);
		friendStore = new ContactDao(context);
		inviteType = getIntent().getIntExtra("type", 0);
		// Share mode replaces the default share text with the "content" extra. If that extra is
		// missing, shareContent becomes null.
		if (inviteType >= 2){
			shareContent = getIntent().getStringExtra("content");
			shareId = getIntent().getStringExtra("id");
			shareUrl = getIntent().getStringExtra("url");
			if(!TextUtils.isEmpty(shareUrl)){
				memberIds.add(shareId);
			}
		}
		targetId = getIntent().getStringExtra("mid");
		// Views are set up before the first request, because replies call refreshAdapter on
		// friendAdapter.
		initViews();
		requestInvite();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
				performSearch();
				break;
		}
		// Returning false lets the editor continue its default handling after the search runs.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object object = view.getTag();
		// The tapped row is identified through its view holder's Friend, so rows without that
		// holder are ignored.
		if(object != null && object instanceof FriendViewHolder) {
			Friend f = ((FriendViewHolder) object).friend;
			int flag = f.getStatus();
			String uid = f.getUserId();
			// Only statuses 0 and 1 toggle. When selecting, a 51st pick is refused with a toast,
			// and the contains check keeps ids unique.
			if(flag == 0){
				// 选择人数上限
				if(selectedIds != null && selectedIds.size()>=50){
					MyTools.showToast(context, R.string.tv_friends_invite_top_tip);
					return;
				}
				f.setStatus(1);
				if(!selectedIds.contains(uid)){
					selectedIds.add(uid);
				}
				refreshAdapter();
			}else if(flag == 1){
				// Deselecting removes the id by value, using the String overload of remove.
				f.setStatus(0);
				if(selectedIds.contains(uid)){
					selectedIds.remove(uid);
				}
				refreshAdapter();
			}
		}
	}
}
