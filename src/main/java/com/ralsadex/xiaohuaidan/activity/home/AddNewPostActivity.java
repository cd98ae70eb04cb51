/*
 * Screen for writing a new post: the user picks one of five planets, types a title and content,
 * and may attach pictures from the camera or a picker into the shared Bimp.drr list. Send checks
 * the inputs, then either uploads every picture path or sends the post info at once, always
 * passing handler so the manager's replies come back as messages. The handler counts picture
 * replies, gathers the returned ids, and sends the post info once all have answered. When the post
 * succeeds it clears the shared Bimp lists and the draft, then opens the chosen planet's post
 * list.
 */
package com.ralsadex.xiaohuaidan.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.adapter.home.HomeAddNewPostAdapter;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.model.ErrorInfo;
import com.ralsadex.xiaohuaidan.photo.Bimp;
import com.ralsadex.xiaohuaidan.photo.PhotoActivity;
import com.ralsadex.xiaohuaidan.photo.TestPicActivity;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.Utils;
import com.ralsadex.xiaohuaidan.widget.EmojiPopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 发表新帖的activity
 */
@SuppressLint("HandlerLeak")
public class AddNewPostActivity extends Activity {
	private String tag = AddNewPostActivity.class.getSimpleName();
	/**
	 * 左上角返回的按钮
	 */
	private ImageButton left;
	/**
	 * 右上角发送的按钮
	 */
	private ImageButton right;
	/**
	 * 显示发表新帖的textview
	 */
	private TextView center;
	/**
	 * Obtained once in onCreate; each upload call passes handler so replies return as messages.
	 */
	private IPetPlanetManager petPlanetManager;
	/**
	 * Created lazily by showWaitDialog and reused; handler cancels it when the post info reply or
	 * an error arrives.
	 */
	private ProgressDialog mDialog;
	/**
	 * 所属星球的名字
	 */
	private String moderatorsName;
	/**
	 * 所属星球的ID
	 */
	private int moderatorsId = 0;
	private ImageView tucao_img;
	private LinearLayout tucao_ll;
	private ImageView baozhao_img;
	private LinearLayout baozhao_ll;
	private ImageView wangwang_img;
	private LinearLayout wangwang_ll;
	private ImageView miaomiao_img;
	private LinearLayout miaomiao_ll;
	private ImageView daiyang_img;
	private LinearLayout daiyang_ll;
	/**
	 * The five planet images in the order tucao, baozhao, wangwang, miaomiao, daiyang, filled by
	 * initView and walked by changeBtnState. It is set to null after a post succeeds, and from
	 * then on changeBtnState changes no image.
	 */
	private ImageView[] imgs;
	/**
	 * 标题
	 */
	private EditText title;
	/**
	 * 内容
	 */
	private EditText content;
	/**
	 * 表情
	 */
	private ImageView face;
	/**
	 * 相机
	 */
	private ImageView photo;
	/**
	 * 显示图片的
	 */
	private Gallery pics;
	private HomeAddNewPostAdapter homeAddNewPostAdapter;
	/**
	 * Passed to startActivityForResult in lunachTakePhoto and matched in onActivityResult to
	 * choose the camera branch.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * Set by lunachTakePhoto to the current time in milliseconds plus .png; onActivityResult
	 * rebuilds the file path from it, so it must hold the same value until the camera returns.
	 */
	private String localFileName;
	/**
	 * Counts picture upload replies for the current send, failed ones included; reset to 0 when a
	 * send starts and once every reply is in.
	 */
	private int photoIndex = 0;
	/**
	 * 用于存放照片的ID
	 */
	private ArrayList<String> photoIds = new ArrayList<String>();

	/**
	 * The post id travels as the extra named id.
	 */
	public static void launch(Context context, String postID) {
		Intent intent = new Intent(context, AddNewPostActivity.class);
		intent.putExtra("id", postID);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_add_new_post);
		PetPlanetApplication.getInstance().addActivity(this);
		petPlanetManager = PetPlanetManagerImpl.getInstance(this);
		// Must be allocated before initView, which fills its five slots.
		imgs = new ImageView[5];
		initView();
	}

	private void initView() {
		left = (ImageButton) findViewById(R.id.left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(btnOnClickListener);

		right = (ImageButton) findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setBackgroundResource(R.drawable.home_post_send);
		right.setOnClickListener(btnOnClickListener);

		center = (TextView) findViewById(R.id.center);
		center.setText("发帖");
		
		tucao_ll = (LinearLayout) findViewById(R.id.tucao_ll);
		tucao_ll.setOnClickListener(btnOnClickListener);
		baozhao_ll = (LinearLayout) findViewById(R.id.baozhao_ll);
		baozhao_ll.setOnClickListener(btnOnClickListener);
		wangwang_ll = (LinearLayout) findViewById(R.id.wangwang_ll);
		wangwang_ll.setOnClickListener(btnOnClickListener);
		miaomiao_ll = (LinearLayout) findViewById(R.id.miaomiao_ll);
		miaomiao_ll.setOnClickListener(btnOnClickListener);
		daiyang_ll = (LinearLayout) findViewById(R.id.daiyang_ll);
		daiyang_ll.setOnClickListener(btnOnClickListener);
		
		tucao_img = (ImageView) findViewById(R.id.tucao_img);
		imgs[0] = tucao_img;
		baozhao_img = (ImageView) findViewById(R.id.baozhao_img);
		imgs[1] = baozhao_img;
		wangwang_img = (ImageView) findViewById(R.id.wangwang_img);
		imgs[2] = wangwang_img;
		miaomiao_img = (ImageView) findViewById(R.id.miaomiao_img);
		imgs[3] = miaomiao_img;
		daiyang_img = (ImageView) findViewById(R.id.daiyang_img);
		imgs[4] = daiyang_img;
		
		title = (EditText) findViewById(R.id.title);
		content = (EditText) findViewById(R.id.content);
		face = (ImageView) findViewById(R.id.face);
		face.setOnClickListener(btnOnClickListener);
		photo = (ImageView) findViewById(R.id.photo);
		photo.setOnClickListener(btnOnClickListener);
		pics = (Gallery) findViewById(R.id.pics);
		// The adapter is created only once; update() is called before it is attached, and again in
		// onRestart and after a post.
		if (homeAddNewPostAdapter == null) {
			homeAddNewPostAdapter = new HomeAddNewPostAdapter(this);
		}
		homeAddNewPostAdapter.update();
		pics.setAdapter(homeAddNewPostAdapter);
		pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(AddNewPostActivity.this,
						PhotoActivity.class);
				// Passes the tapped position arg2 under the key ID.
				intent.putExtra("ID", arg2);
				startActivity(intent);
			}
		});
	}

	/**
	 * Replies from the upload calls and from the emoji popup arrive here by msg.what. Cases
	 * UPLOAD_POST_PHOTO and UPLOAD_POST_INFO expect an Integer and a String in msg.obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.UPLOAD_POST_PHOTO: // 一张图片上传完成
				// A reply of -1 is counted but adds no id, so the post still goes out once every
				// picture has answered. For example, with three pictures where the second fails,
				// photoIds ends with two ids and uploadPostInfo fires on the third reply.
				int photoId = (Integer)msg.obj;
				Logger.d(tag, "photoId：" + photoId + " size：" + Bimp.drr.size());
				photoIndex++;
				if(photoId != -1) {
					photoIds.add(String.valueOf(photoId));
				}
				// Compared with Bimp.drr.size() at reply time, so the list must not change while
				// uploads are pending or the count may never match.
				if(photoIndex == Bimp.drr.size()) {
					petPlanetManager.uploadPostInfo(String.valueOf(moderatorsId), 
							title.getText().toString(), 
							content.getText().toString(), 
							photoIds, 
							handler);
					// Reset here so a later send counts from zero.
					photoIndex = 0;
				}
				break;
			case Constant.UPLOAD_POST_INFO: // 帖子上传完成
				if (mDialog != null) {
					mDialog.cancel();
				}
				String postId = (String)msg.obj;
				Utils.showToast(AddNewPostActivity.this, postId, Toast.LENGTH_SHORT);
				// Clears the shared picture lists and max so the next draft starts empty.
				// moderatorsName and moderatorsId are read by PostActivity.launch before being
				// reset below, so that order must stay.
				Bimp.drr.clear();
				Bimp.bmp.clear();
				Bimp.max = 0;
				PostActivity.launch(AddNewPostActivity.this, moderatorsName,String.valueOf(moderatorsId));
				title.setText("");
				content.setText("");
				moderatorsName = "";
				moderatorsId = 0;
				homeAddNewPostAdapter.update();
				imgs = null;
				break;
			case Constant.ERROR: // 出错
				if (mDialog != null) {
					mDialog.cancel();
				}
				// ERROR replies carry an ErrorInfo, and its message is shown as a toast.
				ErrorInfo info = (ErrorInfo) msg.obj;
				String errorMessage = info.getMessage();
				Utils.showToast(AddNewPostActivity.this, errorMessage, Toast.LENGTH_SHORT);

				break;
			default:
				break;
			}
		}

	};

	// 点击事件
	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.face:
				Logger.d(tag, "点击了表情");
				// Emoji go into whichever of title and content has focus; content is used whenever
				// title does not.
				EditText et;
				if(title.isFocused()) {
					System.out.println("title");
					et = title;
				} else {
					System.out.println("content");
					et = content;
				}
				
				EmojiPopupWindow popup = EmojiPopupWindow.getIntance(AddNewPostActivity.this, 450,
						et, handler);
				popup.showAsDropDown(face);
				break;
			case R.id.photo:
				// The popup shows itself from its constructor, so no reference is kept.
				new PopupWindows(AddNewPostActivity.this, photo);

				break;
			case R.id.left:
				// Back discards the whole draft, including the shared picture lists, before
				// finishing.
				Bimp.drr.clear();
				Bimp.bmp.clear();
				Bimp.max = 0;
				title.setText("");
				content.setText("");
				moderatorsName = "";
				moderatorsId = 0;
				AddNewPostActivity.this.finish();
				break;
			case R.id.right:
				// Checks run in the order planet, title, content, and the first failure shows a
				// toast and stops the send. 0 means no planet chosen, since the planet cases set
				// only 1 to 5.
				if(moderatorsId == 0) {
					Utils.showToast(AddNewPostActivity.this, "请选择星球", Toast.LENGTH_SHORT);
					return;
				}
				String t = title.getText().toString();
				if(TextUtils.isEmpty(t)) {
					Utils.showToast(AddNewPostActivity.this, "请填写帖子标题", Toast.LENGTH_SHORT);
					return;
				}
				String c = content.getText().toString();
				if(TextUtils.isEmpty(c)) {
					Utils.showToast(AddNewPostActivity.this, "请填写帖子内容", Toast.LENGTH_SHORT);
					return;
				}
				// With photos, the post info is sent from handler case UPLOAD_POST_PHOTO once all
				// uploads have replied. Without photos, it is sent at once with an empty id list.
				if(Bimp.drr.size() > 0) { // 上传的是图片
					showWaitDialog("正在上传图片，请稍后.....");
					// Each send counts its own answers and collects only its own picture ids.
					photoIndex = 0;
					photoIds.clear();
					// One upload per picture path; photoIds collects ids in the order replies
					// arrive.
					for (int i = 0; i < Bimp.drr.size(); i++) {
						String path = Bimp.drr.get(i);
						Logger.d(AddNewPostActivity.this.tag, "path：" + path);
						File file = new File(path);
						petPlanetManager.uploadPostPhoto(file, handler);
					}
				} else { // 上传的是文字信息
					showWaitDialog("正在上传帖子信息，请稍后.....");
					// A fresh empty list is sent here rather than photoIds.
					petPlanetManager.uploadPostInfo(String.valueOf(moderatorsId), t, c, new ArrayList<String>(), handler);
				}
				break;
			case R.id.tucao_ll:
				// Ids are fixed per button: tucao 3, baozhao 1, wangwang 4, miaomiao 2, daiyang 5.
				// Each case also sets the name later passed to PostActivity.launch and highlights
				// its own image.
				moderatorsId = 3;
				moderatorsName = "吐槽星";
				changeBtnState(tucao_img);
				break;
			case R.id.baozhao_ll:
				moderatorsId = 1;
				moderatorsName = "爆照星";
				changeBtnState(baozhao_img);
				break;
			case R.id.wangwang_ll:
				moderatorsId = 4;
				moderatorsName = "汪汪星";
				changeBtnState(wangwang_img);
				break;
			case R.id.miaomiao_ll:
				moderatorsId = 2;
				moderatorsName = "喵喵星";
				changeBtnState(miaomiao_img);
				break;
			case R.id.daiyang_ll:
				moderatorsId = 5;
				moderatorsName = "代养星";
				changeBtnState(daiyang_img);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Asks a camera app to write the shot into a folder on external storage under a time-based
	 * name, so onActivityResult can find it again through localFileName. Without mounted storage,
	 * or with no camera app to handle the intent, it only shows a toast.
	 */
	private void lunachTakePhoto() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 判断sd卡是否存在
			try {
				File basedir = new File(Environment.getExternalStorageDirectory() + "/com.pet/files/");
				// mkdirs also creates any missing parent folders.
				if (!basedir.exists()) {
					basedir.mkdirs();
				}
				Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				localFileName = String.valueOf(System.currentTimeMillis())
						+ ".png";
				File f = new File(basedir, localFileName);
				Uri u = Uri.fromFile(f);
				getImageByCamera.putExtra(MediaStore.Images.Media.ORIENTATION,0);
				// EXTRA_OUTPUT makes the camera app write the full image to that file instead of
				// returning a small thumbnail.
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(getImageByCamera, CAMERA_REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "没有找到储存目录", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Full-screen bottom sheet offering camera, picture picker or cancel. It builds and shows
	 * itself in the constructor, and each button dismisses it after acting.
	 */
	public class PopupWindows extends PopupWindow {

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in_2));
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			// A non-null background together with focusable and outside-touchable lets a touch
			// outside the content or the back key close the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lunachTakePhoto();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Started without expecting a result; onRestart refreshes the gallery when
					// this screen comes back.
					Intent intent = new Intent(AddNewPostActivity.this,TestPicActivity.class);
					startActivity(intent);
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result that is not OK, such as a cancelled camera, is logged and ignored, and super
		// is not called in that case.
		if (resultCode == RESULT_OK) {
		} else {
			Logger.d(tag, "ActivityResult resultCode error");
			return;
		}
		ContentResolver resolver = getContentResolver();
		if (requestCode == CAMERA_REQUEST_CODE) {
			try {
				// Rebuilds the path used in lunachTakePhoto from localFileName; the doubled slash
				// still names the same file.
				File f = new File(Environment.getExternalStorageDirectory() +"/com.pet/files//"+ localFileName);
				// insertImage copies the file into the media store and returns its content URI as
				// a string, or null on failure, in which case nothing is attached.
				String inserted = MediaStore.Images.Media.insertImage(
						getContentResolver(), f.getAbsolutePath(), null, null);
				Uri u = inserted == null ? null : Uri.parse(inserted);
				Logger.d(tag, "URL：" + u);
				if(u == null) {
					return;
				}
				
				MediaStore.Images.Media.getBitmap(resolver, u);
				String[] proj = { MediaStore.Images.Media.DATA };
				// Reads the DATA column of the new media entry to get a file path, which is the
				// form Bimp.drr stores.
				Cursor cursor = managedQuery(u, proj, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(column_index);
				Logger.d(tag, "path：" + path);
				// A picture is added only while the list holds fewer than Bimp.number entries;
				// past that, the shot stays in the media store but is not attached.
				if (Bimp.drr.size() < Bimp.number && resultCode == RESULT_OK) {
					Bimp.drr.add(path);
				}
			} catch (IOException e) {
				Logger.d(tag, "异常：" + e.toString());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Marks iv as pressed and every other entry of imgs as normal, matching by reference.
	 */
	private void changeBtnState(ImageView iv) {
		if (imgs != null && imgs.length != 0) {
			for (int i = 0; i < imgs.length; i++) {
				if (imgs[i] == iv) {
					imgs[i].setImageResource(R.drawable.home_post_img_pressed);
				} else {
					imgs[i].setImageResource(R.drawable.home_post_img_normal);
				}
			}
		}

	}
	
	/**
	 * A single dialog is reused for every upload. It cannot be cancelled by the user, so it stays
	 * up until handler case UPLOAD_POST_INFO or case ERROR closes it.
	 */
	private void showWaitDialog(String text) {
		if(mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setMessage(text);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setCancelable(false);
		mDialog.show();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Runs when this screen returns after being stopped, such as from the picker, the photo viewer
	 * or the camera, so the gallery reflects any change to the shared lists.
	 */
	@Override
	protected void onRestart() {
		Logger.d(tag, "....size:" + Bimp.drr.size());
		Logger.d(tag, "....size:" + Bimp.bmp.size());
		homeAddNewPostAdapter.update();
		super.onRestart();
	}
}
