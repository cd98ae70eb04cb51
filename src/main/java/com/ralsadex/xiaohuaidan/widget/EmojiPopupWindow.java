/*
 * Popup holding the emoji grid that FaceConversionUtil builds for an EditText. It fills the screen
 * width at the given height, takes focus, and closes on a touch outside it.
 */
package com.ralsadex.xiaohuaidan.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ralsadex.xiaohuaidan.utils.FaceConversionUtil;

/**
 * 表情选择弹窗：点选的表情插入到给定的输入框。
 */
public class EmojiPopupWindow extends PopupWindow {

	private EmojiPopupWindow(Context context, int height, EditText editText) {
		super(FaceConversionUtil.getInstace().createFaceGrid(context, editText), LayoutParams.MATCH_PARENT, height);
		// PopupWindow reacts to outside touches and the back key only when it has a background on
		// older Android versions, hence the empty drawable.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);
	}

	/**
	 * Builds a new popup on every call.
	 */
	public static EmojiPopupWindow getIntance(Context context, int height, EditText editText, Handler handler) {
		return new EmojiPopupWindow(context, height, editText);
	}
}
