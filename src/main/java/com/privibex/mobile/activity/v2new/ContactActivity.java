/*
 * Lets the user pick a phone contact and returns its name and number to the calling screen with
 * result code 102. On start, and on each search or clear, getData reads matching rows from the
 * contacts provider on a background thread. It then swaps them into list on the UI thread, where
 * the adapter and the row click read them. The keyword comes from et_esc, which only the search
 * and clear buttons set, and searchSeq lets only the newest load apply its result.
 */
package com.privibex.mobile.activity.v2new;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.bean.ContactMember;
import com.privibex.mobile.util.ButtonColorFilter;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 选择联系人 
 */
@SuppressLint("DefaultLocale") 
public class ContactActivity extends Activity implements View.OnClickListener {
	/**
	 * Replaced, not modified, on the UI thread by getData's callback.
	 */
	private ArrayList<ContactMember> list    = new ArrayList<ContactMember>();
	private ListView    listView;
	private ImageView   iv_left;
	/**
	 * Filled by ViewUtils.inject; listView and iv_left are instead looked up in initView.
	 */
	@ViewInject(R.id.et_search) private EditText et_search;
	@ViewInject(R.id.iv_search_delete) private ImageView iv_search_delete;
	@ViewInject(R.id.iv_search) private Button btn_search;
	/**
	 * The last submitted keyword; typing alone does not change it.
	 */
	private String et_esc="";
	/**
	 * Counts loads. Each getData takes the next value, and a result is applied only if its number
	 * is still the latest.
	 */
	private int searchSeq;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_layout_book);
		ViewUtils.inject(this);
		ActivityTaskManager.getInstance().putActivity("ContactActivity", this);
		initView();
		getData();
	}
	
	private void getData() {//获取联系人
		MyTools.showProgressDialog(this, "数据加载中...");
		// Example: searching "a" takes seq 1, then "ab" takes seq 2. If load 1 finishes last, 1 !=
		// 2 and it returns without touching the list or the dialog.
		final int seq = ++searchSeq;
		// Keeps a copy of the keyword so a later change to et_esc cannot affect this load.
		final String key = et_esc;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<ContactMember> result = serchContacts(key);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (seq != searchSeq) {
							return;
						}
						list = result;
						MyTools.dismissDialog();
						// A new adapter each time, reading the list just assigned.
						listView.setAdapter(new ContactAdataper());
					}
				});
				
			}
		}).start(); 
	}
		

	private void initView() {// 查找控件
		iv_left  = (ImageView) findViewById(R.id.iv_left);
		listView = (ListView) findViewById(R.id.listview);
		listView.setTextFilterEnabled(true);
		iv_search_delete.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		ButtonColorFilter.setButtonFocusChanged(btn_search);
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); 
			}
		});
		
		et_search.addTextChangedListener (new TextWatcher() {		
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				int lenth = s.length();
				if (lenth > 0) {
					iv_search_delete.setVisibility(View.VISIBLE);
				} else {
					iv_search_delete.setVisibility(View.GONE);
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int arg2,long arg3) {
				Intent intent = new Intent();
				// Reads list, the same list the adapter shows, so arg2 maps to the tapped row. The
				// result is still set when member is null, just without extras.
				ContactMember member = list.get(arg2);
				if (member != null) {
					intent.putExtra("name", member.contact_name);
					intent.putExtra("phone", member.contact_phone);
				}
				setResult(102, intent);
				finish();
			}
		});
	}


	/**
	 * Reads every phone row sorted by the primary sort key. By projection order, column 0 is the
	 * display name and column 1 is the sort key. An exception stops the read and returns the rows
	 * gathered so far, and finally closes the cursor.
	 */
	public  ArrayList<ContactMember> getContact(Activity context) {
		ArrayList<ContactMember> listMembers=new ArrayList<ContactMember>();
		Cursor cursor=null;
		try {
			try {
				Uri uri= ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
				cursor=context.getContentResolver().query(uri, new String[]{
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,				
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				}, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
				if (cursor.moveToFirst()) {
					do {
						ContactMember contact=new ContactMember();
							String contact_phone=cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							String name = cursor.getString(0);
							String sortKey = getSortKey(cursor.getString(1));
							int contact_id = cursor.getInt(cursor.getColumnIndex(
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
							contact.contact_name = name;
							contact.sortKey = sortKey;
							contact.contact_phone = contact_phone;
							contact.setContact_id(contact_id);
							// Rows with no display name are left out.
							if (name!=null) {
								listMembers.add(contact);
							}
						} while (cursor.moveToNext());
				  }
				}catch (Exception e) {e.printStackTrace();}
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return listMembers;
	}
	
	
	/**
	 * Upper-cases the first character and returns it if it is A–Z, otherwise "#". For example
	 * "zhang" gives "Z" and "3abc" gives "#". An empty or null key gives "#".
	 */
	private static String getSortKey(String sortKeyString) {
		if (TextUtils.isEmpty(sortKeyString)) {
			return "#";
		}
		// Locale.US keeps the upper-casing fixed; in a Turkish locale "i" becomes a dotted capital
		// I, which would fail the [A-Z] test.
		String key = sortKeyString.substring(0, 1).toUpperCase(Locale.US);
		if (key.matches("[A-Z]")) {
			return key;
		}
			return "#";
		 }
	
		/**
		 * Queries the phone-filter URI for the number held in number, projecting only
		 * display_name; any failure propagates as the declared Exception.
		 */
		public void SearchContactNameByNumber() throws Exception{
			String number = "110";
			Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + number);
			ContentResolver resolver = getContentResolver();
			Cursor cursor = resolver.query(uri, new String[] { "display_name" },
			null, null, null);
			if (cursor.moveToFirst()) {
				cursor.getString(0);
			}
			cursor.close();
	}
	
	private ArrayList<ContactMember> serchContacts(String key){
		ArrayList<ContactMember> listMembers=new ArrayList<ContactMember>();
		listMembers.clear();
		String sections = null;
		String[] sectionArgs = null;
		// With an empty or null key the selection stays null, and every phone row is returned.
		if (!TextUtils.isEmpty(key)) {
			// 关键字作为参数传入，避免拼接进查询语句
			sections = "display_name LIKE ? or data1 like ?";
			// Both columns get the key wrapped in %, so key "li" matches any name or number
			// containing "li". data1 is the column Phone.NUMBER names for phone rows.
			sectionArgs = new String[] { "%" + key + "%", "%" + key + "%" };
		}
		Cursor mCursor;
		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,				
				ContactsContract.CommonDataKinds.Phone.NUMBER
		};
		mCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,sections, sectionArgs,ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
		 // A null cursor yields an empty list.
		 if (mCursor != null) {
             if (mCursor.moveToFirst()) {
                    do {
						ContactMember contact=new ContactMember();
						String contact_phone=mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						String name = mCursor.getString(0);
						String sortKey = getSortKey(mCursor.getString(1));
						int contact_id = mCursor.getInt(mCursor.getColumnIndex(
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
						contact.contact_name = name;
						contact.sortKey = sortKey;
						contact.contact_phone = contact_phone;
						contact.setContact_id(contact_id);
						if (name!=null) {
							listMembers.add(contact);
						}
					} while (mCursor.moveToNext());
             }
             mCursor.close();
		 	}
		return listMembers;
	}
		
	/**
	 * Reads the outer list on every call instead of holding a copy, so it always shows what list
	 * currently holds.
	 */
	class ContactAdataper extends BaseAdapter{

		@Override
		public int getCount() {
			return list==null?0:list.size();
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
		public View getView(int position, View ContentView, ViewGroup parent) {
			ViewHolder vh;
			// Inflates a row and tags a holder only for a new view; a recycled view reuses its
			// tagged holder.
			if (ContentView == null) {
				ContentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_phone, null);
				vh = new ViewHolder();
				vh.tv_name =(TextView) ContentView.findViewById(R.id.tv_name);
				vh.tv_num =(TextView) ContentView.findViewById(R.id.tv_phone);
				ContentView.setTag(vh);
			} else {
				vh = (ViewHolder) ContentView.getTag();
			}
			ContactMember member=list.get(position);
			vh.tv_name.setText(member.getContact_name());
			vh.tv_num.setText(member.getContact_phone());
			return ContentView;
		}
		class ViewHolder {
			TextView tv_name;
			TextView tv_num;
		}	
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_search:
			// Stores the trimmed keyword before getData, which reads et_esc.
			et_esc = et_search.getText().toString().trim();
			getData();
			break;
		case R.id.iv_search_delete:
			// Clearing resets the keyword to empty, so the reload returns the full contact list.
			et_search.setText("");
			et_esc = et_search.getText().toString().trim();
			getData();
			break;
		default:
			break;
		}
	}
	
}
