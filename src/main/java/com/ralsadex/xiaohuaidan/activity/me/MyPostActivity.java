/*
 * Shows the posts one user has published as a paged list, and tapping a row opens that post's
 * detail screen. The screen can be launched with a whole UserInfo or with only an id; onCreate
 * turns an id into a UserInfo that holds just that id. Page 1 is requested from onCreate on the id
 * path, and from onResume each time the screen comes to the front. onLoadMore asks for later
 * pages. The handler merges each page into dayBoutiquePosts, replacing the list on page 1, and
 * steps page back after an empty later page or a failure.
 */
package com.ralsadex.xiaohuaidan.activity.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.home.PostDetailedActivity;
import com.ralsadex.xiaohuaidan.adapter.me.MyPostAdapter;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.model.ErrorInfo;
import com.ralsadex.xiaohuaidan.model.Post;
import com.ralsadex.xiaohuaidan.model.UserInfo;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.Utils;
import com.ralsadex.xiaohuaidan.widget.XListView;

import java.util.ArrayList;

/**
 * 我的信息 中的我的帖子
 * 
 * @Title: MyPostActivity
 * @Package com.ralsadex.xiaohuaidan.activity.me
 */
public class MyPostActivity extends Activity implements XListView.IXListViewListener {

	private String tag = MyPostActivity.class.getSimpleName();

	private ImageButton left;

	private TextView center;

	private ImageButton right;

	private XListView xListView;

	private MyPostAdapter homePostAdapter;

	/**
	 * Every request after onCreate reads its id: onRefresh, onLoadMore and onResume.
	 */
	private UserInfo userInfo;

	private int page = 1;

	private IPetPlanetManager petPlanetManager;

	/**
	 * Holds every post loaded so far for the shown user. List rows sit one position ahead of its
	 * indices.
	 */
	private ArrayList<Post> dayBoutiquePosts = new ArrayList<Post>();

	/**
	 * The casts require obj to be an ArrayList<Post> for GET_MY_POST and an ErrorInfo for ERROR.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// own posts loaded
			case Constant.GET_MY_POST:
				ArrayList<Post> lists = (ArrayList<Post>) msg.obj;
				// The hint dialog is closed before the empty check, so it also goes away when a
				// page comes back empty.
				Utils.hideHintDialog();
				if (lists.size() == 0) {
					xListView.stopRefresh();
					xListView.stopLoadMore();
					// A later empty page keeps the list and is asked for again.
					if (page > 1) {
						page--;
						return;
					}
					Utils.showToast(MyPostActivity.this, "您还没有发布帖子", Toast.LENGTH_SHORT);
					return;
				}
				if (page == 1) {
					dayBoutiquePosts.clear();
				}
				dayBoutiquePosts.addAll(lists);
				homePostAdapter.setList(dayBoutiquePosts);
				xListView.setAdapter(homePostAdapter);
				homePostAdapter.notifyDataSetChanged();
				// Page 2 gives position 10, the first new row when pages hold ten posts.
				xListView.setSelection((page - 1) * 10);
				xListView.stopRefresh();
				xListView.stopLoadMore();
				break;

			// request failed
			case Constant.ERROR:
				ErrorInfo errorInfo = (ErrorInfo) msg.obj;
				String message = errorInfo.getMessage();
				Utils.showToast(MyPostActivity.this, message, Toast.LENGTH_SHORT);
				Utils.hideHintDialog();
				xListView.stopRefresh();
				xListView.stopLoadMore();
				// A failed page is asked for again by the next load-more.
				if (page > 1) {
					page--;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Passes the whole UserInfo. onCreate then makes no request, so the list first loads in
	 * onResume.
	 */
	public static void launch(Context context, UserInfo userInfo) {
		Intent intent = new Intent(context, MyPostActivity.class);
		intent.putExtra("userInfo", userInfo);
		context.startActivity(intent);
	}

	/**
	 * Passes only the id; onCreate builds a UserInfo from it.
	 */
	public static void launch(Context context, String id) {
		Intent intent = new Intent(context, MyPostActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_my_post);
		PetPlanetApplication.getInstance().addActivity(this);

		initView();
		petPlanetManager = PetPlanetManagerImpl.getInstance(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userInfo = (UserInfo) bundle.getSerializable("userInfo");
			// Only the id path builds a UserInfo here; a UserInfo passed through launch is used as
			// is.
			if (userInfo == null) {
				String id = bundle.getString("id");
				userInfo = new UserInfo();
				userInfo.setId(id);
				if (!TextUtils.isEmpty(id)) {
					Utils.showHintDialog(this);
					page = 1;
					petPlanetManager.getMyPost(userInfo.getId(), page, handler);
				}
			}
		}
	}

	private void initView() {
		left = (ImageButton) findViewById(R.id.left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(btnClickListener);

		right = (ImageButton) findViewById(R.id.right);
		right.setVisibility(View.GONE);
		right.setBackgroundResource(R.drawable.home_send_post);
		right.setOnClickListener(btnClickListener);

		center = (TextView) findViewById(R.id.center);
		center.setText("我的帖子");

		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions run one ahead of list indices, so row 1 opens the first post.
				PostDetailedActivity.launch(MyPostActivity.this,
						dayBoutiquePosts.get(position - 1), true);
			}
		});
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		if (homePostAdapter == null) {
			homePostAdapter = new MyPostAdapter(this, xListView);
		}
		xListView.setAdapter(homePostAdapter);
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// Resetting page to 1 makes the handler clear the list when the answer arrives. Pull-down
		// refresh is switched off in initView.
		page = 1;
		petPlanetManager.getMyPost(userInfo.getId(), page, handler);
	}

	@Override
	public void onLoadMore() {
		if (dayBoutiquePosts != null && dayBoutiquePosts.size() > 0) {
			// total is compared with the number of posts held, so it counts posts. With total 12
			// and 10 held, page 2 is requested; with 12 held, loading stops with a toast. getTotal
			// must hold a decimal int, or parseInt throws NumberFormatException.
			int total = Integer.parseInt(dayBoutiquePosts.get(0).getTotal());
			Logger.d(tag, "总页数：" + total);
			int currentSize = dayBoutiquePosts.size();
			if (currentSize == total) {
				xListView.stopRefresh();
				xListView.stopLoadMore();
				Utils.showToast(this, "已经全部加载完成了", Toast.LENGTH_SHORT);
				return;
			}
		}
		page++;
		petPlanetManager.getMyPost(userInfo.getId(), page, handler);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// userInfo is null only when the screen was started without extras, and then nothing
		// loads.
		if (userInfo != null) {
			// The list is loaded again from its first page.
			page = 1;
			petPlanetManager.getMyPost(userInfo.getId(), page, handler);
		}
	}
}
