/*
 * Shows an activity web page. launch stores the URL under "url", and onCreate sets the title and
 * loads that URL into a WebView.
 */
package com.ralsadex.xiaohuaidan.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.utils.Utils;

/**
 * 滚动活动帖子：显示活动的网页。
 */
public class RollPostActivity extends Activity {

	/**
	 * Callers pass the page address here, and onCreate reads it back from the same "url" key.
	 */
	public static void launch(Context context, String url) {
		Intent intent = new Intent(context, RollPostActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_roll_post);
		PetPlanetApplication.getInstance().addActivity(this);
		Utils.initTitle(this, "活动");
		WebView web = (WebView) findViewById(R.id.web);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to an external browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
