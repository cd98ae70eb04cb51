/*
 * Handles sign-up by phone number with an SMS captcha, and sign-in through QQ, Sina Weibo or
 * Renren authorization. Button clicks check the input and call petPlanetManager, which reports
 * back through the inner handler using Constant codes. Platform results arrive through the
 * PlatformActionListener callbacks, which post status toasts through UIHandler to handleMessage.
 * State is shared across these steps: the clicked button sets type, login() sets userInfo and
 * UserIsExist, and the USERINFO branch reads all three later. tag, taken from the launching
 * intent, decides whether stored platform accounts are cleared first and where to go after login.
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
import android.view.View;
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

/**注册页面，也可通过第三方平台授权登录
 */
public class RegisterActivity extends Activity implements Handler.Callback, PlatformActionListener{
	/**
	 * What-codes posted through UIHandler to handleMessage, which shows one toast for each code.
	 */
	private final static int MSG_USERID_FOUND = 1;
	private final static int MSG_LOGIN = 2;
	private final static int MSG_AUTH_CANCEL = 3;
	private final static int MSG_AUTH_ERROR = 4;
	private final static int MSG_AUTH_COMPLETE = 5;
	
	private ImageButton back;//返回按钮
	private EditText captcha;//验证码
	private EditText password;//密码
	private EditText confirm_password;//确认密码
	private Button register_btn;//注册按钮
	private EditText number;//手机号
	private TextView get_captcha,login_qq,login_sina,login_renren,login_baidu;//获取短信验证码 
	private IPetPlanetManager petPlanetManager;
	private ProgressDialog mDialog;
	/**
	 * Set in onCreate from the "tag" extra, or "" when the intent has no extras; compared with
	 * "SettingActivity" to decide account clearing and where to go after login.
	 */
	private String tag;
	private String TAG=RegisterActivity.class.getSimpleName();
	/**
	 * Platform code set by the clicked button (0 Sina Weibo, 2 QQ, 3 Baidu, 4 Renren) and -1 until
	 * one is clicked; sent with the uuid to userLogin and stored in the Login row and the
	 * application.
	 */
	private int type=-1;
	/**
	 * Built by login() from the platform profile; the USERINFO branch reads its id, not the server
	 * reply's, for the stored uuid and alterLogin.
	 */
	private UserInfo userInfo;
	/**
	 * -1 before any platform login, 0 when login() found the uuid among stored logins, 1 when it
	 * created new rows; chooses the route after a non-new-user login.
	 */
	private int UserIsExist=-1;


	/**
	 * Puts the caller marker in the "tag" extra, which onCreate reads back.
	 */
	public static void launch(Context context,String tag) {
		final Intent intent = new Intent(context, RegisterActivity.class);
		intent.putExtra("tag", tag);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_register);
		petPlanetManager = PetPlanetManagerImpl.getInstance(this);
		initView();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			tag = bundle.getString("tag");
		}else {
			tag="";
		}
	}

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
		
		register_btn = (Button) findViewById(R.id.register_btn);
		register_btn.setOnClickListener(btnOnClickListener);

		get_captcha = (TextView) findViewById(R.id.get_captcha);
		get_captcha.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		get_captcha.setOnClickListener(btnOnClickListener);

		number = (EditText) findViewById(R.id.number);
		captcha = (EditText) findViewById(R.id.captcha);
		password = (EditText) findViewById(R.id.password);
		confirm_password = (EditText) findViewById(R.id.confirm_password);
	}

	/**
	 * One listener is shared by every clickable view and dispatches on the view id.
	 */
	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			/*返回*/
			case R.id.back:
				finish();
				break;
			/*注册按钮*/
			case R.id.register_btn:
				String str = number.getText().toString();
				if (TextUtils.isEmpty(str)) {
					Utils.showToast(RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT);
					break;
				}
				// Accepts exactly 11 characters starting with '1': "12345678901" passes, while
				// "02345678901" or a 10-character number is rejected. The captcha request below
				// uses the same check.
				if (str.length() != 11
						|| !str.substring(0, 1).equals("1")) {
					Utils.showToast(RegisterActivity.this, "请正确的输入手机格式", Toast.LENGTH_SHORT);
					break;
				}
				if (TextUtils.isEmpty(captcha.getText().toString())) {
					Utils.showToast(RegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT);
					break;
				}
				if (TextUtils.isEmpty(password.getText().toString())) {
					Utils.showToast(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT);
					break;
				}
				// length <= 5 is rejected, so six characters is the shortest accepted password.
				if (password.getText().toString().length() <= 5) {
					Utils.showToast(RegisterActivity.this, "请输入六位以上的密码，保证密码安全。", Toast.LENGTH_SHORT);
					break;
				}
				if (TextUtils.isEmpty(confirm_password.getText().toString())) {
					Utils.showToast(RegisterActivity.this, "请输入确认密码", Toast.LENGTH_SHORT);
					break;
				}
				if (!password.getText().toString()
						.equals(confirm_password.getText().toString())) {
					Utils.showToast(RegisterActivity.this, "两次密码输入不一样", Toast.LENGTH_SHORT);
					break;
				}
				// Reached only when every check passed; the reply returns on handler as
				// USER_REGISTER or ERROR.
				petPlanetManager.userRegister(str, password.getText().toString(), confirm_password.getText().toString(), captcha.getText().toString(), handler);
				break;
			/*腾讯qq登录授权*/
			case R.id.login_qq:
				// When opened from SettingActivity, the stored QQ account is removed first so
				// authorization starts again rather than reusing it; the Weibo and Renren cases do
				// the same.
				type=2;
				if (tag.equals("SettingActivity")) {
					Platform qq = new QQ(RegisterActivity.this);
					qq.removeAccount();
				}
				authorize(new QQ(RegisterActivity.this));
				break;
			/*新浪微博登录授权*/
			case R.id.login_sina:
				type=0;
				if (tag.equals("SettingActivity")) {
					Platform weibo = new SinaWeibo(RegisterActivity.this);
					weibo.removeAccount();
				}
				authorize(new SinaWeibo(RegisterActivity.this));
				break;
			/*人人网登录授权*/
			case R.id.login_renren:
				type=4;
				if (tag.equals("SettingActivity")) {
					Platform renren = new Renren(RegisterActivity.this);
					renren.removeAccount();
				}
				authorize(new Renren(RegisterActivity.this));
				break;
			/*百度登录授权*/
			case R.id.login_baidu:
				// Only records type 3 and shows a toast; no platform is authorized.
				type=3;
				Utils.showToast(RegisterActivity.this, "暂未开放！", Toast.LENGTH_SHORT);
				break;
			/*获取验证码*/
			case R.id.get_captcha:
				if (TextUtils.isEmpty(number.getText().toString())) {
					Utils.showToast(RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT);
				} else if (number.getText().toString().length() != 11
						|| !number.getText().toString().substring(0, 1)
								.equals("1")) {
					Utils.showToast(RegisterActivity.this, "请正确的输入手机格式", Toast.LENGTH_SHORT);
				} else {
					// The spinner cannot be cancelled by the user, so it stays until handler gets
					// GET_CHECKCODE or ERROR; both branches cancel it.
					showCodeDialog();
					petPlanetManager.getCheckCode(number.getText().toString(), handler);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/** 授权 */
	private void authorize(Platform plat) {
		// Registers this activity as the listener, so onComplete, onError and onCancel receive the
		// outcome. showUser(null) asks for the current user's profile, which is why those
		// callbacks act only on ACTION_USER_INFOR.
		if (plat == null) {
			return;
		}
		plat.setPlatformActionListener(this);
		// 关闭SSO授权
		plat.SSOSetting(true);
		// 要数据不要功能，主要体现在不会重复出现授权界面
		plat.showUser(null);
	}

	/**
	 * Runs from onComplete with the authorized platform. It reads the profile from the platform's
	 * db and looks for the uuid among stored Login rows. A known uuid gets alterLogin; a new one
	 * gets fresh Login and UserInfo rows. In both cases it then asks the server to log in by type
	 * and uuid, and the reply reaches handler as USERINFO or ERROR.
	 */
	private void login(Platform platform) {
		String name = platform.getDb().getPlatformNname();
		String uuid = platform.getDb().getUserId();
		String gender = platform.getDb().getUserGender();
		String head=platform.getDb().getUserIcon();
		String username=platform.getDb().getUserName();
		IDatabaseDAO databaseDAO=new DatabaseDaoImpl();
		ArrayList<Login> logins = databaseDAO.getLoginInfo();
		ArrayList<String> ids=new ArrayList<String>();
		// Collects stored uuids so the lookup is a contains check; an empty table leads to the
		// else branch.
		for (int i = 0; i < logins.size(); i++) {
			ids.add(logins.get(i).getUuid());
		}
		if (ids.contains(uuid)) {
			Logger.d(TAG,"已经包含了该ID");
			UserIsExist=0;
			userInfo=new UserInfo();
			userInfo.setHead(head);
			userInfo.setName(username);
			int sex=0;
			// "m" in any case maps to sex 1; any other value, "f" included, maps to 0.
			if (gender.equalsIgnoreCase("m")) {
				sex=1;
			}else {
				sex=0;
			}
			userInfo.setSex(sex);
			userInfo.setId(uuid);
			// For a known uuid only alterLogin runs here; no UserInfo row is written.
			databaseDAO.alterLogin(uuid);
		}else {
			UserIsExist=1;
			Login login=new Login();
			login.setType(type);
			login.setName(name);
			login.setUuid(uuid);
			login.setLastLogin(1);
			databaseDAO.createdLogin(login);
			userInfo=new UserInfo();
			userInfo.setHead(head);
			userInfo.setName(username);
			int sex=0;
			if (gender.equalsIgnoreCase("m")) {
				sex=1;
			}else {
				sex=0;
			}
			userInfo.setSex(sex);
			userInfo.setId(uuid);
			databaseDAO.createdUserInfo(userInfo);
		}

		petPlanetManager.userLogin(type, uuid, handler);
		// Queues the "logging in" toast with the platform name for handleMessage.
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = platform.getDb().getPlatformNname();
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// The auth-complete toast is queued before login() runs its database and network steps.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			login(platform);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// The failure toast and account removal happen in handleMessage; the stack trace is
		// printed for every action.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_USERID_FOUND: {
			Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT)
					.show();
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
			// Removes the stored account of the platform that just failed, chosen by type, so the
			// next tap asks for authorization again; type 3 has no platform here.
			if (type==0) {
				Platform weibo = new SinaWeibo(RegisterActivity.this);
				weibo.removeAccount();
			}else if (type==2) {
				Platform qq = new QQ(RegisterActivity.this);
				qq.removeAccount();
			}else if (type==4) {
				Platform renren = new Renren(RegisterActivity.this);
				renren.removeAccount();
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
	 * Receives petPlanetManager results keyed by Constant codes; it is created with the activity,
	 * on the main thread, so its branches touch views directly.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 通用错误
			case Constant.ERROR: {
				// Cancels any open dialog and shows the server's message.
				ErrorInfo errorInfo = (ErrorInfo) msg.obj;
				if (mDialog != null) {
					mDialog.cancel();
				}
				Utils.showToast(RegisterActivity.this, errorInfo.getMessage(), Toast.LENGTH_SHORT);
				break;
			}
			// 验证码发送结果
			case Constant.GET_CHECKCODE: {
				String getCode = (String) msg.obj;
				if (mDialog != null) {
					mDialog.cancel();
				}
				Utils.showToast(RegisterActivity.this, getCode, Toast.LENGTH_SHORT);
				break;
			}
			// 注册成功
			case Constant.USER_REGISTER: {
				String register = (String) msg.obj;
				Utils.showToast(RegisterActivity.this, register, Toast.LENGTH_SHORT);
				// 注册成功就让进行登录
				Login info=new Login();
				info.setUuid(number.getText().toString());
				info.setLastLogin(1);
				info.setPassword(password.getText().toString());
				IDatabaseDAO databaseDAO=new DatabaseDaoImpl();
				databaseDAO.createdLogin(info);
				databaseDAO.alterLogin(number.getText().toString());
				petPlanetManager.userLogin(number.getText().toString(), password.getText().toString(), handler);
				break;
			}
			// 手机号登录成功
			case Constant.USER_LOGIN: {
				UserInfo userInfo = (UserInfo) msg.obj;
				// A null user is still marked as logged in; only the database write is skipped.
				if (userInfo != null) {
					IDatabaseDAO databaseDAO1=new DatabaseDaoImpl();
					databaseDAO1.createdUserInfo(userInfo);
				}
				PetPlanetApplication.getInstance().setLogin(true);
				PetPlanetApplication.getInstance().setUserInfo(userInfo);
				EnterActivity.launch(RegisterActivity.this);
				finish();
				break;
			}
			// 第三方平台登录成功
			case Constant.USERINFO: {
					new UserInfo();
					UserInfo userInfos=(UserInfo)msg.obj;
					if (mDialog!=null) {
						mDialog.cancel();
					}
					PetPlanetApplication.getInstance().setLogin(true);
					Utils.showToast(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT);
					PetPlanetApplication.getInstance().setType(type);
					// The uuid comes from the userInfo field built in login(), not from userInfos
					// in the reply.
					PetPlanetApplication.getInstance().setUuid(userInfo.getId());
					
					// For example, a stored alias "customer_7" with a reply id of 8 makes
					// isFirstIn true even though "isLoginIn" is already false.
					SharedPreferences pref = getSharedPreferences(Constant.SHAREDPREFERENCES_LOGIN,
							Context.MODE_PRIVATE);
					// Another user than the one last given the push alias counts as a first login too.
					boolean isFirstIn=pref.getBoolean("isLoginIn", true)
							|| !("customer_"+userInfos.getId()).equals(pref.getString("alias", null));
					if (!isFirstIn) {
						Logger.d("别名.....","customer_"+userInfos.getId());
					}else {
						SharedPreferences preferences = getSharedPreferences(Constant.SHAREDPREFERENCES_LOGIN,
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						// The flag and alias are committed before setAlias is called; gotResult
						// only logs the outcome, where 0 means success.
						editor.putBoolean("isLoginIn", false);
						editor.putString("alias", "customer_"+userInfos.getId());
						editor.commit();
						//设置极光别名id
						final String alias="customer_"+userInfos.getId();
						Logger.d("别名.....",alias);
				        JPushInterface.setAlias(RegisterActivity.this, alias, new TagAliasCallback() {
							
							@Override
							public void gotResult(int arg0, String arg1, Set<String> arg2) {
								if (arg0==0) {
									Logger.d(TAG,"极光别名设置成功。。。"+arg1);
								}else {
									Logger.d(TAG,"极光别名设置失败。。。"+arg1);
								}
							}
						});
					}
					// "1" sends the user to EnterActivity with the platform type and the locally
					// built profile.
					if (userInfos.getIsNewUser().equals("1")) {
						Logger.d(TAG,"新用户");
						EnterActivity.launch(RegisterActivity.this, type,userInfo);
					}else {
						// A returning user who came from SettingActivity goes on to MeActivity;
						// every other caller just finishes.
						if (UserIsExist==0) {
							Logger.d(TAG,"数据库有记录");
							if (!TextUtils.isEmpty(tag)) {
								if (tag.equals("SettingActivity")) {
									Intent intent=new Intent(RegisterActivity.this,MeActivity.class);
									startActivity(intent);
									finish();
								}else {
									finish();
								}
							}else {
								finish();
							}
						}else {
							Logger.d(TAG,"数据库无记录");
							// The uuid was new on this device: login() already created its rows,
							// and alterLogin is applied now.
							IDatabaseDAO databaseDAO=new DatabaseDaoImpl();
							databaseDAO.alterLogin(userInfo.getId());
							finish();
						}
					}
				break;
			}
			default:
				break;
			}

		}
	};
	
	/**
	 * Replaces mDialog on each call; the ERROR, GET_CHECKCODE and USERINFO branches cancel
	 * whichever dialog is current.
	 */
	private void showCodeDialog() {
		mDialog = new ProgressDialog(RegisterActivity.this);
		mDialog.setMessage("正在发送，请稍后.....");
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setCancelable(false);
		mDialog.show();
	}
}
