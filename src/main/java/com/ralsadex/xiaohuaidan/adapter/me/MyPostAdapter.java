/*
 * Binds a list of Post records to rows of me_my_post_item. Each row shows pet and owner details, a
 * relative post time, an expression-converted title, praise and click counts, and images loaded
 * through ImageLoader. Tapping the praise or delete area sends a request through the
 * IPetPlanetManager from PetPlanetManagerImpl.getInstance, passing the shared handler and the
 * value of ask(position). Each reply arrives as a message: its what picks the case, and answered
 * turns its obj back into a row index. The handler then edits mList in place and calls
 * notifyDataSetChanged so the list redraws.
 */
package com.ralsadex.xiaohuaidan.adapter.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.xiaohuaidan.R;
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
import com.ralsadex.xiaohuaidan.widget.XListView;

import java.util.ArrayList;

public class MyPostAdapter extends ArrayListAdapter<Post>{

	private Context mContext;
	private String tag = MyPostAdapter.class.getSimpleName();
	private IPetPlanetManager petPlanetManager;
	private XListView listView;
	private ImageLoader mImageLoader;
	/**
	 * Created without a Looper argument, so it runs on the thread that constructs the adapter, and
	 * mList changes and notifyDataSetChanged happen there. msg.obj is an ErrorInfo for ERROR and
	 * the request's index in asked as an Integer for ADD_PRAISE, CANCEL_PRAISE and DELETE_MY_POST.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler(){
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			// Assigned only in the three reply cases; each one converts msg.obj back to the row's
			// current index before touching mList.
			int position;
			switch (msg.what) {
			case Constant.ERROR:
				// request failed
				ErrorInfo info = (ErrorInfo) msg.obj;
				// A failed request only shows the ErrorInfo message as a toast and leaves every
				// row unchanged.
				String errmsg = info.getMessage();
				Utils.showToast(mContext, errmsg, Toast.LENGTH_SHORT);
				break;
		    case Constant.ADD_PRAISE:
				// praise added
				position = answered((Integer) msg.obj);
				// updateView flips the praise flag, adjusts the count by one and redraws.
				updateView(position, "add");    
				break;
			case Constant.CANCEL_PRAISE:
				// praise cancelled
				position = answered((Integer) msg.obj);
				updateView(position, "cancel");
				break;
			case Constant.DELETE_MY_POST:
				// post deleted
				position = answered((Integer) msg.obj);
				// position is an int here, so this removes by index, not by value: the index the
				// post has now.
				mList.remove(position);
				Utils.showToast(mContext, "删除帖子成功", Toast.LENGTH_SHORT);
				// Redraw is required so getView re-reads positions after the removal shifted every
				// later row up by one.
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The context serves layout inflation, resources, toasts and starting activities; each adapter
	 * gets its own ImageLoader.
	 */
	public MyPostAdapter(Context context,XListView listView) {
		super(context);
		mContext = context;
		this.listView = listView;
		petPlanetManager = PetPlanetManagerImpl.getInstance(mContext);
		mImageLoader =  new ImageLoader(mContext);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final ViewHolder holder;
		// A new row is inflated and looked up once, and its holder is stored as the tag; a
		// recycled convertView reuses that holder without further findViewById calls.
		if (row == null) {
			holder = new ViewHolder();
			row = LayoutInflater.from(mContext).inflate(
					R.layout.me_my_post_item, null);
			holder.name = (TextView) row.findViewById(R.id.name);
			holder.type = (TextView) row.findViewById(R.id.type);
			holder.age = (TextView) row.findViewById(R.id.age);
			holder.address = (TextView) row.findViewById(R.id.address);
			holder.time = (TextView) row.findViewById(R.id.time);
			holder.title = (TextView) row.findViewById(R.id.title);
			holder.praise = (TextView) row.findViewById(R.id.praise);
			holder.message = (TextView) row.findViewById(R.id.message);
			holder.pet_head = (ImageView) row.findViewById(R.id.pet_head);
			holder.head = (ImageView) row.findViewById(R.id.head);
			holder.img = (ImageView) row.findViewById(R.id.img);
			holder.type_img = (ImageView) row.findViewById(R.id.type_img);
			holder.delete = (ImageView) row.findViewById(R.id.delete);
			holder.praise_ll = (LinearLayout) row.findViewById(R.id.praise_ll);
			holder.message_ll = (LinearLayout) row.findViewById(R.id.message_ll);
			holder.delete_ll = (LinearLayout) row.findViewById(R.id.delete_ll);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		holder.name.setText(mList.get(position).getPetName());
		// "公" selects the boy icon and any other non-empty value the girl icon; an empty sex skips
		// this block, so this call sets no icon.
		if(!TextUtils.isEmpty(mList.get(position).getPetSex())){
			if(mList.get(position).getPetSex().equals("公")){
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.home_post_boy);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.name.setCompoundDrawables(null, null, drawable, null);
			}else{
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.home_post_girl);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.name.setCompoundDrawables(null, null, drawable, null);
			}
		}
		holder.type.setText(mList.get(position).getPetBreed());
		holder.age.setText(mList.get(position).getPetAge()+"岁");
		holder.address.setText(mList.get(position).getCustomerRegion());
		if(!TextUtils.isEmpty(mList.get(position).getTimeDiff())){
			// time difference is given as "day-hour-minute"
			String[] tdiff = mList.get(position).getTimeDiff().split("-");
			// Example: "0-3-15" gives day 0, hour 3, min 15; day is not above 0 and hour is, so
			// the text is "3小时前". "0-0-0" falls through to "刚刚". Only the largest non-zero unit is
			// shown.
			int day = Integer.parseInt(tdiff[0]);
			int hour = Integer.parseInt(tdiff[1]);
			int min = Integer.parseInt(tdiff[2]);
			if(day > 0){
				holder.time.setText(day+"天前");
			}else if(hour > 0){
				holder.time.setText(hour+"小时前");
			}else if(min > 0){
				holder.time.setText(min+"分钟前");
			}else{
				holder.time.setText("刚刚");
			}
		}
		// The raw title goes through FaceConversionUtil, which returns a SpannableString for the
		// title view.
		SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext, mList.get(position).getTitle());
		holder.title.setText(spannableString);
		// The praise count is kept as a String; updateView parses it and writes it back as text.
		holder.praise.setText(mList.get(position).getPraiseNum());
		String isPraise = mList.get(position).getIsPraise();
		if(!TextUtils.isEmpty(isPraise)){
			// "0" and "2" both show the normal icon and "1" the pressed one; any other value
			// leaves the icon as it was.
			if(isPraise.equals("0") || isPraise.equals("2")){
				setPraiseImg(R.drawable.home_post_praise_normal,holder.praise);
			}else if(isPraise.equals("1")){
				setPraiseImg(R.drawable.home_post_praise_pressed,holder.praise);
			}
		}
		holder.message.setText(mList.get(position).getClickRate());
		
		if(!TextUtils.isEmpty(mList.get(position).getPetPortrait())){
    		mImageLoader.DisplayImage(mList.get(position).getPetPortrait(), holder.pet_head, false);
    	}
		if(!TextUtils.isEmpty(mList.get(position).getCustomerPortrait())){
			mImageLoader.DisplayImage(mList.get(position).getCustomerPortrait(), holder.head, false);
    	}
		
		// Only the last entry of the picture list is shown; a null or empty list hides the image
		// view.
		ArrayList<String> imglist = mList.get(position).getPostPics();
		if(imglist != null && imglist.size()>0){
			holder.img.setVisibility(View.VISIBLE);
			mImageLoader.DisplayImage(imglist.get(imglist.size()-1), holder.img, false);
		}else{
			holder.img.setVisibility(View.GONE);
		}
		holder.praise_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is read at click time, not bind time, so a click after updateView sees
				// the new value. "0" sends addPraise, "1" sends cancelPraise, and "2" opens
				// LoginActivity without sending a request.
				String isPraise = mList.get(position).getIsPraise();
				if(!TextUtils.isEmpty(isPraise)){
					if(isPraise.equals("0")){
						petPlanetManager.addPraise(mList.get(position).getPostId(),ask(position), handler);
						Logger.d(tag, "isPraise:"+isPraise);
					}else if(isPraise.equals("1")){
						petPlanetManager.cancelPraise(mList.get(position).getPostId(),ask(position), handler);
						Logger.d(tag, "isPraise:"+isPraise);
					}else if(isPraise.equals("2")){
						mContext.startActivity(new Intent(mContext, LoginActivity.class));
					}
				}
			}
		});
		holder.delete_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row stays in the list until a DELETE_MY_POST reply reaches the handler.
				petPlanetManager.deleteMyPost(mList.get(position).getPostId(),ask(position), handler);
			}
		});
		
		return row;
	}
	
	@SuppressWarnings("deprecation")
	private void setPraiseImg(int pic,TextView praise){
		Drawable drawable = mContext.getResources().getDrawable(pic);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		praise.setCompoundDrawables(drawable, null, null, null);
	}
	
	static class ViewHolder {
		TextView name;
		TextView type;
		TextView age;
		TextView address;
		TextView time;
		TextView title;
		TextView praise;
		TextView message;
		LinearLayout praise_ll;
		LinearLayout message_ll;
		LinearLayout delete_ll;
		ImageView pet_head;
		ImageView head;
		ImageView img;
		ImageView type_img;
		ImageView delete;
	}
	
	/**
	 * Example: count "5" with "add" sets the flag to "1" and the count to "6"; any other str sets
	 * the flag to "0" and the count to "4". A count that is not an integer makes parseInt throw
	 * NumberFormatException.
	 */
	private void updateView(int position,String str){
		String pn = mList.get(position).getPraiseNum();
		Logger.d(str, "num="+pn+"，index="+position);
		int p_num = Integer.parseInt(pn);
		
		if(str.equalsIgnoreCase("add")){
			Logger.d(str, "添加");
			Utils.showToast(mContext, "攒成功", Toast.LENGTH_SHORT);
			mList.get(position).setIsPraise("1");
			mList.get(position).setPraiseNum(Integer.toString(p_num+1));
		}else{
			Logger.d(str, "取消");
			Utils.showToast(mContext, "取消攒", Toast.LENGTH_SHORT);
			mList.get(position).setIsPraise("0");
			mList.get(position).setPraiseNum(Integer.toString(p_num-1));
		}
		notifyDataSetChanged();
	}
}
