/*
 * Binds Fans entries to rows that show the name, a sex label and icon, the region, a portrait and
 * a follow button. The button's look and action depend on the fansOrAttention flag given at
 * construction. With the flag false every button is drawn pressed and a click cancels the follow;
 * with it true the button follows each entry's isFans value and a click toggles it. Requests go
 * out through the PetPlanetManagerImpl instance with this adapter's handler, which edits the list
 * when a reply arrives.
 */
package com.ralsadex.xiaohuaidan.adapter.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.adapter.ArrayListAdapter;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.model.ErrorInfo;
import com.ralsadex.xiaohuaidan.model.Fans;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.Utils;
import com.ralsadex.xiaohuaidan.utils.image.cache.ImageLoader;
import com.ralsadex.xiaohuaidan.widget.XListView;

public class MyFansAdapter extends ArrayListAdapter<Fans> {
	private String tag = MyFansAdapter.class.getSimpleName();
	private IPetPlanetManager petPlanetManager;
	private Context mContext;
	/**
	 * Selects the row mode for the adapter's whole life: false removes a row on cancel, true flips
	 * its isFans value instead.
	 */
	private boolean fansOrAttention = false;
	private ImageLoader mImageLoader;
	private XListView listView;

	public MyFansAdapter(Context context, XListView listView,
			boolean fansOrAttention) {
		super(context);
		mContext = context;
		this.listView = listView;
		this.fansOrAttention = fansOrAttention;
		// The manager sends follow requests, and its replies come back as messages to the handler
		// below.
		petPlanetManager = PetPlanetManagerImpl.getInstance(mContext);
		mImageLoader = new ImageLoader(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			holder = new ViewHolder();
			row = LayoutInflater.from(mContext).inflate(R.layout.me_my_fans_item,
					null);

			holder.name = (TextView) row.findViewById(R.id.name);
			holder.sex = (TextView) row.findViewById(R.id.sex);
			holder.address = (TextView) row.findViewById(R.id.address);
			holder.head = (ImageView) row.findViewById(R.id.head);
			holder.attention = (ImageView) row.findViewById(R.id.attention);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		holder.name.setText(mList.get(position).getName());
		// Sex "0" gives the "妹纸" label with the girl icon; any other non-empty value gives "汉纸"
		// with the boy icon, placed left of the text.
		if (!TextUtils.isEmpty(mList.get(position).getSex())) {
			Drawable drawable;
			if (mList.get(position).getSex().equals("0")) {
				holder.sex.setText("妹纸");
				drawable = mContext.getResources().getDrawable(
						R.drawable.me_sex_girl);
			} else {
				holder.sex.setText("汉纸");
				drawable = mContext.getResources().getDrawable(
						R.drawable.me_sex_boy);
			}
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.sex.setCompoundDrawables(drawable, null, null, null);
		}
		holder.address.setText(mList.get(position).getRegionName());

		if (!TextUtils.isEmpty(mList.get(position).getPortraitUrl())) {
			mImageLoader.DisplayImage(mList.get(position).getPortraitUrl(),
					holder.head, false);
		}

		Logger.d(tag, "  ...fansOrAttention:" + fansOrAttention);
		// With the flag false the button is drawn pressed whatever the entry's isFans value.
		if (!fansOrAttention) {
			holder.attention.setBackgroundResource(R.drawable.me_my_fans_pressed);
		} else {

			// isFans "1" draws the button pressed and any other value draws it normal; getIsFans
			// is dereferenced here, so in this mode it must be non-null.
			if (mList.get(position).getIsFans().equals("1")) {
				holder.attention
						.setBackgroundResource(R.drawable.me_my_fans_pressed);
			} else {
				holder.attention
						.setBackgroundResource(R.drawable.me_my_fans_normal);
			}
		}
		// The listener captures this row's person and passes their index in asked with the
		// request; the handler finds that person's row again from msg.obj.
		holder.attention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.d(tag,
						"UserID："
								+ mList.get(position).getCustomerId()
								+ "  ...fansOrAttention:" + fansOrAttention);

				// In toggle mode the current isFans value picks the request, so "1" sends a cancel
				// and anything else sends an add.
				if (fansOrAttention) {
					if (mList.get(position).getIsFans().equals("1")) {
						petPlanetManager.cancelAttention(mList.get(position).getCustomerId(),ask(position), handler);
					} else {
						petPlanetManager.addAttention(mList.get(position).getCustomerId(),ask(position), handler);
					}
				} else {
					petPlanetManager.cancelAttention(mList.get(position).getCustomerId(),ask(position), handler);
				}

			}
		});
		return row;
	}

	/**
	 * Removes the entry only when its index is at or after the first visible position. Example:
	 * index 5 with first visible 3 gives offset 2 and is removed, while index 1 gives -2 and
	 * leaves the list unchanged.
	 */
	private void updateAttention(int index) {
		int visiblePos = listView.getFirstVisiblePosition();
		int offset = index - visiblePos;
		if (offset >= 0) {
			mList.remove(index);
			notifyDataSetChanged();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case Constant.ADD_ATTENTION:// 添加关注
				// answered turns the Integer carried in msg.obj back into the list index of the
				// entry whose button was clicked.
				int position = answered((Integer) msg.obj);
				mList.get(position).setIsFans("1");
				notifyDataSetChanged();
				Utils.showToast(mContext, "添加关注成功", Toast.LENGTH_SHORT);
				break;
			case Constant.CANCEL_ATTENTION: {// 取消关注
				int pos = answered((Integer) msg.obj);
				// A cancel in the flag-false mode drops the row; in toggle mode the row stays and
				// its button turns normal on the next redraw.
				if (!fansOrAttention) {
					updateAttention(pos);
				} else {
					mList.get(pos).setIsFans("0");
					notifyDataSetChanged();
				}
				Utils.showToast(mContext, "取消关注成功", Toast.LENGTH_SHORT);
				break;
			}
			case Constant.ERROR:
				// For errors msg.obj holds an ErrorInfo rather than an index, and only its message
				// is shown.
				ErrorInfo errorInfo = (ErrorInfo) msg.obj;
				String text = errorInfo.getMessage();
				Utils.showToast(mContext, text, Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	/**
	 * Caches the five child views for reuse across recycled rows.
	 */
	static class ViewHolder {
		TextView name;
		TextView sex;
		TextView address;
		ImageView head;
		ImageView attention;

	}

}
