/*
 * Shows the guide layout, and when the start button is tapped it writes isFirstIn=false to the
 * preferences named by Constant.SHAREDPREFERENCES_NAME, opens HomeActivity and finishes itself so
 * Back does not return to the guide.
 */
package com.ralsadex.xiaohuaidan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.home.HomeActivity;
import com.ralsadex.xiaohuaidan.config.Constant;

/**
 * 首次启动的引导页：看过后记下first_pref/isFirstIn=false，进入首页。
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		PetPlanetApplication.getInstance().addActivity(this);
		findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor = getSharedPreferences(Constant.SHAREDPREFERENCES_NAME, MODE_PRIVATE).edit();
				editor.putBoolean("isFirstIn", false);
				// The flag is committed before the home screen starts, so it is saved even if the
				// process ends right after.
				editor.commit();
				startActivity(new Intent(GuideActivity.this, HomeActivity.class));
				finish();
			}
		});
	}
}
