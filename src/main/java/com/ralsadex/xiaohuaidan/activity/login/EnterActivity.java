/*
 * Collects a new user's profile and, optionally, their pet's profile, then uploads them through a
 * chain of asynchronous steps before it marks registration done and opens MeActivity. Every click
 * on the form goes through one listener. That listener opens pickers (a shared two-choice dialog,
 * date and address dialogs, a clan chooser activity, or a camera/gallery popup), and on submit it
 * validates fields and starts the first upload. Photo choices come back through onActivityResult,
 * which crops them to 300 by 300 and saves them to external storage, setting personFile or
 * petFile. Each upload reports to the same handler, whose message code decides the next call, and
 * isPetInfo, set at submit time, tells it whether the pet upload follows the user info.
 */
package com.ralsadex.xiaohuaidan.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.me.MeActivity;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.model.ErrorInfo;
import com.ralsadex.xiaohuaidan.model.PetInfo;
import com.ralsadex.xiaohuaidan.model.UserInfo;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.Utils;
import com.ralsadex.xiaohuaidan.utils.image.cache.RoundImageLoader;
import com.ralsadex.xiaohuaidan.widget.AddressDialog;
import com.ralsadex.xiaohuaidan.widget.DateDialog;
import com.ralsadex.xiaohuaidan.widget.PhotoPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * description:萌宠通行证
 */
public class EnterActivity extends Activity{
    
    private final String tag=EnterActivity.class.getSimpleName();
    //标题栏控件
    private TextView center;
    private ImageButton left;
    //头像
    private ImageView person_head,pet_head;
    //信息文字控件
    private TextView person_sex,person_address,pet_birthday,pet_sex,pet_tribe,pet_clan;
    private EditText person_name,pet_name;
    //button
    private Button enter_btn1,enter_btn2;
    
    private Dialog dialog;
    /**
     * Records which field the shared two-choice dialog is editing: SHOW_SEX, SHOW_TRIBE or
     * SHOW_PRESON_SEX. showPetDialog sets it, and the boy and girl click cases read it.
     */
    private int sexOrTribeTag;
    //性别与部落
    private String strSex,strTribe;
    private String strPersonSex;
    private final int SHOW_SEX=1;
    private final int SHOW_TRIBE=2;
    private final int SHOW_PRESON_SEX=3;
    /**
     * Request code of the clan chooser activity, kept apart from the photo codes 0 to 5 so
     * onActivityResult can handle it on its own branch.
     */
    private final int REQUEST_CODE=6;
    //地址选择对话框
    private AddressDialog addressDialog;
    //出生日期选择对话框
    private DateDialog dateDialog;
    //图片截取常量
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * Pet counterparts of codes 0 to 2. onActivityResult routes them to pet_head and pet.png
     * instead of person_head and head.png, so the two avatars never share a crop result.
     */
    private static final int PET_IMAGE_REQUEST_CODE = 3;
    private static final int PET_CAMERA_REQUEST_CODE = 4;
    private static final int PET_RESULT_REQUEST_CODE = 5;
    /**
     * These names serve twice: as the camera's temporary output in the external storage root, and
     * as the saved crop under Constant.IMG_PATH. saveMyBitmap compares against them to decide
     * which file field to set.
     */
    private static final String SAVE_AVATORNAME = "head.png";
    private static final String SAVE_PETPORTRAIT = "pet.png";
    //头像设置按钮弹出menu
    private PhotoPopupWindow photoPopupWindow;
    
    private IPetPlanetManager petPlanetManager;
    /**
     * Spinner shown during each upload step. showHintDialog replaces the reference, and each
     * handler case cancels the current one before the next step shows a new one.
     */
    private ProgressDialog mDialog;
    private int type=-1;
    /**
     * Loads a passed-in user's existing head image URL into person_head during onCreate.
     */
    private RoundImageLoader mRoundImageLoader;    //用户信息修改
    /**
     * Holds either the user passed by launch(context, type, userInfo) or a fresh empty UserInfo.
     * Its head URL decides whether submit uploads the head by URL.
     */
    private UserInfo userInfo;
    //照片文件
    private File personFile;
    /**
     * personFile and petFile stay null until saveMyBitmap writes a cropped photo. enter_btn1
     * refuses to submit while petFile is null.
     */
    private File petFile;
    private int headType;//1,头像 2,宠物头像
    /**
     * Read when handler what UPLOAD_USER_INFO arrives, to decide whether a pet upload follows the
     * user info.
     */
    private boolean isPetInfo=false; //判断是否包含宠物信息
    
    /**
     * Opens the form prefilled for an existing user. onCreate reads both extras, fills name, sex
     * and head from userInfo, and keeps the object for the head-URL branch of submit.
     */
    public static void launch(Context context,int type,UserInfo userInfo) {
        Intent mIntent = new Intent(context, EnterActivity.class);
        mIntent.putExtra("type", type);
        mIntent.putExtra("userInfo", userInfo);
        context.startActivity(mIntent);
    }
    
    /**
     * Opens an empty form. With no extras, onCreate creates a blank UserInfo so later getHead
     * calls have an object to read.
     */
    public static void launch(Context context) {
        Intent mIntent = new Intent(context, EnterActivity.class);
        context.startActivity(mIntent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter);
        PetPlanetApplication.getInstance().addActivity(this);
        petPlanetManager=PetPlanetManagerImpl.getInstance(EnterActivity.this);
        mRoundImageLoader = new RoundImageLoader(this);
        initView();
        // Built after initView. The popup reports the camera or gallery choice back through
        // handler as what HEAD.
        photoPopupWindow =  new PhotoPopupWindow(this, handler);

        // getExtras returns null when no extras were added, as with the one-argument launch, which
        // sends the flow to the blank UserInfo branch.
        Bundle extras=getIntent().getExtras();
        if (null!=extras) {
            type=extras.getInt("type");
            userInfo=(UserInfo)extras.getSerializable("userInfo");
            person_name.setText(userInfo.getName());
            String strSex;
            // Sex code 1 shows 男 and any other value shows 女, the same coding submit uses when it
            // turns the text back into a number.
            if (userInfo.getSex()==1) {
                strSex="男";
            }else {
                strSex="女";
            }
            person_sex.setText(strSex);
            if (!TextUtils.isEmpty(userInfo.getHead())) {
                mRoundImageLoader.DisplayImage(userInfo.getHead(),
                        person_head, false);
            }
        }else {
            userInfo=new UserInfo();
        }
    }
    
    /**初始化控件*/
    private void initView(){
        center=(TextView)findViewById(R.id.center);
        center.setText("通行证");
        left=(ImageButton)findViewById(R.id.left);
        // The back arrow is hidden, though its click case still calls finish.
        left.setVisibility(View.GONE);
        left.setOnClickListener(btnOnClickListener);
        person_head=(ImageView)findViewById(R.id.person_head);
        person_head.setOnClickListener(btnOnClickListener);
        pet_head=(ImageView)findViewById(R.id.pet_head);
        pet_head.setOnClickListener(btnOnClickListener);
        person_sex=(TextView)findViewById(R.id.person_sex);
        person_sex.setOnClickListener(btnOnClickListener);
        person_address=(TextView)findViewById(R.id.person_address);
        person_address.setOnClickListener(btnOnClickListener);
        pet_birthday=(TextView)findViewById(R.id.pet_birthday);
        pet_birthday.setOnClickListener(btnOnClickListener);
        pet_sex=(TextView)findViewById(R.id.pet_sex);
        pet_sex.setOnClickListener(btnOnClickListener);
        pet_tribe=(TextView)findViewById(R.id.pet_tribe);
        pet_tribe.setOnClickListener(btnOnClickListener);
        pet_clan=(TextView)findViewById(R.id.pet_clan);
        pet_clan.setOnClickListener(btnOnClickListener);
        enter_btn1=(Button)findViewById(R.id.enter_btn1);
        enter_btn1.setOnClickListener(btnOnClickListener);
        enter_btn2=(Button)findViewById(R.id.enter_btn2);
        enter_btn2.setOnClickListener(btnOnClickListener);
        person_name=(EditText)findViewById(R.id.person_name);
        pet_name=(EditText)findViewById(R.id.pet_name);
    }
    
    /**按钮点击监听*/
    private android.view.View.OnClickListener btnOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.person_head:
                // Remembered for handler what HEAD, which picks the camera or gallery request codes
                // from it.
                headType=1;
                photoPopupWindow.showAtLocation(person_head,Gravity.BOTTOM, 0, 0);
                break;
            case R.id.pet_head:
                headType=2;
                photoPopupWindow.showAtLocation(pet_head,Gravity.BOTTOM, 0, 0);
                break;
            case R.id.left:
                finish();;
                break;
            // The girl slot means 母 for pet sex, 猫 for tribe and 女 for person sex, matching the
            // images showPetDialog put on it. Choosing a tribe clears the clan, because clans are
            // chosen per tribe.
            case R.id.girl:
                if (sexOrTribeTag==SHOW_SEX) {
                    strSex="母";
                    pet_sex.setText(strSex);
                }else if (sexOrTribeTag==SHOW_TRIBE) {
                    strTribe="猫";
                    pet_tribe.setText(strTribe);
                    pet_clan.setText("");
                }else if (sexOrTribeTag==SHOW_PRESON_SEX) {
                    strPersonSex="女";
                    person_sex.setText(strPersonSex);
                }
                dialog.dismiss();
                break;
            // The boy slot maps to 公, 狗 or 男 in the same way, then closes the dialog.
            case R.id.boy:
                if (sexOrTribeTag==SHOW_SEX) {
                    strSex="公";
                    pet_sex.setText(strSex);
                }else if (sexOrTribeTag==SHOW_TRIBE) {
                    strTribe="狗";
                    pet_tribe.setText(strTribe);
                    pet_clan.setText("");
                }else if (sexOrTribeTag==SHOW_PRESON_SEX) {
                    strPersonSex="男";
                    person_sex.setText(strPersonSex);
                }
                dialog.dismiss();
                break;
            case R.id.pet_sex:
                showPetDialog(SHOW_SEX);
                break;
            case R.id.pet_tribe:
                showPetDialog(SHOW_TRIBE);
                break;
            case R.id.person_sex:
                showPetDialog(SHOW_PRESON_SEX);
                break;
            case R.id.pet_birthday:
                // Each click builds a fresh full-width date dialog anchored to the bottom, which
                // writes the chosen date into pet_birthday. onPause dismisses it and drops the
                // reference.
                dateDialog=new DateDialog(EnterActivity.this, android.R.style.Theme_NoTitleBar_Fullscreen,pet_birthday);
                Window dateDialogWindow=dateDialog.getWindow();
                dateDialogWindow.setGravity(Gravity.BOTTOM);
                dateDialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                dateDialog.setCanceledOnTouchOutside(true);
                dateDialog.show();
                break;
            case R.id.person_address:
                // Built the same way as the date dialog, but writes the chosen region into
                // person_address.
                addressDialog=new AddressDialog(EnterActivity.this, android.R.style.Theme_NoTitleBar_Fullscreen,person_address);
                Window dialogWindow=addressDialog.getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                addressDialog.setCanceledOnTouchOutside(true);
                addressDialog.show();
                break;
            case R.id.pet_clan:
                // This local type shadows the field type. Tribe 猫 gives 1 and 狗 gives 2; any other
                // non-empty tribe text would send 0.
                int type=0;//判断种族，选择相应家族,1,猫，2,狗
                if (!TextUtils.isEmpty(strTribe)) {
                    if (strTribe.equals("狗")) {
                        type=2;
                    }else if (strTribe.equals("猫")) {
                        type=1;
                    }
                    Intent mIntent=new Intent(EnterActivity.this, ClanSelectActivity.class);
                    mIntent.putExtra("type", type);
                    // The chosen clan returns to onActivityResult under REQUEST_CODE as the extra
                    // clan.
                    startActivityForResult(mIntent, REQUEST_CODE);
                }else {
                    Utils.showToast(EnterActivity.this, "请先选择种族！", Toast.LENGTH_SHORT);
                }
                break;
            // Submits the user only: just the address is required, and isPetInfo false makes the
            // handler finish after the user info upload. The head source is a newly cropped photo
            // first, then the existing head URL; with neither, the head step is skipped and user
            // info is uploaded directly.
            case R.id.enter_btn2:
                if (TextUtils.isEmpty(person_address.getText().toString())) {
                    Utils.showToast(EnterActivity.this, "请选择地区", Toast.LENGTH_SHORT);
                }else {
                    isPetInfo=false;
                    if (null!=personFile) {
                        petPlanetManager.uploadHead(personFile, handler); 
                        showHintDialog("正在上传头像...请稍候...");
                    } else {
                        if (!TextUtils.isEmpty(userInfo.getHead())) {
                            Logger.d(tag, "url:"+userInfo.getHead());                            
                            petPlanetManager.uploadHead(userInfo.getHead(), handler);
                            showHintDialog("正在上传头像...请稍候...");
                        }else {
                            showHintDialog("正在上传用户信息...请稍候...");
                            String name=person_name.getText().toString();
                            String region=person_address.getText().toString();
                            String gender=person_sex.getText().toString();
                            // Gender text 男 becomes 1, and anything else, including empty text,
                            // becomes 0. The handler's UPLOAD_HEAD case computes it the same way.
                            int sex=0;
                            if (gender.equals("男")) {
                                sex=1;
                            }
                            petPlanetManager.uploadUserInfo(name, region, sex, handler);
                        }
                    }                    
                }
                break;
            // Submits user and pet. Checks run in a fixed order and the first failure toasts and
            // stops, so the pet photo is required here while the person photo is not.
            case R.id.enter_btn1:
                if (TextUtils.isEmpty(person_name.getText().toString())) {
                    Utils.showToast(EnterActivity.this, "请填写人物名称", Toast.LENGTH_SHORT);
                }else if (TextUtils.isEmpty(person_sex.getText().toString())) {
                    Utils.showToast(EnterActivity.this, "请选择人物性别", Toast.LENGTH_SHORT);
                }else if (TextUtils.isEmpty(person_address.getText().toString())) {
                    Utils.showToast(EnterActivity.this, "请选择地区", Toast.LENGTH_SHORT);
                }else if (null==petFile) {
                    Utils.showToast(EnterActivity.this, "请上传宠物头像", Toast.LENGTH_SHORT);
                }else if (TextUtils.isEmpty(pet_name.getText().toString())) {
                    Utils.showToast(EnterActivity.this, "请填写宠物名称", Toast.LENGTH_SHORT);
                }else if (TextUtils.isEmpty(pet_birthday.getText().toString())) {
                    Utils.showToast(EnterActivity.this, "请选择宠物生日", Toast.LENGTH_SHORT);
                }else {
                    Logger.d(tag, pet_birthday.getText().toString());
                    // Formatting and then reparsing today drops the time of day. A birthday of
                    // today therefore compares equal and passes, while any later day is rejected.
                    // A birthday that fails to parse is only logged, and validation continues.
                    DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date curDate=new Date(System.currentTimeMillis());
                        Date dt1=df.parse(df.format(curDate));
                        Date dt2=df.parse(pet_birthday.getText().toString());
                        if (dt2.getTime()>dt1.getTime()) {
                            Utils.showToast(EnterActivity.this, "您的宠物穿越了，请回到现代", Toast.LENGTH_SHORT);
                            // This break leaves the switch, so nothing is uploaded.
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.d(tag, "日期转化异常");
                    }
                   
                    if (TextUtils.isEmpty(pet_sex.getText().toString())) {
                        Utils.showToast(EnterActivity.this, "请选择宠物性别", Toast.LENGTH_SHORT);
                    }else if (TextUtils.isEmpty(pet_tribe.getText().toString())) {
                        Utils.showToast(EnterActivity.this, "请选择宠物种族", Toast.LENGTH_SHORT);
                    }else if (TextUtils.isEmpty(pet_clan.getText().toString())) {
                        Utils.showToast(EnterActivity.this, "请选择宠物家族", Toast.LENGTH_SHORT);
                    }else {
                        // Makes handler what UPLOAD_USER_INFO continue with the pet upload
                        // instead of finishing.
                        isPetInfo=true;                        
                        // Uses the same head-source order as enter_btn2: cropped file, then
                        // existing URL, then straight to user info.
                        if (null!=personFile) {
                            petPlanetManager.uploadHead(personFile, handler); 
                            showHintDialog("正在上传头像...请稍候...");
                        } else {
                            if (!TextUtils.isEmpty(userInfo.getHead())) {
                                Logger.d(tag, "url:"+userInfo.getHead());                            
                                petPlanetManager.uploadHead(userInfo.getHead(), handler);
                                showHintDialog("正在上传头像...请稍候...");
                            }else {
                                showHintDialog("正在上传用户信息...请稍候...");
                                String name=person_name.getText().toString();
                                String region=person_address.getText().toString();
                                String gender=person_sex.getText().toString();
                                int sex=0;
                                if (gender.equals("男")) {
                                    sex=1;
                                }
                                petPlanetManager.uploadUserInfo(name, region, sex, handler);
                            }
                        }   
                    }
                }
                break;

            default:
                break;
            }
        }
    };
    
    /**
     * Reuses one layout for pet sex, tribe and person sex by swapping the backgrounds of its two
     * images. For tribe the boy slot shows the dog, which matches the boy click mapping to 狗. The
     * dialog is shown first, then its window is set to fill the screen at 0.8 alpha.
     */
    private void showPetDialog(int type){
        dialog=new Dialog(EnterActivity.this, R.style.mydialog);
        dialog.setContentView(R.layout.enter_sex);
        ImageView boyIv=(ImageView)dialog.findViewById(R.id.boy);
        boyIv.setOnClickListener(btnOnClickListener);
        ImageView girlIv=(ImageView)dialog.findViewById(R.id.girl);
        girlIv.setOnClickListener(btnOnClickListener);
        if (type==SHOW_SEX) {
            sexOrTribeTag=SHOW_SEX;
            boyIv.setBackgroundResource(R.drawable.enter_sex_boy);
            girlIv.setBackgroundResource(R.drawable.enter_sex_girl);
        }else if (type==SHOW_TRIBE) {
            sexOrTribeTag=SHOW_TRIBE;
            boyIv.setBackgroundResource(R.drawable.enter_tribe_dog);
            girlIv.setBackgroundResource(R.drawable.enter_tribe_cat);
        }else if (type==SHOW_PRESON_SEX) {
            sexOrTribeTag=SHOW_PRESON_SEX;
            boyIv.setBackgroundResource(R.drawable.enter_person_sex_boy);
            girlIv.setBackgroundResource(R.drawable.enter_person_sex_girl);
        }
        dialog.show();
        WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
        lp.width=LayoutParams.MATCH_PARENT;
        lp.height=LayoutParams.MATCH_PARENT;
        lp.alpha=0.8f;
        dialog.getWindow().setAttributes(lp);
    }
    
    /**
     * 启动&调用相机拍照功能
     */
    private void lunachTakePhoto(String strName,int requestCode){
        // The camera writes its photo to the named file in the external storage root. For camera
        // codes onActivityResult crops that same path and does not read the result intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                .getExternalStorageDirectory(),strName)));
        startActivityForResult(intent, requestCode);
        Logger.d(tag, "相机开启");
    }
    /**
     * 启动&调用相册获取图片
     */
    private void lunachImageGallery(int requestCode){
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setType("image/*");
        /* 使用Intent.ACTION_GET_CONTENT这个Action */
        intent.setAction(Intent.ACTION_GET_CONTENT); 
        /* 取得相片后返回本画面 */
        startActivityForResult(intent, requestCode);
        Logger.d(tag, "相册开启");
    }
    
    /**
     * Asks the system crop activity for a square 300 by 300 image returned as a bitmap in the data
     * extra. The given request code decides whether the result goes to the person avatar or the
     * pet avatar.
     */
    public void startPhotoZoom(Uri uri,int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }
    /**
     *  保存裁剪的头像
     * @param data
     * @param iv
     * @param strName
     */
    private void getImageToView(Intent data,ImageView iv,String strName) {
        // With no extras nothing is saved, and the avatar and file fields keep their previous
        // values.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo=extras.getParcelable("data");
            // Saved before display so that personFile or petFile points at the copy that will be
            // uploaded.
            saveMyBitmap(photo, strName);
            iv.setImageBitmap(Utils.toRoundBitmap(photo));
        }
    }
    
    public void saveMyBitmap(Bitmap mBitmap,String bitName) {
        // The target is Constant.IMG_PATH plus the name under external storage, a different path
        // from the camera's temporary file. The file field is chosen by exact name match and
        // assigned before writing, so it is set even when the write throws. Other names are
        // written without setting a field.
        File f = new File(Environment.getExternalStorageDirectory(),Constant.IMG_PATH +bitName);
        if (bitName.equals(SAVE_AVATORNAME)) {
            personFile=f;
        }else if (bitName.equals(SAVE_PETPORTRAIT)) {
            petFile=f;
        }
        try {
            // createNewFile returns false without error when the file already exists.
            // FileOutputStream then truncates the file, so a new crop replaces the previous one.
            f.createNewFile();
            FileOutputStream fOut = new FileOutputStream(f);
            // PNG is lossless, so the quality value 100 does not change the output.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     *  显示ProgressDialog
     */
    private void showHintDialog(String msg){
        // The user cannot cancel it, so it stays on screen until a handler case cancels it.
        mDialog = new ProgressDialog(EnterActivity.this);
        mDialog.setMessage(msg);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setCancelable(false);
        mDialog.show();
    }
    
    /**读取文件*/
    private void readFile() {
        // The cached file name is the decimal hashCode of the head URL, placed under
        // Constant.IMG_PATH in external storage.
        String strHeadPath=String.valueOf(userInfo.getHead().hashCode());
        //获取SDCard目录
        File sdDir = Environment.getExternalStorageDirectory();  
        String path=sdDir.getAbsolutePath()+"/"+Constant.IMG_PATH+strHeadPath; 
        Logger.d(tag, "path:"+path);
        //判断文件是否存在
        File f = new File(path);
        if(f.exists()) {
            //重命名
            File f1=new File(path+".png");
            f.renameTo(f1);
            uploadFile(f);
        }else {
            File f1=new File(path+".png");
            uploadFile(f1);
        }
    }
    
    /**上传文件*/
    private void uploadFile(File f){
        // When the file is missing, a toast asks for a head image instead of uploading.
        if (f.exists()) {
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(f);
                fOut.flush();
                fOut.close();  
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger.d(tag, "文件不存在");
            } catch (IOException e) {
                Logger.d(tag, "io");
                e.printStackTrace();
            }

            petPlanetManager.uploadHead(f, handler); 
            showHintDialog("正在上传头像...请稍候...");
        } else {
            Utils.showToast(EnterActivity.this, "请选择头像", Toast.LENGTH_SHORT);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The clan chooser's result is handled on its own branch and does not reach
        // super.onActivityResult. A cancelled chooser leaves pet_clan unchanged.
        if (requestCode==REQUEST_CODE) {
            if (resultCode==RESULT_OK) {
                Bundle extras=data.getExtras();
                if (extras!=null) {
                    pet_clan.setText(extras.getString("clan"));
                }
            }
        }else {
            // Cancelled camera, gallery or crop results are ignored, leaving the avatar as it was.
            // Each photo takes two round trips: a pick or capture code starts a crop, and the crop
            // code saves and shows the bitmap.
            if (resultCode != Activity.RESULT_CANCELED) {
                switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // Gallery results carry the picked image's Uri in data.
                    startPhotoZoom(data.getData(), RESULT_REQUEST_CODE);
                    break;
                case CAMERA_REQUEST_CODE:
                    // Crops the file that lunachTakePhoto asked the camera to write.
                    startPhotoZoom( Uri.fromFile(new File(Environment.getExternalStorageDirectory(), SAVE_AVATORNAME)), RESULT_REQUEST_CODE);
                    break;
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        getImageToView(data, person_head,SAVE_AVATORNAME);
                    }
                    break;
                case PET_IMAGE_REQUEST_CODE:
                    startPhotoZoom(data.getData(), PET_RESULT_REQUEST_CODE);
                    break;
                case PET_CAMERA_REQUEST_CODE:
                    startPhotoZoom( Uri.fromFile(new File(Environment.getExternalStorageDirectory(), SAVE_PETPORTRAIT)), PET_RESULT_REQUEST_CODE);
                    break;
                case PET_RESULT_REQUEST_CODE:
                    if (data!= null) {
                        getImageToView(data, pet_head,SAVE_PETPORTRAIT);
                    }
                    break;
                    
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
  //判断返回键点击
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first back press and shows a reminder to finish registration. Repeats from
        // a held key fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK )&& (event.getRepeatCount() == 0)) {
            Utils.showToast(EnterActivity.this, "请先完成注册", Toast.LENGTH_SHORT);
            return true; 
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * 上传信息简单处理，获取数据***/
    private Handler handler=new Handler() {
        // Steps of the upload chain: UPLOAD_HEAD moves on from the head upload to user info,
        // UPLOAD_USER_INFO moves on to the pet upload or finishes, UPLOAD_PET_INFO ends the pet
        // path, ERROR carries an ErrorInfo, and HEAD is the photo popup's choice.
        public void handleMessage(Message msg) {
            // The handler is created as a field while the activity is constructed on the UI
            // thread, so every case runs there and may touch views directly.
            switch (msg.what) {
            case Constant.UPLOAD_HEAD:
                // A successful head upload carries a message string, shown as a toast. The user
                // info upload always follows, built from the form fields as they are at that
                // moment.
                if (null!=mDialog) {
                    mDialog.cancel();
                }
                Utils.showToast(EnterActivity.this, (String)msg.obj, Toast.LENGTH_SHORT);
                showHintDialog("正在上传用户信息...请稍候...");
                String name=person_name.getText().toString();
                String region=person_address.getText().toString();
                String gender=person_sex.getText().toString();
                int sex=0;
                if (gender.equals("男")) {
                    sex=1;
                }
                petPlanetManager.uploadUserInfo(name, region, sex, handler);
                break;
            case Constant.UPLOAD_USER_INFO:
                if (null!=mDialog) {
                    mDialog.cancel();
                }
                Logger.d(tag, (String)msg.obj);
                Utils.showToast(EnterActivity.this, (String)msg.obj, Toast.LENGTH_SHORT);
                // isPetInfo is true only when enter_btn1 passed every check.
                if (isPetInfo) {
                    showHintDialog("正在上传宠物信息...请稍候...");
                    PetInfo pet=new PetInfo();
                    pet.setName(pet_name.getText().toString());
                    pet.setTribe(pet_tribe.getText().toString());
                    pet.setClan(pet_clan.getText().toString());
                    String strSex=pet_sex.getText().toString();
                    int petSex=0;
                    // Pet sex text 公 becomes 1 and anything else becomes 0. The birthday is sent
                    // as the text shown in pet_birthday.
                    if (strSex.equals("公")) {
                        petSex=1;
                    }
                    pet.setSex(petSex);
                    pet.setBirthday(pet_birthday.getText().toString());
                    petPlanetManager.uploadPetInfo(pet, petFile, handler);
                }else {
                    // The isRegister flag in the registration preferences marks the flow as done.
                    // commit writes it synchronously before the activity leaves for MeActivity.
                    SharedPreferences preferences=getSharedPreferences(Constant.SHAREDPREFERENCES_REGISTER, MODE_PRIVATE);
                    SharedPreferences.Editor editor=preferences.edit();
                    editor.putBoolean("isRegister", true);
                    editor.commit();
                    Intent mIntent=new Intent(EnterActivity.this, MeActivity.class);
                    startActivity(mIntent);
                    finish();
                }   
                break;
            case Constant.ERROR:
                // A failure at any step ends the chain here. The spinner closes and the form stays
                // open for another submit, with isPetInfo and the chosen files kept.
                ErrorInfo error = (ErrorInfo)msg.obj;
                Utils.showToast(EnterActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                if (null!=mDialog) {
                    mDialog.cancel();
                }
                break;
            case Constant.UPLOAD_PET_INFO:
                if (null!=mDialog) {
                    mDialog.cancel();
                }
                Logger.d(tag, (String)msg.obj);
                // Requests the SCORE_PERFECT score for the user held by the application, then
                // marks registration done and leaves for MeActivity like the user-only path.
                petPlanetManager.scoreShare(PetPlanetApplication.getInstance().getUserInfo().getId(), Constant.SCORE_PERFECT, handler);
                SharedPreferences preferences=getSharedPreferences(Constant.SHAREDPREFERENCES_REGISTER, MODE_PRIVATE);
                SharedPreferences.Editor editor=preferences.edit();
                editor.putBoolean("isRegister", true);
                editor.commit();
                Utils.showToast(EnterActivity.this, (String)msg.obj, Toast.LENGTH_SHORT);
                Intent mIntent=new Intent(EnterActivity.this, MeActivity.class);
                startActivity(mIntent);
                finish();
                break;
            case Constant.HEAD:
                //arg1: 10 拍照，11 相册
                if (msg.arg1 == Constant.CAREMA_PHOTO) {
                    Logger.d(tag,"headType:"+headType);
                    // headType 1 means the person avatar. Any other value, including the initial
                    // 0, goes to the pet request codes.
                    if (headType==1) {
                        lunachTakePhoto(SAVE_AVATORNAME, CAMERA_REQUEST_CODE);
                    }else {
                        lunachTakePhoto(SAVE_PETPORTRAIT, PET_CAMERA_REQUEST_CODE);
                    }
                } else if (msg.arg1 == Constant.LOCAL_PHOTO) {
                    Logger.d(tag,"headType:"+headType);
                    if (headType==1) {
                        lunachImageGallery(IMAGE_REQUEST_CODE);
                    }else {
                        lunachImageGallery(PET_IMAGE_REQUEST_CODE);
                    }
                }
                break;
            default:
                break;
            }  
        };  
    };
    
    @Override
    protected void onPause() {
        super.onPause();
        // Dialogs are dismissed on pause so they do not outlive the window. Both are rebuilt on
        // the next click.
        if (null != addressDialog) {
            addressDialog.dismiss();
            addressDialog = null;
        }
        if (null != dateDialog) {
            dateDialog.dismiss();
            dateDialog = null;
        }
    }
   
   
}
