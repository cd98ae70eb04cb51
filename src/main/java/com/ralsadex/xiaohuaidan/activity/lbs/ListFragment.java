/*
 * Shows a paged list of nearby users, found either by the current location or by filter criteria
 * given at creation, and opens a user's page when a row is tapped. onCreateView resets to page 1
 * and sends the first request, and onLoadMore raises the page and requests the next one. Both
 * requests go through the shared manager, which answers the handler with either a result list or
 * an error. The handler reads the shared page field to choose between replacing and appending
 * rows, so page must be set before each request is sent.
 */
package com.ralsadex.xiaohuaidan.activity.lbs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.home.WoActivity;
import com.ralsadex.xiaohuaidan.adapter.lbs.NearbyHumanAdapter;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.model.ErrorInfo;
import com.ralsadex.xiaohuaidan.model.NearbyHuman;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.Utils;
import com.ralsadex.xiaohuaidan.widget.XListView;

import java.util.ArrayList;

public class ListFragment extends Fragment implements XListView.IXListViewListener {

    private String tag = ListFragment.class.getSimpleName();
    private XListView xListView;
    private NearbyHumanAdapter nearbyHumanAdapter;
    /**
     * Rows loaded so far, across all pages, in display order; the adapter and the click handler
     * both read this list.
     */
    private ArrayList<NearbyHuman> nearbyHumans = new ArrayList<NearbyHuman>();
    
    private IPetPlanetManager petPlanetManager;
    /**
     * Page being requested: reset to 1 by onCreateView, raised by onLoadMore, lowered again when a
     * request fails.
     */
    private int page = 1;
    private NearbyHuman nearbyHuman;// 点击筛选按钮传过来的值

    public ListFragment() {
	super();
    }

    /**
     * A null filter makes the fragment query by location, and a non-null one makes it use the
     * screening request for every page.
     */
    public static ListFragment newInstance(NearbyHuman nearbyHuman) {
	ListFragment listFragment = new ListFragment();
	listFragment.nearbyHuman = nearbyHuman;
	return listFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	petPlanetManager = PetPlanetManagerImpl.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View v = inflater.inflate(R.layout.new_lbs_list, container, false);
	initList(v);
	
	  page = 1;
	
	// The first request is sent only when a location fix exists; the hint dialog shown here is
	// hidden again by the handler.
	if(PetPlanetApplication.locData != null) {
	    Utils.showHintDialog(getActivity());
	    if(nearbyHuman != null) {
		petPlanetManager.screeningNearbyHuman(nearbyHuman,page, handler);
	    } else {
		petPlanetManager.getNearbyHuman(String.valueOf(PetPlanetApplication.locData.latitude), String.valueOf(PetPlanetApplication.locData.longitude),page , handler);
	    }
	} else {
	    Utils.showToast(getActivity(), "获取坐标失败！", Toast.LENGTH_SHORT);
	}
	return v;
    }

    private void initList(View view) {
	xListView = (XListView) view.findViewById(R.id.xListView);
	xListView.setPullLoadEnable(true); // 开启加载更多
	xListView.setPullRefreshEnable(false); // 关闭下拉刷新
	xListView.setXListViewListener(this); // 设置刷新加载的状态监听
	
	// The adapter is built once per fragment instance and reused if the view is created again.
	if (nearbyHumanAdapter == null) {
	    nearbyHumanAdapter = new NearbyHumanAdapter(getActivity());
	}
	xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    
	    @Override
	    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// position 0 is the list header, so data items are shifted by one
		if (position - 1 < 0 || position - 1 >= nearbyHumans.size()) {
		    return;
		}
		Logger.d(tag, "customerId：" + nearbyHumans.get(position - 1).getCustomerId());
		// Rows without a customer id are not opened.
		if(!TextUtils.isEmpty(nearbyHumans.get(position-1).getCustomerId())) {
		        WoActivity.launch(getActivity(), nearbyHumans.get(position-1).getCustomerId());
		}
	    }
	});
	xListView.setAdapter(nearbyHumanAdapter);
    }
    
    /**
     * Left empty because pull-to-refresh is switched off in initList.
     */
    @Override
    public void onRefresh() {
    }
    
    @Override
    public void onLoadMore() {
	// The first row carries the total count; once the loaded row count equals it, no request is
	// sent and the footer is stopped.
	if (nearbyHumans != null && nearbyHumans.size() > 0) {
	      int total = Integer.parseInt(nearbyHumans.get(0).getTotal());
	      Logger.d(tag, "总页数：" + total);
	      if (nearbyHumans.size() == total) {
	            xListView.stopRefresh();
	            xListView.stopLoadMore();
		Utils.showToast(getActivity(), "已经全部加载完成了", Toast.LENGTH_SHORT);
	            return;
	      }
	 }
	 // Without a filter the request needs coordinates, so it is skipped and page stays unchanged.
	 if (nearbyHuman == null && PetPlanetApplication.locData == null) {
	     xListView.stopLoadMore();
	     Utils.showToast(getActivity(), "获取坐标失败！", Toast.LENGTH_SHORT);
	     return;
	 }
	 // Raised before the call so the handler sees page above 1 and appends instead of replacing.
	 page++;
	 if(nearbyHuman != null) {
	     Logger.d(tag, "列表------筛选");
	     petPlanetManager.screeningNearbyHuman(nearbyHuman,page, handler);
	 } else {  
	     Logger.d(tag, "列表------附近的人");
	     petPlanetManager.getNearbyHuman(String.valueOf(PetPlanetApplication.locData.latitude), String.valueOf(PetPlanetApplication.locData.longitude),page , handler);
	 }  
    }

    /**
     * Built with no Looper argument, so it uses the Looper of the thread that creates the
     * fragment, and the list views are updated from that thread.
     */
    private Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case Constant.GET_NEARBY_HUMAN:
	    case Constant.SCREENING_NEARBY_HUMAN:
		ArrayList<NearbyHuman> lists = (ArrayList<NearbyHuman>) msg.obj;
		Utils.hideHintDialog();
		// Page 1 replaces the old rows; an empty first page clears the list and leaves early.
		if (page == 1) {
                        if (lists.size() == 0) {
                            xListView.stopRefresh();
                            xListView.stopLoadMore();
                            nearbyHumans.clear();
                            nearbyHumanAdapter.notifyDataSetChanged();
                            Utils.showToast(getActivity(), "您的附近没有宠友，请试试右上角的筛选按钮...", Toast.LENGTH_SHORT);
                            return;
                        }
                      nearbyHumans.clear();
		}
		nearbyHumans.addAll(lists);
		nearbyHumanAdapter.setList(nearbyHumans);
		xListView.setAdapter(nearbyHumanAdapter);
		nearbyHumanAdapter.notifyDataSetChanged();
		// Scrolls to the first row of the newly added page, e.g. page 3 gives (3 - 1) * 10 = 20.
		xListView.setSelection((page - 1) * 10);
		xListView.stopRefresh();
		xListView.stopLoadMore();
		break;
	    case Constant.ERROR:
		ErrorInfo errorInfo = (ErrorInfo) msg.obj;
		Utils.showToast(getActivity(), errorInfo.getMessage(), Toast.LENGTH_SHORT);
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
	};
    };
}
