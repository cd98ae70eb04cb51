/*
 * Drives the nearby-owners screen end to end under Robolectric. owner seeds other accounts, each
 * with a pet and a reported position, and deviceAt fakes this phone's GPS fix and geocoded
 * district. Each test then builds NewLBSActivity and polls markers() until the map's marker
 * overlay appears before it acts. Positions differ only in latitude, so the expected distances
 * follow from about 111 km per degree. Each test uses its own latitude band (39, 40, 41, 42),
 * about 111 km from the others. The tests cover the map popup, the no-location toast, list
 * formatting and paging, and the filter screen with its dialogs.
 */
package com.ralsadex.xiaohuaidan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.Overlay;
import com.ralsadex.xiaohuaidan.activity.home.WoActivity;
import com.ralsadex.xiaohuaidan.activity.lbs.MapFragment;
import com.ralsadex.xiaohuaidan.activity.lbs.NewLBSActivity;
import com.ralsadex.xiaohuaidan.activity.lbs.NewScreeningActivity;
import com.ralsadex.xiaohuaidan.activity.login.ClanSelectActivity;
import com.ralsadex.xiaohuaidan.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

/** Nearby pet owners on the map, in the list, and filtered. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	/** Another owner whose phone reports this position to the server. */
	static UserInfo owner(String name, int sex, boolean region, String pet, String tribe, String clan, int petSex, double lat, double lng) {
		// When region is false the account comes from Fixture.register instead of Fixture.user, so
		// name and sex go unused; the list test depends on such an owner having no region of its
		// own.
		UserInfo owner = region ? Fixture.user(name, sex) : Fixture.register();
		Fixture.pet(pet, tribe, clan, petSex, "2016-01-01");
		// Coordinates are sent as decimal strings for page 1, with the shared Fixture.recorder as
		// callback; Fixture.answer is called straight after, before anything else is seeded.
		Fixture.manager().getNearbyHuman(String.valueOf(lat), String.valueOf(lng), 1, Fixture.recorder);
		Fixture.answer(36);
		return owner;
	}

	/** This phone is here, in this district. */
	static void deviceAt(double lat, double lng, String district) {
		// Robolectric's LocationManager shadow returns this fix as the last known GPS location;
		// its time is set to now so the fix carries a current timestamp.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		Context app = PetPlanetApplication.getInstance();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// The district goes in as sub-locality and the city as locality; the list test later
		// expects this district on the row of an owner created without a region.
		Address address = new Address(Locale.CHINA);
		address.setSubLocality(district);
		address.setLocality("上海");
		DeviceGeocoder.here = Collections.singletonList(address);
	}

	/**
	 * Returns the first ItemizedOverlay on the shared map view, or null while the map has none
	 * yet; callers poll it through waitFor and read size() as the number of markers placed.
	 */
	static ItemizedOverlay<?> markers() {
		for (Overlay overlay : MapFragment.mMapView.getOverlays()) {
			if (overlay instanceof ItemizedOverlay) {
				return (ItemizedOverlay<?>) overlay;
			}
		}
		return null;
	}

	@Test
	public void mapLocatesTheDeviceAndAMarkersPopupOpensTheOwner() {
		// 0.0045° of latitude from the device at 39.0 is about 0.0045 × 111.2 km ≈ 500 m; the
		// second owner at 39.02 is about 2.2 km away.
		UserInfo near = owner("近邻", 1, true, "大黄", "狗", "金毛", 1, 39.0045, 110.0);
		owner("远邻", 0, true, "花花", "猫", "布偶猫", 0, 39.02, 110.0);
		Fixture.signIn(Fixture.user("看地图", 1));
		deviceAt(39.0, 110.0, "东城区");
		NewLBSActivity lbs = Robolectric.buildActivity(NewLBSActivity.class).setup().get();
		TestSupport.waitFor(() -> markers() != null && markers().size() >= 2);
		assertEquals(39.0, PetPlanetApplication.locData.latitude, 1e-9);
		// Tapping marker 0 makes the map add a popup as its last child; the test expects that
		// popup to lead to the nearer owner.
		markers().onTap(0);
		View popup = MapFragment.mMapView.getChildAt(MapFragment.mMapView.getChildCount() - 1);
		assertTrue(popup instanceof ImageView && ((ImageView) popup).getDrawable() != null);
		popup.performClick();
		Intent wo = shadowOf(lbs).getNextStartedActivity();
		assertEquals(WoActivity.class.getName(), wo.getComponent().getClassName());
		assertEquals(near.getId(), wo.getStringExtra("id"));
	}

	@Test
	public void withoutALocationTheMapSaysSo() {
		TestSupport.freshInstall();
		Robolectric.buildActivity(NewLBSActivity.class).setup();
		TestSupport.waitFor(() -> "定位不到当前定位位置，请重新定位！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void listShowsDistanceAndAddressAndPagesToTheTotal() {
		UserInfo near = owner("楼下", 1, true, "阿福", "狗", "柴犬", 1, 40.0045, 111.0);
		owner("没填地区", 0, false, "咪咪", "猫", "加菲猫", 0, 40.02, 111.0);
		// Ten far owners at 40.50 to 40.59 are about 55 to 66 km away; with the two near ones that
		// makes twelve in all, while the first page shows ten.
		for (int i = 0; i < 10; i++) {
			owner("远处" + i, 1, true, "狗" + i, "狗", "泰迪", 1, 40.5 + i * 0.01, 111.0);
		}
		TestSupport.freshInstall();
		deviceAt(40.0, 111.0, "海淀区");
		NewLBSActivity lbs = Robolectric.buildActivity(NewLBSActivity.class).setup().get();
		TestSupport.waitFor(() -> markers() != null);
		// The list tab is child 0 of the navigation bar, and a bare ACTION_DOWN at (5, 5) is the
		// event sent to it; idling the main looper lets the switch finish before the list is read.
		View listTab = ((android.view.ViewGroup) lbs.findViewById(R.id.pressNavigationBar)).getChildAt(0);
		listTab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView list = (ListView) lbs.findViewById(R.id.xListView);
		// The adapter is a HeaderViewListAdapter, so 10 + 2 means ten owner rows plus a header and
		// a footer, and row 1 is the nearest owner.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 10 + 2);
		View first = TestSupport.row(list, 1), second = TestSupport.row(list, 2);
		assertEquals("阿福", HomeJobsTest.text(first, R.id.name));
		// 40.0045 − 40.0 = 0.0045° ≈ 500 m, shown in metres with two decimals; the second owner at
		// 0.02° ≈ 2.22 km is shown in km.
		assertEquals("500.00m", HomeJobsTest.text(first, R.id.km));
		// The owner with a region shows its own city, while the owner created without one shows
		// the device's district instead.
		assertEquals("上海", HomeJobsTest.text(first, R.id.address));
		assertEquals("2.22km", HomeJobsTest.text(second, R.id.km));
		assertEquals("海淀区", HomeJobsTest.text(second, R.id.address));
		// a phone that writes decimals with a comma shows the near one's metres too
		Locale locale = Locale.getDefault();
		// Under a French default locale the decimal separator is a comma, so after the rows are
		// rebound the metres read "500,00m"; the old locale is put back at once so later
		// formatting in the run is unaffected.
		Locale.setDefault(Locale.FRANCE);
		((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("500,00m", HomeJobsTest.text(TestSupport.row(list, 1), R.id.km));
		Locale.setDefault(locale);
		// a refused load-more stops its spinner, and the next one asks for the same page again
		assertEquals("查看更多", HomeJobsTest.refusedLoadMore(list));
		// Taps the footer (the last row) until the all-loaded toast appears, with the pages < 100
		// check ending a loop that never finishes; each wait ends when rows are added or any toast
		// is showing.
		for (int pages = 0; !"已经全部加载完成了".equals(ShadowToast.getTextOfLatestToast()); pages++) {
			assertTrue(pages < 100);
			int count = list.getCount();
			TestSupport.row(list, list.getCount() - 1).performClick();
			TestSupport.waitFor(() -> list.getCount() > count || ShadowToast.getTextOfLatestToast() != null);
		}
		// The total comes from the first owner item, and the final count must equal it plus the
		// header and footer.
		int total = Integer.parseInt(((com.ralsadex.xiaohuaidan.model.NearbyHuman) list.getAdapter().getItem(1)).getTotal());
		assertEquals(total + 2, list.getCount());
		TestSupport.tapRow(list, 1);
		assertEquals(near.getId(), TestSupport.waitForStart(lbs, WoActivity.class).getStringExtra("id"));
	}

	@Test
	public void filterShowsOnlyTheOwnersThatMatch() {
		// Only the first owner matches every filter set below: the second owner is female, the
		// third keeps a cat, and the fourth at 41.2 is about 22 km away, outside the 5 km
		// distance.
		owner("男主人", 1, true, "旺旺", "狗", "金毛", 1, 41.001, 112.0);
		owner("女主人", 0, true, "来福", "狗", "金毛", 1, 41.002, 112.0);
		owner("男猫主", 1, true, "喵喵", "猫", "波斯猫", 1, 41.003, 112.0);
		owner("远方男主人", 1, true, "阿旺", "狗", "金毛", 1, 41.2, 112.0);
		TestSupport.freshInstall();
		deviceAt(41.0, 112.0, "和平区");
		NewLBSActivity lbs = Robolectric.buildActivity(NewLBSActivity.class).setup().get();
		TestSupport.waitFor(() -> markers() != null && markers().size() >= 4);
		lbs.findViewById(R.id.right).performClick();
		NewScreeningActivity filter = (NewScreeningActivity) TestSupport.startNext(lbs);
		filter.findViewById(R.id.sex_rl).performClick();
		// AccountJobsTest.choose picks the given option in the choice dialog that the preceding
		// click opened.
		AccountJobsTest.choose(R.id.boy);
		filter.findViewById(R.id.tribe_rl).performClick();
		AccountJobsTest.choose(R.id.boy);
		filter.findViewById(R.id.clan_rl).performClick();
		ClanSelectActivity clans = (ClanSelectActivity) TestSupport.startNext(filter);
		TestSupport.tapRow((ListView) clans.findViewById(R.id.clan_list), 1);
		// Robolectric does not pass the clan picker's result back on its own, so the test hands
		// its result code and intent to the filter screen.
		shadowOf(filter).receiveResult(new Intent(filter, ClanSelectActivity.class), shadowOf(clans).getResultCode(),
				shadowOf(clans).getResultIntent());
		filter.findViewById(R.id.pet_sex_rl).performClick();
		AccountJobsTest.choose(R.id.boy);
		filter.findViewById(R.id.distance_rl).performClick();
		android.app.Dialog km = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		View wheel = km.findViewById(R.id.km_wv);
		// Four drags, each from y 100 to y 20, turn the distance wheel; after complete the field
		// reads "5km".
		for (int i = 0; i < 4; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 100, 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 20, 0));
		}
		km.findViewById(R.id.complete).performClick();
		assertEquals("5km", ((TextView) filter.findViewById(R.id.distance)).getText().toString());
		assertEquals("金毛", ((TextView) filter.findViewById(R.id.clan)).getText().toString());
		filter.findViewById(R.id.right).performClick();
		NewLBSActivity filtered = (NewLBSActivity) TestSupport.startNext(filter);
		// Of the four markers shown unfiltered, only the one matching owner remains on the
		// filtered map.
		TestSupport.waitFor(() -> markers() != null && markers().size() == 1);
		markers().onTap(0);
		MapFragment.mMapView.getChildAt(MapFragment.mMapView.getChildCount() - 1).performClick();
		assertEquals(WoActivity.class.getName(), shadowOf(filtered).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEmptyResultSaysSo() {
		// The only seeded owner keeps a dog, while the tribe filter below is set to the girl
		// option, so the filtered search finds nobody.
		owner("只有狗", 1, true, "笨笨", "狗", "柯基", 1, 42.001, 113.0);
		TestSupport.freshInstall();
		deviceAt(42.0, 113.0, "南山区");
		NewLBSActivity lbs = Robolectric.buildActivity(NewLBSActivity.class).setup().get();
		TestSupport.waitFor(() -> markers() != null);
		lbs.findViewById(R.id.right).performClick();
		NewScreeningActivity filter = (NewScreeningActivity) TestSupport.startNext(lbs);
		filter.findViewById(R.id.tribe_rl).performClick();
		AccountJobsTest.choose(R.id.girl);
		filter.findViewById(R.id.distance_rl).performClick();
		// The distance dialog is accepted with whatever value it opens on.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.complete).performClick();
		filter.findViewById(R.id.right).performClick();
		// Clearing toasts here means only a toast raised by the filtered screen can end the wait
		// below.
		ShadowToast.reset();
		TestSupport.startNext(filter);
		TestSupport.waitFor(() -> "您的附近没有宠友，请试试右上角的筛选按钮...".equals(ShadowToast.getTextOfLatestToast()));
	}
}
