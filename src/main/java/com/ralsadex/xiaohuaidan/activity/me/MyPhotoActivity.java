/*
 * Shows a user's photo wall in a grid, filled by a single request. onCreate reads the user id and
 * asks the data manager once. The handler then gives the returned list of strings to
 * MyPhotoAdapter. There is no paging. An empty answer or an error only shows a toast, and the grid
 * keeps whatever the adapter already held.
 */
package com.ralsadex.xiaohuaidan.activity.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.adapter.me.MyPhotoAdapter;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.model.ErrorInfo;
import com.ralsadex.xiaohuaidan.utils.Utils;

import java.util.ArrayList;

/**
 * 我的信息 中的我的 照片墙
 * 
 * @Title: MyPhotoActivity
 * @Package com.ralsadex.xiaohuaidan.activity.me
 */
public class MyPhotoActivity extends Activity {

	private String tag = MyPhotoActivity.class.getSimpleName();

	private ImageButton left;

	private TextView center;

	private GridView photo;

	private MyPhotoAdapter myPhotoAdapter;

	private String userId;

	/**
	 * Runs on the main looper. The casts require obj to be an ArrayList<String> for GET_MY_PHOTO
	 * and an ErrorInfo for ERROR.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// photos loaded
			case Constant.GET_MY_PHOTO:
				ArrayList<String> lists = (ArrayList<String>) msg.obj;
				// An empty list leaves the adapter untouched, so the grid stays as initView set it
				// up.
				if (lists.size() <= 0) {
					Utils.showToast(MyPhotoActivity.this, "暂未发现照片", Toast.LENGTH_SHORT);
				} else {
					myPhotoAdapter.setList(lists);
					photo.setAdapter(myPhotoAdapter);
					myPhotoAdapter.notifyDataSetChanged();
				}
				break;

			// request failed
			case Constant.ERROR:
				ErrorInfo errorInfo = (ErrorInfo) msg.obj;
				String message = errorInfo.getMessage();
				Utils.showToast(MyPhotoActivity.this, message, Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stores the user id under the same extra key that onCreate reads back.
	 */
	public static void launch(Context context, String userId) {
		Intent intent = new Intent(context, MyPhotoActivity.class);
		intent.putExtra("userId", userId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_my_photo);
		PetPlanetApplication.getInstance().addActivity(this);
		initView();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getString("userId");

			// The manager is kept local because only this one call is made. Without extras no
			// request is sent.
			IPetPlanetManager petPlanetManager = PetPlanetManagerImpl
					.getInstance(this);
			petPlanetManager.getMyPhoto(userId, handler);
		}

	}

	private void initView() {
		left = (ImageButton) findViewById(R.id.left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(btnClickListener);

		center = (TextView) findViewById(R.id.center);
		center.setText("照片墙");

		photo = (GridView) findViewById(R.id.photo);
		if (myPhotoAdapter == null) {
			myPhotoAdapter = new MyPhotoAdapter(this);
		}

		// The adapter is attached before any data arrives; the handler attaches it again once the
		// list is loaded.
		photo.setAdapter(myPhotoAdapter);

	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;

			default:
				break;
			}
		}
	};

}
