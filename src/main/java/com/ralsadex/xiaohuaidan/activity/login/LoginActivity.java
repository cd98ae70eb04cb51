/*
 * Runs the login screen, which offers phone-number login and third-party login through ShareSDK
 * (QQ, Sina Weibo and Renren). Phone login checks the input and calls userLogin on the
 * PetPlanetManager with the activity's handler; the server answers as Constant.USER_LOGIN or
 * Constant.ERROR. A third-party button calls authorize, and the SDK reports back to onComplete,
 * onError or onCancel. These post status toasts through UIHandler to handleMessage, and onComplete
 * also calls login, which records the account in the local database and asks the server, whose
 * answer arrives as Constant.USERINFO. On success both paths store the user in
 * PetPlanetApplication, register the JPush alias "customer_<id>" when needed, and finish, with the
 * fields type, tag, userInfo and UserIsExist carrying state between the steps.
 */
package com.ralsadex.xiaohuaidan.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.home.HomeActivity;
import com.ralsadex.xiaohuaidan.activity.me.MeActivity;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.db.IDatabaseDAO;
import com.ralsadex.xiaohuaidan.db.impl.DatabaseDaoImpl;
import com.ralsadex.xiaohuaidan.model.ErrorInfo;
import com.ralsadex.xiaohuaidan.model.Login;
import com.ralsadex.xiaohuaidan.model.UserInfo;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * 选择登录方式
 */
public class LoginActivity extends Activity implements Handler.Callback, PlatformActionListener {

    private final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Codes for the Handler.Callback handleMessage below, which receives them from UIHandler; they
     * are kept apart from the Constant codes that the server replies deliver to the separate
     * handler field.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    /** 三方登录的类型，0.新浪微博 2.qq 3.百度 4.人人 */
    private int type = -1;

    private TextView login_forget_password;
    private TextView login_qq;
    private TextView login_renren;
    private TextView login_sina;
    private TextView login_baidu;
    private ImageButton back;
    private Button login_btn;
    private Button register_btn;
    private EditText number;
    private EditText password;

    /** 用于接收数据库中用户是否存在，这时候进行区分 数据库有记录 -- 0 数据库没有记录 -- 1 */
    private int UserIsExist = -1;

    /**
     * Local profile built by login() from the platform data; the USERINFO branch reads its id as
     * the uuid, so a third-party login must run login() before the server reply arrives.
     */
    private UserInfo userInfo;
    /**
     * Name of the calling screen, taken from the "tag" extra; "SettingActivity" makes third-party
     * buttons drop the stored authorization first and makes a successful login open MeActivity,
     * and it defaults to "" so the equals calls never see null.
     */
    private String tag;
    /**
     * Created only by showLoginDialog; the USERINFO branch cancels it only when it exists.
     */
    private ProgressDialog mDialog;

    /**
     * Starts this screen, passing the caller's name as the "tag" extra that onCreate reads back.
     */
    public static void launch(Context context, String tag) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }

    /**
     * Registers the activity with the application, binds the views and resolves tag before any
     * click can reach the listener that depends on it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        PetPlanetApplication.getInstance().addActivity(this);
        initView();
        Bundle bundle = getIntent().getExtras();
        if (null != bundle)
            tag = bundle.getString("tag");
        else
            tag = "";
    }

    /**
     * Every clickable view shares btnOnClickListener, which tells them apart by view id; the two
     * EditTexts are only read when a login is attempted.
     */
    private void initView() {
        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(btnOnClickListener);
        login_qq = (TextView) findViewById(R.id.login_qq);
        login_qq.setOnClickListener(btnOnClickListener);
        login_renren = (TextView) findViewById(R.id.login_renren);
        login_renren.setOnClickListener(btnOnClickListener);
        login_sina = (TextView) findViewById(R.id.login_sina);
        login_sina.setOnClickListener(btnOnClickListener);
        login_baidu = (TextView) findViewById(R.id.login_baidu);
        login_baidu.setOnClickListener(btnOnClickListener);
        login_btn = (Button) findViewById(R.id.login_btn);
        login_btn.setOnClickListener(btnOnClickListener);
        register_btn = (Button) findViewById(R.id.register_btn);
        register_btn.setOnClickListener(btnOnClickListener);
        login_forget_password = (TextView) findViewById(R.id.login_forget_password);
        // Draws the forgot-password text underlined so it reads as a link.
        login_forget_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        login_forget_password.setOnClickListener(btnOnClickListener);

        number = (EditText) findViewById(R.id.number);
        password = (EditText) findViewById(R.id.password);

    }

    /**
     * Single click dispatcher; each third-party case sets type before authorizing, because later
     * steps (database record, server call, error cleanup) read type rather than the platform
     * object.
     */
    private android.view.View.OnClickListener btnOnClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(android.view.View v) {
            switch (v.getId()) {
                // Back opens HomeActivity and finishes instead of returning to the previous
                // screen, matching onKeyDown.
                case R.id.back:
                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.login_btn:
                    // Checks run in order and stop at the first failure: empty number, then a
                    // number that is not 11 characters or does not start with "1", then an empty
                    // password, then a password of 5 characters or fewer; for example
                    // "13800000000" with "123456" passes, while "23800000000" or password "12345"
                    // only shows a toast.
                    if (TextUtils.isEmpty(number.getText().toString())) {
                        Utils.showToast(LoginActivity.this, "请输入手机号码", Toast.LENGTH_SHORT);
                    } else if (number.getText().toString().length() != 11
                            || !number.getText().toString().substring(0, 1).equals("1")) {
                        Utils.showToast(LoginActivity.this, "请正确的输入手机格式", Toast.LENGTH_SHORT);
                    } else if (TextUtils.isEmpty(password.getText().toString())) {
                        Utils.showToast(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT);
                    } else if (password.getText().toString().length() > 5) {
                        IPetPlanetManager petPlanetManager = PetPlanetManagerImpl.getInstance(LoginActivity.this);
                        // Resets type to -1 so a phone login is not stored as the last third-party
                        // type when the USER_LOGIN branch calls setType(type).
                        type = -1;
                        petPlanetManager.userLogin(number.getText().toString(), password.getText().toString(), handler);
                    } else
                        Utils.showToast(LoginActivity.this, "请输入六位以上的密码，保证密码安全。", Toast.LENGTH_SHORT);
                    break;
                case R.id.register_btn:
                    RegisterActivity.launch(LoginActivity.this, tag);
                    break;
                // QQ is type 2; coming from settings, the stored QQ authorization is removed so
                // authorize asks the user again instead of reusing the old account.
                case R.id.login_qq:
                    type = 2;
                    if (tag.equals("SettingActivity")) {
                        /** 这里是去掉对应的登录方式配置 */
                        Platform qq = new QQ(LoginActivity.this);
                        qq.removeAccount();
                    }
                    authorize(new QQ(LoginActivity.this));
                    break;
                case R.id.login_sina:
                    type = 0;
                    if (tag.equals("SettingActivity")) {
                        /** 这里是去掉对应的登录方式配置 */
                        Platform sinaWeibo = new SinaWeibo(LoginActivity.this);
                        sinaWeibo.removeAccount();
                    }
                    authorize(new SinaWeibo(LoginActivity.this));
                    break;
                case R.id.login_renren:
                    type = 4;
                    if (tag.equals("SettingActivity")) {
                        /** 这里是去掉对应的登录方式配置 */
                        Platform Renren = new Renren(LoginActivity.this);
                        Renren.removeAccount();
                    }
                    authorize(new Renren(LoginActivity.this));
                    break;
                // Baidu sets type 3 but starts no authorization, only a toast.
                case R.id.login_baidu:
                    type = 3;
                    Utils.showToast(LoginActivity.this, "暂未开放！", Toast.LENGTH_SHORT);
                    break;
                case R.id.login_forget_password:
                    ForgetPasswordActivity.launch(LoginActivity.this, tag);
                    break;
            }

        }
    };

    /**
     * Registers this activity for the platform's callbacks and asks for the authorized user's own
     * profile; success arrives in onComplete with ACTION_USER_INFOR, which triggers login.
     */
    private void authorize(Platform plat) {
        if (plat == null) {
            return;
        }
        plat.setPlatformActionListener(this);
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(true);
        plat.showUser(null);
    }

    /**
     * Reads the platform's stored user data, saves or updates the local login record, then sends
     * the server login; UserIsExist records which branch ran so the USERINFO handler can choose
     * where to go next.
     */
    private void login(Platform platform) {
        String type_name = platform.getDb().getPlatformNname();
        String uuid = platform.getDb().getUserId();
        String sex = platform.getDb().getUserGender();
        String icon = platform.getDb().getUserIcon();
        String name = platform.getDb().getUserName();

        /** 登录并存储信息 */
        IDatabaseDAO dao = new DatabaseDaoImpl();

        // All stored logins are loaded and their uuids collected, so an account is known if any
        // stored record, of any type, has the same uuid.
        ArrayList<Login> logins = dao.getLoginInfo();

        ArrayList<String> strings = new ArrayList<String>();

        for (int i = 0; i < logins.size(); i++) {
            strings.add(logins.get(i).getUuid());
        }

        // Known account: UserIsExist becomes 0, the profile is rebuilt from the platform data and
        // alterLogin updates the existing record for this uuid.
        if (strings.contains(uuid)) {
            Logger.d(TAG, "已经包含了该ID");
            UserIsExist = 0;
            userInfo = new UserInfo();
            userInfo.setHead(icon);
            userInfo.setName(name);
            int Nsex;
            // Gender "m" in either case maps to 1; any other value, such as "f", maps to 0.
            if (sex.equalsIgnoreCase("m"))
                Nsex = 1;
            else
                Nsex = 0;
            userInfo.setSex(Nsex);
            userInfo.setId(uuid);

            /** 修改对象 */
            dao.alterLogin(uuid);
        } else {

            // New account: UserIsExist becomes 1, and both a Login row (type, platform name, uuid,
            // lastLogin 1) and a UserInfo row are written before the server call.
            UserIsExist = 1;

            /** 将这条信息储存到数据库中去 */
            Login login = new Login();
            login.setType(type);

            login.setName(type_name);
            login.setUuid(uuid);
            login.setLastLogin(1);
            dao.createdLogin(login);
            userInfo = new UserInfo();
            userInfo.setHead(icon);
            userInfo.setName(name);
            int Nsex;
            if (sex.equalsIgnoreCase("m"))
                Nsex = 1;
            else
                Nsex = 0;
            userInfo.setSex(Nsex);
            userInfo.setId(uuid);
            dao.createdUserInfo(userInfo);

        }
        /** 调用数据请求 */

        IPetPlanetManager petPlanetManager = PetPlanetManagerImpl.getInstance(LoginActivity.this);
        // The server reply reaches handler as Constant.USERINFO or Constant.ERROR; the MSG_LOGIN
        // message below only shows a toast built from R.string.logining and the platform name.
        petPlanetManager.userLogin(type, uuid, handler);
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = (platform.getDb().getPlatformNname());
        UIHandler.sendMessage(msg, this);
    }

    /** 成功 */
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
            login(platform);
        }
    }

    /** 失败 */
    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        t.printStackTrace();
    }

    /** 取消 */
    public void onCancel(Platform platform, int i) {
        if (i == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    /**
     * Non-cancelable spinner, so the user cannot dismiss it while waiting.
     */
    private void showLoginDialog() {
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("正在登录，请稍后.....");
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /** 接收数据请求返回的结果信息 */
    @SuppressWarnings("unchecked")
    private Handler handler = new Handler() {
        // Created without a Looper during activity construction, so it handles server replies on
        // the main thread, where the toasts and activity starts below are allowed.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case Constant.USERINFO:
                    // This local variable is the server's profile and hides the field; the later
                    // LoginActivity.this.userInfo references deliberately use the local profile
                    // built by login().
                    UserInfo userInfo = (UserInfo) msg.obj;
                    if (mDialog != null)
                        mDialog.cancel();
                    /** 保存用户信息 */
                    PetPlanetApplication.getInstance().setLogin(true);
                    PetPlanetApplication.getInstance().setCustomerUrl(userInfo.getHead());
                    PetPlanetApplication.getInstance().setUserInfo(userInfo);
                    Utils.showToast(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT);
                    PetPlanetApplication.getInstance().setType(type);
                    PetPlanetApplication.getInstance().setUuid(LoginActivity.this.userInfo.getId());


                    /**
                     * 登陆成功后的别名设置
                     */

                    SharedPreferences loginPrefs = getSharedPreferences(Constant.SHAREDPREFERENCES_LOGIN, MODE_PRIVATE);
                    // Another user than the one last given the push alias counts as a first login too.
                    boolean isFirstIn = loginPrefs.getBoolean("isLoginIn", true)
                            || !("customer_" + userInfo.getId()).equals(loginPrefs.getString("alias", null));
                    if (isFirstIn) {
                        /** 提交别名设置 */
                        SharedPreferences settingPrefs = getSharedPreferences(Constant.SHAREDPREFERENCES_LOGIN, MODE_PRIVATE);
                        SharedPreferences.Editor editor = settingPrefs.edit();
                        // Saving the flag and alias before the JPush call means a later login by
                        // the same user skips registration even if this attempt is reported as
                        // failed.
                        editor.putBoolean("isLoginIn", false);
                        editor.putString("alias", "customer_" + userInfo.getId());
                        editor.commit();

                        String alias = "customer_" + userInfo.getId();
                        Logger.d("别名.....", alias);
                        JPushInterface.setAlias(LoginActivity.this, alias, new TagAliasCallback() {

                            @Override
                            public void gotResult(int arg0, String arg1, Set<String> arg2) {
                                // A result code of 0 means JPush accepted the alias; other codes
                                // are only logged.
                                if (arg0 == 0) {
                                    Logger.d(TAG, "极光别名设置成功。。。" + arg1);
                                } else
                                    Logger.d(TAG, "极光别名设置失败。。。" + arg1);
                            }
                        });

                    } else
                        Logger.d("别名.....", "customer_" + userInfo.getId());

                    // A user the server marks as new ("1") is sent to EnterActivity with the login
                    // type and local profile, and this screen stays open.
                    if (userInfo.getIsNewUser().equals("1")) {
                        Logger.d(TAG, "新用户");
                        EnterActivity.launch(LoginActivity.this, LoginActivity.this.type, LoginActivity.this.userInfo);

                    } else {

                        /** 区分数据库有记录和无记录两种情况 */
                        if (UserIsExist == 0) {
                            Logger.d(TAG, "数据库有记录");
                            if (!TextUtils.isEmpty(tag)) {
                                if (tag.equals("SettingActivity")) {
                                    startActivity(new Intent(LoginActivity.this, MeActivity.class));
                                }
                                finish();
                            } else
                                finish();
                        } else {
                            Logger.d(TAG, "数据库无记录");
                            IDatabaseDAO dao = new DatabaseDaoImpl();
                            dao.alterLogin(LoginActivity.this.userInfo.getId());
                            finish();
                        }
                    }
                    break;
                case Constant.USER_LOGIN: {
                    /** 手机号登录成功 */
                    UserInfo phoneUserInfo = (UserInfo) msg.obj;
                    PetPlanetApplication.getInstance().setLogin(true);
                    PetPlanetApplication.getInstance().setCustomerUrl(phoneUserInfo.getHead());
                    PetPlanetApplication.getInstance().setUserInfo(phoneUserInfo);
                    PetPlanetApplication.getInstance().setType(type);
                    PetPlanetApplication.getInstance().setUuid(phoneUserInfo.getId());

                    SharedPreferences phonePrefs = getSharedPreferences(Constant.SHAREDPREFERENCES_LOGIN, MODE_PRIVATE);
                    // Another user than the one last given the push alias counts as a first login too.
                    boolean isFirstLogin = phonePrefs.getBoolean("isLoginIn", true)
                            || !("customer_" + phoneUserInfo.getId()).equals(phonePrefs.getString("alias", null));
                    if (isFirstLogin) {
                        /** 提交别名设置 */
                        SharedPreferences settingPrefs = getSharedPreferences(Constant.SHAREDPREFERENCES_LOGIN, MODE_PRIVATE);
                        SharedPreferences.Editor editor = settingPrefs.edit();
                        editor.putBoolean("isLoginIn", false);
                        editor.putString("alias", "customer_" + phoneUserInfo.getId());
                        editor.commit();

                        String alias = "customer_" + phoneUserInfo.getId();
                        Logger.d("别名.....", alias);
                        JPushInterface.setAlias(LoginActivity.this, alias, new TagAliasCallback() {

                            @Override
                            public void gotResult(int arg0, String arg1, Set<String> arg2) {
                                if (arg0 == 0) {
                                    Logger.d(TAG, "极光别名设置成功。。。" + arg1);
                                } else
                                    Logger.d(TAG, "极光别名设置失败。。。" + arg1);
                            }
                        });

                    } else
                        Logger.d("别名.....", "customer_" + phoneUserInfo.getId());

                    /** 保存手机号登录记录 */
                    Login login = new Login();
                    login.setUuid(number.getText().toString());
                    login.setLastLogin(1);
                    login.setPassword(password.getText().toString());
                    IDatabaseDAO loginDao = new DatabaseDaoImpl();
                    loginDao.createdLogin(login);
                    if (!TextUtils.isEmpty(tag)) {
                        if (tag.equals("SettingActivity")) {
                            startActivity(new Intent(LoginActivity.this, MeActivity.class));
                        }
                        finish();
                    } else
                        finish();
                    break;
                }
                // Server failure: only the server's message is shown, and the screen stays open
                // for another attempt.
                case Constant.ERROR:
                    ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                    Utils.showToast(LoginActivity.this, errorInfo.getMessage(), Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    /**
     * Handles the UIHandler codes posted by this class; returning false tells the Handler the
     * message was not fully consumed.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_USERID_FOUND: {
                Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT).show();
            }
                break;
            case MSG_LOGIN: {
                String text = getString(R.string.logining, msg.obj);
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            }
                break;
            case MSG_AUTH_CANCEL: {
                Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
            }
                break;
            case MSG_AUTH_ERROR: {
                Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();

                // Removes the stored authorization for the platform that failed (0 Sina Weibo, 2
                // QQ, 4 Renren), so the next attempt starts a new authorization; other type values
                // change nothing.
                if (type == 0) {
                    Platform sinaWeibo = new SinaWeibo(this);
                    sinaWeibo.removeAccount();
                } else if (type == 2) {
                    /** 这里是去掉对应的登录方式配置 */
                    Platform qq = new QQ(LoginActivity.this);
                    qq.removeAccount();
                } else if (type == 4) {
                    /** 这里是去掉对应的登录方式配置 */
                    Platform Renren = new Renren(LoginActivity.this);
                    Renren.removeAccount();
                }

            }
            break;
            case MSG_AUTH_COMPLETE: {
                Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();

            }
            break;
        }
        return false;
    }
    
    /**
     * The first Back press (repeat count 0) goes to HomeActivity and finishes, and returning true
     * stops the default close; repeated presses and other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
