/*
 * Profile screen for the logged-in user. onResume opens the login screen when the application says
 * nobody is logged in. Otherwise it shows the cached user at once and asks the manager for fresh
 * data, and the handler redraws when GET_USER_INFO arrives. Sign-in, background upload and the
 * photo popup all report back through the same handler, and both sign-in and upload end by
 * reloading the user. A background image comes either from the camera, which writes straight to
 * backdropFile, or from the gallery, which is copied there first; in both cases that file is
 * uploaded.
 */
package com.ralsadex.xiaohuaidan.activity.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.BaseActivity;
import com.ralsadex.xiaohuaidan.activity.login.LoginActivity;
import com.ralsadex.xiaohuaidan.adapter.me.PetListAdapter;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.model.ErrorInfo;
import com.ralsadex.xiaohuaidan.model.PetInfo;
import com.ralsadex.xiaohuaidan.model.UserInfo;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.Utils;
import com.ralsadex.xiaohuaidan.utils.image.cache.ImageLoader;
import com.ralsadex.xiaohuaidan.utils.image.cache.RoundImageLoader;
import com.ralsadex.xiaohuaidan.utils.image.util.FileManager;
import com.ralsadex.xiaohuaidan.widget.PhotoPopupWindow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 我的：登录用户的头像、名称、背景图和宠物，以及进入我的帖子、粉丝、关注、收藏、照片墙、设置，签到和更换背景。
 * 没有登录时打开登录界面。
 */
public class MeActivity extends BaseActivity {
	private final String tag = MeActivity.class.getSimpleName();
	/**
	 * Request codes for onActivityResult: 1 for a gallery pick and 2 for a camera shot.
	 */
	private static final int BG_IMAGE_REQUEST_CODE = 1;
	private static final int BG_CAMERA_REQUEST_CODE = 2;
	/**
	 * File name under com.pet/files on external storage. It is used both as the camera's output
	 * and as the copy of a gallery pick.
	 */
	private static final String SAVE_BACKDROP = "backdrop.png";
	private IPetPlanetManager petPlanetManager;
	private UserInfo userInfo;
	private ImageView backdrop, head;
	private TextView name, integral, post, fans, attention, collection;
	private Button sign_in;
	private ListView pet_list;
	private PetListAdapter petListAdapter;
	private PhotoPopupWindow photoPopupWindow;
	private RoundImageLoader mRoundImageLoader;
	private ImageLoader mImageLoader;

	/**
	 * Manager callbacks and the photo popup's choice arrive here, on the thread that created the
	 * activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.GET_USER_INFO:// 用户信息
				userInfo = (UserInfo) msg.obj;
				showUserInfo();
				break;
			case Constant.SIGN_IN:// 签到成功
				// Stores today's date under the user's id, so showUserInfo keeps the button
				// disabled for the rest of the day even when isSign is not "1".
				getSharedPreferences(Constant.SHAREDPREFERENCES_SIGN_IN, MODE_PRIVATE).edit().putString(userInfo.getId(), today()).commit();
				Utils.showToast(MeActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
				// Reloads the user so the new score appears; the GET_USER_INFO reply then redraws
				// the screen.
				petPlanetManager.getUserInfo(userInfo.getId(), handler);
				break;
			case Constant.UPLOAD_BG_IMG:// 背景上传成功
				Utils.hideHintDialog();
				Utils.showToast(MeActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
				petPlanetManager.getUserInfo(userInfo.getId(), handler);
				break;
			case Constant.HEAD:// 选择背景图片来源：10 拍照，11 相册
				if (msg.arg1 == Constant.CAREMA_PHOTO) {
					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full image into backdropFile, so onActivityResult has
					// nothing to copy for request 2.
					camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(backdropFile()));
					startActivityForResult(camera, BG_CAMERA_REQUEST_CODE);
				} else if (msg.arg1 == Constant.LOCAL_PHOTO) {
					Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
					gallery.setType("image/*");
					startActivityForResult(gallery, BG_IMAGE_REQUEST_CODE);
				}
				break;
			case Constant.ERROR:
				// Also hides the dialog, since an upload may have been in progress.
				Utils.hideHintDialog();
				Utils.showToast(MeActivity.this, ((ErrorInfo) msg.obj).getMessage(), Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me);
		petPlanetManager = PetPlanetManagerImpl.getInstance(this);
		mRoundImageLoader = new RoundImageLoader(this);
		mImageLoader = new ImageLoader(this);
		// The popup sends its choice back as a HEAD message, with CAREMA_PHOTO or LOCAL_PHOTO in
		// arg1.
		photoPopupWindow = new PhotoPopupWindow(this, handler);
		((TextView) findViewById(R.id.center)).setText("我的");
		ImageButton right = (ImageButton) findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setBackgroundResource(R.drawable.me_setting);
		right.setOnClickListener(btnOnClickListener);
		backdrop = (ImageView) findViewById(R.id.backdrop);
		backdrop.setOnClickListener(btnOnClickListener);
		head = (ImageView) findViewById(R.id.head);
		name = (TextView) findViewById(R.id.name);
		integral = (TextView) findViewById(R.id.integral);
		sign_in = (Button) findViewById(R.id.sign_in);
		sign_in.setOnClickListener(btnOnClickListener);
		post = (TextView) findViewById(R.id.post);
		fans = (TextView) findViewById(R.id.fans);
		attention = (TextView) findViewById(R.id.attention);
		collection = (TextView) findViewById(R.id.collection);
		// All five entry rows share one listener, which switches on the view id.
		for (int id : new int[] { R.id.post_ll, R.id.fans_ll, R.id.attention_ll, R.id.collection_ll, R.id.photo_ll }) {
			findViewById(id).setOnClickListener(btnOnClickListener);
		}
		pet_list = (ListView) findViewById(R.id.pet_list);
		petListAdapter = new PetListAdapter(this);
		// Starts with an empty list so the adapter has data before the first showUserInfo.
		petListAdapter.setList(new ArrayList<PetInfo>());
		pet_list.setAdapter(petListAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This check runs on every resume, so returning from the login screen without logging in
		// opens it again. The rest of the method, which needs a current user, is skipped.
		if (!PetPlanetApplication.getInstance().isLogin()) {
			Logger.d(tag, "未登录用户，请登录");
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		// Reuses the bottom menu if it already exists; otherwise it is built with SHOW_ME.
		if (bottomMenuPopupWindow != null) {
			bottomMenuPopupWindow.showAtLocation(pet_list, Gravity.BOTTOM, 0, 0);
		} else {
			showPopupWindow(pet_list, SHOW_ME);
		}
		userInfo = PetPlanetApplication.getInstance().getUserInfo();
		// Draws the cached user first, so the screen is filled before the network reply arrives.
		showUserInfo();
		petPlanetManager.getUserInfo(userInfo.getId(), handler);
	}

	private void showUserInfo() {
		name.setText(userInfo.getName());
		if (!TextUtils.isEmpty(userInfo.getHead())) {
			mRoundImageLoader.DisplayImage(userInfo.getHead(), head, false);
		}
		if (!TextUtils.isEmpty(userInfo.getBackdropUrl())) {
			mImageLoader.DisplayImage(userInfo.getBackdropUrl(), backdrop, false);
		}
		// A null integral is shown as "积分 0".
		integral.setText("积分 " + (userInfo.getIntegral() == null ? "0" : userInfo.getIntegral()));
		// The user counts as signed in when the server reports isSign "1", or when the local
		// record for this user id holds the same yyyy-MM-dd string that today() returns now.
		boolean signed = "1".equals(userInfo.getIsSign())
				|| today().equals(getSharedPreferences(Constant.SHAREDPREFERENCES_SIGN_IN, MODE_PRIVATE).getString(userInfo.getId(), null));
		sign_in.setEnabled(!signed);
		sign_in.setText(signed ? "已签到" : "签到");
		post.setText(count(userInfo.getPostNum()));
		fans.setText(count(userInfo.getFocus()));
		attention.setText(count(userInfo.getFans()));
		collection.setText(count(userInfo.getCollectNum()));
		// 宠物列表最后一项是"添加宠物"
		ArrayList<PetInfo> pets = new ArrayList<PetInfo>();
		if (userInfo.getPetInfos() != null) {
			pets.addAll(userInfo.getPetInfos());
		}
		// A placeholder PetInfo is added at the end, so the adapter always gets at least one row,
		// even when the user has no pets.
		PetInfo addPet = new PetInfo();
		addPet.setName("1.2.3.test");
		pets.add(addPet);
		// The adapter keeps this list object, and notifyDataSetChanged redraws the rows.
		petListAdapter.setList(pets);
		petListAdapter.notifyDataSetChanged();
	}

	/**
	 * null becomes "0"; any other string passes through unchanged.
	 */
	private static String count(String number) {
		return number == null ? "0" : number;
	}

	/**
	 * Local date as yyyy-MM-dd, compared as text with the stored sign-in record, so the record
	 * stops matching once the date changes.
	 */
	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.right:
				SettingActivity.launch(MeActivity.this, userInfo);
				break;
			case R.id.backdrop:
				photoPopupWindow.showAtLocation(backdrop, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.sign_in:
				// The outcome comes back to the handler, where SIGN_IN stores the date and reloads
				// the user.
				petPlanetManager.scoreSignIn(userInfo.getId(), handler);
				break;
			case R.id.post_ll:
				MyPostActivity.launch(MeActivity.this, userInfo);
				break;
			case R.id.fans_ll:
				// fans_ll passes true and attention_ll passes false to the same screen, each with
				// a different title and the same user id.
				MyFansActivity.launch(MeActivity.this, "粉丝团", userInfo.getId(), true);
				break;
			case R.id.attention_ll:
				MyFansActivity.launch(MeActivity.this, "关注", userInfo.getId(), false);
				break;
			case R.id.collection_ll:
				MyCollectionPostActivity.launch(MeActivity.this, userInfo.getId());
				break;
			case R.id.photo_ll:
				MyPhotoActivity.launch(MeActivity.this, userInfo.getId());
				break;
			}
		}
	};

	/**
	 * mkdirs does nothing when the directory already exists, so calling this on every use is
	 * harmless.
	 */
	private File backdropFile() {
		File dir = new File(Environment.getExternalStorageDirectory(), "com.pet/files");
		dir.mkdirs();
		return new File(dir, SAVE_BACKDROP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or shot leaves nothing to upload.
		if (resultCode != RESULT_OK) {
			return;
		}
		try {
			if (requestCode == BG_IMAGE_REQUEST_CODE) {
				// For a gallery pick, the chosen content is copied into backdropFile, so both
				// sources upload from the same path.
				FileManager.save(getContentResolver().openInputStream(data.getData()), backdropFile());
			} else if (requestCode != BG_CAMERA_REQUEST_CODE) {
				return;
			}
			// Reached for both request codes; the dialog is hidden later by UPLOAD_BG_IMG or
			// ERROR.
			Utils.showHintDialog(this, "背景上传中，请稍候...");
			petPlanetManager.uploadBgImg(backdropFile(), handler);
		} catch (Exception e) {
			Utils.showToast(this, "读取图片失败", Toast.LENGTH_SHORT);
		}
	}
}
