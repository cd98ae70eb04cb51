/*
 * Hosts the nearby-people screen, switching between a list fragment and a map fragment inside
 * R.id.content. The starting view comes from selectId in the launch extras (0 list, 1 map), and
 * the two-item navigation bar switches views on press. Each fragment receives the filter passed to
 * launch. The right title button opens the filter screen with the current selectId.
 */
package com.ralsadex.xiaohuaidan.activity.lbs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.w.song.widget.navigation.PressNavigationBar;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.BaseActivity;
import com.ralsadex.xiaohuaidan.model.NearbyHuman;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NewLBSActivity  extends BaseActivity{
	private ImageButton right;
	private TextView center;
	private PressNavigationBar pressNavigationBar;
	private String tag = LbsActivity.class.getSimpleName();
	private FrameLayout content;
	private NearbyHuman nearbyHuman;
	/**
	 * 0 means list and 1 means map; it stays 1 when there are no extras, but a Bundle without the
	 * key yields 0.
	 */
	public int selectId=1;
	/**
	 * Fragment 字符串 
	 */
	public final String MAP = "MapFragment";
	public final String LIST = "ListFragment";
	/**
	 * nearbyHuman may be null, which gives an unfiltered search.
	 */
	public static void launch(Context from, NearbyHuman nearbyHuman, int selectId){
		Intent it = new Intent(from, NewLBSActivity.class);
		it.putExtra("nearbyHuman", nearbyHuman);
		it.putExtra("selectId", selectId);
		from.startActivity(it);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_lbs);
		PetPlanetApplication.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			nearbyHuman = (NearbyHuman)bundle.getSerializable("nearbyHuman");
			selectId = bundle.getInt("selectId");
		}
		initView();
	}
	@Override
	protected void showPopupWindow(View view, int position) {
		super.showPopupWindow(view, position);
	}
	@Override
	protected void onResume() {
		super.onResume();
		showPopupWindow(pressNavigationBar, 1);
	}	
	private void initView(){
		center = (TextView)findViewById(R.id.center);
		center.setText("LBS");
		right = (ImageButton)findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(btnClickListener);

		pressNavigationBar = (PressNavigationBar)findViewById(R.id.pressNavigationBar);
		content = (FrameLayout)findViewById(R.id.content);
		initPressNavigationBar();
		// Any other selectId shows no fragment.
		if(selectId==0){
			showFragment(ListFragment.newInstance(nearbyHuman), LIST);
		}else if(selectId==1){
			showFragment(MapFragment.newInstance(nearbyHuman), MAP);
		}

	}

	private void initPressNavigationBar(){
		// Two entries with empty labels, so only the icons show; textSize and textColor have a
		// third value that is never read, because the loop runs over image.length.
		String[] text={"",""};
		int[] textSize={14,14,14};
		int[] textColor={Color.BLACK,Color.BLACK,Color.BLACK};
		int[] image={R.drawable.lbs_list_normal,R.drawable.lbs_map_normal};	
		int[] imageSelected={R.drawable.lbs_list_pressed,R.drawable.lbs_map_pressed};
		List<Map<String,Object>> pressBarList=new LinkedList<Map<String,Object>>();
		for (int i = 0; i < image.length; i++) {
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("text", text[i]);
			map.put("textSize", textSize[i]);
			map.put("textColor", textColor[i]);
			map.put("image", image[i]);
			map.put("imageSelected", imageSelected[i]);
			pressBarList.add(map);
		}
		// Marks the tab that matches selectId, which is the fragment initView shows.
		pressNavigationBar.setSelectedChildViewPosition(selectId);
		pressNavigationBar.addChild(pressBarList);
		pressNavigationBar.setPressNavigationBarListener(new PressNavigationBar.PressNavigationBarListener() {

			@Override
			public void onNavigationBarClick(int position, View view, MotionEvent e) {
				// Reacts only to ACTION_DOWN, so other touch events on the bar do nothing.
				switch(e.getAction()){
				case MotionEvent.ACTION_DOWN:
					if(position==0){
						selectId = 0;
						showFragment(ListFragment.newInstance(nearbyHuman), LIST);

					}else if(position==1){
						selectId = 1;
						showFragment(MapFragment.newInstance(nearbyHuman), MAP);
					}
					break;
				}
			}
		});
	}
	/**
	 * If a fragment with this tag is already registered, it is put back and the new details
	 * instance is dropped; otherwise details is used. Either way, the container's current fragment
	 * is replaced.
	 */
	private void showFragment(Fragment details,String tag) {  
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);  
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();  
		Log.i("fragment:", "fragment");
		if(fragment == null){  
			ft.replace(R.id.content, details, tag);  
		}else{  
			ft.replace(R.id.content, fragment, tag);  
		}  
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);  
		ft.commit();  
	}   
	/**按钮点击监听器*/
	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.right:
				// Passes the current selectId to the filter screen.
				NewScreeningActivity.launch(NewLBSActivity.this, selectId);
				break;
			}
		}
	};

}
