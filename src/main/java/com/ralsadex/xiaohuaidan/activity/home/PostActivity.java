/*
 * Shows the posts of one board, named by the name and id extras that launch puts in the Intent, as
 * a paged, pull-to-refresh list. Requests go through getMederatorPost with the board id and page,
 * and their results come back to handler, which replaces the list on page 1 and appends on later
 * pages. The title drop-down opens a ModeratorsPopupWindow. A board chosen there reloads this
 * screen in place, except board 6, which opens KnowledgeClassroomActivity. The right button opens
 * AddNewPostActivity for the current board, and tapping a post reports a page view before opening
 * its details.
 */
package com.ralsadex.xiaohuaidan.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.adapter.home.HomePostAdapter;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.model.ErrorInfo;
import com.ralsadex.xiaohuaidan.model.Post;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.Utils;
import com.ralsadex.xiaohuaidan.widget.ModeratorsPopupWindow;
import com.ralsadex.xiaohuaidan.widget.XListView;

import java.util.ArrayList;

/***
 * @Description:版主主题帖子
 */
public class PostActivity extends Activity implements XListView.IXListViewListener {
	private String tag = PostActivity.class.getSimpleName();
	private IPetPlanetManager petPlanetManager;
	private ImageButton left, right;
	private TextView center;
	private LinearLayout head_ll;
	/**
	 * The current board's display name and id; they are set from the Intent and replaced when
	 * another board is picked in the popup.
	 */
	private String name,id;
	private XListView xListView;
	private ModeratorsPopupWindow moderatorsPopupWindow;
	private HomePostAdapter homePostAdapter;
	/**
	 * True while the board popup is shown; the title click uses it to choose between showing and
	 * dismissing the popup.
	 */
	private boolean state = false;
	/**
	 * Page of the most recent request, counted from 1; page 1 makes handler replace the list
	 * instead of appending to it.
	 */
	private int page = 1;
	/**
	 * All posts of the current board loaded so far; the adapter is bound to this list.
	 */
	private ArrayList<Post> dayBoutiquePosts = new ArrayList<Post>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_post);
		PetPlanetApplication.getInstance().addActivity(this);
		initView();
		petPlanetManager = PetPlanetManagerImpl.getInstance(this);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			name = bundle.getString("name");
			id = bundle.getString("id");
			// This runs only when extras are present, because it puts name in the title; without
			// extras, name and id stay null.
			changeCenterState(R.drawable.home_post_down);
		}
		Utils.showHintDialog(this);
		// Binds the adapter to the emptied list before the first request, so the list shows
		// nothing until page 1 arrives.
		dayBoutiquePosts.clear();
		homePostAdapter.setList(dayBoutiquePosts);
		xListView.setAdapter(homePostAdapter);
		homePostAdapter.notifyDataSetChanged();
		page = 1;
		petPlanetManager.getMederatorPost(id,page, handler);
	}

	private void initView() {
		head_ll = (LinearLayout) findViewById(R.id.head_ll);
		left = (ImageButton) findViewById(R.id.left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(btnClickListener);
		right = (ImageButton) findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setBackgroundResource(R.drawable.home_send_post);
		right.setOnClickListener(btnClickListener);

		center = (TextView) findViewById(R.id.center);
		center.setOnClickListener(btnClickListener);

		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long rowId) {
				// 列表带有下拉刷新头部，位置需减一
				int index = position-1;
				if(index>=0 && index < dayBoutiquePosts.size()){
					// The page-view report is given the same handler, and it is sent before the
					// detail screen opens.
					petPlanetManager.addPostPageView(dayBoutiquePosts.get(index).getPostId(), handler);
					PostDetailedActivity.launch(PostActivity.this, dayBoutiquePosts.get(position-1));
				}
			}
		});
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		if (homePostAdapter == null) {
			homePostAdapter = new HomePostAdapter(this,xListView);
		}
		xListView.setAdapter(homePostAdapter);
	}

	// 返回按钮，选择按钮
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.center:
				if(state){
					changeCenterState(R.drawable.home_post_down);
					ModeratorsPopupWindow.dismissPop();
					state = false;
				}else{
					changeCenterState(R.drawable.home_post_on);
					moderatorsPopupWindow.showAsDropDown(head_ll);
					state = true;
				}
				break;
			case R.id.right:
				// The new post goes to the board whose id is current, which may have changed since
				// launch through the popup.
				AddNewPostActivity.launch(PostActivity.this,id);
				break;
			}
		}
	};

	private void changeCenterState(int res) {
		Drawable drawable = getResources().getDrawable(res);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		// Unlike KnowledgeClassroomActivity, the title here is the current board name, so name
		// must be set before this is called.
		center.setText(name);
		center.setCompoundDrawables(null, null, drawable, null);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.MEDERATOR_POST:// 版主帖子
				ArrayList<Post> lists = (ArrayList<Post>) msg.obj;
				Utils.hideHintDialog();
				// An empty page stops the loading indicators. On page 1 (a board with no posts) the
				// list is emptied; past the end the list stays and the page is asked for again.
				if (lists.size() == 0) {
					xListView.stopRefresh();
					xListView.stopLoadMore();
					if (page == 1) {
						dayBoutiquePosts.clear();
						homePostAdapter.notifyDataSetChanged();
					} else {
						page--;
					}
					Utils.showToast(PostActivity.this, "该板块下暂时没有帖子", Toast.LENGTH_SHORT);
					return;
				}
				// A refresh or a board switch sets page to 1, so the old posts are dropped here
				// rather than in onRefresh.
				if (page == 1) {
					dayBoutiquePosts.clear();
				}
				dayBoutiquePosts.addAll(lists);
				homePostAdapter.setList(dayBoutiquePosts);
				xListView.setAdapter(homePostAdapter);

				homePostAdapter.notifyDataSetChanged();
				// Scrolls to the first row of the new page at ten rows per page; for example, it
				// goes to position 10 after page 2.
				xListView.setSelection((page - 1) * 10);
				xListView.stopRefresh();
				xListView.stopLoadMore();
				break;
			case Constant.ERROR:// 请求失败
				ErrorInfo info = (ErrorInfo) msg.obj;

				String message = info.getMessage();
				Utils.showToast(PostActivity.this, message, Toast.LENGTH_SHORT);
				Utils.hideHintDialog();
				xListView.stopRefresh();
				xListView.stopLoadMore();
				// A failed page is asked for again by the next load-more.
				if (page > 1) {
					page--;
				}
				break;
			case ModeratorsPopupWindow.UPDATE_UI:// 切换中间的板块中的帖子
				Bundle b = msg.getData();

				// id must be numeric or parseInt throws. Board 6 opens KnowledgeClassroomActivity,
				// and this screen stays open underneath with its own board.
				if(Integer.parseInt(b.getString("id")) == 6){//点击的是知识课堂
					startActivity(new Intent(PostActivity.this,KnowledgeClassroomActivity.class));
					return;
				}
				// Switching boards resets paging, and the reply for page 1 then replaces the old
				// board's posts.
				name = b.getString("name");
				id = b.getString("id");
				changeCenterState(R.drawable.home_post_down);
				state = false;
				page = 1;
				petPlanetManager.getMederatorPost(id,page, handler);
				break;
			}
		}
	};

	/**
	 * Starts this screen for one board; onCreate reads the extras back under the same keys.
	 */
	public static void launch(Context context, String name, String id) {
		Intent i = new Intent(context, PostActivity.class);
		i.putExtra("name", name);
		i.putExtra("id", id);
		context.startActivity(i);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The popup is rebuilt on each resume and tied to handler, so board picks arrive as
		// UPDATE_UI.
		moderatorsPopupWindow = new ModeratorsPopupWindow(this, handler);
	}



	@Override
	public void onRefresh() {
		page = 1;
		// dayBoutiquePosts is not cleared here; the page-1 reply clears it, so the old posts stay
		// visible until then.
		petPlanetManager.getMederatorPost(id,page, handler);
		
	}

	@Override
	public void onLoadMore() {
	
		if(dayBoutiquePosts != null && dayBoutiquePosts.size() > 0){
		// total is read from the first post and must parse as an integer; loading stops only when
		// the loaded count equals it exactly, for example 20 loaded of 20.
		int total = Integer.parseInt(dayBoutiquePosts.get(0).getTotal());
		Logger.d(tag, "总页数："+total);
		if(dayBoutiquePosts.size() == total){
			xListView.stopRefresh();
			xListView.stopLoadMore();
			Utils.showToast(PostActivity.this, "已经全部加载完成了", Toast.LENGTH_SHORT);
			return;
		}}
		// With no posts loaded, the check is skipped and the next page is still requested.
		page++ ;
		petPlanetManager.getMederatorPost(id,page, handler);
		
	}
}
