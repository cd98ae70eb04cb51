/*
 * Shows the four third-party account buttons and marks the one that matches the application's
 * stored login type as bound, using the binding background and the me_binding text. onCreate binds
 * the views before getLoginType so the buttons exist when one is restyled. Only the back button
 * has a click action.
 */
package com.ralsadex.xiaohuaidan.activity.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.utils.Logger;

/**
 * 第三方帐号
 * 
 */
public class ThirdNameActivity extends Activity {
	private String tag = ThirdNameActivity.class.getSimpleName();
	private TextView center;
	private ImageButton left;
	private Button qq;
	private Button baidu;
	private Button renren;
	private Button sina;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_third_name);
		PetPlanetApplication.getInstance().addActivity(this);
		initView();
		// Must follow initView, because getLoginType restyles the buttons that initView binds.
		getLoginType();
	}

	private void initView() {
		left = (ImageButton) findViewById(R.id.left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(btnClickListener);
		center = (TextView) findViewById(R.id.center);
		center.setText("第三方帐号");

		qq = (Button) findViewById(R.id.qq);
		qq.setOnClickListener(btnClickListener);
		baidu = (Button) findViewById(R.id.baidu);
		baidu.setOnClickListener(btnClickListener);
		renren = (Button) findViewById(R.id.renren);
		renren.setOnClickListener(btnClickListener);
		sina = (Button) findViewById(R.id.sina);
		sina.setOnClickListener(btnClickListener);
	}

	/**
	 * The four platform buttons are given this listener, but only the left id has a case, which
	 * finishes the screen.
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			}
		}
	};

	/** 获取登录类型 */
	private void getLoginType() {
		// Type 1, or any value outside 0, 2, 3 and 4, leaves every button in its layout style.
		int type = PetPlanetApplication.getInstance().getType();// 登录类型
		Logger.d(tag, "type:" + type);
		switch (type) {
		case 0:// sina
			sina.setBackgroundResource(R.drawable.me_third_name_binding);
			sina.setText(getResources().getString(R.string.me_binding));
			break;
		case 2:// qq登录
			qq.setBackgroundResource(R.drawable.me_third_name_binding);
			qq.setText(getResources().getString(R.string.me_binding));
			break;
		case 3:// baidu
			baidu.setBackgroundResource(R.drawable.me_third_name_binding);
			baidu.setText(getResources().getString(R.string.me_binding));
			break;
		case 4:// renren
			renren.setBackgroundResource(R.drawable.me_third_name_binding);
			renren.setText(getResources().getString(R.string.me_binding));
			break;
		}
	}
}
