/*
 * Shows the user's position on a Baidu map and marks nearby pet owners with round portrait
 * markers. Startup runs onCreateView, which sets up the shared map manager, and then initMap,
 * which starts location updates. Each valid fix in MyLocationListenner asks the data manager for
 * nearby or filtered people, and the replies come back as messages to handler. The handler stores
 * them in nearbyHumans and calls initOverlay, which draws up to ten markers, fills geoPoints and
 * queues SHOW_ALL_IMG so showAllImg can centre and zoom the map around them. Tapping a marker
 * opens a popup built from the same list, and clicking the popup opens that person's page by
 * customerId.
 */
package com.ralsadex.xiaohuaidan.activity.lbs;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.ralsadex.xiaohuaidan.activity.home.WoActivity;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.model.ErrorInfo;
import com.ralsadex.xiaohuaidan.model.NearbyHuman;
import com.ralsadex.xiaohuaidan.utils.Distance;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class MapFragment extends Fragment{
	public final String tag = MapFragment.class.getSimpleName();
	private LocationClient mLocClient;
	/**
	 * Static, so every MapFragment shares it; initMap replaces it with a new object, the location
	 * listener fills it, and addPopView measures distances from it.
	 */
	public static LocationData locData = null;
	private MapController mMapController = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyLocationOverlay myLocationOverlay = null;
	private MyOverlay mOverlay = null;
	private PopupOverlay pop = null;
	/**
	 * Points of the markers now drawn, in the same order as the first entries of nearbyHumans;
	 * showAllImg fits the map to them.
	 */
	private ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
	/**
	 * Public and static, set on every non-null location fix.
	 */
	public static String district;
	private int clickPop;
	private IPetPlanetManager petPlanetManager;
	/**
	 * Static like locData, so the lifecycle methods and showAllImg act on the map view from the
	 * most recent initMap.
	 */
	public static com.baidu.mapapi.map.MapView mMapView=null;
	/**
	 * Filter criteria from newInstance; when non-null, a location fix runs a filtered search
	 * instead of a plain nearby search.
	 */
	private NearbyHuman nearbyHuman;
	/**
	 * Customer id of the person whose popup was last opened; clicking the popup opens their page
	 * only when this is non-empty.
	 */
	private String customerId;

	/**
	 * Page sent with every request; it stays 1 in this code, so each result replaces the list
	 * instead of appending to it.
	 */
	private int page = 1;
	private ImageView add;
	private ArrayList<NearbyHuman> nearbyHumans = new ArrayList<NearbyHuman>();
	/**
	 * The filter is handed over through a field, not through fragment arguments.
	 */
	public static MapFragment newInstance(NearbyHuman nearbyHuman){
		MapFragment map = new MapFragment();
		map.nearbyHuman = nearbyHuman;
		return map;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		petPlanetManager = PetPlanetManagerImpl.getInstance(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The map manager is created once per application and initialised before the layout
		// holding the MapView is inflated; later fragments reuse it.
		PetPlanetApplication app = PetPlanetApplication.getInstance();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getActivity().getApplicationContext());
			app.mBMapManager.init(new PetPlanetApplication.MyGeneralListener());
		}
		View v= inflater.inflate(R.layout.new_lbs_map, container, false);
		initMap(v);
		return v;
	}
	private void initMap(View view){

		mMapView=(MapView)view.findViewById(R.id.mMapView);
		mMapController=mMapView.getController();
		// Starts at zoom level 14 until showAllImg zooms to fit the markers.
		mMapView.getController().setZoom(14);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);
		mLocClient=new LocationClient(getActivity().getApplicationContext());
		locData=new LocationData();
		// Fixes arrive in myListener, which drives the nearby search.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");//返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 设置坐标类型
		option.disableCache(true);//禁止启用缓存定位
		mLocClient.setLocOption(option);
		mLocClient.start();//调用此方法开始定位
		// Shows the fix that the listener passes to setData.
		myLocationOverlay = new MyLocationOverlay(mMapView);
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass(); 
		mMapView.refresh();
	}
	/**
	 * Renders a view that was never attached to a window: measuring with UNSPECIFIED lets it take
	 * its natural size, layout places it at 0,0, and the drawing cache holds the pixels, which are
	 * then made round.
	 */
	public  Bitmap getViewBitmapRound(View addViewContent) {  
		addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0,  
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec  
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
		addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(),  
				addViewContent.getMeasuredHeight());  
		addViewContent.buildDrawingCache();  
		Bitmap cacheBitmap = addViewContent.getDrawingCache();  
		Bitmap bitmap = Utils.toRoundBitmap(cacheBitmap); // 转换成圆角 
		return bitmap;  
	} 

	/**
	 * Same rendering as getViewBitmapRound without the rounding; onTap uses it for the popup
	 * bitmap.
	 */
	public  Bitmap getViewBitmap(View addViewContent) {  
		addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0,  
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec  
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
		addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(),  
				addViewContent.getMeasuredHeight());  
		addViewContent.buildDrawingCache();  
		Bitmap cacheBitmap = addViewContent.getDrawingCache();  
		return cacheBitmap;  
	} 
	/**
	 * Builds the marker view for one portrait URL; the image is requested into headicon through
	 * the shared image cache before the view is rendered.
	 */
	private View addView(String url){
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.lbs_location_img, null);
		ImageView headicon=(ImageView)view.findViewById(R.id.headicon);
		PetPlanetApplication.setDefaultImg = false;
		PetPlanetApplication.IMAGE_CACHE.get(url, headicon);
		return view;
	}
	/**
	 * Builds the popup view for one person: portrait, pet name with a sex icon, breed, age in
	 * years and distance from the current fix.
	 */
	private View addPopView(NearbyHuman nearbyHuman){
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.lbs_location_pop, null);
		ImageView headicon=(ImageView)view.findViewById(R.id.headicon);
		TextView name=(TextView)view.findViewById(R.id.name);
		TextView type=(TextView)view.findViewById(R.id.type);
		TextView age=(TextView)view.findViewById(R.id.age);
		TextView distance=(TextView)view.findViewById(R.id.distance);
		PetPlanetApplication.setDefaultImg = false;
		PetPlanetApplication.IMAGE_CACHE.get(nearbyHuman.getPetPortraitUrl(), headicon);
		name.setText(nearbyHuman.getPetName());
		if(!TextUtils.isEmpty(nearbyHuman.getSex())){
			Drawable drawable;
			// Sex "0" shows the girl icon; any other non-empty value shows the boy icon, and an
			// empty value shows none.
			if(nearbyHuman.getSex().equals("0")){
				drawable= getResources().getDrawable(R.drawable.me_sex_girl);
			}else{
				drawable= getResources().getDrawable(R.drawable.me_sex_boy);
			}

			// Compound drawables are only drawn once their bounds are set.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			name.setCompoundDrawables(null, null, drawable, null);
		}
		type.setText(nearbyHuman.getBreed());
		age.setText(nearbyHuman.getPetAge()+"岁");

		double oldLat = locData.latitude;
		double oldLon = locData.longitude;
		// Latitude and longitude arrive as strings; a value that is not a number throws
		// NumberFormatException here.
		double dis = Distance.doubleVal(oldLat, oldLon, Double.parseDouble(nearbyHuman.getLatitude()),Double.parseDouble(nearbyHuman.getLongitude()));

		Logger.i(tag, "经纬度："+nearbyHuman.getLatitude()+"....."+ nearbyHuman.getLongitude());
		String str_unit="km";
		// Distances below 1 are shown in metres after first rounding to two decimals, so metre
		// values move in steps of 10: 0.456 becomes 0.46 and then "460.00m", while 3.14159 stays
		// in km as "3.14km".
		if(dis<1){
			str_unit="m";
			dis = Double.parseDouble(String.format(Locale.US, "%.2f", dis))*1000;
		}
		String str_km = String.format("%.2f", dis);
		distance.setText(str_km+str_unit);

		return view;
	}

	/**
	 * Redraws the markers for the given list; handler calls it for each new result and again for
	 * the timed redraws.
	 */
	public void initOverlay(ArrayList<NearbyHuman> nearbyHumans){

		try{
			// Every overlay and the last markers' points are removed, the location overlay
			// included, so repeated calls do not stack markers.
			if(mMapView!=null&&mMapView.getOverlays()!=null) 
			{ 
				mMapView.getOverlays().clear(); 
			} 
			geoPoints.clear();
			// The launcher icon is only the overlay's default marker; each item gets its own
			// portrait marker below.
			mOverlay = new MyOverlay(getActivity().getResources().getDrawable(R.drawable.ic_launcher),mMapView);
			// At most ten markers are drawn: a list of 25 gives markers for entries 0 to 9, and
			// onTap relies on this order to look up the tapped person.
			int size= 0;
			if(nearbyHumans.size()>10){
				size = 10;
			}else{
				size = nearbyHumans.size();
			}
			Logger.d(tag, "size:"+size);
			for (int i = 0; i < size; i++) {
				// Coordinates are stored as degrees times one million, truncated: 39.915123
				// becomes 39915123.
				GeoPoint p = new GeoPoint(
						(int)(Double.valueOf(nearbyHumans.get(i).getLatitude()) * 1E6),
						(int)(Double.valueOf(nearbyHumans.get(i).getLongitude())* 1E6));
				OverlayItem item = new OverlayItem(p, "", "");
				item.setMarker(new BitmapDrawable(getViewBitmapRound(addView(nearbyHumans.get(i).getPortraitUrl()))));
				mOverlay.addItem(item);
				geoPoints.add(p);
			}
			mMapView.getOverlays().add(mOverlay);
			// Zooming to fit goes through the handler, so it runs after this method returns and
			// geoPoints is already filled.
			Message msg = new Message();
			msg.what = SHOW_ALL_IMG;
			handler.sendMessage(msg);
			mMapView.refresh();

			// A new popup overlay is created on each redraw.
			initPopView();
		}catch(Exception e){
			Logger.d(tag, "异常");
		}

	}
	/**
	 * The popup's click handler hides it and, when the last marker tap set a customerId, opens
	 * that person's page.
	 */
	private void initPopView(){
		PopupClickListener popListener = new PopupClickListener() {


			@Override 
			public void onClickedPopup(int index) { 
				// 在这里处理弹出框的点击 
				pop.hidePop();
				mMapView.refresh();
				Logger.d(tag, "customerId："+customerId);
				if(!TextUtils.isEmpty(customerId)){
					WoActivity.launch(getActivity(), customerId);
				}
			} 
		}; 


		pop = new PopupOverlay(mMapView,popListener);
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null){
				return; 
			}
			String addr = location.getAddrStr();    //获取详细地址信息
			district = location.getDistrict(); //获取县

			Logger.d(tag, "当前地址是："+addr+"  城市："+ location.getCity()+" 区域："+district);
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			Logger.d(tag, "当前经纬度是："+location.getLongitude() + "......."+location.getLatitude());
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			Logger.d(tag, "Radius："+location.getRadius() +"  "+ "Derect:"+location.getDerect());
			// Only a fix with positive latitude and longitude counts; anything else, including a
			// 0,0 result, shows a retry toast.
			if (locData.latitude>0&&locData.longitude>0) {
				// The same LocationData object is also stored in the application's static field.
				PetPlanetApplication.locData = locData;
				myLocationOverlay.setData(locData);
				mMapView.refresh();
				mMapController.animateTo(new GeoPoint((int)(locData.latitude * 1e6), (int)(locData.longitude *  1e6))); 
				// The hint dialog opened here is closed when handler receives a result list.
				Utils.showHintDialog(getActivity());
				// Each valid fix sends a new request: filtered when a filter was given, otherwise
				// by the fix's coordinates, with both replies arriving in handler.
				if(nearbyHuman!=null){
					Logger.d(tag, "地图------筛选");
					petPlanetManager.screeningNearbyHuman(nearbyHuman, page, handler);
				}else{
					Logger.d(tag, "地图------附近的人");
					petPlanetManager.getNearbyHuman(String.valueOf(locData.latitude), String.valueOf(locData.longitude), page, handler);
				}
			}else{
				Toast.makeText(getActivity(), "定位不到当前定位位置，请重新定位！", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}





	/** 
	 * 宠友头像覆盖物，点击头像时弹出宠友信息
	 */ 
	public class MyOverlay extends ItemizedOverlay<OverlayItem> { 
		private Drawable marker = null;
		public MyOverlay(Drawable marker, MapView mapView) { 
			super(marker, mapView); 
			this.marker = marker;
		}

		@Override 
		public boolean onTap(int i) { 
			// Index i is the marker's position, which matches nearbyHumans because initOverlay
			// adds markers in list order from index 0.
			clickPop = i;
			OverlayItem item =  getItem(i);
			// The popup offset is the default marker's width minus 30.
			int y = this.marker.getIntrinsicWidth();
			System.out.println(getItem(i).getTitle()+"  Y:"+y);
			pop.showPopup(getViewBitmap(addPopView(nearbyHumans.get(i))),item.getPoint(),y-30);
			// Remembers who the popup shows, so a click on it can open their page.
			customerId = nearbyHumans.get(i).getCustomerId();
			Logger.d(tag, nearbyHumans.get(i).getCustomerId());
			Logger.d(tag, nearbyHumans.get(i).getCustomerName());

			return true; 
		} 

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView){

			// A tap on the map outside any marker hides the popup; returning false leaves the tap
			// unconsumed.
			if (pop != null){
				pop.hidePop();
			}


			return false; 
		} 
	} 


	@Override
	public void onPause() {
		// Lifecycle calls go to the map view only when one exists; since mMapView is static, they
		// act on the last one created.
		if (mMapView!=null) {
			mMapView.onPause();
		}
		super.onPause();
	}
	@Override
	public void onResume() {
		if (mMapView!=null) {
			mMapView.onResume();
		}
		super.onResume();		
	}
	@Override
	public void onDestroy() {
		if (mMapView!=null) {
			// The location client is stopped only when a map view exists, before the view is
			// destroyed.
			if (mLocClient!=null) {
				mLocClient.stop();
			}
			mMapView.destroy();
		}
		super.onDestroy();

	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView!=null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	/**
	 * Message code that initOverlay sends so handler runs showAllImg.
	 */
	public final static int SHOW_ALL_IMG = 1;

	/**
	 * Bound to the thread that creates the fragment; it receives both the data manager's replies
	 * and this class's own messages.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case Constant.GET_NEARBY_HUMAN:
			case Constant.SCREENING_NEARBY_HUMAN:
				ArrayList<NearbyHuman> lists = (ArrayList<NearbyHuman>)msg.obj;
				Utils.hideHintDialog();
				// On page 1 the old list is dropped; an empty first page shows a toast and leaves
				// the map as it is.
				if(page==1){
					if(lists.size()==0){

						nearbyHumans.clear();
						Utils.showToast(getActivity(), "您的附近没有宠友，请试试右上角的筛选按钮...", Toast.LENGTH_SHORT);
						break;

					}else{
						nearbyHumans.clear();
					}
				}
				nearbyHumans.addAll(lists);
				initOverlay(nearbyHumans);
				// After drawing, a background thread asks for three more redraws, one every 5
				// seconds, each rebuilding the markers from nearbyHumans.
				new Thread(new Runnable() {

					@Override
					public void run() {

						int i = 0;
						while(i<3){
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
				break;
			case Constant.ERROR:
				// Failures show the message carried in the ErrorInfo.
				ErrorInfo errorInfo = (ErrorInfo)msg.obj;
				Utils.showToast(getActivity(), errorInfo.getMessage(), Toast.LENGTH_SHORT);
				break;
			case SHOW_ALL_IMG:
				showAllImg(geoPoints);
				break;
			}
		}
	};
	/**经纬度显示全&自动缩放功能
	 * 根据所有图标的经纬度取最大跟最小的组一个矩形框的四个顶点，根据矩形自动计算缩放级别
	 */
	private void showAllImg(final ArrayList<GeoPoint> geoPoints){
		// Waits 500 ms on a background thread, then on the main thread centres the map on the
		// middle of the points' bounding box and zooms to its size plus 10%.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(500);
					// The map is changed on the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(geoPoints!=null&&geoPoints.size()>0){
								int max_latitu = geoPoints.get(0).getLatitudeE6();
								int min_latitu = geoPoints.get(0).getLatitudeE6();
								int max_long = geoPoints.get(0).getLongitudeE6();
								int min_long = geoPoints.get(0).getLongitudeE6();
								for (int i = 0; i < geoPoints.size(); i++) {
									int lat = geoPoints.get(i).getLatitudeE6();
									int lon = geoPoints.get(i).getLongitudeE6();

									// A point counts only when its latitude or longitude is at
									// least 0.1 degrees (100000 in E6 units), so a point at 0,0 is
									// skipped; the first point seeds all four bounds whether or
									// not it passes.
									if(lat/100000>0||lon/100000>0){
										System.out.println("lat:"+lat+"  lon:"+lon+" i:"+i);
										// Each comparison keeps the lower value in the max_ names
										// and the higher value in the min_ names; the spans below
										// use absolute differences, so the result is the same.
										if (max_latitu > lat) {max_latitu = lat;}
										if (min_latitu < lat ) {min_latitu = lat;}
										if (max_long > lon) {max_long = lon;}
										if (min_long < lon) {min_long = lon;}
									}
								}
								// Example: latitudes 39900000 and 40000000 give a centre of
								// 39950000 and a span of 110000.
								int center_latitu = (max_latitu + min_latitu)/2;
								int center_long = (max_long + min_long)/2;
								GeoPoint point=new GeoPoint(center_latitu,center_long);
								mMapController.setCenter(point);//设置地图中心点
								//计算两极的距离，并按比例缩放一下
								int spanLatDelta = (int) (Math.abs(max_latitu - min_latitu)*1.1);
								int spanLngDelta = (int) (Math.abs(max_long - min_long)*1.1);
								// A failed zoom is only logged; the map still refreshes at the new
								// centre.
								try{
									//根据上下左右的边距自动设置显示级别		
									mMapController.zoomToSpan(spanLatDelta , spanLngDelta);
								}catch(Exception e){
									Logger.d(tag, "执行区域内显示图标异常");

								}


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
}
