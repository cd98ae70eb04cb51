/*
 * Resets a forgotten password in two steps through an SMS code, and also offers sign-in through
 * third-party social accounts. Clicks go to btnOnClickListener, which checks the input and calls
 * petPlanetManager; its results come back through the inner handler, keyed by Constant codes. A
 * passed code check turns both fields into password fields, and a successful reset stores a local
 * login record for the saved mobile and closes the screen. For social sign-in, authorize leads to
 * onComplete and then login, which writes the local database and requests the server login that
 * ends in the USERINFO branch. The fields type, userInfo, UserIsExist, mobile and the two step
 * flags carry state between these stages.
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
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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

/**
 * Acts as the ShareSDK listener for authorization results and as the UIHandler callback for the
 * short toasts those results post.
 */
public class ForgetPasswordActivity extends Activity implements Handler.Callback,PlatformActionListener {

	private IPetPlanetManager petPlanetManager;
	private TextView login_sina;
	private TextView login_renren;
	private TextView login_qq;
	private TextView login_baidu;
	private TextView get_captcha;//获取验证码
	private Button 	 next_btn;//下一步
	private ImageButton	 back;//返回
	
	/**
	 * The tag extra is later compared with "SettingActivity" to decide whether cached platform
	 * accounts are cleared before authorizing and where to go after login.
	 */
	public static	void	launch(Context context,String tag){//tag标识来源页面
		Intent  intent = new Intent(context,ForgetPasswordActivity.class);
		intent.putExtra("tag", tag);
		context.startActivity(intent);
	}
	
	private EditText number,password;
	
	private  String TAG = ForgetPasswordActivity.class.getSimpleName();
	
	/**
	 * Only chooses which hint text the empty-field toasts show; the CHECK_CODE branch sets it to
	 * false, and an error message sets it back to true.
	 */
	private  boolean  nextBtnState = true;//默认true :true.未获取验证码和忘记密码的输入框hint 
	/**
	 * Stays false once the code has been accepted, so from then on "next" submits the new password
	 * instead of checking the code again.
	 */
	private	 boolean  codeOrSubmit = true;//默认true : 获取验证码        false ：填写验证码或密码
	private  int	  type	= -1;//0:新浪  2:腾讯QQ  3:百度贴吧  4:人人网
	/**
	 * Set by login: 0 when the platform user id was already in the local login table, 1 when a new
	 * row had to be created.
	 */
	private	 int  	  UserIsExist = -1;//初始化userID是否存在于本地
	private  ProgressDialog  mDialog; //获取验证码过程中的提示
	private	 UserInfo userInfo;
	private  String tag;
	/**
	 * Holds the phone number captured when the code check passes, because the same field is
	 * cleared and reused for the new password.
	 */
	private  String mobile;//手机号码，用于找回密码[保存本地数据使用]
	/**
	 * Receives the results of the petPlanetManager calls, which are given this handler, and the
	 * cases run on the thread that created the activity.
	 */
	private	 Handler handler = new Handler(){
		@Override
		public	void	handleMessage(Message	msg){
			switch	(msg.what)	{
			case	MSG_LOGIN: {//错误提示
				ErrorInfo errorInfo = (ErrorInfo) msg.obj;
				if(mDialog!=null){
					mDialog.cancel();
				}
				Utils.showToast(ForgetPasswordActivity.this, errorInfo.getMessage(), Toast.LENGTH_SHORT);
				nextBtnState = true;
				break;
			}
			// The new password is read back from the confirm field, which at this stage must equal
			// the first field because the submit path checks that.
			case Constant.RETRIEVE_PASSWORD://找回密码
				String	response	= (String) msg.obj;
				Utils.showToast(ForgetPasswordActivity.this,response,Toast.LENGTH_SHORT);
				Login login = new Login();
				login.setUuid(mobile);
				login.setLastLogin(1);
				login.setPassword(password.getText().toString());
				IDatabaseDAO dao = new DatabaseDaoImpl();
				dao.createdLogin(login);
				finish();
				break;
			// Application-wide login state is set from the userInfo field that login built, while
			// the response object is used only for the alias and the new-user flag.
			case Constant.USERINFO://登陆操作
				new UserInfo();
				UserInfo userInforesponse	= (UserInfo) msg.obj;
				if(mDialog!=null){
					mDialog.cancel();
				}
				PetPlanetApplication.getInstance().setLogin(true);
				Utils.showToast(ForgetPasswordActivity.this, "登录成功", Toast.LENGTH_SHORT);
				PetPlanetApplication.getInstance().setType(type);
				PetPlanetApplication.getInstance().setUuid(userInfo.getId());
				SharedPreferences setting = getSharedPreferences(Constant.SHAREDPREFERENCES_LOGIN, MODE_PRIVATE);
				// Another user than the one last given the push alias counts as a first login too.
				boolean isFirstIn = setting.getBoolean("isLoginIn", true)//默认是第一次运行
						|| !("customer_" + userInforesponse.getId()).equals(setting.getString("alias", null));
				
				//判断是不是首次登录  
				if (!isFirstIn) { 
					String alias = "customer_"+ userInforesponse.getId();
					Logger.d("别名.....", alias);//每个用户不同的alias
				} else {  
					SharedPreferences mysettings = getSharedPreferences(Constant.SHAREDPREFERENCES_LOGIN, 	MODE_PRIVATE);  
					SharedPreferences.Editor editor = mysettings.edit();  
					editor.putBoolean("isLoginIn", false); 
					editor.putString("alias", "customer_" + userInforesponse.getId());
					editor.commit();   
					//设置别名
					String alias = "customer_"+ userInforesponse.getId();
					Logger.d("别名.....", alias);//每个用户不同的alias
					JPushInterface.setAlias(ForgetPasswordActivity.this, alias, new TagAliasCallback() {//极光设置别名
					@Override
					public void gotResult(int code, String alias, Set<String> tags) {
						if (code == 0) {
							Logger.d(TAG, "极光别名设置成功。。。" + alias);
						} else {
							Logger.d(TAG, "极光别名设置失败。。。"	+ alias);
						}
					}});
                }
				// Any value other than "1" falls through to the returning-user path.
				if(userInforesponse.getIsNewUser().equals("1")){//"1"为新用户
					Logger.d(TAG, "新用户");
					EnterActivity.launch(ForgetPasswordActivity.this,type,userInfo); 
				}else{//老用户
					// Only after SettingActivity does a known user go on to MeActivity; every
					// other source simply closes this screen.
					if(UserIsExist	==	0){//数据库有记录
						Logger.d(TAG, "数据库有记录");
						if(!TextUtils.isEmpty(tag)){
							if(tag.equals("SettingActivity")){//本地数据库有记录，且应该返回到MeActivity
								startActivity(new Intent(ForgetPasswordActivity.this ,MeActivity.class));
								finish();
							}else{
								finish();
							}
						}else{//数据库有记录
							finish();
						}
					}else{//数据库无记录
						Logger.d(TAG, "数据库无记录");
						// The new local user has its login row marked before the screen closes.
						IDatabaseDAO dao1 = new DatabaseDaoImpl();
						dao1.alterLogin(userInfo.getId());
						finish();
					}
				} 
			break; 
			// The hint changes to a password prompt and the input types switch to masked text, so
			// the same two fields now take the new password and its confirmation.
			case Constant.CHECK_CODE://验证码校验通过，切换为输入新密码
				nextBtnState = false;
				codeOrSubmit	= false;
				// Read before the field is cleared just below; later it is passed to
				// retrievePassword and saved as the login uuid.
				mobile = number.getText().toString();
				number.setText(""); 
				number.setHint("请输入新密码");
				number.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				number.setTransformationMethod(PasswordTransformationMethod.getInstance());
				password.setText("");
				password.setHint("确认新密码");
				password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				// Hiding the link keeps a code from being requested again while the fields hold
				// passwords.
				get_captcha.setVisibility(View.GONE);
			break;
			case Constant.GET_CHECKCODE:
				String getCode	= (String) msg.obj;
				if(mDialog!=null){
					mDialog.cancel();
				}
				Utils.showToast(ForgetPasswordActivity.this,getCode,Toast.LENGTH_SHORT);
				break;
			
			default: {
				break; 
			}
			}
		}};
	
	/**
	 * The views are set up before the extras are read, and a missing extras bundle leaves tag as
	 * an empty string rather than null.
	 */
	@Override
	protected	void	onCreate(Bundle	savedInstanceState)	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_forget_password);
		petPlanetManager = PetPlanetManagerImpl.getInstance(this);//获取单例网络接口对象
		initView();
		// Keeping tag non-null lets the click handlers call tag.equals without a null check.
		Bundle bd = this.getIntent().getExtras();
		if(bd != null){
			tag = bd.getString("tag");
		}else{
			tag = "";
		}
	}
	private	void	initView(){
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
		next_btn	=	(Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(btnOnClickListener);
		get_captcha	 = (TextView) findViewById(R.id.get_captcha);
		get_captcha.setVisibility(View.VISIBLE);
		get_captcha.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		get_captcha.setOnClickListener(btnOnClickListener);
		
		 number	 = (EditText) findViewById(R.id.number);
		 // Both fields begin as plain numeric input for phone number and code;
		 // HideReturnsTransformationMethod keeps the digits visible.
		 number.setInputType(InputType.TYPE_CLASS_NUMBER);//前段判断是不是全部的数字就可以了
		 number.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		 password	 = (EditText) findViewById(R.id.password);
		 password.setInputType(InputType.TYPE_CLASS_NUMBER);
		 password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	}
	
	/**
	 * These codes go only through UIHandler to the handleMessage callback below, apart from
	 * MSG_LOGIN, which the inner handler also switches on.
	 */
	private	static	final	int	MSG_USERID_FOUND	= 1;
	private	static	final	int	MSG_LOGIN	=	2;
	private	static	final	int	MSG_AUTH_CANCEL	=	3;
	private	static	final	int	MSG_AUTH_ERROR	=	4;
	private	static	final	int	MSG_AUTH_COMPLETE	=	5;
	
	/**
	 * SSO is turned on and showUser(null) asks for the authorized user's profile, whose outcome
	 * comes back through onComplete, onError or onCancel.
	 */
	private void authorize(Platform plat) {
		if	(plat	==	null)	{
			return;
		}
		plat.setPlatformActionListener(this); 
		plat.SSOSetting(true);
		plat.showUser(null);
	} 

	/**
	 * All the user details are read from the platform's local store, which is filled in once
	 * authorization has completed.
	 */
	private void login(Platform	plat){

		String	name	=	plat.getDb().getPlatformNname();
		String	uuid  = plat.getDb().getUserId();
		String gender = plat.getDb().getUserGender();
		String icon = plat.getDb().getUserIcon();
		String userName = plat.getDb().getUserName();
		//判断userID是否存在于本地数据库
		IDatabaseDAO dao = new DatabaseDaoImpl();  
		// The stored logins are gathered into a list of uuids so that the platform user id can be
		// found with contains.
		ArrayList<Login> loginId = dao.getLoginInfo();
		ArrayList<String> uuids = new ArrayList<String>();
		for(int	i=0;i<loginId.size();i++){
			uuids.add(loginId.get(i).getUuid());
		}
		if(	uuids.contains(uuid)){
			Logger.d(TAG, "已经包含了该ID");
			UserIsExist = 0;//userID存在于本地数据库中
			userInfo = new UserInfo();
			userInfo.setHead(icon);
			userInfo.setName(userName);
			// Gender "m" or "M" maps to 1; any other value maps to 0.
			userInfo.setSex(gender.equalsIgnoreCase("m")?1:0);
			userInfo.setId(uuid);
			dao.alterLogin(uuid);
		}else{
			UserIsExist = 1;//userID不存在于本地数据库中
			Login login = new Login();
			login.setType(type);
			login.setName(name);
			login.setUuid(uuid);
			login.setLastLogin(1);
			dao.createdLogin(login);//保存本地数据库
			userInfo = new UserInfo();
			userInfo.setHead(icon);
			userInfo.setName(userName);
			userInfo.setSex(gender.equalsIgnoreCase("m")?1:0);
			userInfo.setId(uuid);
			dao.createdUserInfo(userInfo);//保存本地数据库
		}
		// The server reply reaches the inner handler, and a successful one arrives as USERINFO,
		// which reads the userInfo and UserIsExist values set above.
		petPlanetManager.userLogin(type, uuid, handler);
		
		// Apart from that reply, a "logging in" toast is queued through UIHandler using the
		// platform name.
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat.getDb().getPlatformNname();
		UIHandler.sendMessage(msg, this);
	} 
	
	private View.OnClickListener btnOnClickListener =	new	View.OnClickListener()	{
		@Override
		public	void	onClick(View v)	{
			switch	(v.getId())	{
			case R.id.back://返回
				finish();
				break;
			case R.id.login_qq://QQ
				type = 2;
				// Coming from settings, the cached account is removed first, so the user has to
				// authorize again, possibly with another account.
				if(tag.equals("SettingActivity")){
					new QQ(ForgetPasswordActivity.this).removeAccount();//清除ID
				}
				authorize(new QQ(ForgetPasswordActivity.this));
				break;
			case R.id.login_sina://新浪微博
				type = 0;
				if(tag.equals("SettingActivity")){
					new SinaWeibo(ForgetPasswordActivity.this).removeAccount();
				}
				authorize(new SinaWeibo(ForgetPasswordActivity.this));
				break;
			case R.id.login_renren://人人网
				type = 4;
				if(tag.equals("SettingActivity")){
					new Renren(ForgetPasswordActivity.this).removeAccount();
				}
				authorize(new Renren(ForgetPasswordActivity.this));
				break;
			case R.id.login_baidu://百度贴吧  暂未开发
				type = 3;
				Utils.showToast(ForgetPasswordActivity.this, "暂未开放！", Toast.LENGTH_SHORT);
				break;
			case R.id.get_captcha://获取验证码
				// The number must be non-empty, exactly 11 characters long and begin with "1"; for
				// example "12345678901" passes, while "2345678901" fails on its length.
				if(	TextUtils.isEmpty(number.getText().toString())){
					Utils.showToast(ForgetPasswordActivity.this,"请输入手机号码",Toast.LENGTH_SHORT);
					break;
				}
				if(number.getText().toString().length()!=11||
						!number.getText().toString().substring(0, 1).equals("1")){
					Utils.showToast(ForgetPasswordActivity.this,"请正确的输入手机格式",Toast.LENGTH_SHORT);
					break;
				}
				// The dialog is not cancelable and closes only when the inner handler receives
				// GET_CHECKCODE or an error.
				showCodeDialog();//显示进度
				petPlanetManager.getCheckCode(number.getText().toString(), handler);
				break;
			case R.id.next_btn://下一步
				// Both fields must be filled in each stage; the flag only picks which wording the
				// toast uses.
				if(TextUtils.isEmpty(number.getText().toString())){
					if(nextBtnState){
						Utils.showToast(ForgetPasswordActivity.this,"请输入手机号码",Toast.LENGTH_SHORT);
					}else{
						Utils.showToast(ForgetPasswordActivity.this,"请输入密码",Toast.LENGTH_SHORT);
					}
					break;
				}
				if( TextUtils.isEmpty(password.getText().toString())){
					if(nextBtnState){
						Utils.showToast(ForgetPasswordActivity.this,"请输入验证码",Toast.LENGTH_SHORT);
					}else{
						Utils.showToast(ForgetPasswordActivity.this,"请输入确认密码",Toast.LENGTH_SHORT);
					}
					break;
				}
				//nextBtnState为true，且codeOrSubmit为true表示请输入获取验证码|  两个条件都满足才会进入
				if (nextBtnState && codeOrSubmit) {
					// The first field holds the phone number and the second the code, and a match
					// is reported back as CHECK_CODE.
					petPlanetManager.checkCode(number.getText().toString(), password
							.getText().toString(), handler);//验证手机号码和验证码是否匹配
				} else {//已验证验证码成功，提交新密码
					// The two new passwords must match exactly before anything is sent, and a
					// mismatch keeps the user on the password step.
					if (number.getText().toString().equals(password.getText().toString())) {
						petPlanetManager.retrievePassword(mobile, number.getText().toString(),
								password.getText().toString(), handler);//忘记密码
					} else {
						Utils.showToast(ForgetPasswordActivity.this, "两次密码输入不一样", Toast.LENGTH_SHORT);
						break;
					}
				}
				break;
			}
		}
	};
	
	
	/**
	 * Only the user-info action continues; the toast is queued first, then login runs and writes
	 * the local database.
	 */
	@Override
	public	void	onComplete(Platform	plat, int	action,	HashMap<String, Object>	res)	{
		if	(action	==	Platform.ACTION_USER_INFOR)	{
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE,	this);
			login(plat);
		}
	} 
	/**
	 * The stack trace is printed for every action, but the error toast and account removal happen
	 * only for the user-info action.
	 */
	@Override
	public	void	onError(Platform	plat, int	action,	Throwable	t)	{
		if	(action	==	Platform.ACTION_USER_INFOR)	{
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR,this);
		}
		t.printStackTrace();
	}
	/**
	 * A cancel only queues a toast; type and the shared fields keep their values.
	 */
	@Override
	public	void	onCancel(Platform	plat, int	action)	{
		if	(action	==	Platform.ACTION_USER_INFOR)	{
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL,this);
		}
	}

	/**
	 * Each call builds a fresh dialog and stores it in mDialog, which the handler branches later
	 * cancel.
	 */
	private	void showCodeDialog(){
			mDialog = new ProgressDialog(this);
			mDialog.setMessage("正在发送，请稍后.....");
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setCancelable(false);
			mDialog.show();
	}
	
	/**
	 * Each case only shows a toast, except that an auth error also drops the cached account for
	 * the current type.
	 */
	@Override
	public	boolean	handleMessage(Message	msg)	{
		switch	(msg.what)	{
		case	MSG_AUTH_ERROR: {
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
			// Type 3 has no case here, because that button only shows a toast and never
			// authorizes.
			if	(type	==	0)	{
				new SinaWeibo(this).removeAccount();
			}
			else	if	(type	==	2)	{
				new QQ(this).removeAccount();
			}
			else if(type == 4){
				new Renren(this).removeAccount();
			}
			break;
		}
		case	MSG_AUTH_CANCEL: {
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			break;
		}
		case	MSG_AUTH_COMPLETE: {
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
			break;
		}
		case	MSG_USERID_FOUND:	{
			Toast.makeText(this, R.string.userid_found,	Toast.LENGTH_SHORT).show();
			break;
		}
		case	MSG_LOGIN: {
			String text =	getString(R.string.logining,	msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			break;
		}
		}
		// Returns false for every message, so none is reported as consumed.
		return	false;
	}
}
