/*
 * A three-tab bottom bar (HomeActivity, NewLBSActivity, MeActivity) shown in an inner PopupWindow
 * built from R.layout.bottom_menu; the outer class only forwards show and hide calls to that inner
 * window. Tapping a tab's layout or its button highlights that tab through setBottomMenuBg and
 * starts the matching activity from the stored context. A static field holds one shared instance
 * that getIntance creates on its first call and returns afterwards, so the context and starting
 * index come from that first call.
 */
package com.ralsadex.xiaohuaidan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.home.HomeActivity;
import com.ralsadex.xiaohuaidan.activity.lbs.NewLBSActivity;
import com.ralsadex.xiaohuaidan.activity.me.MeActivity;
import com.ralsadex.xiaohuaidan.utils.Logger;

@SuppressLint("NewApi")
public class BottomMenuPopupWindow extends PopupWindow {
	
	private final String TAG=BottomMenuPopupWindow.class.getSimpleName();
	private int index;
	private PopupWindow popupWindow=null;
	private Context mContext;
	/**
	 * Set only by getIntance; the constructor does not assign it, so instances built with new stay
	 * separate from the shared one.
	 */
	public static BottomMenuPopupWindow bottomMenuPopupWindow;
	private ImageButton bottom_menu_home,bottom_menu_lbs,bottom_menu_me;
	/**
	 * buttons, icon_normal and icon_pressed are parallel arrays indexed 0 home, 1 lbs, 2 me;
	 * setBottomMenuBg relies on this shared order.
	 */
	private ImageButton [] buttons=new ImageButton[3];

	private LinearLayout bottom_menu_home_ll, bottom_menu_lbs_ll, bottom_menu_me_ll;
	
	private int [] icon_normal={R.drawable.bottom_menu_home_normal,R.drawable.bottom_menu_lbs_normal,R.drawable.bottom_menu_me_normal};
	private int [] icon_pressed={R.drawable.bottom_menu_home_pressed,R.drawable.bottom_menu_lbs_pressed,R.drawable.bottom_menu_me_pressed};
	
	public BottomMenuPopupWindow(Context context,int index) {
		this.mContext = context;
		this.index = index;
		initView();
	}
	
	/**
	 * Later calls ignore their arguments: after getIntance(a, 0), a call to getIntance(b, 2)
	 * returns the instance tied to a, with tab 0 highlighted at creation.
	 */
	public static BottomMenuPopupWindow getIntance(Context mContext,int index){
		if (bottomMenuPopupWindow==null) {
			bottomMenuPopupWindow = new BottomMenuPopupWindow(mContext,index);
		}
		return bottomMenuPopupWindow;
	}

	private void initView() {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.bottom_menu, null);

		bottom_menu_home_ll = (LinearLayout) view.findViewById(R.id.bottom_menu_home_ll);
		bottom_menu_home_ll.setOnClickListener(btnOnClickListener);
		
		bottom_menu_lbs_ll = (LinearLayout) view.findViewById(R.id.bottom_menu_lbs_ll);
		bottom_menu_lbs_ll.setOnClickListener(btnOnClickListener);
		
		bottom_menu_me_ll = (LinearLayout) view.findViewById(R.id.bottom_menu_me_ll);
		bottom_menu_me_ll.setOnClickListener(btnOnClickListener);
		
		bottom_menu_home = (ImageButton) view
				.findViewById(R.id.bottom_menu_home);
		bottom_menu_home.setOnClickListener(btnOnClickListener);

		bottom_menu_lbs = (ImageButton) view
				.findViewById(R.id.bottom_menu_lbs);
		bottom_menu_lbs.setOnClickListener(btnOnClickListener);

		bottom_menu_me = (ImageButton) view.findViewById(R.id.bottom_menu_me);
		bottom_menu_me.setOnClickListener(btnOnClickListener);

		buttons[0] = bottom_menu_home;
		buttons[1] = bottom_menu_lbs;
		buttons[2] = bottom_menu_me;

		// setBottomMenuBg reads the buttons array, so it must run after the array is filled above.
		initPopuptWindow(view);
		
		setBottomMenuBg(index);
	}
	
	/**
	 * 初始化popupwindow
	 */
	private void initPopuptWindow(View view) {
		// 用自定义布局的视图创建popupwindow
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 指定window的格式
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);//动画效果
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Not outside-touchable and not focusable, so touches outside the bar reach the window
		// beneath it.
		popupWindow.setOutsideTouchable(false);
		// 设置非PopupWindow区域可触
		popupWindow.setFocusable(false);
	}
	
	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bottom_menu_home_ll:
			case R.id.bottom_menu_home:
				// One listener serves each tab's layout and its button, so both ids fall into the
				// same case; the highlight changes before the new activity starts.
				setBottomMenuBg(0);
				mContext.startActivity(new Intent(mContext, HomeActivity.class));
				break;
			case R.id.bottom_menu_lbs_ll:
			case R.id.bottom_menu_lbs:
				setBottomMenuBg(1);
				mContext.startActivity(new Intent(mContext, NewLBSActivity.class));
				break;
			case R.id.bottom_menu_me_ll:
			case R.id.bottom_menu_me:
				setBottomMenuBg(2);
				mContext.startActivity(new Intent(mContext, MeActivity.class));
				break;
			}
		}
	};
	
	private void setBottomMenuBg(int curIndex){
		for (int i = 0; i < buttons.length; i++) {
			// Only curIndex gets the pressed icon; an index outside 0..2 leaves all three tabs
			// normal.
			if (curIndex==i) {
				buttons[i].setBackgroundResource(icon_pressed[i]);
			}else{
				buttons[i].setBackgroundResource(icon_normal[i]);
			}
		} 
	}
	
	@Override
	public void showAsDropDown(View anchor) {
		if (popupWindow!=null) {
			popupWindow.showAsDropDown(anchor);
		}
	}
	
	@Override
	public void showAsDropDown(View anchor, int x, int y) {
		if (popupWindow!=null) {
			popupWindow.showAsDropDown(anchor, x, y);
		}
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		Logger.d(TAG, "显示");
		// The isShowing check makes repeated show calls while visible do nothing; hideAtLocation
		// mirrors it and dismisses only when shown.
		if (popupWindow != null && !popupWindow.isShowing()) {
			Logger.d(TAG, "显示成功");
			popupWindow.showAtLocation(parent, gravity, x, y);
		}
	}
	
	public void hideAtLocation() {
		Logger.d(TAG, "隐藏");
		if (popupWindow != null && popupWindow.isShowing()) {
			Logger.d(TAG, "隐藏成功");
			popupWindow.dismiss();
		}
	}
}
