/*
 * Splash screen that fades in an image and then moves to either the guide or the home screen. On
 * create it initializes ShareSDK, raises a launch counter kept at no more than 5, asks the manager
 * for auth, registers with the application, and loads face text on a background thread. The
 * animation's end calls init, which reads the isFirstIn preference to choose the next screen and
 * finishes this activity. The handler takes login replies, storing the user and opening
 * EnterActivity, or showing an error toast. login sends those requests using stored login records.
 */
package com.ralsadex.xiaohuaidan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.home.HomeActivity;
import com.ralsadex.xiaohuaidan.activity.login.EnterActivity;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.db.IDatabaseDAO;
import com.ralsadex.xiaohuaidan.db.impl.DatabaseDaoImpl;
import com.ralsadex.xiaohuaidan.model.ErrorInfo;
import com.ralsadex.xiaohuaidan.model.Login;
import com.ralsadex.xiaohuaidan.model.UserInfo;
import com.ralsadex.xiaohuaidan.utils.FaceConversionUtil;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.Utils;

import java.util.ArrayList;

public class WelcomeActivity extends Activity implements Animation.AnimationListener {
	private String tag = WelcomeActivity.class.getSimpleName();
	private ImageView img;
	private Animation alphaAnimation;
	/**
	 * Defaults to false and is only given a real value in init, from preferences.
	 */
	private boolean isFirstIn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		ShareSDK.initSDK(this);
		SharedPreferences sharedPreferences = this.getSharedPreferences(Constant.SHAREDPREFERENCES_LOGIN, Context.MODE_PRIVATE);
		// Example: a stored 4 becomes 5 and is written; a stored 5 is left as is, so the value
		// stops at 5.
		int n = sharedPreferences.getInt("feedback_number", 0);
		if(n<5){
			n++;
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("feedback_number",n);
			editor.commit();
		}
		IPetPlanetManager iPetPlanetManager = PetPlanetManagerImpl
                .getInstance(WelcomeActivity.this);
		// Given a new plain Handler rather than the handler field, so any reply goes to a handler
		// with no handleMessage override, not to this activity's switch.
		iPetPlanetManager.getAuth(new Handler());
		PetPlanetApplication.getInstance().addActivity(this);
		img = (ImageView) findViewById(R.id.img);
		alphaAnimation = AnimationUtils.loadAnimation(this,R.anim.welcome_alpha);
		alphaAnimation.setFillEnabled(true); // 让动画生效
		alphaAnimation.setFillAfter(true); // 设置动画在动画执行后再上一动画的截至也就是执行完成后的位置
		img.setAnimation(alphaAnimation);

		// onAnimationEnd calls init, so the next screen opens only once the fade is over.
		alphaAnimation.setAnimationListener(this);

		// Face text is loaded on a worker thread and is given the application rather than the
		// activity.
		new Thread(new Runnable() {
			public void run() {
				FaceConversionUtil.getInstace().getFileText(
						getApplication());
			}
		}).start();
	}



	@Override
	public void onAnimationStart(Animation animation) {


	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
		init();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// login succeeded (normal or third-party)
			case Constant.USERINFO:
			case Constant.USER_LOGIN:
				// Both login codes expect a UserInfo in obj.
				UserInfo userInfo = (UserInfo) msg.obj;
				PetPlanetApplication.getInstance().setUserInfo(userInfo);
				PetPlanetApplication.getInstance().setLogin(true);
				// Finishing after the launch keeps the splash off the back stack.
				EnterActivity.launch(WelcomeActivity.this);
				WelcomeActivity.this.finish();
				break;

			// common error info
			case Constant.ERROR:
				// A null obj skips the toast.
				ErrorInfo errorInfo = (ErrorInfo) msg.obj;
				if (errorInfo != null) {
					String message = errorInfo.getMessage();

					Utils.showToast(WelcomeActivity.this, message, Toast.LENGTH_SHORT);

				}

				break;

			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is not called, so every key, Back included, skips the activity's own handling and
		// false is returned.
		return false;
	}

	private void init() {
		// 读取SharedPreferences中需要的数据
		SharedPreferences preferences = getSharedPreferences(Constant.SHAREDPREFERENCES_NAME,
				MODE_PRIVATE);

		// 取得相应的值，如果没有该值，说明还未写入，用true作为默认值
		isFirstIn = preferences.getBoolean("isFirstIn", true);

		// 判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则跳转到主界面
		if (!isFirstIn) {
			// 使用Intent捆绑动作
			Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
			startActivity(intent);
			// Each branch finishes the splash after starting the next screen.
			finish();
		} else {
			Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
			startActivity(intent);
			finish();

		}

	}
	private void login() {
		IPetPlanetManager iPetPlanetManager = PetPlanetManagerImpl
				.getInstance(WelcomeActivity.this);
		IDatabaseDAO databaseDaoImpl = new DatabaseDaoImpl();

		ArrayList<Login> loginList = databaseDaoImpl.getLoginInfo();

		// A null or empty record list sends the user to the guide screen.
		if (loginList != null && loginList.size() > 0) {

			for (int i = 0; i < loginList.size(); i++) {

				// Only records with lastLogin equal to 1 start a login; if several match, each
				// sends its own request, and the last one sets the type and uuid kept in the
				// application.
				if (loginList.get(i).getLastLogin() == 1) {
					int type = loginList.get(i).getType();

					String uuid = loginList.get(i).getUuid();
					PetPlanetApplication.getInstance().setType(type);
					PetPlanetApplication.getInstance().setUuid(uuid);

					// An empty password means a third-party login by type and uuid; otherwise uuid
					// and password are sent.
					if (TextUtils.isEmpty(loginList.get(i).getPassword())) {
						Logger.d(tag, "进入第三方登录");
						iPetPlanetManager.userLogin(type, uuid, handler);
					} else {
						Logger.d(tag, "注册登录");
						iPetPlanetManager.userLogin(uuid, loginList.get(i)
								.getPassword(), handler);
					}

					Logger.i(tag, "uuid:" + uuid + "  type:" + type);
				} else {

					Logger.i(tag,
							"没有匹配结果！" + loginList.size() + " .."
									+ loginList.get(i).getUuid());
				}

			}

		} else {

			// The guide screen is also where init sends a first run.
			Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
			startActivity(intent);
			finish();

		}

	}

}
