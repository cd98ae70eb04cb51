/*
 * Shows a paged list of the posts a user has collected, and tapping a row opens that post's detail
 * screen. onCreate takes the user id from the launch intent and asks the data manager for page 1.
 * The manager answers through handler, which merges each page into posts and gives the list to the
 * adapter. onLoadMore moves page forward before each further request. The handler moves page back
 * when a later page comes back empty or fails, so page stays at the last page that arrived.
 */
package com.ralsadex.xiaohuaidan.activity.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.home.PostDetailedActivity;
import com.ralsadex.xiaohuaidan.adapter.me.MyCollectionPostAdapter;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.model.ErrorInfo;
import com.ralsadex.xiaohuaidan.model.Post;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.Utils;
import com.ralsadex.xiaohuaidan.widget.XListView;

import java.util.ArrayList;

/**
 * 我的信息 中的我的收藏 帖子
 * 
 * @Title: MyCollectionPostActivity
 * @Package com.ralsadex.xiaohuaidan.activity.me
 */
public class MyCollectionPostActivity extends Activity implements
		XListView.IXListViewListener {

	/**
	 * Log tag for the total printed in onLoadMore.
	 */
	private String tag = MyCollectionPostActivity.class.getSimpleName();

	private ImageButton left;

	private TextView center;

	private XListView xListView;

	private MyCollectionPostAdapter myCollectionAdapter;

	/**
	 * Pages count from 1. An answer for page 1 replaces the list's contents, and answers for later
	 * pages are appended.
	 */
	private int page = 1;

	private String userId;

	private IPetPlanetManager petPlanetManager;

	/**
	 * Holds every post loaded so far, in page order. List rows sit one position ahead of its
	 * indices, so row 1 is index 0.
	 */
	private ArrayList<Post> posts = new ArrayList<Post>();

	/**
	 * Built on the main thread while the activity is constructed, so it runs on the main looper
	 * and may touch the views. The casts require obj to be an ArrayList<Post> for
	 * GET_MY_COLLECTION_POST and an ErrorInfo for ERROR.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// collected posts loaded
			case Constant.GET_MY_COLLECTION_POST:
				ArrayList<Post> lists = (ArrayList<Post>) msg.obj;
				// An empty page 1 means nothing is collected, so only a toast is shown and posts
				// is left as it was.
				if (lists.size() == 0) {
					xListView.stopRefresh();
					xListView.stopLoadMore();
					// A later empty page keeps the list and is asked for again.
					if (page > 1) {
						page--;
						return;
					}
					Utils.showToast(MyCollectionPostActivity.this, "您还没有收藏的帖子", Toast.LENGTH_SHORT);
					return;
				}
				if (page == 1) {
					posts.clear();
				}
				posts.addAll(lists);
				myCollectionAdapter.setList(posts);
				xListView.setAdapter(myCollectionAdapter);
				myCollectionAdapter.notifyDataSetChanged();

				// Scrolls to the first row of the newest page when pages hold ten posts: page 3
				// gives position 20 and page 1 gives 0.
				xListView.setSelection((page - 1) * 10);
				xListView.stopRefresh();
				xListView.stopLoadMore();
				break;

			// request failed
			case Constant.ERROR:
				ErrorInfo errorInfo = (ErrorInfo) msg.obj;
				String message = errorInfo.getMessage();
				Utils.showToast(MyCollectionPostActivity.this, message, Toast.LENGTH_SHORT);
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
	 * Stores the user id under the same extra key that onCreate reads back.
	 */
	public static void launch(Context context, String userId) {
		Intent intent = new Intent(context, MyCollectionPostActivity.class);
		intent.putExtra("userId", userId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_my_fans);
		PetPlanetApplication.getInstance().addActivity(this);

		petPlanetManager = PetPlanetManagerImpl.getInstance(this);
		initView();

		// Without extras no request is made and userId stays null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getString("userId");

			petPlanetManager.getMyCollectionPost(userId, page, handler);
		}
	}

	private void initView() {
		left = (ImageButton) findViewById(R.id.left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(btnClickListener);

		center = (TextView) findViewById(R.id.center);
		center.setText("收藏帖");

		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setPullLoadEnable(true);
		// Only pull-up loading is on; with pull-down refresh off, onRefresh is left with an empty
		// body.
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		if (myCollectionAdapter == null) {
			myCollectionAdapter = new MyCollectionPostAdapter(this);
		}

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 1 opens posts index 0. The list is read at click time, so it includes every
				// page merged so far.
				PostDetailedActivity.launch(MyCollectionPostActivity.this,
						posts.get(position - 1));
			}
		});

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		if (posts != null && posts.size() > 0) {
			// getTotal on the first post is compared with the number of posts held, so it is an
			// item count. It must parse as a decimal int, or Integer.parseInt throws
			// NumberFormatException. Example: with total 23 and 20 posts held, page goes from 2 to
			// 3; with 23 held, no request is made.
			int total = Integer.parseInt(posts.get(0).getTotal());
			Logger.d(tag, "总页数：" + total);
			int currentSize = posts.size();
			if (currentSize == total) {
				xListView.stopRefresh();
				xListView.stopLoadMore();
				Utils.showToast(this, "已经全部加载完成了", Toast.LENGTH_SHORT);
				return;
			}
		}
		page++;
		petPlanetManager.getMyCollectionPost(userId, page, handler);
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				// The title bar's back button closes the screen.
				finish();
				break;

			default:
				break;
			}
		}
	};

}
