/*
 * Static helpers for the screens: toasts, a title bar bound to the views R.id.left and
 * R.id.center, one shared progress dialog, MD5 hex strings, round cropping of bitmaps and the
 * app's version name. The dialog is the only shared state: each show closes the previous one, and
 * hide or cancel closes it and clears the reference.
 */
package com.ralsadex.xiaohuaidan.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.xiaohuaidan.R;

import java.security.MessageDigest;

public class Utils {
	/** 提示对话框，同一时间只显示一个 */
	private static ProgressDialog hintDialog;

	public static void showToast(Context context, CharSequence text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/** 标题栏：显示标题，左侧的返回按钮关闭界面 */
	public static void initTitle(final Activity activity, String title) {
		// The activity's layout must contain R.id.left and R.id.center; otherwise these lookups
		// return null and the calls that follow throw.
		View left = activity.findViewById(R.id.left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
		((TextView) activity.findViewById(R.id.center)).setText(title);
	}

	public static void showHintDialog(Context context) {
		showHintDialog(context, "正在加载，请稍候...");
	}

	public static void showHintDialog(Context context, String message) {
		// Closing any earlier dialog first keeps at most one on screen and stops its reference
		// from being overwritten while it is still showing.
		hideHintDialog();
		hintDialog = new ProgressDialog(context);
		hintDialog.setMessage(message);
		hintDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		hintDialog.show();
	}

	public static void hideHintDialog() {
		closeHintDialog(false);
	}

	public static void cancelHintDialog() {
		closeHintDialog(true);
	}

	private static void closeHintDialog(boolean cancel) {
		// cancel also runs the dialog's cancel listener before dismissing, while dismiss does not;
		// a dialog that is not showing is skipped.
		if (hintDialog != null && hintDialog.isShowing()) {
			try {
				if (cancel) {
					hintDialog.cancel();
				} else {
					hintDialog.dismiss();
				}
			} catch (RuntimeException e) {
				// the screen that showed it is gone, and its window with it
			}
		}
		// The reference is cleared in every case, so a dialog tied to a finished screen is not
		// kept alive here.
		hintDialog = null;
	}

	/** 32位小写MD5 */
	public static String setMD5(String text) {
		try {
			// The text is encoded as UTF-8 before hashing; null text throws NullPointerException
			// inside the try and surfaces as IllegalStateException.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns a signed byte into 0 to 255, so -1 prints as "ff"; 16 digest
				// bytes give 32 hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 截取图片中间的正方形并裁成圆形 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// The largest centred square is taken: a 300x200 bitmap gives size 200, left 50 and top 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		// ARGB_8888 keeps an alpha channel, so the corners outside the circle can be transparent.
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// The circle must be drawn first. SRC_IN then keeps bitmap pixels only where the circle
		// already has alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string instead of throwing when the package cannot be found.
			return "";
		}
	}
}
