/*
 * Shows a paged, pull-to-refresh list of posts fetched by getSearchPost with an empty search
 * string, and lets the user search, open a post or switch boards. Each request posts its result
 * back to handler, which appends the page to posts, rebinds the adapter and stops the list's
 * refresh and load-more indicators. page and posts are shared between the request methods and
 * handler. onRefresh resets both, onLoadMore advances page, and an error rolls page back. The
 * title drop-down toggles a ModeratorsPopupWindow, whose board choice arrives in handler as
 * UPDATE_UI and replaces this screen with PostActivity.
 */
package com.ralsadex.xiaohuaidan.activity.home;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ralsadex.xiaohuaidan.widget.ModeratorsPopupWindow;
import com.ralsadex.xiaohuaidan.widget.XListView;

import java.util.ArrayList;

/***
 * @Description:知识课堂帖子列表
 */
public class KnowledgeClassroomActivity extends Activity implements XListView.IXListViewListener{

	private final String tag = KnowledgeClassroomActivity.class.getSimpleName();
	private IPetPlanetManager planetManager;
	private ImageButton left,right;
	private ImageView deleteText;
	private EditText etSearch;
	private Button btnSearch;
	private TextView center;
	private LinearLayout head_ll;
	private XListView xListView ;
	/**
	 * Page of the most recent request, counted from 1; it is also used to scroll to the start of a
	 * newly added page.
	 */
	private int page =1;
	private KnowledgeClassroomAdapter knowledgeClassroomAdapter;
	private ModeratorsPopupWindow moderatorsPopupWindow;
	/**
	 * Every post loaded since the last refresh, in page order; the adapter is bound to this list
	 * once any post has arrived.
	 */
	private ArrayList<Post> posts = new ArrayList<Post>();
	
	/**
	 * True while the board popup is shown; the title click uses it to choose between showing and
	 * dismissing the popup.
	 */
	private boolean state = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_knowledge_classroom);
		PetPlanetApplication.getInstance().addActivity(this);
		planetManager =  PetPlanetManagerImpl.getInstance(this);
		initView();
		// The hint dialog stays up until handler receives either a result or an error, and both of
		// those branches hide it.
		Utils.showHintDialog(this);
		page = 1;
		//进入显示默认的所有的
		planetManager.getSearchPost("", page,handler);
	}
	
	private void initView() {
		head_ll = (LinearLayout) findViewById(R.id.head_ll);
		left =(ImageButton) findViewById(R.id.left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(btnClickListener);
		right =(ImageButton) findViewById(R.id.right);
		right.setVisibility(View.GONE);
		right.setOnClickListener(btnClickListener);

		
		center =(TextView) findViewById(R.id.center);
		center.setOnClickListener(btnClickListener);
		center.setText("保健星");
		changeCenterState(R.drawable.home_post_down);

		
		deleteText = (ImageView) findViewById(R.id.deleteText);
		deleteText.setOnClickListener(btnClickListener);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(btnClickListener);
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the search box holds text.
				if(s.length() == 0){
					deleteText.setVisibility(View.GONE);
				}else{
					deleteText.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		if(knowledgeClassroomAdapter == null){
			knowledgeClassroomAdapter = new KnowledgeClassroomAdapter(this);
		}
		xListView.setAdapter(knowledgeClassroomAdapter);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// 列表带有下拉刷新头部，位置需减一
				int index = position - 1;
				// Position 0 is the header, which gives index -1, and a footer row lies past the
				// last post, so taps on either are ignored.
				if(index >= 0 && index < posts.size()){
					PostDetailedActivity.launchAsHtml(KnowledgeClassroomActivity.this, posts.get(index), true);
				}
			}
		});
	}
	
	//返回按钮，选择按钮
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id. left:
				finish();
				break;
			case R.id.center:
				if(state){
					changeCenterState(R.drawable.home_post_down);
					ModeratorsPopupWindow.dismissPop();
					state = false;
				}else{
					changeCenterState(R.drawable.home_post_on);
					// The popup is built in onResume, so it exists by the time the title can be
					// clicked.
					moderatorsPopupWindow.showAsDropDown(head_ll);
					state = true;
				}
				break;
			case R.id.btnSearch:
				//搜索
				String title = etSearch.getText().toString();
				// An empty box only shows a hint; otherwise the search runs in
				// SearchKnowledgeClassroomActivity with the typed title.
				if(TextUtils.isEmpty(title)){
					Utils.showToast(KnowledgeClassroomActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT);
					return;
		       }else{
		    	   SearchKnowledgeClassroomActivity.launch(KnowledgeClassroomActivity.this,title);
		       }
				break;
			case R.id.deleteText:
				etSearch.setText("");
				break;
			}
		}
	};
	
	private void changeCenterState(int res) {
		Drawable drawable = getResources().getDrawable(res);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first, or the icon would not be drawn.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		center.setText("保健星");
		center.setCompoundDrawables(null, null, drawable, null);
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.KNOWLEDGE_CLASSROOM://根据搜索的显示帖子列表 
				// The cast relies on the manager posting an ArrayList<Post> under this message
				// code.
				ArrayList<Post> lists = (ArrayList<Post>) msg.obj;
				 Utils.hideHintDialog();
				 // For an empty page with no posts loaded, a blank Post goes into the received list
				 // and is shown alone; loaded posts stay shown. posts is left unchanged.
				 if(lists.size() == 0){//说明没有数据
					 Post post = new Post();
					 lists.add(post);
					knowledgeClassroomAdapter.setList(posts.isEmpty() ? lists : posts);
				    xListView.setAdapter(knowledgeClassroomAdapter);
				    
				    knowledgeClassroomAdapter.notifyDataSetChanged();
				    xListView.stopRefresh();
				    xListView.stopLoadMore();
					 return;
				 } 
					 // Pages are appended in order; onRefresh has already cleared posts, so page 1
					 // starts a fresh list.
					 posts.addAll(lists);
					 knowledgeClassroomAdapter.setList(posts);
                     xListView.setAdapter(knowledgeClassroomAdapter);
                     
                     knowledgeClassroomAdapter.notifyDataSetChanged();
                     // Scrolls to the first row of the page just added, taking ten rows per page:
                     // after page 3 arrives, the list jumps to position 20.
                     xListView.setSelection((page -1) * 10);
                     xListView.stopRefresh();
	                 xListView.stopLoadMore();
				break;
			case Constant.ERROR://请求失败
				 ErrorInfo info = (ErrorInfo) msg.obj;
					if (info != null) {
						String message = info.getMessage();
						Utils.showToast(KnowledgeClassroomActivity.this, message, Toast.LENGTH_SHORT);
					}
                     Utils.hideHintDialog();
                     if(xListView != null){
  					     xListView.stopRefresh();
  					     xListView.stopLoadMore();
                     }
                     // A failed page is asked for again by the next load-more.
                     if(page > 1){
                         page--;
                     }
				break;
				
			case ModeratorsPopupWindow.UPDATE_UI://切换中间的板块
				Bundle b = msg.getData();
				String name = b.getString("name");
				String id = b.getString("id");
				changeCenterState(R.drawable.home_post_down);
				state = false;
				// The chosen board opens in PostActivity and this screen closes, so going back
				// does not return here.
				PostActivity.launch(KnowledgeClassroomActivity.this,name, id);
				finish();
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new popup is built on every resume and bound to handler, so its board choice comes
		// back as UPDATE_UI.
		moderatorsPopupWindow = new ModeratorsPopupWindow(this, handler);
	}

	@Override
	public void onRefresh() {
		page = 1;
		// Clearing posts here makes the next KNOWLEDGE_CLASSROOM result start a new list rather
		// than add to the old one.
		posts.clear();
		planetManager.getSearchPost("", page,handler);
	}

	@Override
	public void onLoadMore() {
		if(posts !=null && posts.size() > 0){
			// The first post carries the total as a string that must parse as an integer; once the
			// loaded count reaches it (for example 30 of 30), no request is made and a toast says
			// everything is loaded.
			int total = Integer.parseInt(posts.get(0).getTotal());
			Logger.d(tag, "总页数："+total);
			if(posts.size() >= total){
				xListView.stopRefresh();
				xListView.stopLoadMore();
				Utils.showToast(KnowledgeClassroomActivity.this, "已经全部加载完成了", Toast.LENGTH_SHORT);
				return;
			}
		}
		// With nothing loaded yet, the check is skipped and the next page is requested anyway.
		page++;
		planetManager.getSearchPost("", page,handler);
		
	}
}
