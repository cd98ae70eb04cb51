/*
 * Shows people near the device's Baidu location, either as round portrait markers on a map or as a
 * pull-to-load list. onResume builds the views, starts a location client and, for each usable fix,
 * requests page one of nearby people. The shared handler receives those results, or screening
 * results from ScreeningActivity, appends them to nearbyHumans, and then either refreshes the list
 * or rebuilds the map overlay and zooms to fit it. Tapping a marker shows a popup, and tapping
 * that popup or a list row opens WoActivity for the customer. The fields page, listOrMap,
 * isScreeningBack and customerId carry state between these callbacks.
 */
package com.ralsadex.xiaohuaidan.activity.lbs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.BaseActivity;
import com.ralsadex.xiaohuaidan.activity.home.WoActivity;
import com.ralsadex.xiaohuaidan.activity.login.LoginActivity;
import com.ralsadex.xiaohuaidan.adapter.lbs.NearbyHumanAdapter;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.model.ErrorInfo;
import com.ralsadex.xiaohuaidan.model.NearbyHuman;
import com.ralsadex.xiaohuaidan.utils.Distance;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.Utils;
import com.ralsadex.xiaohuaidan.utils.image.cache.ImageLoader;
import com.ralsadex.xiaohuaidan.widget.XListView;

import java.util.ArrayList;
import java.util.Locale;

public class LbsActivity extends BaseActivity implements XListView.IXListViewListener {

	private String tag = LbsActivity.class.getSimpleName();
	/**
	 * Message code the handler answers by fitting the map to geoPoints; initOverlay posts it after
	 * placing the markers.
	 */
	public static final int SHOW_ALL_IMG = 1;
	// 定位相关
	private LocationClient mLocClient;
	/**
	 * Static fix shared by the whole screen: created in initMap, filled by MyLocationListenner,
	 * and read for popup distances, screening coordinates and later pages.
	 */
	public static LocationData locData = null;
	// UI相关
	public static MapView mMapView;
	private MapController mMapController = null;
	private MyLocationOverlay myLocationOverlay = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyOverlay mOverlay = null;

	private PopupOverlay pop = null; // 弹出泡泡图层，作为item对象的单击处理

	private TextView center;
	private ImageButton right, lbs_list_btn, lbs_map_btn;
	private IPetPlanetManager petPlanetManager;
	private ImageLoader mImageLoader;
	/**
	 * Points of the markers currently on the map, in the same order as the first entries of
	 * nearbyHumans; showAllImg reads them to centre and zoom.
	 */
	private ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
	private NearbyHumanAdapter nearbyHumanAdapter;
	private LinearLayout lbs_list_ll;
	private XListView xListView;
	/**
	 * One-based page of the current query; 1 makes the handler replace nearbyHumans, and higher
	 * pages append to it.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PetPlanetApplication app = PetPlanetApplication.getInstance();
		// The manager lives on the application object, so it is created and initialised only once,
		// and this happens before setContentView inflates the layout that holds the MapView.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager
					.init(new PetPlanetApplication.MyGeneralListener());
		}
		setContentView(R.layout.lbs);
		PetPlanetApplication.getInstance().addActivity(this);
	}

	@Override
	protected void showPopupWindow(View parent, int type) {
		super.showPopupWindow(parent, type);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		lbs_list_ll = (LinearLayout) findViewById(R.id.lbs_list_ll);
		lbs_list_ll.setVisibility(View.GONE);
		// 中间文字
		center = (TextView) findViewById(R.id.center);
		// Called from onResume, so these lookups, listeners and the reset to map mode run again on
		// every resume.
		center.setText("LBS");

		// 右侧 设置
		right = (ImageButton) findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(btnOnClickListener);

		lbs_list_btn = (ImageButton) findViewById(R.id.lbs_list_btn);
		lbs_list_btn.setOnClickListener(btnOnClickListener);

		lbs_map_btn = (ImageButton) findViewById(R.id.lbs_map_btn);
		lbs_map_btn.setOnClickListener(btnOnClickListener);

		// 1 selects map mode for incoming results; 2 is set by the list button.
		listOrMap = 1;

	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		// 初始化地图
		mMapView = (MapView) findViewById(R.id.mMapView);
		mMapController = mMapView.getController();
		mMapView.getController().setZoom(14);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);

		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// "all" asks for address fields, which is how the listener can read getAddrStr and
		// getDistrict.
		option.setAddrType("all");// 返回的定位结果包含地址信息
		// bd09ll is the coordinate system the map's GeoPoints use, so fixes can be placed without
		// conversion.
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		option.disableCache(true);// 禁止启用缓存定位
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 定位图层初始化
		myLocationOverlay = new MyLocationOverlay(mMapView);

		// 添加定位图层
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		// 修改定位数据后刷新图层生效
		mMapView.refresh();
	}

	private void initList() {
		xListView = (XListView) findViewById(R.id.xListView);
		// Only pull-up loading is enabled; onRefresh is empty, so pull-down refresh is switched
		// off.
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		if (nearbyHumanAdapter == null) {
			nearbyHumanAdapter = new NearbyHumanAdapter(LbsActivity.this);
		}

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// List positions are one ahead of nearbyHumans indexes, so position 1 reads entry
				// 0.
				Logger.d(tag, "customerId："+ nearbyHumans.get(position -1).getCustomerId());
				if(!TextUtils.isEmpty(nearbyHumans.get(position-1).getCustomerId())){
					// Marks list mode so the list is shown again when onResume runs on return from
					// WoActivity.
					isList = true;
					WoActivity.launch(LbsActivity.this, nearbyHumans.get(position - 1).getCustomerId());
				}
			}
		});
		xListView.setAdapter(nearbyHumanAdapter);
	}

	public Bitmap getViewBitmapRound(View v) {
		// Measuring with UNSPECIFIED gives the inflated view its natural size; the view is never
		// attached to a window, so it must be measured and laid out by hand before its drawing
		// cache holds anything.
		v.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		v.buildDrawingCache();
		Bitmap bitmap = v.getDrawingCache();
		// Same capture as getViewBitmap, then the bitmap is made round for use as a map marker.
		bitmap =  Utils.toRoundBitmap(bitmap);
		return bitmap;
	}
	public Bitmap getViewBitmap(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		v.buildDrawingCache();
		Bitmap bitmap = v.getDrawingCache();
		return bitmap;
	}

	/**
	 * Inflates the small portrait view that becomes one marker; the image is requested from the
	 * shared cache into headicon before the view is captured as a bitmap.
	 */
	private View addView(String imgUrl) {
		View view = LayoutInflater.from(this).inflate(R.layout.lbs_location_img, null);
		ImageView headicon = (ImageView) view.findViewById(R.id.headicon);
		PetPlanetApplication.setDefaultImg = false;
		PetPlanetApplication.IMAGE_CACHE.get(imgUrl, headicon);
		return view;
	}

	/**
	 * Builds the popup content for one person: portrait, pet name with a sex icon, breed, age and
	 * distance from the current fix.
	 */
	private View addPopView(NearbyHuman nearbyHuman) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.lbs_location_pop, null);
		ImageView headicon = (ImageView) view.findViewById(R.id.headicon);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView type = (TextView) view.findViewById(R.id.type);
		TextView age = (TextView) view.findViewById(R.id.age);
		TextView distance = (TextView) view.findViewById(R.id.distance);

		PetPlanetApplication.setDefaultImg = false;
		PetPlanetApplication.IMAGE_CACHE.get(nearbyHuman.getPetPortraitUrl(), headicon);

		name.setText(nearbyHuman.getPetName());
		if(!TextUtils.isEmpty(nearbyHuman.getSex())){
			Drawable drawable = null;
			// "0" selects the girl icon and any other non-empty value the boy icon; an empty sex
			// leaves the name without an icon.
			if(nearbyHuman.getSex().equals("0")){
				 drawable = getResources().getDrawable(R.drawable.me_sex_girl);
			}else{
				 drawable = getResources().getDrawable(R.drawable.me_sex_boy);
			}
			// setCompoundDrawables draws nothing for a drawable without bounds, so the icon is
			// sized to its minimum dimensions first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	        name.setCompoundDrawables(null, null, drawable, null);
		}
		type.setText(nearbyHuman.getBreed());
		age.setText(nearbyHuman.getPetAge() + "岁");

		double oldLat = locData.latitude;
		double oldLon = locData.longitude;
		// parseDouble throws if the person's latitude or longitude is missing or not numeric.
		double latitude = Double.parseDouble(nearbyHuman.getLatitude());
		double longitude = Double.parseDouble(nearbyHuman.getLongitude());
		double dis = Distance.doubleVal(oldLat, oldLon, latitude, longitude);
		Logger.i(tag, "经纬度："+nearbyHuman.getLatitude()+"....."+nearbyHuman.getLongitude());
		String str_unit = null;
		String str_km = null;
		// A distance of 1 or more is treated as kilometres. For example 2.345 is shown as "2.35km"
		// (Java rounds half up).
		if (dis >= 1) {
			str_unit = "km";
			str_km = String.format("%.2f", dis);
		} else {
			str_unit = "m";
			// Below 1 the value is rounded to two decimals and turned into metres: 0.4567 becomes
			// "0.46", then 460.0, shown as "460.00m". Locale.US keeps the decimal point that
			// parseDouble needs, whatever the device locale is.
			dis = Double.parseDouble(String.format(Locale.US, "%.2f", dis)) * 1000;
			str_km = String.format("%.2f", dis);
		}

		distance.setText(str_km + str_unit);
		return view;
	}

	public void initOverlay(ArrayList<NearbyHuman> nearbyHuman) {
		
		// Clearing removes every overlay, including the location overlay added in initMap, and
		// the points of the last markers.
		if(mMapView.getOverlays() != null && !mMapView.getOverlays().isEmpty()){
			mMapView.getOverlays().clear();
		}
		geoPoints.clear();
		// A fresh overlay is created each time; the launcher icon is only the default marker,
		// because every item gets its own portrait bitmap.
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.ic_launcher), mMapView);
		// 地图上最多显示10个覆盖物
		int size = 0;
		// For example, 15 people give 10 markers, and 6 people give 6.
		if(nearbyHuman.size() > 10){
			size = 10;
		}else{
			size = nearbyHuman.size();
		}
		Logger.d(tag, "size:"+size);
		for (int i = 0; i < size; i++) {
			// Degrees are scaled to the integer E6 form GeoPoint takes: latitude 31.2304 becomes
			// 31230400.
			GeoPoint geoPoint = new GeoPoint(
					(int) (Double.valueOf(nearbyHuman.get(i).getLatitude()) * 1e6),
					(int) (Double.valueOf(nearbyHuman.get(i).getLongitude()) * 1e6));
			OverlayItem item = new OverlayItem(geoPoint, "", "");
			item.setMarker(new BitmapDrawable(getViewBitmapRound(addView(nearbyHuman.get(i).getPortraitUrl()))));
			// Items are added from index 0, so MyOverlay.onTap's index also indexes nearbyHumans.
			mOverlay.addItem(item);
			geoPoints.add(geoPoint);
		}

		mMapView.getOverlays().add(mOverlay);

		Message msg = new Message();
		msg.what = SHOW_ALL_IMG;
		// Fitting the map is posted as a message instead of being done here; showAllImg waits a
		// further 500 ms on its own thread before posting the zoom.
		handler.sendMessage(msg);

		mMapView.refresh();

		// A new popup overlay replaces the previous one each time the markers are rebuilt, so pop
		// is null until the first results arrive.
		initPopView();

	}

	private void initPopView() {
		// 泡泡点击响应回调
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				pop.hidePop();
				mMapView.refresh();
				// customerId is whatever the last marker tap stored; a blank id opens nothing.
				Logger.d(tag, "customerId："+customerId);
				 if(!TextUtils.isEmpty(customerId)){
					 WoActivity.launch(LbsActivity.this, customerId);
				 }
			}
		};
		pop = new PopupOverlay(mMapView, popListener);
	}

	/**
	 * Index of the last tapped marker, written by MyOverlay.onTap.
	 */
	private int clickPop;

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// 地址
			String strLoc = location.getAddrStr();
			// Stored in the static district field so other classes can read the latest district.
			district = location.getDistrict();
			Logger.d(tag, "当前地址是："+strLoc + "  城市："
					+ location.getCity()+" 区域："+district);
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			Logger.d(tag, "当前经纬度是："+location.getLongitude()+"......."+location.getLatitude());
			// 定位精度
			locData.accuracy = location.getRadius();
			// 方向信息
			locData.direction = location.getDerect();
			Logger.d(tag, "Radius："+location.getRadius()+"  Derect:"+location.getDerect());
			// Only a fix with both coordinates positive is used; anything else, such as 0,0, shows
			// a toast instead.
			if(locData.latitude > 0&&locData.longitude > 0){
				myLocationOverlay.setData(locData);
				mMapView.refresh();
				// The fix is converted to E6 integers just as the markers are: 39.9 becomes
				// 39900000.
				mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)));
				
				// After a screening result, new fixes still move the map but no longer fetch
				// unfiltered results over the screened list.
				if(!isScreeningBack){
					// A new fix starts the list again at page 1.
					page = 1;
					petPlanetManager.getNearbyHuman(String.valueOf(locData.latitude),
							String.valueOf(locData.longitude), page, handler);
				}
				
			}else{
				Toast.makeText(LbsActivity.this, "定位不到当前定位位置，请重新定位！", Toast.LENGTH_SHORT).show();
			}
			
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 附近用户的覆盖物图层，点击覆盖物时弹出泡泡
	 */
	public class MyOverlay extends ItemizedOverlay<OverlayItem> {
		private Drawable marker;

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
			marker = defaultMarker;
		}

		@Override
		public boolean onTap(int index) {
			clickPop = index;
			OverlayItem item = getItem(index);
			// The default marker's width, less 30, is passed as the popup's vertical offset from
			// the tapped point.
			int Y = marker.getIntrinsicWidth();
			System.out.println(getItem(index).getTitle() + "  Y:" + Y);
			pop.showPopup(getViewBitmap(addPopView(nearbyHumans.get(index))),
					item.getPoint(), Y - 30);
			// Saved for the popup click listener, which opens WoActivity with this id.
			customerId = nearbyHumans.get(index).getCustomerId();
			Logger.d(tag, nearbyHumans.get(index).getCustomerId());
			Logger.d(tag, nearbyHumans.get(index).getCustomerName());
			// Returning true consumes the tap, so the map-level onTap below does not hide the
			// popup just shown.
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// A tap on empty map hides any open popup; returning false leaves the tap to the map.
			if (pop != null) {
				pop.hidePop();
			}
			return false;
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_ALL_IMG:
				showAllImg(geoPoints);
				break;
			case Constant.ERROR:
				// The manager delivers errors as an ErrorInfo in msg.obj, and only its message is
				// shown.
				ErrorInfo errorInfo = (ErrorInfo) msg.obj;
				Utils.showToast(LbsActivity.this, errorInfo.getMessage(), Toast.LENGTH_SHORT);
				break;
			case Constant.GET_NEARBY_HUMAN:
			// Plain nearby results and screening results share the same handling; msg.obj is the
			// page's people.
			case Constant.SCREENING_NEARBY_HUMAN:
				ArrayList<NearbyHuman> lists = (ArrayList<NearbyHuman>) msg.obj;
				// An empty result empties nearbyHumans and the list whatever the page number, and
				// ends any pull-to-load in progress.
				if (lists.size() == 0) {
					xListView.stopRefresh();
					xListView.stopLoadMore();
					
					nearbyHumans.clear();
					nearbyHumanAdapter.notifyDataSetChanged();
					
					Utils.showToast(LbsActivity.this, "暂未数据...", Toast.LENGTH_SHORT);
				} else {
					if(page == 1){
						nearbyHumans.clear();
					}
					
					nearbyHumans.addAll(lists);
					if (listOrMap == 2) {
						nearbyHumanAdapter.setList(nearbyHumans);
						xListView.setAdapter(nearbyHumanAdapter);
						nearbyHumanAdapter.notifyDataSetChanged();
						// Scrolls to the first row of the newest page: page 3 selects row 20.
						xListView.setSelection((page-1) * 10);
						xListView.stopRefresh();
						xListView.stopLoadMore();
					}else if(listOrMap == 1){
						// Markers are drawn right away, then a background thread posts three more
						// rebuilds about five seconds apart, so a marker drawn before its portrait
						// loaded is drawn again later.
						initOverlay(nearbyHumans);
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// 只有成功刷新才计数，被中断时重试
								for(int i=0; i<3; ){
									try {
										Thread.sleep(5000);
										// The map is changed on the main thread.
										handler.post(new Runnable() {
											@Override
											public void run() {
												initOverlay(nearbyHumans);
											}
										});
										i++;
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
					}
				}
				
				break;

			default:
				break;
			}

		}

	};

	/**
	 * Set once a screening result comes back; from then on, onLoadMore pages through the screening
	 * query and location fixes stop fetching unfiltered results.
	 */
	private boolean isScreeningBack = false;
	/**
	 * 使用百度自带的api 显示所有覆盖物
	 */
	private void showAllImg(final ArrayList<GeoPoint> geoPoints) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					// The map is changed on the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// With no markers nothing moves. The centre is the average of the
							// extremes: latitudes 31200000 and 31300000 give 31250000, and their
							// span of 100000, times 1.1, gives 110000 for zoomToSpan, which leaves
							// a margin round the markers.
							if(geoPoints != null && geoPoints.size() > 0){
								// 定义四个变量 表示纬度和经度的最大值和最小值
								int max_latitu = geoPoints.get(0).getLatitudeE6();
								int min_latitu = geoPoints.get(0).getLatitudeE6();
								int max_long = geoPoints.get(0).getLongitudeE6();
								int min_long = geoPoints.get(0).getLongitudeE6();
								for (int i = 0; i < geoPoints.size(); i++) {
									int lat = geoPoints.get(i).getLatitudeE6();
									int lon = geoPoints.get(i).getLongitudeE6();
									// Only points where at least one E6 coordinate is 100000 or
									// more take part in the extremes; point 0 seeds them
									// regardless.
									if(lat/100000 > 0 || lon/100000 > 0){
										System.out.println("lat:" + lat + "  lon:" + lon + " i:" + i);
										max_latitu = max_latitu > lat ? lat : max_latitu;
										min_latitu = min_latitu < lat ? lat : min_latitu;
										max_long = max_long > lon ? lon : max_long;
										min_long = min_long < lon ? lon : min_long;
									}
								}
								// 计算中心点 并移动到改点
								int center_latitu = (max_latitu + min_latitu) / 2;
								int center_long = (max_long + min_long) / 2;
								GeoPoint point = new GeoPoint(center_latitu, center_long);
								mMapController.setCenter(point);
								// 计算跨度 并设置地图的跨度
								int spanLatDelta = (int) (Math.abs(max_latitu - min_latitu) * 1.1);
								int spanLngDelta = (int) (Math.abs(max_long - min_long) * 1.1);
								mMapController.zoomToSpan(spanLatDelta, spanLngDelta);
								mMapView.refresh();
							}
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
		}).start();

	}

	/**
	 * 0 before initView runs, 1 for map mode and 2 for list mode; the handler uses it to choose
	 * where new results go.
	 */
	private int listOrMap = 0;
	private String customerId;
	private boolean isList = false;
	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.right:
				// The result comes back to onActivityResult under REQUEST_CODE.
				startActivityForResult(
						new Intent(LbsActivity.this, ScreeningActivity.class),
						REQUEST_CODE);
				break;
			case R.id.lbs_list_btn:
				mMapView.setVisibility(View.GONE);
				lbs_list_ll.setVisibility(View.VISIBLE);
				lbs_list_btn.setBackgroundResource(R.drawable.lbs_list_pressed);
				lbs_map_btn.setBackgroundResource(R.drawable.lbs_map_normal);
				listOrMap = 2;
				isList = true;
				// Switching to the list shows people that were already loaded without a new
				// request.
				if(nearbyHumans != null && nearbyHumans.size() > 0){
					nearbyHumanAdapter.setList(nearbyHumans);
					xListView.setAdapter(nearbyHumanAdapter);
					nearbyHumanAdapter.notifyDataSetChanged();
					xListView.setSelection((page-1) * 10);
					xListView.stopRefresh();
					xListView.stopLoadMore();
				}
				
				break;
			case R.id.lbs_map_btn:
				mMapView.setVisibility(View.VISIBLE);
				lbs_list_ll.setVisibility(View.GONE);
				// Cleared so that onResume keeps map mode when the screen comes back.
				isList = false;
				lbs_list_btn.setBackgroundResource(R.drawable.lbs_list_normal);
				lbs_map_btn.setBackgroundResource(R.drawable.lbs_map_pressed);
				listOrMap = 1;
				break;

			default:
				break;
			}
		}
	};

	public static String district;

	private final int REQUEST_CODE = 1;
	private ArrayList<NearbyHuman> nearbyHumans = new ArrayList<NearbyHuman>();
	/** The last screening, which later pages keep to. */
	private NearbyHuman nearbyHuman;

	/**
	 * 处理返回de信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE:
			if(resultCode == RESULT_OK){
				// A missing bundle leaves the current results as they are; getExtras on a null
				// intent would throw.
				Bundle bundle = data.getExtras();
				if (bundle != null){
					isScreeningBack = true;
					page = 1;
					// The screening object from ScreeningActivity is stored as the query, and the
					// current fix is written into it, so later pages use the same filters and
					// position.
					nearbyHuman = (NearbyHuman) bundle.getSerializable("nearbyHuman");
					nearbyHuman.setLatitude(String.valueOf(locData.latitude));
					nearbyHuman.setLongitude(String.valueOf(locData.longitude));
					petPlanetManager.screeningNearbyHuman(nearbyHuman, page, handler);
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		if(nearbyHumans != null && nearbyHumans.size() > 0){
			// getTotal of the first loaded person is compared with the number loaded; when they
			// are equal, no further page is requested.
			int total = Integer.parseInt(nearbyHumans.get(0).getTotal());
			Logger.d(tag, "总页数："+total);
			if(nearbyHumans.size() == total){
				xListView.stopRefresh();
				xListView.stopLoadMore();
				Utils.showToast(LbsActivity.this, "已经全部加载完成了", Toast.LENGTH_SHORT);
				return;
			}
		}
		// The page is raised before the request so that the handler appends the new results.
		page++;
		if (isScreeningBack) {
			petPlanetManager.screeningNearbyHuman(nearbyHuman, page, handler);
		} else {
			petPlanetManager.getNearbyHuman(String.valueOf(locData.latitude),
					String.valueOf(locData.longitude), page, handler);
		}
	}

	/**
	 * MapView 生命周期
	 */
	@Override
	protected void onPause() {
		if (mMapView != null) {
			// MapView's own lifecycle calls must mirror the activity's.
			mMapView.onPause();
		}
		// onResume starts a new location client.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
		// Without a login only LoginActivity is started; the views, map and list are set up only
		// for logged-in users.
		boolean isLogin = PetPlanetApplication.getInstance().isLogin();
		if(!isLogin){
			Logger.d(tag, "未登录用户，请登录");
			startActivity(new Intent(this, LoginActivity.class));
		}else{
			petPlanetManager = PetPlanetManagerImpl.getInstance(this);
			mImageLoader = new ImageLoader(this);
			initView();
			initMap();
			initList();
			
			// Passes lbs_list_ll and type 1 to BaseActivity's popup.
			showPopupWindow(lbs_list_ll, 1);
			// Restores list mode after returning from a row tap; initView has just reset listOrMap
			// to 1.
			if(isList){
				mMapView.setVisibility(View.GONE);
				lbs_list_ll.setVisibility(View.VISIBLE);
				lbs_list_btn.setBackgroundResource(R.drawable.lbs_list_pressed);
				lbs_map_btn.setBackgroundResource(R.drawable.lbs_map_normal);
				listOrMap = 2;
				if(nearbyHumans != null && nearbyHumans.size() > 0){
					nearbyHumanAdapter.setList(nearbyHumans);
					xListView.setAdapter(nearbyHumanAdapter);
					nearbyHumanAdapter.notifyDataSetChanged();
					xListView.setSelection((page-1) * 10);
					xListView.stopRefresh();
					xListView.stopLoadMore();
				}
			}
			Logger.d(tag, "listOrMap:"+listOrMap);
		}
	}

	@Override
	protected void onDestroy() {
		if (mMapView != null) {
			// The location client is stopped before the map is destroyed, so no late fix touches a
			// destroyed map.
			if (mLocClient != null) {
				mLocClient.stop();
			}
			mMapView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null) {
			// Lets the MapView save its own state into the same bundle, to be read back in
			// onRestoreInstanceState.
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (mMapView != null) {
			mMapView.onRestoreInstanceState(savedInstanceState);
		}
	}

}
