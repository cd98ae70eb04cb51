/*
 * Binds each NearbyHuman in the adapter's list to a reusable row. The row shows the pet name with
 * a sex icon, the breed, the age, the district, the distance from the device and two portraits.
 * Child views are looked up once per inflated row and cached in a ViewHolder stored as the row's
 * tag. The distance reads the shared location in PetPlanetApplication.locData, and a missing
 * district falls back to the static MapFragment.district, so both must be filled elsewhere before
 * rows show real values.
 */
package com.ralsadex.xiaohuaidan.adapter.lbs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.lbs.MapFragment;
import com.ralsadex.xiaohuaidan.adapter.ArrayListAdapter;
import com.ralsadex.xiaohuaidan.model.NearbyHuman;
import com.ralsadex.xiaohuaidan.utils.Distance;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.Utils;
import com.ralsadex.xiaohuaidan.utils.image.cache.ImageLoader;
import com.ralsadex.xiaohuaidan.widget.XListView;

import java.util.Locale;

public class NearbyHumanAdapter extends ArrayListAdapter<NearbyHuman> {
	private String tag = NearbyHumanAdapter.class.getSimpleName();
	private XListView listView;
	/**
	 * One loader, created with the adapter, serves the portrait requests of every row.
	 */
	private ImageLoader mImageLoader;

	public NearbyHumanAdapter(Context context) {
		super(context);

		mImageLoader = new ImageLoader(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so the layout is inflated and its
		// views are looked up; otherwise the holder cached in the tag is reused.
		if (row == null) {
			holder = new ViewHolder();
			row = LayoutInflater.from(mContext).inflate(
					R.layout.lbs_list__item, null);

			holder.name = (TextView) row.findViewById(R.id.name);

			holder.clan = (TextView) row.findViewById(R.id.clan);
			holder.age = (TextView) row.findViewById(R.id.age);
			holder.address = (TextView) row.findViewById(R.id.address);
			holder.km = (TextView) row.findViewById(R.id.km);
			holder.head = (ImageView) row.findViewById(R.id.head);
			holder.pet_head = (ImageView) row.findViewById(R.id.pet_head);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		holder.name.setText(mList.get(position).getPetName());
		if (!TextUtils.isEmpty(mList.get(position).getSex())) {
			Drawable drawable;
			// Sex "0" picks the girl icon, and any other non-empty value picks the boy icon, drawn
			// to the right of the name.
			if (mList.get(position).getSex().equals("0")) {
				drawable = mContext.getResources().getDrawable(
						R.drawable.me_sex_girl);
			} else {
				drawable = mContext.getResources().getDrawable(
						R.drawable.me_sex_boy);
			}
			// setCompoundDrawables draws nothing without bounds, so the bounds are taken from the
			// drawable's minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.name.setCompoundDrawables(null, null, drawable, null);
		}
		holder.clan.setText(mList.get(position).getBreed());
		holder.age.setText(mList.get(position).getPetAge() + "岁");

		// When the item carries no district, the district held in MapFragment is shown instead.
		if (!TextUtils.isEmpty(mList.get(position).getDistrict())) {
			Logger.d(tag,
					"服务器地址:" + mList.get(position).getDistrict());
			holder.address.setText(mList.get(position).getDistrict());
		} else {
			Logger.d(tag, "本地地址:"
					+ MapFragment.district);
			holder.address.setText(MapFragment.district);
		}

		if (PetPlanetApplication.locData != null) {
			Logger.i(tag, "当前经纬度："
					+ PetPlanetApplication.locData.latitude + "....."
					+ PetPlanetApplication.locData.longitude);
			double oldLat = PetPlanetApplication.locData.latitude;
			double oldLon = PetPlanetApplication.locData.longitude;

			// Item coordinates arrive as strings and are parsed here; the unit choice below treats
			// the result as kilometres.
			double distance = Distance.doubleVal(oldLat, oldLon, Double.parseDouble(mList.get(position).getLatitude()), Double.parseDouble(mList.get(position).getLongitude()));
			Logger.i(tag, "经纬度："
					+ mList.get(position).getLatitude() + "....."
					+ mList.get(position).getLongitude());
			String km;
			// Example: 0.4567 is rounded with a US locale to "0.46", multiplied to 460.0 and shown
			// as "460.00m"; 3.5 stays in kilometres and shows "3.50km".
			if (distance >= 1) {
				km = "km";
			} else {
				km = "m";
				distance = Double
						.parseDouble(String.format(Locale.US, "%.2f", distance)) * 1000;
			}
			// This format uses the default locale, so its decimal separator may differ from the
			// US-formatted rounding above.
			String str_km = String.format("%.2f", distance);
			holder.km.setText(str_km + km);
		} else {
			// With no location fix the distance is blanked and a toast is raised, once for each
			// row drawn.
			holder.km.setText("");
			Utils.showToast(mContext, "获取坐标失败！", Toast.LENGTH_SHORT);
		}
		// A load is started only when a URL is present.
		if (!TextUtils.isEmpty(mList.get(position).getPortraitUrl())) {
			mImageLoader.DisplayImage(mList.get(position).getPortraitUrl(),
					holder.head, false);
		}
		if (!TextUtils.isEmpty(mList.get(position).getPetPortraitUrl())) {
			mImageLoader.DisplayImage(mList.get(position).getPetPortraitUrl(),
					holder.pet_head, false);
		}
		return row;
	}

	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView name;
		ImageView head;
		TextView clan;
		TextView age;
		TextView address;
		TextView km;
		ImageView pet_head;
	}

}
