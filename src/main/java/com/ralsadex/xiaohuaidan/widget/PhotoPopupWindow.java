/*
 * Photo source popup with camera, album and cancel buttons. Camera and album post a Constant.HEAD
 * message to the callback handler, with arg1 set to CAREMA_PHOTO or LOCAL_PHOTO, and then close;
 * cancel only closes. Show calls are forwarded to an inner PopupWindow.
 */
package com.ralsadex.xiaohuaidan.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.config.Constant;

/**
 * 照片选择拍照 弹出框<br>
 */
public class PhotoPopupWindow extends PopupWindow{
	private String tag = PhotoPopupWindow.class.getSimpleName();
	private Button btnCaremaPhoto,btnLocalPhoto,btnCancel;
	private Context mContext;
	private PopupWindow pop = null;
    /**
     * Static, so each new instance replaces the handler, and buttons of earlier instances send to
     * the newest one too.
     */
    static Handler mCallbackHander = null;
	public PhotoPopupWindow(Context ctx, Handler hd) {
		mContext = ctx;
		mCallbackHander = hd;
		initView();
	}

	public void initView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.photo_popwindow, null);

		btnCaremaPhoto = (Button) view.findViewById(R.id.btnCaremaPhoto);
		btnCaremaPhoto.setOnClickListener(btnOnClickListener);

		btnLocalPhoto = (Button) view.findViewById(R.id.btnLocalPhoto);
		btnLocalPhoto.setOnClickListener(btnOnClickListener);

		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(btnOnClickListener);

		initPopuptWindow(view);
	}

	/**
	 * 初始化popupwindow
	 */
	private void initPopuptWindow(View view) {
		// 用自定义布局的视图创建popupwindow
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		// Unlike the other bars, this popup is focusable and outside-touchable with a background
		// set, so a touch outside it dismisses it.
		pop.setFocusable(true);
	}

	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnCaremaPhoto:
				// what HEAD: 上传照片，arg1 CAREMA_PHOTO: 拍照
				Message message = new Message();
				message.what = Constant.HEAD;
				// what is HEAD for both buttons, so the handler tells camera from album only by
				// arg1.
				message.arg1 = Constant.CAREMA_PHOTO;
				mCallbackHander.sendMessage(message);
				pop.dismiss();
				break;

			case R.id.btnLocalPhoto:
				// what HEAD: 上传照片，arg1 LOCAL_PHOTO: 本地相册
				Message message1 = new Message();
				message1.what = Constant.HEAD;
				message1.arg1 = Constant.LOCAL_PHOTO;
				mCallbackHander.sendMessage(message1);
				pop.dismiss();
				break;
			case R.id.btnCancel:
				pop.dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Forwards to the inner popup; this outer PopupWindow is never shown itself.
	 */
	@Override
	public void showAsDropDown(View anchor) {
		pop.showAsDropDown(anchor);
	}

	@Override
	public void showAsDropDown(View anchor, int x, int y) {
		pop.showAsDropDown(anchor, x, y);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		pop.showAtLocation(parent, gravity, x, y);
	}
}
