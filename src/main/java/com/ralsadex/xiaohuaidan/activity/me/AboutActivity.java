/*
 * Shows the title and a version line built from Utils.getVersionName.
 */
package com.ralsadex.xiaohuaidan.activity.me;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.utils.Utils;

/**
 * 关于我们：应用名称和版本
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_about);
		// Registered with the application so that exitActivity can close this screen.
		PetPlanetApplication.getInstance().addActivity(this);
		Utils.initTitle(this, "关于我们");
		((TextView) findViewById(R.id.version)).setText("版本 " + Utils.getVersionName(this));
	}
}
