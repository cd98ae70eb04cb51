/*
 * Runs the home screen: five category icons that show counts and open a category's post list, plus
 * a pull-to-refresh, load-more list of essence posts fetched page by page. Requests go through
 * IPetPlanetManager with the shared handler, and the results come back as Messages whose what
 * selects a branch in handleMessage. The page number, dayBoutiquePosts and the adapter are the
 * state those branches and the list callbacks share. onCreate first replays the stored last login,
 * then runs initView before the adapter is used, then requests the counts and page 1. A successful
 * login stores the user and sets a push alias once per user.
 */
package com.ralsadex.xiaohuaidan.activity.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.BaseActivity;
import com.ralsadex.xiaohuaidan.activity.me.FeedbackActivity;
import com.ralsadex.xiaohuaidan.adapter.home.DayBoutiquePostAdapter;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.db.IDatabaseDAO;
import com.ralsadex.xiaohuaidan.db.impl.DatabaseDaoImpl;
import com.ralsadex.xiaohuaidan.model.ErrorInfo;
import com.ralsadex.xiaohuaidan.model.Login;
import com.ralsadex.xiaohuaidan.model.Moderators;
import com.ralsadex.xiaohuaidan.model.Post;
import com.ralsadex.xiaohuaidan.model.UserInfo;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.Utils;
import com.ralsadex.xiaohuaidan.widget.XListView;

import java.util.ArrayList;
import java.util.Set;

public class HomeActivity extends BaseActivity implements XListView.IXListViewListener {

	private final String tag = HomeActivity.class.getSimpleName();
	private ImageView tucao, daiyang, miaomiao,baozhao, wangwang,top_img;
	private TextView tucao_txt, daiyang_txt, miaomiao_txt, baozhao_txt,wangwang_txt;
	private XListView xListView;
	/**
	 * Page number of the essence list, starting at 1; a result while it is 1 counts as a fresh
	 * load, so the handler clears the list, and load-more raises it before each request.
	 */
	private int page = 1;
	private DayBoutiquePostAdapter dayBoutiquePostAdapter;
	/**
	 * Backing list for the adapter; after any page-1 result, index 0 holds an empty Post
	 * placeholder row and the real posts follow.
	 */
	private ArrayList<Post> dayBoutiquePosts = new ArrayList<Post>();
	/**
	 * Login progress dialog from showLoginDialog; the ERROR branch and loginSuccess cancel it.
	 */
	private ProgressDialog mDialog;
	private IPetPlanetManager planetManager;
	private AlertDialog alertDialog;
	private int lastVisibleItemPosition;
	/**
	 * Last visible list position captured when a touch scroll starts, compared again when
	 * scrolling stops to tell the direction.
	 */
	private int lvIndext;
	/**
	 * Created on the activity's thread, so the manager's results are handled there and dispatched
	 * on msg.what.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.ERROR: // 错误信息
				if (mDialog != null) {
					mDialog.cancel();
				}
				Utils.hideHintDialog();
				ErrorInfo errorInfo = (ErrorInfo) msg.obj;
				if (errorInfo != null) {
					String text = errorInfo.getMessage();
					Utils.showToast(HomeActivity.this, text, Toast.LENGTH_SHORT);
				}
				if (xListView!=null) {
					xListView.stopRefresh();
					xListView.stopLoadMore();
				}
				// A failed page is asked for again by the next load-more.
				if (page > 1) {
					page--;
				}
				break;
			case Constant.USERINFO: // 登录成功
			case Constant.USER_LOGIN:
				loginSuccess(msg);
				break;
			case Constant.MODERATORS: 
				// Ids 1 to 5 are the same category ids the icon clicks pass to PostActivity, so
				// each count lands under its own icon; other ids are ignored.
				ArrayList<Moderators> lists = (ArrayList<Moderators>) msg.obj;
				for (int i = 0; i < lists.size(); i++) {
					if (lists.get(i).getId().equals("1")) {
						baozhao_txt.setText(lists.get(i).getNum());
					}else if (lists.get(i).getId().equals("2")) {
						miaomiao_txt.setText(lists.get(i).getNum());
					}else if (lists.get(i).getId().equals("3")) {
						tucao_txt.setText(lists.get(i).getNum());
					}else if (lists.get(i).getId().equals("4")) {
						wangwang_txt.setText(lists.get(i).getNum());
					}else if (lists.get(i).getId().equals("5")) {
						daiyang_txt.setText(lists.get(i).getNum());
					}
				}
				break;
			case Constant.ESSENCE_POST:
				ArrayList<Post> list = (ArrayList<Post>) msg.obj;
				Utils.hideHintDialog();
				if (page == 1) {// 首次加载和刷新操作
					dayBoutiquePosts.clear();
					// Empty Post kept at index 0 as the placeholder row; onLoadMore reads the
					// total from index 1 because of it.
					Post testPost=new Post();
					dayBoutiquePosts.add(testPost);
				}
				// An empty page keeps the posts already shown; on page 1 that is the placeholder
				// alone.
				if (list.size()==0) {
					dayBoutiquePostAdapter.setList(dayBoutiquePosts);
					xListView.setAdapter(dayBoutiquePostAdapter);
					dayBoutiquePostAdapter.notifyDataSetChanged();
					xListView.stopRefresh();
					xListView.stopLoadMore();
				}else {
					dayBoutiquePosts.addAll(list);
					dayBoutiquePostAdapter.setList(dayBoutiquePosts);
					xListView.setAdapter(dayBoutiquePostAdapter);
					dayBoutiquePostAdapter.notifyDataSetChanged();
					// Positions the list at (page-1)*10: page 1 stays at the top, page 2 selects
					// position 10, page 3 position 20.
					xListView.setSelection((page-1)*10);		
					xListView.stopRefresh();
					xListView.stopLoadMore();
					int num = getSharedPreferences(
							Constant.SHAREDPREFERENCES_LOGIN, Context.MODE_PRIVATE).getInt(
							"feedback_number", 0);	
					// Once the stored feedback_number reaches 5, every successful post load opens
					// the feedback dialog.
					if(num >= 5){ //反馈
						Logger.d(tag, "大于等于：" + num);
						showFeedback();
					}
				}
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		PetPlanetApplication.getInstance().addActivity(this);
		planetManager = PetPlanetManagerImpl.getInstance(this);
		
		//自动登录
		IDatabaseDAO dao = new DatabaseDaoImpl();
		ArrayList<Login> logins = dao.getLoginInfo();
		if(logins != null && logins.size() > 0){
			for (int i = 0; i < logins.size(); i++) {
				if (logins.get(i).getLastLogin() == 1) {
					showLoginDialog();
					int type = logins.get(i).getType();
					String uuid = logins.get(i).getUuid();
					PetPlanetApplication.getInstance().setType(type);
					PetPlanetApplication.getInstance().setUuid(uuid);
					// No stored password marks a third-party account, which logs in by type and
					// uuid; otherwise uuid and password are sent.
					if(TextUtils.isEmpty(logins.get(i).getPassword())){
						Logger.d(tag, "进入第三方登录");
						planetManager.userLogin(type,uuid, handler);
					}else{
						Logger.d(tag, "注册登录");
						planetManager.userLogin(uuid, logins.get(i).getPassword(), handler);
					}
					Logger.i(tag, "uuid:" + uuid + "  type:" + type);
				}else{
					Logger.i(tag, "没有匹配结果！" + logins.size() + " .." + logins.get(i).getUuid());
				}
			}
		}
		// initView must run before the lines below, since it creates dayBoutiquePostAdapter, which
		// is null until then.
		initView();
		planetManager.getModeratorsInfo(handler);
		// The hint dialog stays up until the ESSENCE_POST or ERROR branch hides it.
		Utils.showHintDialog(this);
		dayBoutiquePosts.clear();
		dayBoutiquePostAdapter.setList(dayBoutiquePosts);
		xListView.setAdapter(dayBoutiquePostAdapter);
		dayBoutiquePostAdapter.notifyDataSetChanged();
		// Starting at page 1 makes the first result clear the list and insert the placeholder row.
		page=1;
		planetManager.getEssencePost(page, handler);
	}
	@Override
	protected void showPopupWindow(View view, int position) {
		super.showPopupWindow(view, position);
	}

	/**
	 * Binds the icons and count labels, sets up the XListView so pull refresh and load more report
	 * to this activity, and creates the adapter only if none exists yet.
	 */
	private void initView() {
		wangwang=(ImageView) findViewById(R.id.wangwang);
		wangwang.setOnClickListener(btnOnClickListener);
		tucao=(ImageView) findViewById(R.id.tucao);
		tucao.setOnClickListener(btnOnClickListener);
		daiyang=(ImageView) findViewById(R.id.daiyang);
		daiyang.setOnClickListener(btnOnClickListener);
		miaomiao=(ImageView) findViewById(R.id.miaomiao);
		miaomiao.setOnClickListener(btnOnClickListener);
		baozhao=(ImageView) findViewById(R.id.baozhao);
		baozhao.setOnClickListener(btnOnClickListener);
		top_img=(ImageView) findViewById(R.id.top_img);
		top_img.setOnClickListener(btnOnClickListener);
		
		wangwang_txt=(TextView) findViewById(R.id.wangwang_txt);
		tucao_txt=(TextView) findViewById(R.id.tucao_txt);
		daiyang_txt=(TextView) findViewById(R.id.daiyang_txt);
		miaomiao_txt=(TextView) findViewById(R.id.miaomiao_txt);
		baozhao_txt=(TextView) findViewById(R.id.baozhao_txt);
		
		xListView=(XListView) findViewById(R.id.xListView);
		
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		if (dayBoutiquePostAdapter == null) {
			dayBoutiquePostAdapter = new DayBoutiquePostAdapter(this);
		}
		xListView.setAdapter(dayBoutiquePostAdapter);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// the first row is the list header
				int pos = position-1;
				// A click on the header gives pos -1 and is ignored; otherwise the post's view
				// count is reported and its detail page opened, with position 1 mapping to index 0
				// of dayBoutiquePosts.
				if (pos >= 0) {
					Logger.d(tag, "..."+ dayBoutiquePosts.get(pos).getPostId());
					planetManager.addPostPageView(dayBoutiquePosts.get(pos).getPostId(), handler);
					PostDetailedActivity.launch(HomeActivity.this, dayBoutiquePosts.get(position-1));					
				}
			}
		});
		xListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				//当listview不再滚动状态
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Compares with the position captured at touch start: moving from 5 to 12
					// counts as down, showing the back-to-top image and hiding the bottom menu; an
					// equal or smaller position counts as up and does the reverse.
					int position = view.getLastVisiblePosition();
					if (position > lvIndext) { //往下滑
						Logger.d(tag, "下滑");
						top_img.setVisibility(View.VISIBLE);
						if (bottomMenuPopupWindow!=null) {
							bottomMenuPopupWindow.hideAtLocation();
						}
					}else { //往上滑
						Logger.d(tag, "上滑");
						top_img.setVisibility(View.GONE);
						if (bottomMenuPopupWindow!=null) {
							bottomMenuPopupWindow.showAtLocation(xListView, Gravity.BOTTOM, 0, 0);
						}
						
					}
					break;
				//滚动时触发
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					lvIndext=view.getLastVisiblePosition();
					
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	/**
	 * Opens a dialog that back and outside touches can't close, with a custom layout whose three
	 * buttons share btnOnClickListener; of those, only refuse_btn dismisses it, through the
	 * alertDialog field.
	 */
	private void showFeedback() {
		alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
		alertDialog.setCancelable(false);// 点击界面是否可以让dialog消失
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.home_feedback);

		ImageView comment_btn = (ImageView) window
				.findViewById(R.id.comment_btn);
		comment_btn.setOnClickListener(btnOnClickListener);
		ImageView feedback_btn = (ImageView) window
				.findViewById(R.id.feedback_btn);
		feedback_btn.setOnClickListener(btnOnClickListener);

		ImageView refuse_btn = (ImageView) window
				.findViewById(R.id.refuse_btn);
		refuse_btn.setOnClickListener(btnOnClickListener);
	}
	private boolean scrollFlag = false;
	/**
	 * One listener serves the back-to-top image, the three feedback dialog buttons and the five
	 * category icons; each category passes its title and id to PostActivity.
	 */
	@SuppressLint("NewApi") private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_img:
				// Scrolls to the top over 500 ms and brings the bottom menu back, as an upward
				// scroll does.
				xListView.smoothScrollToPositionFromTop(0, 0, 500);
				if (bottomMenuPopupWindow!=null) {
					bottomMenuPopupWindow.showAtLocation(xListView, Gravity.BOTTOM, 0, 0);
				}
				break;
			case R.id.comment_btn:
				// Opens the app's store page in whichever activity handles ACTION_VIEW for that
				// URI.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);    
			    Uri content_url = Uri.parse("http://android.myapp.com/myapp/detail.htm?apkName=com.ralsadex.xiaohuaidan");   
			    intent.setData(content_url);  
			    startActivity(intent);
				break;
			case R.id.feedback_btn:
				startActivity(new Intent(HomeActivity.this, FeedbackActivity.class));
				break;
			case R.id.refuse_btn:
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				break;
				//顶部
			case R.id.wangwang:
				PostActivity.launch(HomeActivity.this, "汪汪星", "4");
				break;
			case R.id.tucao:
				PostActivity.launch(HomeActivity.this, "吐槽星", "3");

				break;
			case R.id.daiyang:
				PostActivity.launch(HomeActivity.this, "代养星", "5");

				break;
			case R.id.miaomiao:
				PostActivity.launch(HomeActivity.this, "喵喵星", "2");
				break;
			case R.id.baozhao:
				PostActivity.launch(HomeActivity.this, "爆照星", "1");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Handles USERINFO and USER_LOGIN: closes the login dialog, marks the app logged in, writes
	 * the UserInfo to the database and keeps its head URL and the object on the application.
	 */
	private void loginSuccess(Message msg) {
		if (mDialog != null) {
			mDialog.cancel();
		}
		PetPlanetApplication.getInstance().setLogin(true);
		UserInfo userInfo = (UserInfo) msg.obj;
		//写入数据库
		IDatabaseDAO dao = new DatabaseDaoImpl();
		dao.createdUserInfo(userInfo);
		Logger.d(tag, "头像：" + userInfo.getHead());
		PetPlanetApplication.getInstance().setCustomerUrl(userInfo.getHead());
		PetPlanetApplication.getInstance().setUserInfo(userInfo);
		
		
		// A missing flag, or another user than the one last given the alias, counts as a first
		// login; the flag is cleared before the alias is set, so the alias is sent only then.
		SharedPreferences loginPref = this.getSharedPreferences(Constant.SHAREDPREFERENCES_LOGIN, Context.MODE_PRIVATE);
		boolean isFirstIn = loginPref.getBoolean("isLoginIn", true)
				|| !("customer_" + userInfo.getId()).equals(loginPref.getString("alias", null));
		if (!isFirstIn) { // 不是第一次进入
			Logger.d("别名.....", "customer_" + userInfo.getId());
		} else { // 是第一次进入
			SharedPreferences preferences = this.getSharedPreferences(
					Constant.SHAREDPREFERENCES_LOGIN, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// commit writes synchronously, so the flag and alias are saved before the alias
			// request goes out.
			editor.putBoolean("isLoginIn", false);
			editor.putString("alias", "customer_" + userInfo.getId());
			editor.commit();
			String aliasName = "customer_" + userInfo.getId();
			Logger.d("别名.....", aliasName);
			JPushInterface.setAlias(HomeActivity.this, aliasName,
					new TagAliasCallback() {

						@Override
						public void gotResult(int code, String alias,
								Set<String> tags) {
							// Code 0 is success; either outcome only logs, and the saved flag and
							// alias stay, so the same user's next login does not send the alias
							// again.
							if (code == 0) {
								Logger.d(tag, "极光别名设置成功。。。" + alias);
							} else {
								Logger.d(tag, "极光别名设置失败。。。" + alias);
							}
						}
					});
		}
	}
	/**
	 * Spinner that the back button can't cancel; the handler's ERROR branch and loginSuccess close
	 * it.
	 */
	private void showLoginDialog() {
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("正在登录，请稍后.....");
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setCancelable(false);
		mDialog.show();
	}
	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		// Back to page 1 so the handler replaces the list rather than appending to it.
		page = 1;
		planetManager.getEssencePost(page, handler);
	}
	/** 加载更多 */
	@Override
	public void onLoadMore() {
		if (dayBoutiquePosts!=null&&dayBoutiquePosts.size()>1) {
			// Total comes from the first real post at index 1, and size > 1 makes sure one exists.
			// Example: a total of 23 with 24 rows means all posts are shown.
			int total = Integer.parseInt(dayBoutiquePosts.get(1).getTotal());
			Logger.d(tag, "总页数：" + total);
			// The size counts the placeholder row as well, so the posts are one fewer; when they
			// reach the total, no page is requested and page stays unchanged.
			if (dayBoutiquePosts.size() - 1 >= total) {
				xListView.stopRefresh();
				xListView.stopLoadMore();
				Utils.showToast(HomeActivity.this, "已经全部加载完成了", Toast.LENGTH_SHORT);
				return;
			}
		}
		// With no real posts yet, load-more always asks for the next page; an ERROR result lowers
		// page again.
		page++;
		planetManager.getEssencePost(page, handler);
	}
	
	@Override
	protected void onPause() { 
		super.onPause();
	}
	@Override
	protected void onStop() { 
		super.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Shows the bottom menu inherited from BaseActivity at the bottom of the list, creating it
		// through showPopupWindow with position 0 the first time.
		if (bottomMenuPopupWindow != null) {
			bottomMenuPopupWindow.showAtLocation(xListView, Gravity.BOTTOM, 0, 0);
		}else {
			showPopupWindow(xListView,0);
		}
		
	}
	
	
	
}
