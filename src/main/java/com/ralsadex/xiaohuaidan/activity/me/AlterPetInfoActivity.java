/*
 * Lets the user create a new pet record or edit an existing one, then submits it through
 * IPetPlanetManager. onCreate fills the fields from a PetInfo extra when one is given. One shared
 * click listener handles the title buttons, the field taps and the buttons of the sex/tribe
 * dialog. The clan comes back from ClanSelectActivity, and the portrait goes camera or gallery,
 * then crop, then a PNG file kept in petFile. The finish button validates the fields, shows a
 * progress dialog and calls upload or alter; the handler closes that dialog and, on success, opens
 * MeActivity.
 */
package com.ralsadex.xiaohuaidan.activity.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.login.ClanSelectActivity;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.model.ErrorInfo;
import com.ralsadex.xiaohuaidan.model.PetInfo;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.Utils;
import com.ralsadex.xiaohuaidan.utils.image.cache.RoundImageLoader;
import com.ralsadex.xiaohuaidan.widget.DateDialog;
import com.ralsadex.xiaohuaidan.widget.PhotoPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/***
 * 添加宠物信息和完善宠物信息界面
 *
 */
public class AlterPetInfoActivity extends Activity {

	private final String tag = AlterPetInfoActivity.class.getSimpleName();
	/**
	 * Read from the "isAddPet" extra. When true, a cropped portrait is required and a fresh
	 * PetInfo is built on submit; otherwise the PetInfo from the intent is edited in place.
	 */
	private boolean isAddPet = false;// 判断是否是添加宠物
	/**
	 * Tells the shared boy/girl dialog buttons whether they pick sex or tribe; showPetDialog sets
	 * it and the R.id.boy and R.id.girl click cases read it.
	 */
	private int sexOrTribeTag;
	/**
	 * Edit mode: no "isAddPet" extra is sent, so getBoolean in onCreate yields false.
	 */
	public static void launch(Context context, PetInfo petInfo) {
		Intent intent = new Intent(context, AlterPetInfoActivity.class);
		intent.putExtra("petInfo", petInfo);
		context.startActivity(intent);
	}

	/**
	 * Sends no petInfo extra, so the fields start empty and petInfo stays null until submit.
	 */
	public static void launch(Context context,boolean isAddPet) {
		Intent intent = new Intent(context, AlterPetInfoActivity.class);
		intent.putExtra("isAddPet", isAddPet);
		context.startActivity(intent);
	}

	private TextView center;
	private ImageButton left;
	private ImageButton right;
	private ImageView pet_head;
	private EditText pet_name;
	private TextView pet_birthday;
	private TextView pet_clan;
	private TextView pet_sex;
	private TextView pet_tribe;

	/**
	 * SHOW_SEX and SHOW_TRIBE are the two values sexOrTribeTag can take.
	 */
	private final int SHOW_SEX = 1;
	private final int SHOW_TRIBE = 3;
	private Dialog dialog;
	private DateDialog dateDialog;
	private PetInfo petInfo;

	/**
	 * Assigned only in saveMyBitmap for SAVE_PETPORTRAIT; stays null until a cropped image is
	 * saved, and is passed to both upload and alter.
	 */
	private File petFile;// 图片的位置

	private PhotoPopupWindow photoPopupWindow;// 选取图片弹窗

	/**
	 * These three codes differ from REQUEST_CODE (4), which onActivityResult checks first for the
	 * clan picker.
	 */
	private static final int PET_CAMERA_REQUEST_CODE = 6;// 相机照相的请求码
	private static final int PET_IMAGE_REQUEST_CODE = 5;// 开启相册的请求码
	private static final int PET_RESULT_REQUEST_CODE = 7;// 裁剪图片的请求码
	private static final String SAVE_PETPORTRAIT = "pet.png";// 保存的时候的宠物照片的名字

	private ProgressDialog mDialog;// 上传宠物信息的进度提示对话框
	private RoundImageLoader mRoundImageLoader;// 圆型图片加载器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_pet_info);
		PetPlanetApplication.getInstance().addActivity(this);
		mRoundImageLoader = new RoundImageLoader(this);
		initView();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Null in add mode, because that launch variant puts no "petInfo" extra.
			petInfo = (PetInfo)bundle.getSerializable("petInfo");
			isAddPet = bundle.getBoolean("isAddPet");
			if(petInfo!=null){			
				pet_name.setText(petInfo.getName());
				pet_birthday.setText(petInfo.getBirthday());
				pet_clan.setText(petInfo.getClan());
				// Sex 1 shows 公 and any other value shows 母; the submit code maps the text back
				// the same way.
				if(petInfo.getSex()==1){
					pet_sex.setText("公");					
				}else{
					pet_sex.setText("母");
				}
				pet_tribe.setText(petInfo.getTribe());
				// Seeds strTribe so the clan picker can open without picking the tribe again.
				strTribe = petInfo.getTribe();
				 if (!TextUtils.isEmpty(petInfo.getHead())) {
						mRoundImageLoader.DisplayImage(petInfo.getHead(), pet_head, false);
				}
			}
		}
		
		// The popup gets the handler, so its camera and album choices come back as Constant.HEAD
		// messages.
		photoPopupWindow = new PhotoPopupWindow(this, handler);
	}

	/**
	 * Request code for ClanSelectActivity; the result is read from the "clan" extra.
	 */
	private final int REQUEST_CODE = 4;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.ERROR:// 请求出错
				// ERROR messages carry an ErrorInfo in obj; closing mDialog here keeps the
				// non-cancelable spinner from blocking the screen.
				ErrorInfo errorInfo = (ErrorInfo) msg.obj;
				Utils.showToast(AlterPetInfoActivity.this, errorInfo.getMessage(), Toast.LENGTH_SHORT);
				if(mDialog!=null){
					mDialog.cancel();
				}
				break;

			case Constant.UPLOAD_PET_INFO:// 添加宠物信息
				if(mDialog!=null){
					mDialog.cancel();
				}
				Utils.showToast(AlterPetInfoActivity.this, (String)msg.obj, Toast.LENGTH_SHORT);
				// On success, MeActivity is started and this screen finishes, so Back does not
				// return to the form.
				startActivity(new Intent(AlterPetInfoActivity.this, MeActivity.class));
				finish();
				break;
			case Constant.ALTER_PET_INFO:
				if(mDialog!=null){
					mDialog.cancel();
				}
				Utils.showToast(AlterPetInfoActivity.this, (String)msg.obj, Toast.LENGTH_SHORT);
				startActivity(new Intent(AlterPetInfoActivity.this, MeActivity.class));
				finish();
				break;
			case Constant.HEAD:// 相机和相册的点击回调
				// arg1 holds which popup option was chosen; the camera writes its shot to
				// SAVE_PETPORTRAIT at the external storage root.
				if (msg.arg1 == Constant.CAREMA_PHOTO) {// 点击相机
					lunachTakePhoto(SAVE_PETPORTRAIT, PET_CAMERA_REQUEST_CODE);
					
				} else if (msg.arg1 == Constant.LOCAL_PHOTO) {// 点击相册
					lunachImageGallery(PET_IMAGE_REQUEST_CODE);
				}
				break;
			}
		}
	};

	private void initView() {
		/** 标题栏 **/
		center = (TextView) findViewById(R.id.center);
		center.setText("宠物档案");
		left = (ImageButton) findViewById(R.id.left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(btnOnClickListener);

		right = (ImageButton) findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setBackgroundResource(R.drawable.alter_pet_finish);
		right.setOnClickListener(btnOnClickListener);

		/** 动态设值 **/
		pet_head = (ImageView) findViewById(R.id.pet_head);
		pet_head.setOnClickListener(btnOnClickListener);
		pet_birthday = (TextView) findViewById(R.id.pet_birthday);
		pet_birthday.setOnClickListener(btnOnClickListener);
		pet_sex = (TextView) findViewById(R.id.pet_sex);
		pet_sex.setOnClickListener(btnOnClickListener);
		pet_tribe = (TextView) findViewById(R.id.pet_tribe);
		pet_tribe.setOnClickListener(btnOnClickListener);
		pet_clan = (TextView) findViewById(R.id.pet_clan);
		pet_clan.setOnClickListener(btnOnClickListener);
	    pet_name=(EditText)findViewById(R.id.pet_name);
	}

	private OnClickListener btnOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.left: {
				finish();
				break;
			}

			case R.id.right: {// 完成修改
				
				// The portrait is required only when adding; in edit mode the call goes ahead with
				// petFile null if no new photo was cropped.
				if((isAddPet==true)&&petFile==null){
					Utils.showToast(AlterPetInfoActivity.this, "请上传头像", Toast.LENGTH_SHORT);
					break;
				}
				if (TextUtils.isEmpty(pet_name.getText().toString())) {
					Utils.showToast(AlterPetInfoActivity.this, "请填写宠物名称", Toast.LENGTH_SHORT);
					break;

				}
				if (TextUtils.isEmpty(pet_birthday.getText().toString())) {
					Utils.showToast(AlterPetInfoActivity.this, "请选择宠物生日", Toast.LENGTH_SHORT);
					break;

				}
				/**
				 * 判断时间
				 * */
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
					Date dt1 = df.parse(df.format(curDate));
					Date dt2 = df.parse(pet_birthday.getText().toString());
					if (dt2.getTime() > dt1.getTime()) // 输入日期大于当前日期
					{
						Utils.showToast(AlterPetInfoActivity.this, "您的宠物穿越了，请回到现代", Toast.LENGTH_SHORT);
						break;
					}
				} catch (Exception exception) {
					// A birthday that will not parse is only logged, and validation carries on.
					exception.printStackTrace();
					Logger.d(tag, "日期转化异常");				
				}
				if (TextUtils.isEmpty(pet_sex.getText().toString())) {
					Utils.showToast(AlterPetInfoActivity.this, "请选择宠物性别", Toast.LENGTH_SHORT);
					break;

				}
				if (TextUtils.isEmpty(pet_tribe.getText().toString())) {
					Utils.showToast(AlterPetInfoActivity.this, "请选择宠物种族", Toast.LENGTH_SHORT);
					break;

				}
				if (TextUtils.isEmpty(pet_clan.getText().toString())) {
					Utils.showToast(AlterPetInfoActivity.this, "请选择宠物家族", Toast.LENGTH_SHORT);
					break;

				}
				IPetPlanetManager petPlanetManager = PetPlanetManagerImpl.getInstance(AlterPetInfoActivity.this);
				// The dialog cannot be cancelled by the user. Only handler cases ERROR,
				// UPLOAD_PET_INFO and ALTER_PET_INFO close it.
				showHintDialog("正在上传宠物信息..."+"请稍候...");
				// In add mode this replaces any PetInfo; in edit mode the object from the intent
				// is changed and sent.
				if(isAddPet==true){
					petInfo = new PetInfo();
				}
				petInfo.setName(pet_name.getText().toString());
				petInfo.setTribe(pet_tribe.getText().toString());
				petInfo.setClan(pet_clan.getText().toString());
				String petSexStr=pet_sex.getText().toString();
				int petSex;
				// Exactly 公 becomes 1 and any other text becomes 0, mirroring the display mapping
				// in onCreate.
				if(petSexStr.equals("公")){
					petSex=1;
				}else{
					petSex=0;
				}
				petInfo.setSex(petSex);
				petInfo.setBirthday(pet_birthday.getText().toString());
			
				if(isAddPet==true){
					Logger.d(tag, "开始上传");
					petPlanetManager.uploadPetInfo(petInfo, petFile, handler);
				}else{
					Logger.d(tag, "开始修改");
					petPlanetManager.alterPetInfo(petInfo, petFile, handler);
				}			
				break;
			}

			case R.id.pet_head: {		
				photoPopupWindow.showAtLocation(pet_head, Gravity.BOTTOM, 0, 0);
				break;
			}
			// A new DateDialog is built on each tap and given pet_birthday; onPause dismisses it.
			case R.id.pet_birthday: {
				dateDialog = new DateDialog(AlterPetInfoActivity.this,
						android.R.style.Theme_NoTitleBar_Fullscreen, pet_birthday);
				Window dateDialogWindow = dateDialog.getWindow();
				dateDialogWindow.setGravity(Gravity.BOTTOM);
				dateDialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				dateDialog.setCanceledOnTouchOutside(true);
				dateDialog.show();
				break;
			}
			case R.id.pet_sex: {
				showPetDialog(SHOW_SEX);
				break;
			}

			case R.id.pet_tribe:
				showPetDialog(SHOW_TRIBE);
				break;
			case R.id.pet_clan: {
				// Example: tribe 狗 sends type 2, 猫 sends 1, and any other non-empty tribe text
				// sends 0.
				int clanType = 0;
				if (!TextUtils.isEmpty(strTribe)) {
					if (strTribe.equals("狗")) {
						clanType = 2;
					} else if (strTribe.equals("猫")) {
						clanType = 1;
					}
					Intent intent = new Intent(AlterPetInfoActivity.this, ClanSelectActivity.class);
					intent.putExtra("type", clanType);
					startActivityForResult(intent, REQUEST_CODE);
				} else {
					Utils.showToast(AlterPetInfoActivity.this, "请先选择种族！", Toast.LENGTH_SHORT);
				}
			}
				break;

			// Boy button: in sex mode it picks 公; in tribe mode it picks 狗 and clears the clan,
			// which was chosen for the old tribe.
			case R.id.boy:
				if (sexOrTribeTag == SHOW_SEX) {
					strSex = "公";
					pet_sex.setText(strSex);
				} else if (sexOrTribeTag == SHOW_TRIBE) {
					strTribe = "狗";
					pet_tribe.setText(strTribe);
					pet_clan.setText("");
				}
				dialog.dismiss();
				break;

			// Girl button: 母 in sex mode, or 猫 in tribe mode, again clearing the clan.
			case R.id.girl:
				if (sexOrTribeTag == SHOW_SEX) {
					strSex = "母";
					pet_sex.setText(strSex);
				} else if (sexOrTribeTag == SHOW_TRIBE) {
					strTribe = "猫";
					pet_tribe.setText(strTribe);
					pet_clan.setText("");
				}
				dialog.dismiss();
				break;

			default:
				break;
			}
		}
	};

	private String strSex;
	private String strTribe;

	/**
	 * The parameter tag hides the log-tag field inside this method. A new Dialog is built on each
	 * call, and the window attributes are applied after show().
	 */
	private void showPetDialog(int tag) {
		dialog = new Dialog(this, R.style.mydialog);
		dialog.setContentView(R.layout.enter_sex);
		ImageView boy = (ImageView) dialog.findViewById(R.id.boy);
		boy.setOnClickListener(btnOnClickListener);
		ImageView girl = (ImageView) dialog.findViewById(R.id.girl);
		girl.setOnClickListener(btnOnClickListener);
		if (tag == SHOW_SEX) {
			sexOrTribeTag = SHOW_SEX;
			boy.setBackgroundResource(R.drawable.enter_sex_boy);
			girl.setBackgroundResource(R.drawable.enter_sex_girl);
		} else if (tag == SHOW_TRIBE) {
			sexOrTribeTag = SHOW_TRIBE;
			boy.setBackgroundResource(R.drawable.enter_tribe_dog);
			girl.setBackgroundResource(R.drawable.enter_tribe_cat);
		}
		dialog.show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.alpha = 0.8f;
		dialog.getWindow().setAttributes(lp);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with extras updates the clan; a cancelled pick leaves the text as it was.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					pet_clan.setText(extras.getString("clan"));
				}
			}

		} else {
			// A result code of 0 is RESULT_CANCELED, so a cancelled camera, gallery or crop does
			// nothing.
			if (resultCode != 0) {// 处理相机相册的回调
				switch (requestCode) {
				case PET_CAMERA_REQUEST_CODE:// 相机
					// The camera result carries no data, so the crop reads the file the capture
					// intent was told to write.
					startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), SAVE_PETPORTRAIT)),
							PET_RESULT_REQUEST_CODE);
					break;
				case PET_IMAGE_REQUEST_CODE:// 相册
					// For the gallery, the picked image's Uri comes back in data.getData().
					startPhotoZoom(data.getData(), PET_RESULT_REQUEST_CODE);
					break;
				case PET_RESULT_REQUEST_CODE:// 裁剪后图片
					if (data != null) {
						getImageToView(data, pet_head, SAVE_PETPORTRAIT);
					}
					break;

				default:
					break;
				}
			}
			// super is called only for the camera, gallery and crop results, not for the clan
			// result.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 调用系统相机拍照
	 * */
	private void lunachTakePhoto(String filePath, int index) {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intentFromCapture.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(), filePath)));
		startActivityForResult(intentFromCapture, index);
		Logger.d(tag, "相机开启");
	}

	/**
	 * 调用系统相册选取
	 * */
	private void lunachImageGallery(int index) {
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*"); // 设置文件类型
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, index);
		Logger.d(tag, "相册开启");
	}

	/**
	 * 裁剪图片方法实现
	 */
	public void startPhotoZoom(Uri uri, int index) {
		// Asks for a 1:1 crop scaled to 300 by 300. With return-data set, the bitmap comes back in
		// the "data" extra that getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, index);
	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	private void getImageToView(Intent data, ImageView img, String path) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The square bitmap is saved before rounding, so the file stored in petFile is square
			// while the view shows the rounded copy.
			Bitmap photo = extras.getParcelable("data");
			saveMyBitmap(photo, path);
			photo = Utils.toRoundBitmap(photo);
			img.setImageBitmap(photo);
		}
	}

	/**
	 * 将照片保存到sd卡
	 */
	public void saveMyBitmap(Bitmap bitmap, String path) {
		// The file lives at the external storage root plus Constant.IMG_PATH plus the name; the
		// camera shot sits at the root without IMG_PATH.
		File f = new File(Environment.getExternalStorageDirectory(), Constant.IMG_PATH + path);
		if (path.equals(SAVE_PETPORTRAIT)) {
			petFile = f;
			Logger.d(tag, "。。。。。。。。petFile");
		}
		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			// PNG ignores the quality value of 100, since the format is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建上传进度提示框
	 * */
	private void showHintDialog(String str) {
		// Each call builds a new spinner that the user cannot dismiss.
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(str);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setCancelable(false);
		mDialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dropping the reference makes the next birthday tap build a fresh dialog.
		if (dateDialog != null) {
			dateDialog.dismiss();
			dateDialog = null;
		}
	}
}
