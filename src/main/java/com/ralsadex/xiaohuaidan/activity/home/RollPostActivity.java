package com.ralsadex.xiaohuaidan.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;

/**
 * 滚动活动帖子：显示活动的网页。
 */
public class RollPostActivity extends Activity {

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
		ImageButton left = (ImageButton) findViewById(R.id.left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.center)).setText("活动");
		WebView web = (WebView) findViewById(R.id.web);
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
