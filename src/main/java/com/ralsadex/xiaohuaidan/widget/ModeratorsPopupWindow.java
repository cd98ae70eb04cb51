/*
 * Popup listing six categories. Tapping any of five shows a hint dialog, posts an UPDATE_UI
 * message carrying the category's display name and id to the supplied handler, and then closes.
 * The sixth, baojian_ll, opens KnowledgeClassroomActivity and finishes the host activity. The
 * inner PopupWindow lives in a static field, so each new instance replaces it, and dismissPop acts
 * on the one built most recently.
 */
package com.ralsadex.xiaohuaidan.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.home.KnowledgeClassroomActivity;
import com.ralsadex.xiaohuaidan.utils.Utils;

/**
 * 主持人物弹层<br>
 */
public class ModeratorsPopupWindow extends PopupWindow {
	public static final int UPDATE_UI = 0;
	private Context mContext;
	private LinearLayout tucao_ll, baozhao_ll, wangwang_ll, miaomiao_ll, daiyang_ll, baojian_ll;
	/**
	 * Shared by all instances; the show methods and the click handler use whichever popup the last
	 * constructor built.
	 */
	private static PopupWindow pop = null;
	private String tag = PhotoPopupWindow.class.getSimpleName();
	private Handler handler;

	/**
	 * handler receives the chosen category; each of the five category taps calls sendMessage on
	 * it, so it must be non-null.
	 */
	public ModeratorsPopupWindow(Context ctx, Handler handler) {
		this.mContext = ctx;
		this.handler = handler;
		initView();
	}

	public void initView() {
		View view = LayoutInflater.from(mContext).inflate( R.layout.moderators_popupwindow, null);

		tucao_ll = (LinearLayout) view.findViewById(R.id.tucao_ll);
		tucao_ll.setOnClickListener(btnOnClickListener);

		baozhao_ll = (LinearLayout) view.findViewById(R.id.baozhao_ll);
		baozhao_ll.setOnClickListener(btnOnClickListener);

		wangwang_ll = (LinearLayout) view.findViewById(R.id.wangwang_ll);
		wangwang_ll.setOnClickListener(btnOnClickListener);

		miaomiao_ll = (LinearLayout) view.findViewById(R.id.miaomiao_ll);
		miaomiao_ll.setOnClickListener(btnOnClickListener);

		daiyang_ll = (LinearLayout) view.findViewById(R.id.daiyang_ll);
		daiyang_ll.setOnClickListener(btnOnClickListener);

		baojian_ll = (LinearLayout) view.findViewById(R.id.baojian_ll);
		baojian_ll.setOnClickListener(btnOnClickListener);

		initPopuptWindow(view);
	}

	/**
	 * 初始化popupwindow
	 */
	private void initPopuptWindow(View view) {
		// 用自定义布局的视图创建popupwindow
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		pop.setFocusable(false);
	}

	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tucao_ll:
				Utils.showHintDialog(mContext);
				// Ids are strings and do not follow display order: 爆照星 is "1", 喵喵星 "2", 吐槽星 "3",
				// 汪汪星 "4", 代养星 "5".
				sendMsg("吐槽星","3");
				pop.dismiss();
				break;

			case R.id.baozhao_ll:
				Utils.showHintDialog(mContext);
				sendMsg("爆照星","1");
				pop.dismiss();
				break;
			case R.id.wangwang_ll:
				Utils.showHintDialog(mContext);
				sendMsg("汪汪星","4");
				pop.dismiss();
				break;
			case R.id.miaomiao_ll:
				Utils.showHintDialog(mContext);
				sendMsg("喵喵星","2");
				pop.dismiss();
				break;
			case R.id.daiyang_ll:
				Utils.showHintDialog(mContext);
				sendMsg("代养星","5");
				pop.dismiss();
				break;
			case R.id.baojian_ll:
				// Starts the classroom screen, dismisses the popup, then finishes the host; the
				// finish casts mContext, so it must be an Activity.
				mContext.startActivity(new Intent(mContext, KnowledgeClassroomActivity.class));
				pop.dismiss();
				((Activity) mContext).finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Receivers read the Bundle keys "name" and "id"; what is UPDATE_UI, which is 0.
	 */
	private void sendMsg(String name,String id){
		Message message = new Message();
		message.what = UPDATE_UI;
		Bundle b = new Bundle();
		b.putString("name", name);
		b.putString("id", id);
		message.setData(b);
		handler.sendMessage(message);
	}

	/**
	 * Show calls go to the inner popup, not to this outer PopupWindow, which has no content of its
	 * own.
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
	
	public static void dismissPop(){
		if (pop!=null) {
			pop.dismiss();
		}
	}

}
