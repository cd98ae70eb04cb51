/*
 * Lists either a user's fans or the users they follow, as chosen by the boolean passed to launch.
 * The title comes from the passed name, and tapping a row opens that user's WoActivity. The same
 * flag picks getMyFans or getMyAttention, both for page 1 in onCreate and for each onLoadMore. The
 * handler routes either answer into setData, which merges pages into fans. A hint dialog is shown
 * before the first request and hidden when an answer or an error arrives. After an empty later
 * page or a failure, the handler steps page back.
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
import com.ralsadex.xiaohuaidan.activity.home.WoActivity;
import com.ralsadex.xiaohuaidan.adapter.me.MyFansAdapter;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.model.ErrorInfo;
import com.ralsadex.xiaohuaidan.model.Fans;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.Utils;
import com.ralsadex.xiaohuaidan.widget.XListView;

import java.util.ArrayList;

/**
 * 我的信息 中的我的粉丝||关注
 * 
 * @Title: MyFansActivity
 * @Package com.ralsadex.xiaohuaidan.activity.me
 */
public class MyFansActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * Log tag for the launch values and the totals printed here.
	 */
	private String tag = MyFansActivity.class.getSimpleName();

	private ImageButton left;

	private TextView center;

	private XListView xListView;

	private MyFansAdapter myFansAdapter;

	private int page = 1;

	private String name;

	private String userId;

	/**
	 * true selects the fans list and its endpoint, false the followed-users list. It is assigned
	 * only in onCreate, so one screen never switches lists.
	 */
	private boolean fansOrAttention;

	private IPetPlanetManager petPlanetManager;

	/**
	 * Holds the entries of whichever list fansOrAttention selects, with all pages merged in order.
	 * List rows sit one position ahead of its indices.
	 */
	private ArrayList<Fans> fans = new ArrayList<Fans>();

	/**
	 * Both success codes go through setData, each with its own empty-list hint. The casts require
	 * obj to be an ArrayList<Fans> for those codes and an ErrorInfo for ERROR.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// fans loaded
			case Constant.GET_MY_FANS:
				Utils.hideHintDialog();
				setData("您还没有粉丝", msg);
				break;
			// followed users loaded
			case Constant.GET_MY_ATTENTION:
				Utils.hideHintDialog();
				setData("您还没有关注的人", msg);
				break;

			// request failed
			case Constant.ERROR:
				ErrorInfo errorInfo = (ErrorInfo) msg.obj;
				String message = errorInfo.getMessage();
				Utils.showToast(MyFansActivity.this, message, Toast.LENGTH_SHORT);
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
	 * id is stored under the key "id", which onCreate reads into userId.
	 */
	public static void launch(Context context, String name, String id,
			boolean fansOrAttention) {
		Intent intent = new Intent(context, MyFansActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("id", id);
		intent.putExtra("fansOrAttention", fansOrAttention);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.me_my_fans);
		PetPlanetApplication.getInstance().addActivity(this);

		initView();
		petPlanetManager = PetPlanetManagerImpl.getInstance(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			name = bundle.getString("name");
			userId = bundle.getString("id");
			fansOrAttention = bundle.getBoolean("fansOrAttention");
			Logger.d(tag, "name:" + name + "  userID:" + userId
					+ "  fansOrAttention:" + fansOrAttention);
			center.setText(name);
			// The adapter is built only when extras exist, because its constructor takes
			// fansOrAttention. Without extras nothing is attached or requested.
			if (myFansAdapter == null) {
				myFansAdapter = new MyFansAdapter(this, xListView,
						fansOrAttention);
			}
			xListView.setAdapter(myFansAdapter);

			// The handler hides this dialog in each of its three handled cases.
			Utils.showHintDialog(this);

			if (fansOrAttention) {
				petPlanetManager.getMyFans(userId, page, handler);
			} else {
				petPlanetManager.getMyAttention(userId, page, handler);
			}
		}
	}

	private void initView() {
		left = (ImageButton) findViewById(R.id.left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(btnClickListener);

		center = (TextView) findViewById(R.id.center);

		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Both lists open WoActivity with the tapped entry's customer id, where row 1 is
				// index 0. Taps do nothing while the list is empty.
				if (fansOrAttention) {
					if (fans != null && fans.size() > 0) {
						WoActivity.launch(MyFansActivity.this, fans.get(
								position - 1).getCustomerId());
					}
				} else {
					if (fans != null && fans.size() > 0) {
						WoActivity.launch(MyFansActivity.this, fans.get(
								position - 1).getCustomerId());
					}
				}
			}
		});
	}

	/**
	 * Merges one answered page into fans, for either list. hintText is shown only when page 1
	 * comes back empty.
	 */
	private void setData(String hintText, Message msg) {
		ArrayList<Fans> lists = (ArrayList<Fans>) msg.obj;
		if (lists.size() == 0) {
			xListView.stopRefresh();
			xListView.stopLoadMore();
			// A later empty page keeps the list and is asked for again.
			if (page > 1) {
				page--;
				return;
			}
			Utils.showToast(MyFansActivity.this, hintText, Toast.LENGTH_SHORT);
			return;
		}
		if (page == 1) {
			fans.clear();
		}
		fans.addAll(lists);
		Utils.hideHintDialog();
		myFansAdapter.setList(fans);
		xListView.setAdapter(myFansAdapter);
		myFansAdapter.notifyDataSetChanged();

		// Page 3 gives position 20, the first new row when pages hold ten entries.
		xListView.setSelection((page - 1) * 10);
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		if (fans != null && fans.size() > 0) {
			// total is compared with the number of entries held, so it counts entries. With total
			// 15 and 10 held, page 2 is requested; with 15 held, a toast says everything is
			// loaded. getTotal must hold a decimal int, or parseInt throws NumberFormatException.
			int total = Integer.parseInt(fans.get(0).getTotal());
			Logger.d(tag, "总页数：" + total);
			int currentSize = fans.size();
			if (currentSize == total) {
				xListView.stopRefresh();
				xListView.stopLoadMore();
				Utils.showToast(MyFansActivity.this, "已经全部加载完成了", Toast.LENGTH_SHORT);
				return;
			}
		}
		page++;
		// Using the same flag as onCreate keeps later pages on the same endpoint as page 1.
		if (fansOrAttention) {
			petPlanetManager.getMyFans(userId, page, handler);
		} else {
			petPlanetManager.getMyAttention(userId, page, handler);
		}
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
}
