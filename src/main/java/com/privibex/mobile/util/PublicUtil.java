/*
 * Independent static helpers with no shared state. They cover bitmap shaping and saving (circle
 * and rounded-corner masks, JPEG save, size-bounded compression, view screenshots), text and size
 * helpers (number spans, decimals, dp to px, screen and status bar heights), and system actions
 * (hiding the keyboard, placing a call, resolving a media Uri, a dated storage directory).
 */
package com.privibex.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.privibex.mobile.common.Privibex_constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片、尺寸、格式化等公用方法
 */
public class PublicUtil {

	/** 裁成圆形（取短边） */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// The output square uses the shorter edge, taken from the center of the bitmap.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// The circle is drawn first as a mask; SRC_IN then keeps bitmap pixels only where the
		// circle is opaque.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The offsets center the crop: a 300x200 bitmap gives size 200, left 50, top 0.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** 读取图片文件并裁成圆形，读不到为 null */
	public static Bitmap toRoundBitmap(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return bitmap == null ? null : toRoundBitmap(bitmap);
	}

	/** 圆角 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Uses the same mask technique with a rounded rectangle of radius pixels on both axes.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 以 JPEG 保存到 path */
	public static void saveDrawableToCache(Bitmap bitmap, String path) {
		try {
			File file = new File(path);
			// The result of mkdirs is ignored. A failure shows up as an IOException from the
			// stream, which is only printed.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// Saves at quality 100. Errors are only logged, so callers learn about failure only by
			// checking the file afterward, as screenShoot does.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 压缩图片：长边不超过 1280，JPEG 质量逐步降低直到不超过 maxKb
	 */
	public static boolean compress(Context context, String srcPath, int maxKb, String savePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, with no pixel allocation.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sample = 1;
		// The sample size doubles until the long side divided by it is at most 1280. For a 4000 px
		// side, 2 gives 2000 and 4 gives 1000, so sample is 4.
		while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		// If decoding fails, the method returns false and writes nothing.
		if (bitmap == null) {
			return false;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		// Quality drops by 10 per pass from 90 and stops at 10, even if the output is still larger
		// than maxKb.
		while (bytes.size() > maxKb * 1024 && quality > 10) {
			quality -= 10;
			bytes.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		}
		try {
			File file = new File(savePath);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// The inner finally closes the stream even if the write fails.
			try {
				bytes.writeTo(out);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 把 view 画成图片存到截图目录，返回文件路径，失败为 "" */
	public static String screenShoot(View view, String name) {
		// RGB_565 has no alpha channel. The view must already be laid out, because a zero width or
		// height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
		view.draw(new Canvas(bitmap));
		String path = Privibex_constant.mapShoot + name + ".jpg";
		saveDrawableToCache(bitmap, path);
		// Existence is checked because saveDrawableToCache swallows its errors.
		return new File(path).exists() ? path : "";
	}

	/** 数字部分用 dimenId 的字号，后面的单位用 unitPx 像素 */
	public static CharSequence setSpanSize(Context context, String text, int dimenId, int unitPx) {
		int end = 0;
		// The leading run of digits, '.' and '-' counts as the number. "12.5km" gives end 4; "km"
		// gives end 0, which makes the first span empty.
		while (end < text.length() && "0123456789.-".indexOf(text.charAt(end)) >= 0) {
			end++;
		}
		SpannableString span = new SpannableString(text);
		span.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(dimenId)), 0, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(unitPx), end, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/** 保留 n 位小数（四舍五入） */
	public static String keepNumPoint(double value, int n) {
		// Locale.US fixes the decimal separator as '.'. Rounding is half-up: value 1.25 with n=1
		// gives "1.3".
		return String.format(Locale.US, "%." + n + "f", value);
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 +
		// 0.5, which gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 屏幕高度（像素） */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 状态栏高度（像素） */
	public static int getTopHeight(Activity activity) {
		// Looks up the framework dimension by name; 0 when it is not found.
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	public static void hidenSoftInput(Activity activity) {
		// The window token comes from the focused view, so nothing happens when no view has focus.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void callTel(Context context, String phone) {
		// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
		// FLAG_ACTIVITY_NEW_TASK lets non-activity contexts start it.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 毫秒时间按 pattern 格式化 */
	public static String convertToTime(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** "yyyy-MM-dd HH:mm:ss" 格式的 start 是否不晚于 end */
	public static boolean diffDate(String start, String end) {
		// A string comparison works for this fixed-width format. Equal strings return true.
		return start.compareTo(end) <= 0;
	}

	/** SD 卡上 privibex/dirName/当天日期 目录（不带结尾分隔符），不存在时创建 */
	public static String getCurrrenDateDir(String dirName) {
		// Uses today's date in the default time zone. The result of mkdirs is not checked.
		File dir = new File(Environment.getExternalStorageDirectory(), "privibex/" + dirName + "/"
				+ new SimpleDateFormat("yyyyMMdd").format(new Date()));
		dir.mkdirs();
		return dir.getPath();
	}

	/** 相册或相机返回的 Uri 对应的文件路径；找不到时抛 FileNotFoundException */
	public static String getFilePathByUri(Uri uri, Context context) throws FileNotFoundException {
		// A file Uri already carries the path. Any other Uri is looked up through the MediaStore
		// DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null,
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			// Only the first row is read, and the cursor is closed before the null check.
			cursor.close();
		}
		if (path == null) {
			throw new FileNotFoundException(uri.toString());
		}
		return path;
	}
}
