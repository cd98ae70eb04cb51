/*
 * Feeds a list of daily featured posts in which position 0 is a header and every later position is
 * a Post item. The header carries five section buttons with count labels, a knowledge-classroom
 * toggle and a roll-post banner, all sharing one click listener. Each time the header is inflated,
 * it asks the planet manager for moderator counts and roll posts and passes in this adapter's
 * Handler. The results come back as messages that fill the count labels and the banner image. The
 * header views are kept in fields, so the handler and the click listener always act on the most
 * recently built header.
 */
package com.ralsadex.xiaohuaidan.adapter.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.home.KnowledgeClassroomActivity;
import com.ralsadex.xiaohuaidan.activity.home.PostActivity;
import com.ralsadex.xiaohuaidan.activity.home.RollPostActivity;
import com.ralsadex.xiaohuaidan.adapter.ArrayListAdapter;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.model.Moderators;
import com.ralsadex.xiaohuaidan.model.Post;
import com.ralsadex.xiaohuaidan.model.RollPost;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.image.cache.ImageLoader;
import com.ralsadex.xiaohuaidan.widget.CustomGallery;

import java.util.ArrayList;

/**
 * 每日精选帖子
 */
public class DayBoutiquePostAdapter extends ArrayListAdapter<Post> {
	private final String tag = DayBoutiquePostAdapter.class.getSimpleName();
	private Context mContext;
	private ImageLoader mImageLoader;
	private IPetPlanetManager planetManager;
	private TextView wangwang_txt,tucao_txt,daiyang_txt,miaomiao_txt,baozhao_txt;
	private CustomGallery roll_post;
	private ImageView roll_post_img;
	private RollPostAdapter rollPostAdapter;
	/**
	 * Message code for one slide step; SLEEPTIME is the 3000 ms delay between steps.
	 */
	private static final int AUTOSLIDEIMAGE = 1000; 
	private static final int SLEEPTIME = 3000;
	/**
	 * Index of the roll post selected by the slide step; it is kept inside the list size by a
	 * modulo.
	 */
	private int current = 0;
	private LinearLayout pageindex;
	/**
	 * Starts empty so the banner click's size check holds before any load; the ROLL_POST message
	 * replaces the whole list.
	 */
	private ArrayList<RollPost> rollPosts = new ArrayList<RollPost>();
	private HomePicsGridViewAdapter picsGridViewAdapter;
	private ImageButton knowledge_classroom_show,knowledge_classroom_hide;
	/**
	 * The context must be an Activity, because initHead casts it to reach the layout inflater.
	 */
	public DayBoutiquePostAdapter(Context context) {
		super(context);
		mContext = context;
		mImageLoader = new ImageLoader(mContext);
		planetManager = PetPlanetManagerImpl.getInstance(mContext);
	}

	/**
	 * Created when the adapter is constructed, and bound to that thread's Looper, so loader
	 * replies and slide steps run there and can touch the header views.
	 */
	private Handler handler = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				// roll post list loaded
				case Constant.ROLL_POST:
					// Only the first roll post is used: its picture fills the banner and its URL
					// is opened on click.
					rollPosts = (ArrayList<RollPost>) msg.obj;
					Logger.i(tag,"rollPosts:"+rollPosts.size());
					if(rollPosts.size()>0 && !TextUtils.isEmpty(rollPosts.get(0).getPicUrl())){
						mImageLoader.DisplayImage(rollPosts.get(0).getPicUrl(), roll_post_img, false,true);
					}
					break;
				// moderator counts loaded
				case Constant.MODERATORS:
						// Moderator ids "1" to "5" pick which count label to fill; unknown ids are
						// skipped, and a repeated id leaves the last value it carried.
						ArrayList<Moderators> moderators = (ArrayList<Moderators>) msg.obj;
						for(int i=0;i<moderators.size();i++){
							if(moderators.get(i).getId().equals("1")){
								baozhao_txt.setText(moderators.get(i).getNum());
							}else if(moderators.get(i).getId().equals("2")){
								miaomiao_txt.setText(moderators.get(i).getNum());
							}else if(moderators.get(i).getId().equals("3")){
								tucao_txt.setText(moderators.get(i).getNum());
							}else if(moderators.get(i).getId().equals("4")){
								wangwang_txt.setText(moderators.get(i).getNum());
							}else if(moderators.get(i).getId().equals("5")){
								daiyang_txt.setText(moderators.get(i).getNum());
							}
						}
					break;
					
					
				// Example: with 3 roll posts and current at 2, current becomes 3 % 3 = 0 and wraps
				// to the first. The step then re-posts itself after SLEEPTIME, so it repeats until
				// its messages are removed.
				case AUTOSLIDEIMAGE:
					current++;
					current = current % rollPosts.size();
					roll_post.setSelection(current);
					changePageIndex(current,rollPosts);
					handler.sendMessageDelayed(handler.obtainMessage(AUTOSLIDEIMAGE), SLEEPTIME);
					break;
				}
			}
	};
	
	/**
	 * The five section buttons open PostActivity with a display name and an id; the ids match
	 * those used for the count labels and for the item icons in getView.
	 */
	private View.OnClickListener btnOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.wangwang:
				PostActivity.launch(mContext,"汪汪星","4");
				break;
			case R.id.tucao:
				PostActivity.launch(mContext,"吐槽星","3");
				break;
			case R.id.daiyang:
				PostActivity.launch(mContext,"代养星","5");
				break;
			case R.id.miaomiao:
				PostActivity.launch(mContext,"喵喵星","2");
				break;
			case R.id.baozhao:
				PostActivity.launch(mContext,"爆照星","1");
				break;
			// The show button hides itself and reveals the hide button, which slides in from one
			// own width to the right (fromX 1.0 relative to self) back to 0 over 500 ms.
			case R.id.knowledge_classroom_show:
				knowledge_classroom_show.setVisibility(View.GONE);
				knowledge_classroom_hide.setVisibility(View.VISIBLE);
				Animation taAnim2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
						0.0f, Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);
				taAnim2.setDuration(500);
				knowledge_classroom_hide.setAnimation(taAnim2);
				break;
			// Opens the classroom screen, then restores the show button with the same 500 ms
			// slide.
			case R.id.knowledge_classroom_hide:
				mContext.startActivity(new Intent(mContext,KnowledgeClassroomActivity.class));
				knowledge_classroom_show.setVisibility(View.VISIBLE);
				knowledge_classroom_hide.setVisibility(View.GONE);
				Animation taAnim3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
						0.0f, Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);
				taAnim3.setDuration(500);
				knowledge_classroom_show.setAnimation(taAnim3);
				break;
			// The size check keeps a click that comes before the roll posts arrive from reading an
			// empty list.
			case R.id.roll_post_img:
				if (rollPosts.size() > 0) {
					RollPostActivity.launch(mContext,rollPosts.get(0).getPostUrl());
				}
				break;
			}
		}
		
	};
	
	/**
	 * Position 0 is the header, so it is reported as not enabled and does not act as a clickable
	 * row; other rows defer to the base adapter.
	 */
	public boolean isEnabled(int index) {
		if(index == 0){
			return false;
		}
		return super.isEnabled(index);
	}

	@Override
	public View getView(final int position, View conView, ViewGroup group) {
		// rows are never recycled; the header and post items share the list
		boolean isRecycle = false;
		View view = null;
		if (position == 0) {
			// The header is rebuilt on each call, and each rebuild sends new moderator count and
			// roll post requests through initHead.
			view = initHead();
		} else {
			ViewHolder holder = null;
			// With the flag false, every item row is freshly inflated and its holder is attached
			// as the tag.
			if (!isRecycle) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.home_day_boutique_post_item, null);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.content = (TextView) view.findViewById(R.id.content);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.number = (TextView) view.findViewById(R.id.number);
				holder.head = (ImageView) view.findViewById(R.id.head);
				holder.alter_btn = (ImageView) view.findViewById(R.id.alter_btn);
				holder.left_head = (ImageView) view.findViewById(R.id.left_head);
				holder.img_ll = (LinearLayout) view.findViewById(R.id.img_ll);
				holder.img = (ImageView) view.findViewById(R.id.img);
				holder.post_img_ll = (LinearLayout) view.findViewById(R.id.post_img_ll);
				holder.img_1 = (ImageView) view.findViewById(R.id.img_1);
				holder.img_2 = (ImageView) view.findViewById(R.id.img_2);
				holder.img_3 = (ImageView) view.findViewById(R.id.img_3); 
				holder.pics_ll = (LinearLayout) view.findViewById(R.id.pics_ll);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The post's moderator id picks the small section icon; an id outside "1" to "5"
			// leaves the new row without one.
			if (mList.get(position).getModeratorsId().equals("1")) {
				holder.left_head.setBackgroundResource(R.drawable.baozhao_small);
			} else if (mList.get(position).getModeratorsId().equals("2")) {
				holder.left_head.setBackgroundResource(R.drawable.miaomiao_small);
			} else if (mList.get(position).getModeratorsId().equals("3")) {
				holder.left_head.setBackgroundResource(R.drawable.tucao_small);
			} else if (mList.get(position).getModeratorsId().equals("4")) {
				holder.left_head.setBackgroundResource(R.drawable.wangwang_small);
			} else if (mList.get(position).getModeratorsId().equals("5")) {
				holder.left_head.setBackgroundResource(R.drawable.daiyang_small);
			}
			holder.title.setText(mList.get(position).getTitle());

			holder.content.setText(mList.get(position).getContent());

			holder.name.setText(mList.get(position).getCustomerName());
			// The visit count is shown after a fixed label.
			holder.number.setText("访问人数 " + mList.get(position).getClickRate());
			String url = mList.get(position).getCustomerPortrait();
			if (!TextUtils.isEmpty(url)) {
				mImageLoader.DisplayImage(url, holder.head, false);
			}
			//图片显示处理
			ArrayList<String> pics = mList.get(position).getPostPics();
			// One picture shows in the large image; two fill img_1 and img_2 and hide img_3; three
			// or more fill the first three only (five pictures show indices 0 to 2). With no
			// pictures, both image areas are hidden.
			if(pics != null && pics.size()> 0){
				if(pics.size() == 1){
					mImageLoader.DisplayImage(pics.get(pics.size() - 1), holder.img, false);
					holder.img.setVisibility(View.VISIBLE);
					holder.post_img_ll.setVisibility(View.GONE);
				}else if(pics.size() > 1){
					holder.img.setVisibility(View.GONE);
					holder.post_img_ll.setVisibility(View.VISIBLE);
					if(pics.size() == 2){
						if(!TextUtils.isEmpty(pics.get(0))){
							mImageLoader.DisplayImage(pics.get(0), holder.img_1, false);
						}
						if(!TextUtils.isEmpty(pics.get(1))){
							mImageLoader.DisplayImage(pics.get(1), holder.img_2, false);
						}
						holder.img_3.setVisibility(View.GONE);
					}else{
						holder.img_3.setVisibility(View.VISIBLE);
						if(!TextUtils.isEmpty(pics.get(0))){
							mImageLoader.DisplayImage(pics.get(0), holder.img_1, false);
						}
						if(!TextUtils.isEmpty(pics.get(1))){
							mImageLoader.DisplayImage(pics.get(1), holder.img_2, false);
						}
						if(!TextUtils.isEmpty(pics.get(2))){
							mImageLoader.DisplayImage(pics.get(2), holder.img_3, false);
						}
					}
				}
				
			}else{
				holder.img.setVisibility(View.GONE);
				holder.post_img_ll.setVisibility(View.GONE);
			}
			// Tapping the avatar only logs the row position.
			holder.head.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Logger.d(tag,"position:"+position);
					
				}
				
			});
		}

		return view;
	}

	/**
	 * Inflates the header through the Activity's inflater and rebinds every header field to the
	 * new views, then starts the two loads.
	 */
	private View initHead() {
		View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.home_head, null);
		ImageView wangwang = (ImageView) view.findViewById(R.id.wangwang);
		wangwang.setOnClickListener(btnOnClickListener);
		ImageView tucao = (ImageView) view.findViewById(R.id.tucao);
		tucao.setOnClickListener(btnOnClickListener);
		ImageView daiyang = (ImageView) view.findViewById(R.id.daiyang);
		daiyang.setOnClickListener(btnOnClickListener);
		ImageView miaomiao = (ImageView) view.findViewById(R.id.miaomiao);
		miaomiao.setOnClickListener(btnOnClickListener);
		ImageView baozhao = (ImageView) view.findViewById(R.id.baozhao);
		baozhao.setOnClickListener(btnOnClickListener);
		wangwang_txt = (TextView) view.findViewById(R.id.wangwang_txt);
		tucao_txt = (TextView) view.findViewById(R.id.tucao_txt);
		daiyang_txt = (TextView) view.findViewById(R.id.daiyang_txt);
		miaomiao_txt = (TextView) view.findViewById(R.id.miaomiao_txt);
		baozhao_txt = (TextView) view.findViewById(R.id.baozhao_txt);
		knowledge_classroom_show = (ImageButton) view.findViewById(R.id.knowledge_classroom_show);
		knowledge_classroom_show.setOnClickListener(btnOnClickListener);
		knowledge_classroom_hide = (ImageButton) view.findViewById(R.id.knowledge_classroom_hide);
		knowledge_classroom_hide.setOnClickListener(btnOnClickListener);
		roll_post_img = (ImageView) view.findViewById(R.id.roll_post_img);
		roll_post_img.setOnClickListener(btnOnClickListener);
		// Both requests run after the count labels and banner image are looked up, because their
		// replies write into those fields.
		planetManager.getModeratorsInfo(handler);
		planetManager.getRollPost(handler);
		return view;
	}
	
	/**
	 * Rebuilds one indicator per roll post, each 40 px wide with 10 px right padding. The current
	 * page uses d2 and the rest use d1; for example, page 1 of 3 gives d1, d2, d1.
	 */
	private void changePageIndex(int currentPage,ArrayList<RollPost> rollPosts ){
		pageindex.removeAllViews();
		for(int i =0 ;i< rollPosts.size() ; i++){
			ImageView imageView = new ImageView(mContext); 
			imageView.setLayoutParams(new LinearLayout.LayoutParams(40, LinearLayout.LayoutParams.MATCH_PARENT));
			imageView.setPadding(0, 0, 10, 0);  
			imageView.setBackgroundColor(0);
			if (currentPage == i) //当前的页面 
				imageView.setImageResource(R.drawable.d2); 
			else  
				imageView.setImageResource(R.drawable.d1);
			pageindex.addView(imageView); 
		}
	}

		/**
		 * The row count is size / 3, rounded up: 7 pictures give 2 rows plus 1 for the remainder,
		 * so 3 rows. Each row holds three weighted, 120 px high images. Row 0 reads indices 0 to 2
		 * directly, row 1 reads 3 to 5, and row 2 reads 5 to 7, each only when the index is below
		 * the size. Rows after the third get images with no picture loaded.
		 */
		private void createImage(ArrayList<String> picList,LinearLayout pics_ll){
			int size = picList.size();
			int row = size / 3;
			int number = size % 3;
			if (number > 0) {
				row += 1;
			}
			LinearLayout[] row_ll = new LinearLayout[row];
			for (int i = 0; i < row; i++) {
				LinearLayout mLinearLayout = new LinearLayout(mContext);
				mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
				row_ll[i] = mLinearLayout;
				for (int j = 0; j < 3; j++) {
					ImageView iv = new ImageView(mContext);
					iv.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 120, 1));
					if (i == 0) {
						String imagUrl = picList.get(j);
						if (imagUrl != null) {
							mImageLoader.DisplayImage(imagUrl, iv, false);
						}
					} else if (i == 1) {
						if ((i + j + 2) < picList.size()) {
							String imagUrl = picList.get(i + j + 2);
							if (imagUrl != null) {
								mImageLoader.DisplayImage(imagUrl, iv, false);
							}

						}
					} else if (i == 2) {
						if ((i + j + 3) < picList.size()) {
							String imagUrl = picList.get(i + j + 3);
							if (imagUrl != null) {
								mImageLoader.DisplayImage(imagUrl, iv, false);
							}

						}
					}
					row_ll[i].addView(iv);
				}
				pics_ll.addView(row_ll[i]);
			}
		
	}
	/**
	 * Caches the item row's child views; getView stores it as the row tag.
	 */
	static class ViewHolder {
		TextView title, content, name, number;
		ImageView head, alter_btn, left_head;
		LinearLayout img_ll;
		ImageView img;
		LinearLayout post_img_ll;
		ImageView img_1,img_2,img_3;
		LinearLayout pics_ll;
	}
}
