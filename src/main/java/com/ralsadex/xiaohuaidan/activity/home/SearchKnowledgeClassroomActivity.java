/*
 * Searches knowledge posts for the title passed to launch and shows the results as a
 * pull-to-refresh, load-more list. onCreate asks the data manager for page 1, and the handler
 * receives each reply. It appends the page to posts, rebinds the adapter and stops the list's
 * loading indicators. onRefresh and onLoadMore share page, posts and title with the handler.
 * onRefresh resets to page 1, and onLoadMore requests the next page until the loaded count reaches
 * the total. Item clicks index into posts, shifted by one for the header row.
 */
package com.ralsadex.xiaohuaidan.activity.home;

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
import com.ralsadex.xiaohuaidan.adapter.home.KnowledgeClassroomAdapter;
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
 * 搜索宠物知识活动
 */
public class SearchKnowledgeClassroomActivity extends Activity implements XListView.IXListViewListener {
	private final String tag = SearchKnowledgeClassroomActivity.class.getSimpleName();
	private ImageButton left;
	private ImageButton right;
	private TextView center;
	private XListView xListView;
	private IPetPlanetManager planetManager;// 数据实现类
	private KnowledgeClassroomAdapter knowledgeClassroomAdapter;
	/**
	 * One-based page number of the most recent request. The handler reads it to decide the
	 * empty-result case and the scroll position, so it must be set before each getSearchPost call.
	 */
	private int page = 1;
	private String title;

	/**
	 * The search text travels as the "title" extra, which onCreate reads back; without extras no
	 * request is made and the list stays empty.
	 */
	public static void launch(Context c, String title) {
		Intent i = new Intent(c, SearchKnowledgeClassroomActivity.class);
		i.putExtra("title", title);
		c.startActivity(i);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_search_knowledge_classroom);
		PetPlanetApplication.getInstance().addActivity(this);
		planetManager = PetPlanetManagerImpl.getInstance(this);
		initView();

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("title");
			Utils.showHintDialog(this);
			page = 1;
			// The reply comes back through handler as either a KNOWLEDGE_CLASSROOM list or an
			// ERROR; the hint dialog shown above is hidden in both branches.
			planetManager.getSearchPost(title, page, handler);
		}
	}

	private void initView() {
		this.left = (ImageButton) findViewById(R.id.left);
		this.left.setVisibility(View.VISIBLE);
		this.left.setOnClickListener(btnClickListener);

		this.right = (ImageButton) findViewById(R.id.right);
		this.right.setVisibility(View.GONE);
		this.right.setOnClickListener(btnClickListener);

		center = (TextView) findViewById(R.id.center);
		center.setText("宠物知识");

		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		if (knowledgeClassroomAdapter == null) {
			knowledgeClassroomAdapter = new KnowledgeClassroomAdapter(this);
		}
		xListView.setAdapter(knowledgeClassroomAdapter);

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// the list has a header view, so positions are shifted by one
				PostDetailedActivity.launchAsHtml(SearchKnowledgeClassroomActivity.this, posts.get(arg2 - 1), true);
			}

		});
	}

	/**
	 * Holds every page loaded so far; only onRefresh clears it, so pages accumulate across
	 * load-more calls.
	 */
	private ArrayList<Post> posts = new ArrayList<Post>();

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.KNOWLEDGE_CLASSROOM:
				ArrayList<Post> lists = (ArrayList<Post>) msg.obj;
				Utils.hideHintDialog();

				// The reply is appended before the empty check, so on page 1 an empty result
				// closes the screen with a toast.
				posts.addAll(lists);
				if (page == 1) {
					if (posts.size() <= 0) {
						Utils.showToast(SearchKnowledgeClassroomActivity.this, "没有搜到该宠物知识！", Toast.LENGTH_SHORT);
						finish();
					}
				}
				knowledgeClassroomAdapter.setList(posts);
				// Setting the adapter again resets the list's scroll position, which is why
				// setSelection follows.
				xListView.setAdapter(knowledgeClassroomAdapter);
				knowledgeClassroomAdapter.notifyDataSetChanged();
				// Scrolls to the first row of the newly loaded page when pages hold ten posts. For
				// example, page 3 gives position 20, and page 1 gives position 0.
				xListView.setSelection((page - 1) * 10);
				xListView.stopRefresh();
				xListView.stopLoadMore();
				break;
			case Constant.ERROR:
				Utils.hideHintDialog();
				ErrorInfo errorInfo = (ErrorInfo) msg.obj;
				if (errorInfo != null) {
					Utils.showToast(SearchKnowledgeClassroomActivity.this, errorInfo.getMessage(), Toast.LENGTH_SHORT);
				}
				if (xListView != null) {
					xListView.stopRefresh();
					xListView.stopLoadMore();
				}
				// A failed page is asked for again by the next load-more.
				if (page > 1) {
					// Undoes the increment made in onLoadMore so the page numbering stays aligned
					// with what was actually loaded.
					page--;
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onRefresh() {
		page = 1;
		// The list is emptied before the request, so the page-1 reply replaces the old rows
		// instead of being appended after them.
		posts.clear();
		planetManager.getSearchPost(title, page, handler);
	}

	@Override
	public void onLoadMore() {
		if (posts != null && posts.size() > 0) {
			// The total is read from the first post and compared with the list size, so it counts
			// posts. A non-numeric value makes parseInt throw.
			int total = Integer.parseInt(posts.get(0).getTotal());
			Logger.d(tag, "总页数：" + total);
			// For example, a total of 23 with 23 posts loaded stops here; with 20 loaded the next
			// page is requested.
			if (posts.size() >= total) {
				xListView.stopRefresh();
				xListView.stopLoadMore();
				Utils.showToast(this, "已经全部加载完成了", Toast.LENGTH_SHORT);
				return;
			}
		}
		// Incremented before the request so the handler sees the page being fetched; the ERROR
		// branch steps it back.
		page++;
		planetManager.getSearchPost(title, page, handler);
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			}
		}
	};
}
