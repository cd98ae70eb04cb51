/*
 * Binds each Post in mList to a home_post_item row: pet and owner details, a relative time, a
 * title with expressions, praise and collect counts, avatars and the post's last picture. Tapping
 * an avatar opens WoActivity for the post's customer. Tapping the praise row sends addPraise or
 * cancelPraise to the manager singleton, along with the row position and this adapter's handler.
 * The handler then updates that Post's praise state and count in mList and refreshes the list, or
 * shows a toast on ERROR.
 */
package com.ralsadex.xiaohuaidan.adapter.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.home.WoActivity;
import com.ralsadex.xiaohuaidan.activity.login.LoginActivity;
import com.ralsadex.xiaohuaidan.adapter.ArrayListAdapter;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.model.ErrorInfo;
import com.ralsadex.xiaohuaidan.model.Post;
import com.ralsadex.xiaohuaidan.utils.FaceConversionUtil;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.Utils;
import com.ralsadex.xiaohuaidan.utils.image.cache.ImageLoader;
import com.ralsadex.xiaohuaidan.utils.image.cache.RoundImageLoader;
import com.ralsadex.xiaohuaidan.widget.XListView;

import java.util.ArrayList;

/**
 * 
 * @description 首页列表item适配器
 */
public class HomePostAdapter extends ArrayListAdapter<Post> {
	/**
	 * Log tag. updateView has a parameter with the same name that hides this field, so that
	 * method's log lines are tagged "add" or "cancel" instead.
	 */
	private String tag = HomePostAdapter.class.getSimpleName();
	private Context mContext;
	private ImageLoader mImageLoader;
	private RoundImageLoader mRoundImageLoader;
	/**
	 * Shared manager that receives praise requests; each request carries the post id, the row
	 * position and the handler below.
	 */
	private IPetPlanetManager petPlanetManager;
	private XListView listView;

	public HomePostAdapter(Context context, XListView listView) {
		super(context);
		this.mContext = context;
		this.listView = listView;
		this.mImageLoader = new ImageLoader(mContext); // 定义图片加载器
		this.mRoundImageLoader = new RoundImageLoader(mContext);
		this.petPlanetManager = PetPlanetManagerImpl.getInstance(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;
		final ViewHolder viewHolder;

		// A row is inflated only when no recycled view is offered. Its child views are looked up
		// once and kept in a ViewHolder stored as the view's tag, so recycled rows skip
		// findViewById.
		if (v == null) {
			viewHolder = new ViewHolder();
			v = LayoutInflater.from(mContext).inflate(R.layout.home_post_item,
					null);
			
			viewHolder.name = (TextView) v.findViewById(R.id.name);
			viewHolder.type = (TextView) v.findViewById(R.id.type);
			viewHolder.age = (TextView) v.findViewById(R.id.age);
			viewHolder.address = (TextView) v.findViewById(R.id.address);
			viewHolder.time = (TextView) v.findViewById(R.id.time);

			viewHolder.title = (TextView) v.findViewById(R.id.title);
			viewHolder.praise = (TextView) v.findViewById(R.id.praise);
			viewHolder.message = (TextView) v.findViewById(R.id.message);

			viewHolder.pet_head = (ImageView) v.findViewById(R.id.pet_head);
			viewHolder.head = (ImageView) v.findViewById(R.id.head);
			viewHolder.show_img = (ImageView) v.findViewById(R.id.show_img);
			viewHolder.type_img = (ImageView) v.findViewById(R.id.type_img);

			viewHolder.praise_ll = (LinearLayout) v
					.findViewById(R.id.praise_ll);
			viewHolder.message_ll = (LinearLayout) v
					.findViewById(R.id.message_ll);

			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		// moderatorsId "1" through "5" each pick a small board icon as type_img's background, and
		// other ids make no call here. getModeratorsId must not be null, since equals is called on
		// it.
		if (mList.get(position).getModeratorsId().equals("1")) {
			viewHolder.type_img
					.setBackgroundResource(R.drawable.baozhao_small);
		} else if (mList.get(position).getModeratorsId().equals("2")) {
			viewHolder.type_img
					.setBackgroundResource(R.drawable.miaomiao_small);
		} else if (mList.get(position).getModeratorsId().equals("3")) {
			viewHolder.type_img.setBackgroundResource(R.drawable.tucao_small);
		} else if (mList.get(position).getModeratorsId().equals("4")) {
			viewHolder.type_img.setBackgroundResource(R.drawable.wangwang_small);
		} else if (mList.get(position).getModeratorsId().equals("5")) {
			viewHolder.type_img.setBackgroundResource(R.drawable.daiyang_small);
		}

		// 设置值
		viewHolder.name.setText(mList.get(position).getPetName());

		// The gender icon sits to the right of the name at its intrinsic size. "公" gives
		// home_post_boy and any other non-empty value gives home_post_girl. An empty or null sex
		// clears the drawable, so a recycled row drops its old icon.
		if (!TextUtils.isEmpty(mList.get(position).getPetSex())) {
			if (mList.get(position).getPetSex().equals("公")) {
				Drawable drawable = mContext.getResources().getDrawable(
						R.drawable.home_post_boy);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				viewHolder.name.setCompoundDrawables(null, null, drawable, null);
			} else {
				Drawable drawable = mContext.getResources().getDrawable(
						R.drawable.home_post_girl);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				viewHolder.name.setCompoundDrawables(null, null, drawable, null);
			}
		} else {
			viewHolder.name.setCompoundDrawables(null, null, null, null);
		}

		viewHolder.type.setText(mList.get(position).getPetBreed());
		viewHolder.age.setText(mList.get(position).getPetAge() + "岁");
		viewHolder.address.setText(mList.get(position).getCustomerRegion());

		// timeDiff holds day-hour-minute as dash-separated integers and needs at least three
		// numeric parts. The largest non-zero unit wins: "1-5-30" shows "1天前", "0-0-7" shows
		// "7分钟前" and "0-0-0" shows "刚刚". An empty or null value clears the text.
		if (!TextUtils.isEmpty(mList.get(position).getTimeDiff())) {
			String[] time = mList.get(position).getTimeDiff().split("-");
			int day = Integer.parseInt(time[0]);
			int hour = Integer.parseInt(time[1]);
			int min = Integer.parseInt(time[2]);

			if (day > 0) {
				viewHolder.time.setText(day + "天前");
			} else if (hour > 0) {
				viewHolder.time.setText(hour + "小时前");
			} else if (min > 0) {
				viewHolder.time.setText(min + "分钟前");
			} else {
				viewHolder.time.setText("刚刚");
			}
		} else {
			viewHolder.time.setText("");
		}

		SpannableString ss = FaceConversionUtil.getInstace()
				.getExpressionString(mContext, mList.get(position).getTitle());
		viewHolder.title.setText(ss);
		viewHolder.praise.setText(mList.get(position).getPraiseNum());
		String isPraise = mList.get(position).getIsPraise();
		// isPraise "0" and "2" show the normal icon and "1" shows the pressed one; an empty or
		// other value makes no change here.
		if (!TextUtils.isEmpty(isPraise)) {
			if (isPraise.equals("0") || isPraise.equals("2")) {
				setPraiseImg(R.drawable.home_post_praise_normal,
						viewHolder.praise);
			} else if (isPraise.equals("1")) {
				setPraiseImg(R.drawable.home_post_praise_pressed,
						viewHolder.praise);
			}

		}

		viewHolder.message.setText(mList.get(position).getCollectNum());

		// Empty portrait URLs skip the cache and show default_head directly. Non-empty ones set
		// the static setDefaultImg flag before each IMAGE_CACHE lookup.
		if (!TextUtils.isEmpty(mList.get(position).getPetPortrait())) {
			PetPlanetApplication.setDefaultImg = true;
			PetPlanetApplication.IMAGE_CACHE.get(mList.get(position)
					.getPetPortrait(), viewHolder.pet_head);
		} else {
			viewHolder.pet_head.setImageResource(R.drawable.default_head);
		}
		if (!TextUtils.isEmpty(mList.get(position).getCustomerPortrait())) {
			PetPlanetApplication.setDefaultImg = true;
			PetPlanetApplication.IMAGE_CACHE.get(mList.get(position)
					.getCustomerPortrait(), viewHolder.head);
		} else {
			viewHolder.head.setImageResource(R.drawable.default_head);
		}

		// Only the last URL in postPics is shown, so pictures [a, b, c] display c. With no
		// pictures, show_img is hidden.
		final ArrayList<String> pics = mList.get(position).getPostPics();
		if (pics != null && pics.size() > 0) {
			Logger.d(tag, "图片地址：" + pics.get(pics.size() - 1));
			PetPlanetApplication.setDefaultImg = true;
			PetPlanetApplication.IMAGE_CACHE.get(pics.get(pics.size() - 1),
					viewHolder.show_img);
			viewHolder.show_img.setVisibility(View.VISIBLE);
		} else {
			viewHolder.show_img.setVisibility(View.GONE);
		}
		// Listeners are set again on every bind, so a clicked view reads mList at the position it
		// was last bound to.
		viewHolder.pet_head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WoActivity.launch(mContext, mList.get(position)
						.getCustomerId());
			}
		});
		viewHolder.head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WoActivity.launch(mContext, mList.get(position)
						.getCustomerId());
			}
		});

		// "0" sends addPraise and "1" sends cancelPraise, while "2" opens LoginActivity. The shown
		// count and icon change only later, in updateView, when handler receives ADD_PRAISE or
		// CANCEL_PRAISE.
		viewHolder.praise_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String isPraise = mList.get(position).getIsPraise();
				if (!TextUtils.isEmpty(isPraise)) {
					if (isPraise.equals("0")) {
						petPlanetManager.addPraise(mList.get(position)
								.getPostId(), position, handler);
						Logger.d(tag, "isPraise:" + isPraise);
					} else if (isPraise.equals("1")) {
						petPlanetManager.cancelPraise(mList.get(position)
								.getPostId(), position, handler);
						Logger.d(tag, "isPraise:" + isPraise);
					} else if (isPraise.equals("2")) {
						mContext.startActivity(new Intent(mContext,
								LoginActivity.class));
					}
				}
			}
		});

		return v;
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * creates the adapter. ADD_PRAISE and CANCEL_PRAISE must carry the row index as an Integer in
	 * msg.obj. ERROR must carry an ErrorInfo, whose message is toasted. Other what codes are
	 * ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.ADD_PRAISE: {
				int index = (Integer) msg.obj;
				updateView(index, "add");
				break;
			}
			case Constant.CANCEL_PRAISE: {
				int index = (Integer) msg.obj;
				updateView(index, "cancel");
				break;
			}
			case Constant.ERROR: {
				ErrorInfo errorInfo = (ErrorInfo) msg.obj;
				String errorReason = errorInfo.getMessage();
				Utils.showToast(mContext, errorReason, Toast.LENGTH_SHORT);
				break;
			}
			}
		}
	};

	/**
	 * setCompoundDrawables draws nothing useful without explicit bounds, so the drawable is sized
	 * to its intrinsic size first and placed left of the text.
	 */
	private void setPraiseImg(int id, TextView textView) {
		Drawable drawable = mContext.getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		textView.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * praiseNum must parse as an int. For example, "12" becomes "13" with isPraise "1" when tag is
	 * "add", or "11" with isPraise "0" for any other tag. notifyDataSetChanged then re-runs
	 * getView, so the icon and count redraw.
	 */
	private void updateView(int index, String tag) {
		String num = mList.get(index).getPraiseNum();
		Logger.d(tag, "num=" + num + "，index=" + index);
		int number = Integer.parseInt(num);
		if (tag.equalsIgnoreCase("add")) {
			Logger.d(tag, "添加");
			Utils.showToast(mContext, "赞成功", Toast.LENGTH_SHORT);
			mList.get(index).setIsPraise("1");
			mList.get(index).setPraiseNum((number + 1) + "");
		} else {
			Logger.d(tag, "取消");
			Utils.showToast(mContext, "取消赞", Toast.LENGTH_SHORT);
			mList.get(index).setIsPraise("0");
			mList.get(index).setPraiseNum((number - 1) + "");
		}
		notifyDataSetChanged();
	}

	/**
	 * Holds one post row's child views, found once when the row is inflated.
	 */
	static class ViewHolder {
		TextView name;
		TextView address;
		TextView title;
		TextView message;
		TextView praise;
		TextView type;
		TextView age;
		TextView time;
		ImageView pet_head;
		ImageView head;
		ImageView show_img;
		ImageView type_img;
		LinearLayout praise_ll;
		LinearLayout message_ll;
	}
}
