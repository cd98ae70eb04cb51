/*
 * Shows the user's profile (avatar, name, sex, region) for editing and links to the account,
 * feedback, version and about screens. A caller passes a UserInfo through launch, and onCreate
 * fills the views from it. One click listener handles this screen's taps and also those inside the
 * sex dialog. A new avatar flows from the photo popup through handler to the camera or gallery,
 * then through a 1:1 crop whose bitmap is saved to external storage as headFile. Save uploads that
 * file and the edited fields, and the upload and version results come back to handler as messages
 * that end in a toast.
 */
package com.ralsadex.xiaohuaidan.activity.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.login.LoginActivity;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.model.ApplicationVersion;
import com.ralsadex.xiaohuaidan.model.UserInfo;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.Utils;
import com.ralsadex.xiaohuaidan.utils.VersionManager;
import com.ralsadex.xiaohuaidan.utils.image.cache.RoundImageLoader;
import com.ralsadex.xiaohuaidan.widget.AddressDialog;
import com.ralsadex.xiaohuaidan.widget.PhotoPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SettingActivity extends Activity {

    private final String tag = SettingActivity.class.getSimpleName();

    /**
     * Obtained in onCreate; its upload and version calls take handler and report their results by
     * posting messages to it, not by returning values.
     */
    private IPetPlanetManager petPlanetManager;

    /**
     * Profile read from the launch extras; Save compares the edited name and region against it.
     */
    private UserInfo userInfo;
    private RoundImageLoader mRoundImageLoader;
    private EditText name;
    private TextView sex;
    private TextView address;
    private TextView third_name;
    private TextView feedback;
    private TextView version_update;
    private TextView about;
    private TextView save;
    private TextView center;
    private ImageButton left;
    private ImageView head;
    /**
     * Sex picker built by showSexDialog; the boy and girl click cases dismiss it, so they depend
     * on showSexDialog having run.
     */
    private Dialog dialog;
    private PhotoPopupWindow photoPopupWindow;

    private RelativeLayout third_name_rl;
    private RelativeLayout feedback_rl;
    private RelativeLayout version_update_rl;
    private RelativeLayout about_rl;
    private Button exit_btn;
    /**
     * Stays null until saveMyBitmap writes a cropped avatar under the head.png name; Save starts
     * an avatar upload only when it is set.
     */
    private File headFile;// 头像文件
    private static final String SAVE_PETPORTRAIT = "head.png";
    /**
     * These request codes keep the three startActivityForResult flows apart in onActivityResult:
     * gallery pick, camera capture, and the crop that both of them lead into.
     */
    private static final int PET_IMAGE_REQUEST_CODE = 1;
    private static final int PET_CAMERA_REQUEST_CODE = 2;
    private static final int PET_RESULT_REQUEST_CODE = 3;

    /**
     * Sent to uploadUserInfo on Save; onCreate seeds it from userInfo and the sex dialog changes
     * it.
     */
    private int personSex = 0;// 0代表妹纸-女孩 1代表汉纸-男孩

    /**
     * Created during activity construction, so it runs on the main thread. UPLOAD_HEAD and
     * UPLOAD_USER_INFO carry a String result in obj, VERSION_UPDATE carries an
     * ApplicationVersion, and HEAD comes from photoPopupWindow with the source in arg1.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.UPLOAD_HEAD:// 头像上传结果
                    // Cancels the hint dialog shown when the upload started, then toasts the
                    // result text carried in obj.
                    Utils.cancelHintDialog();
                    Utils.showToast(SettingActivity.this, (String)msg.obj, Toast.LENGTH_SHORT);
                    break;
                case Constant.UPLOAD_USER_INFO:// 用户信息上传结果
                    Utils.cancelHintDialog();
                    Utils.showToast(SettingActivity.this, (String)msg.obj, Toast.LENGTH_SHORT);
                    break;
                case Constant.VERSION_UPDATE:// 版本信息
                    ApplicationVersion applicationVersion = (ApplicationVersion)msg.obj;
                    Logger.d(tag, applicationVersion.getVersion() + ".........." + applicationVersion.getUrl());
                    // An empty version string means there is no update to offer, so the server
                    // message is toasted instead of starting VersionManager.
                    if (!TextUtils.isEmpty(applicationVersion.getVersion())) {
                        VersionManager versionManager = new VersionManager(SettingActivity.this);
                        versionManager.checkUpdateInfo(applicationVersion, "SettingActivity");
                    } else {
                        Utils.showToast(SettingActivity.this, applicationVersion.getMsg(), Toast.LENGTH_SHORT);
                    }
                    break;
                // Only arg1 values CAREMA_PHOTO and LOCAL_PHOTO act; any other value is ignored.
                case Constant.HEAD:// 选择头像来源
                    switch (msg.arg1) {
                        case Constant.CAREMA_PHOTO:// 拍照
                            lunachTakePhoto(SAVE_PETPORTRAIT, PET_CAMERA_REQUEST_CODE);
                            break;
                        case Constant.LOCAL_PHOTO:// 相册
                            lunachImageGallery(PET_IMAGE_REQUEST_CODE);
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Stores userInfo as the "userInfo" extra that onCreate reads back with getSerializable, so
     * UserInfo has to be Serializable.
     */
    public static void launch(Context activity, UserInfo userInfo) {

        Intent mIntent = new Intent(activity, SettingActivity.class);
        mIntent.putExtra("userInfo", userInfo);
        activity.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_setting);
        PetPlanetApplication.getInstance().addActivity(this);
        petPlanetManager = PetPlanetManagerImpl.getInstance(this);
        mRoundImageLoader = new RoundImageLoader(this);
        // The popup gets handler so that the user's camera or gallery choice comes back as a
        // Constant.HEAD message with the source in arg1.
        photoPopupWindow = new PhotoPopupWindow(this, handler);
        // Must run before the extras are applied, because it binds the head, name, sex and address
        // views that the lines below fill.
        initView();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userInfo = (UserInfo)extras.getSerializable("userInfo");
            // The avatar is loaded only when a head URL exists; otherwise the image from the
            // layout stays.
            if (!TextUtils.isEmpty(userInfo.getHead())) {
                Logger.d(tag, "图片路径：" + userInfo.getHead());
                mRoundImageLoader.DisplayImage(userInfo.getHead(), head, false);
            }
            name.setText(userInfo.getName());
            if (!TextUtils.isEmpty(String.valueOf(userInfo.getSex()))) {
                // Sex 0 maps to 妹纸 and any other value maps to 汉纸, matching the personSex encoding
                // used by the upload.
                if (userInfo.getSex() == 0) {
                    personSex = 0;
                    sex.setText("妹纸");
                } else {
                    personSex = 1;
                    sex.setText("汉纸");
                }
            }
            address.setText(userInfo.getRegionName());
        }
    }

    /**
     * Binds the views and attaches the shared listener. Several rows register both the text view
     * and its enclosing RelativeLayout, and onClick handles both ids the same way.
     */
    private void initView() {
        center = (TextView)findViewById(R.id.center);
        center.setText("设置");
        save = (TextView)findViewById(R.id.save);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(btnOnClickListener);
        left = (ImageButton)findViewById(R.id.left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(btnOnClickListener);
        head = (ImageView)findViewById(R.id.head);
        head.setOnClickListener(btnOnClickListener);

        name = (EditText)findViewById(R.id.name);
        sex = (TextView)findViewById(R.id.sex);
        sex.setOnClickListener(btnOnClickListener);
        address = (TextView)findViewById(R.id.address);
        address.setOnClickListener(btnOnClickListener);

        third_name = (TextView)findViewById(R.id.third_name);
        third_name.setOnClickListener(btnOnClickListener);
        feedback = (TextView)findViewById(R.id.feedback);
        feedback.setOnClickListener(btnOnClickListener);
        version_update = (TextView)findViewById(R.id.version_update);
        // The update row shows the installed version name returned by Utils.getVersionName.
        version_update.setText(Utils.getVersionName(SettingActivity.this));
        version_update.setOnClickListener(btnOnClickListener);
        about = (TextView)findViewById(R.id.about);
        about.setOnClickListener(btnOnClickListener);

        third_name_rl = (RelativeLayout)findViewById(R.id.third_name_rl);
        third_name_rl.setOnClickListener(btnOnClickListener);
        feedback_rl = (RelativeLayout)findViewById(R.id.feedback_rl);
        feedback_rl.setOnClickListener(btnOnClickListener);
        version_update_rl = (RelativeLayout)findViewById(R.id.version_update_rl);
        version_update_rl.setOnClickListener(btnOnClickListener);
        about_rl = (RelativeLayout)findViewById(R.id.about_rl);
        about_rl.setOnClickListener(btnOnClickListener);

        exit_btn = (Button)findViewById(R.id.exit_btn);
        exit_btn.setOnClickListener(btnOnClickListener);
    }

    /**
     * Dispatches by view id. The boy and girl ids belong to the sex dialog layout, not this
     * activity's layout, and they reach this listener because showSexDialog attaches it to them.
     */
    private View.OnClickListener btnOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.head:// 点击头像
                    photoPopupWindow.showAtLocation(head, Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.left:// 返回
                    finish();
                    break;
                case R.id.save:// 保存按钮
                    // The avatar upload runs only after a crop has been saved, and it runs apart
                    // from the profile upload below. Each reports through handler, as UPLOAD_HEAD
                    // and UPLOAD_USER_INFO.
                    if (null != headFile) {
                        Utils.showHintDialog(SettingActivity.this, "头像上传中，请稍候...");
                        petPlanetManager.uploadHead(headFile, handler);
                    }
                    String tempName;
                    // Example: stored name "Tom" and field "Tim" gives "Tim"; if the field is left
                    // as "Tom", the stored "Tom" is used. The region follows the same rule.
                    if (!name.getText().toString().equals(userInfo.getName())) {
                        tempName = name.getText().toString();
                    } else {
                        tempName = userInfo.getName();
                    }
                    String tempAddress;
                    if (!address.getText().toString().equals(userInfo.getRegionName())) {
                        tempAddress = address.getText().toString();
                    } else {
                        tempAddress = userInfo.getRegionName();
                    }
                    // These checks run after the avatar upload has already started, so an empty
                    // name or region stops only the profile upload; the prompt appears in the hint
                    // dialog rather than as a toast.
                    if (TextUtils.isEmpty(tempName)) {
                        Utils.showHintDialog(SettingActivity.this, "请输入姓名");
                        return;
                    }
                    if (TextUtils.isEmpty(tempAddress)) {
                        Utils.showHintDialog(SettingActivity.this, "请选择地址");
                        return;
                    }
                    // Cancels the current hint dialog, such as the avatar upload one, before
                    // showing the profile upload hint.
                    Utils.cancelHintDialog();
                    Utils.showHintDialog(SettingActivity.this, "数据上传中，请稍候...");
                    petPlanetManager.uploadUserInfo(tempName, tempAddress, personSex, handler);
                    break;
                case R.id.address:// 点击地址

                    // A new AddressDialog is built on each tap and is given the address TextView;
                    // Save later reads the region from that view's text.
                    addressDialog = new AddressDialog(SettingActivity.this,
                            android.R.style.Theme_NoTitleBar_Fullscreen, address);

                    // The window is placed at the bottom, full width and content height, after the
                    // dialog is built and before it is shown.
                    Window dialogWindow = addressDialog.getWindow();
                    dialogWindow.setGravity(Gravity.BOTTOM);
                    dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    addressDialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
                    addressDialog.show();
                    break;
                case R.id.sex:// 点击性别
                    // 显示对话框
                    showSexDialog();
                    break;
                case R.id.third_name:
                case R.id.third_name_rl:// 第三方帐号
                    startActivity(new Intent(SettingActivity.this, ThirdNameActivity.class));// 第三方帐号
                    break;
                case R.id.feedback:
                case R.id.feedback_rl:// 反馈
                    startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
                    break;
                case R.id.version_update:
                case R.id.version_update_rl:// 版本更新/检测新版本
                    // Fetches the manager through getInstance under a local name; the answer
                    // arrives in handler as a VERSION_UPDATE message.
                    IPetPlanetManager petPlanetManager = PetPlanetManagerImpl.getInstance(SettingActivity.this);
                    petPlanetManager.versionUpdate(handler);
                    break;
                case R.id.about:
                case R.id.about_rl:// 关于我们
                    startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                    break;
                case R.id.exit_btn:// 退出
                    // Writes isLoginIn as true to the login preferences and commits synchronously
                    // before opening LoginActivity with this screen's tag as the source; this
                    // activity itself is not finished here.
                    SharedPreferences loginPref = getSharedPreferences(Constant.SHAREDPREFERENCES_LOGIN,MODE_PRIVATE);
                    SharedPreferences.Editor editor = loginPref.edit();
                    editor.putBoolean("isLoginIn", true);
                    editor.commit();
                    LoginActivity.launch(SettingActivity.this, tag);
                    break;
                // Reached only from the sex dialog, so dialog is set when this runs.
                case R.id.boy:// 男生
                    personSex = 1;
                    sex.setText("汉纸");
                    dialog.dismiss();
                    break;
                case R.id.girl:// 女生
                    personSex = 0;
                    sex.setText("妹纸");
                    dialog.dismiss();
                    break;
            }
        }
    };
    /**
     * Kept as a field so that onPause can dismiss a picker that is still open.
     */
    private AddressDialog addressDialog;

    /**
     * 显示性别对话框
     */
    private void showSexDialog() {
        // Each call builds a new dialog and replaces the previous reference held in dialog.
        dialog = new Dialog(this, R.style.mydialog);
        dialog.setContentView(R.layout.enter_sex);
        ImageView boy = (ImageView)dialog.findViewById(R.id.boy);
        boy.setOnClickListener(btnOnClickListener);
        ImageView girl = (ImageView)dialog.findViewById(R.id.girl);
        girl.setOnClickListener(btnOnClickListener);

        boy.setBackgroundResource(R.drawable.enter_sex_boy);
        girl.setBackgroundResource(R.drawable.enter_sex_girl);

        // The window attributes are applied after show(): the dialog fills the screen at 0.8
        // window alpha, which makes it translucent.
        dialog.show();

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;
        lp.alpha = 0.8f;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * 启动调用相机
     */
    private void lunachTakePhoto(String photoName, int requestCode) {
        // The camera writes the full image to head.png at the external storage root;
        // onActivityResult rebuilds that same path for the crop step, because this result carries
        // no URI.
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                .getExternalStorageDirectory(), photoName)));
        startActivityForResult(intentFromCapture, requestCode);
        Logger.d(tag, "相机开启");
    }

    /**
     * 相册
     */
    private void lunachImageGallery(int requestCode) {
        Intent intentFromGallery = new Intent();
        intentFromGallery.setType("image/*"); // 设置文件类型
        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intentFromGallery, requestCode);
        Logger.d(tag, "相册开启");
    }

    /**
     * 照片裁剪
     * 
     * 这种方式比较简便，不需要自己去外部存储卡指定存放照片的地方就可以取得图片对象，
     * 实际上就一个Bitmap对象，不过要注意实际上返回的只是缩略图不是原图，毕竟一次性Intent传递数据量要考虑机器承受能力的。
     */
    public void startPhotoZoom(Uri uri, int requestCode) {
        // Uses the camera app's crop action; with return-data set to true, the cropped 300 by 300
        // bitmap comes back in the result extras under "data" rather than as a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 设置圆形的图片
     * 
     * @param data
     * @param img
     */
    private void getImageToView(Intent data, ImageView img, String saveSuffix) {
        // When the crop result has no extras, nothing is saved or shown and headFile keeps its
        // earlier value.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");// 将bitmap一转换成file上传
            // The square bitmap is saved before rounding, so the uploaded file keeps the square
            // crop while the view shows the round version.
            saveMyBitmap(photo, saveSuffix); // 保存图像到SD卡
            Bitmap sexPhoto = Utils.toRoundBitmap(photo);
            img.setImageBitmap(sexPhoto);
        }
    }

    /**** 保存图 ***/
    public void saveMyBitmap(Bitmap mBitmap, String bitName) {
        // Saves under Constant.IMG_PATH in external storage, which is a different path from the
        // camera's head.png at the root. Only the head.png name sets headFile and marks it for
        // upload on Save.
        File f = new File(Environment.getExternalStorageDirectory(), Constant.IMG_PATH + bitName);
        if (bitName.equals(SAVE_PETPORTRAIT)) {
            headFile = f;
        }
        try {
            // createNewFile leaves an existing file in place and the stream then overwrites it;
            // PNG is lossless, so the quality value of 100 is ignored.
            f.createNewFile();
            FileOutputStream fOut = new FileOutputStream(f);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than cancel runs a two-step chain: a gallery or camera result starts
        // the crop, and the crop result sets the avatar.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case PET_IMAGE_REQUEST_CODE:// 相册选取的
                    // The URI of the chosen gallery image goes straight to the crop step.
                    Uri targetUri = data.getData();
                    startPhotoZoom(targetUri, PET_RESULT_REQUEST_CODE);
                    break;
                case PET_CAMERA_REQUEST_CODE:// 如果是调用相机拍照时
                    File file = new File(Environment.getExternalStorageDirectory(), SAVE_PETPORTRAIT);
                    targetUri = Uri.fromFile(file);
                    startPhotoZoom(targetUri, PET_RESULT_REQUEST_CODE);
                    break;
                case PET_RESULT_REQUEST_CODE:// 取得裁剪后的图片
                    if (null != data) {
                        getImageToView(data, head, SAVE_PETPORTRAIT);
                    }
                    break;
            }
        }

        // Called for every result, cancelled or not, after this screen's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing on pause closes the address picker when the screen is left, and clearing the
        // field lets the next tap build a new one.
        if (null != addressDialog) {
            addressDialog.dismiss();// 为Dialog当前所占用的手机屏幕当窗口做解除绑定手续
            addressDialog = null;
        }
    }
}
