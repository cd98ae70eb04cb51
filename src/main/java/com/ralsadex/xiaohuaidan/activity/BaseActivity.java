/*
 * Base activity for the app's fragment screens, handling three things: registering each new
 * activity with the application object, a double-press Back to exit, and a bottom menu popup shown
 * one second after it is asked for. The delay runs on a worker thread, which posts a message to a
 * handler field that builds and shows the popup. The resumed flag, set in onResume and cleared in
 * onPause, decides whether that message still shows the menu. onPause also dismisses any open menu
 * and clears the reference.
 */
package com.ralsadex.xiaohuaidan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.Utils;
import com.ralsadex.xiaohuaidan.widget.BottomMenuPopupWindow;

public class BaseActivity extends FragmentActivity {
	/**
	 * Time of the last Back press that showed the toast; it starts at 0, so the first press always
	 * shows it.
	 */
	private long mExitTime;
	public static final int SHOW_HOME = 0x00;
	public static final int SHOW_LBS = 0x01;
	public static final int SHOW_ME = 0x02;
	public BottomMenuPopupWindow bottomMenuPopupWindow;
	private final int SHOW_BOTTOM_MENU = 1;
	/**
	 * Set by showPopupWindow and read only when the delayed message arrives, so a second call
	 * within the delay overwrites it and both messages use the newer index.
	 */
	private int index;
	private boolean resumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PetPlanetApplication.getInstance().addActivity(this);
	}

	protected void showPopupWindow(View view, int index) {
		this.index = index;
		showBottomMenu(view);
	}

	private void showBottomMenu(final View view) {
		// The one-second wait runs off the UI thread, and the popup is built back on the handler's
		// thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = SHOW_BOTTOM_MENU;
					msg.obj = view;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * A Handler built with no Looper is tied to the thread that constructs the activity, so
	 * handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_BOTTOM_MENU:
				// A menu asked for before a pause is dropped; the next onResume asks again.
				if (!resumed) {
					break;
				}

				bottomMenuPopupWindow = new BottomMenuPopupWindow(
						BaseActivity.this, index);
				bottomMenuPopupWindow.showAtLocation((View) msg.obj,
						Gravity.BOTTOM, 0, 0);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a first press at t (mExitTime 0) shows the toast, a press at t+1500 ms
			// exits, and a press at t+2500 ms shows the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {

				Utils.showToast(this, "再按一次退出程序", Toast.LENGTH_SHORT);
				mExitTime = System.currentTimeMillis();
			} else {

				PetPlanetApplication.getInstance().exitActivity();
			}
			// Back is consumed on both branches, so the superclass never handles it.
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		Logger.d("BaseActivity", "onPause()");
		// Hiding, dismissing and nulling it means a later message builds a fresh menu.
		if (bottomMenuPopupWindow != null) {

			Logger.d("BaseActivity", "onPause()1");
			bottomMenuPopupWindow.hideAtLocation();
			bottomMenuPopupWindow.dismiss();
			bottomMenuPopupWindow = null;
		}
	}

}
