/*
 * Shows a full-size chat image in an embedded PhotoFragment and offers to save it to external
 * storage. loadPhoto passes the "photo" and "thumbnail" Uris from the intent to the fragment with
 * a PhotoLoadListener. The save menu item exists only for http(s) images. It copies the file at
 * downloadedUri into RongCloud/Image. This class never assigns downloadedUri, so until it is set
 * from outside, the save item only shows a still-downloading toast.
 */
package com.privibex.mobile.activity.v3new.contact;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

import io.rong.imkit.tools.PhotoFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 大图查看界面。
 */
public class PhotoActivity extends FragmentActivity implements View.OnClickListener
{
	/** 标题 **/
	@ViewInject(R.id.text_title)
	private TextView titleText;
	/** 左边菜单按钮 **/
	@ViewInject(R.id.btn_back)
	private ImageView backButton;

	PhotoFragment photo;
    Uri photoUri;
    Uri downloadedUri;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.de_ac_photo);
		ViewUtils.inject(this);
		
		ActivityTaskManager.getInstance().putActivity("PhotoActivity", this);

		initViews();

		loadPhoto();
	}
	
	protected void initViews()
	{
		titleText.setText(R.string.tv_title_pic);// 消息图片
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		// The layout attaches the PhotoFragment, with id photo_fragment, during setContentView.
		photo = (PhotoFragment)getSupportFragmentManager().findFragmentById(R.id.photo_fragment);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		// Local images get no menu, and so no save item. Only a scheme starting with "http", which
		// includes https, inflates it.
		if (photoUri != null && photoUri.getScheme().startsWith("http"))
        {
            getMenuInflater().inflate(R.menu.de_fix_username, menu);
            return super.onCreateOptionsMenu(menu);
        }
        else
        {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.icon)
        {
            if (downloadedUri == null)
            {
            	MyTools.showToast(this,R.string.toast_downing_pic );
            }
            else
            {
                //保存大图逻辑
            	File sdCard = Environment.getExternalStorageDirectory();
            	// The folder is created on first save. Its result is not checked, so a failed
            	// mkdirs surfaces later as a copy error toast.
            	File dir = new File(sdCard, "RongCloud/Image");
                if (!dir.exists())
                {
                    dir.mkdirs();
                }

                File file = new File(downloadedUri.getPath());
                // The saved name is the cached file's name plus ".jpg". For example, a cache file
                // "abc" becomes RongCloud/Image/abc.jpg.
                String fileName = file.getName() + ".jpg";
                File destFile = new File(dir.getAbsolutePath(), fileName);
                if(destFile.exists()){
                	// An image saved earlier under the same name is not copied again. The user
                	// still sees the "saved" message.
                	MyTools.showToast(this, R.string.toast_downing_pic_saved );
                }else{
                	copyFile(file.getAbsolutePath(), destFile.getAbsolutePath());
                	return super.onOptionsItemSelected(item);
                }
            }
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * 复制文件
     * @param oldPath
     * @param newPath
     */
    public void copyFile(String oldPath, String newPath) { 
        InputStream inStream = null;
        FileOutputStream fs = null;
        try { 
            int bytesum = 0; 
            int byteread = 0; 
            File oldfile = new File(oldPath); 
            if (oldfile.exists()) { //文件存在时 
                inStream = new FileInputStream(oldPath); //读入原文件 
                fs = new FileOutputStream(newPath); 
                // Copies in 1444-byte chunks until read returns -1. bytesum only counts bytes for
                // printing.
                byte[] buffer = new byte[1444]; 
                while ( (byteread = inStream.read(buffer)) != -1) { 
                    bytesum += byteread; //字节数 文件大小 
                    System.out.println(bytesum); 
                    fs.write(buffer, 0, byteread); 
                } 
                fs.close(); //关闭文件流变量fs
                inStream.close(); //关闭文件输入流变量inStream
                // 提示图片已保存
                MyTools.showToast(this,R.string.toast_downing_pic_saved );
            } else {
                MyTools.showToast(this,R.string.toast_downing_pic_error );
            }
        }  
        catch (Exception e) { 
        	MyTools.showToast(this,R.string.toast_downing_pic_error );
            e.printStackTrace(); 
            
        }
        finally{
        	try {
        		// Closes both streams again in case an exception skipped the closes inside the
        		// try. Errors from closing are only printed.
        		if (fs != null) fs.close();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	try {
        		if (inStream != null) inStream.close();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    } 
	
	protected void loadPhoto()
	{
		// This local variable shadows the field, and the next line copies it into the field that
		// onCreateOptionsMenu checks.
		Uri photoUri = getIntent().getParcelableExtra("photo");
        Uri thumUri = getIntent().getParcelableExtra("thumbnail");
        this.photoUri = photoUri;
        
        if (photoUri != null)
        {
        	// The fragment is found in initViews, which must run before this. Without a "photo"
        	// extra, nothing is loaded.
        	photo.initPhoto(photoUri, thumUri, new PhotoLoadListener(this));
        }
        
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			// finish only schedules the close, so the removal right after it still runs.
			this.finish();
			// The ActivityTaskManager entry is removed only when leaving through this back button.
			ActivityTaskManager.getInstance().removeActivity("PhotoActivity");
			break;

		default:
			break;
		}
		
	}

}
