/*
 * Shows another user's home page for the id passed to launch. onCreate starts two independent
 * requests, one for the profile and one for the photo list. Their replies reach the same handler
 * in either order. The profile reply fills the header texts, the counts and the pet gallery, and
 * it stores userInfo. The photo reply inflates one clickable thumbnail per URL that opens
 * WoBigPhotoActivity. The click listener opens fan, follow or post lists only after userInfo has
 * arrived, and it decides from the stored counts.
 */
package com.ralsadex.xiaohuaidan.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.me.MyFansActivity;
import com.ralsadex.xiaohuaidan.activity.me.MyPostActivity;
import com.ralsadex.xiaohuaidan.adapter.me.PetListAdapter;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.model.ErrorInfo;
import com.ralsadex.xiaohuaidan.model.PetInfo;
import com.ralsadex.xiaohuaidan.model.UserInfo;
import com.ralsadex.xiaohuaidan.utils.Utils;
import com.ralsadex.xiaohuaidan.utils.image.cache.RoundImageLoader;
import com.ralsadex.xiaohuaidan.widget.CustomGallery;

import java.util.ArrayList;

/**
 * 别人主页
 */
public class WoActivity extends Activity {
	private String tag = MyFansActivity.class.getSimpleName();
	private String uuid;
	private ImageButton left;
	private ImageButton right;
	private TextView center;
	private ImageView head;
	private RoundImageLoader mRoundImageLoader;
	private TextView name;
	private TextView sex;
	private TextView location;
	private LinearLayout fans_ll;
	private TextView fans;
	private LinearLayout attention_ll;
	private TextView attention;
	private LinearLayout post_ll;
	private TextView post;
	private LinearLayout collection_ll;
	private TextView collection;
	private IPetPlanetManager petPlanetManager;// 数据实现类
	private CustomGallery customGallery;
	private PetListAdapter petListAdapter;
	/**
	 * Replaced by the profile's pet list when that list is non-empty; otherwise it keeps its
	 * previous contents.
	 */
	private ArrayList<PetInfo> petInfos = new ArrayList<PetInfo>();
	private LinearLayout img_ll;
	/**
	 * Stays null until the GET_USER_INFO reply arrives; every count click checks it first.
	 */
	private UserInfo userInfo;
	
	/**
	 * The user id travels as the "id" extra; onCreate passes it to both requests and keeps it in
	 * uuid for the list screens.
	 */
	public static void launch(Context c, String id) {
		Intent i = new Intent(c, WoActivity.class);
		i.putExtra("id", id);
		c.startActivity(i);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_wo);
		PetPlanetApplication.getInstance().addActivity(this);
		petPlanetManager = PetPlanetManagerImpl.getInstance(this);
		mRoundImageLoader = new RoundImageLoader(this);
		initView();

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			uuid = bundle.getString("id");
			petPlanetManager.getUserInfo(uuid, handler);
			// Issued without waiting for the profile, so thumbnails can appear before or after the
			// header is filled.
			petPlanetManager.getMyPhoto(uuid, handler);
		}
	}

	private void initView() {
		this.left = (ImageButton) findViewById(R.id.left);
		this.left.setVisibility(View.VISIBLE);
		this.left.setOnClickListener(btnClickListener);

		this.right = (ImageButton) findViewById(R.id.right);
		this.right.setVisibility(View.GONE);
		this.right.setOnClickListener(btnClickListener);
		center = (TextView) findViewById(R.id.center);
		head = (ImageView) findViewById(R.id.head);
		name = (TextView) findViewById(R.id.name);
		location = (TextView) findViewById(R.id.location);
		sex = (TextView) findViewById(R.id.sex);
		fans = (TextView) findViewById(R.id.fans);
		attention = (TextView) findViewById(R.id.attention);
		post = (TextView) findViewById(R.id.post);
		collection = (TextView) findViewById(R.id.collection);
		img_ll = (LinearLayout) findViewById(R.id.img_ll);
		fans_ll = (LinearLayout) findViewById(R.id.fans_ll);
		fans_ll.setOnClickListener(btnClickListener);
		attention_ll = (LinearLayout) findViewById(R.id.attention_ll);
		attention_ll.setOnClickListener(btnClickListener);
		post_ll = (LinearLayout) findViewById(R.id.post_ll);
		post_ll.setOnClickListener(btnClickListener);
		collection_ll = (LinearLayout) findViewById(R.id.collection_ll);
		collection_ll.setOnClickListener(btnClickListener);
		customGallery = (CustomGallery) findViewById(R.id.pet_list);
		if (petListAdapter == null) {
			petListAdapter = new PetListAdapter(this, true);
		}
		customGallery.setAdapter(petListAdapter);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.ERROR:
				ErrorInfo error = (ErrorInfo) msg.obj;
				String err = error.getMessage();
				Utils.showToast(WoActivity.this, err, Toast.LENGTH_SHORT);
				break;
			case Constant.GET_USER_INFO:
				userInfo = (UserInfo) msg.obj;
				if (userInfo != null) {
					String isAttention = userInfo.getIsAttention();
					if (!TextUtils.isEmpty(isAttention)) {
						// "1" selects the pressed follow icon, and any other non-empty value
						// selects the normal one. An empty value leaves the icon unchanged.
						if (isAttention.equals("1")) {
							right.setImageResource(R.drawable.home_post_attention_pressed);
						} else {
							right.setImageResource(R.drawable.home_post_attention_normal);
						}
					}
					center.setText(userInfo.getName() + "的窝");
					if (!TextUtils.isEmpty(userInfo.getHead())) {
						mRoundImageLoader.DisplayImage(userInfo.getHead(), head, false);
					}
					name.setText(userInfo.getName());
					// A sex of 0 gets the first label, and every other value gets the second.
					if (userInfo.getSex()==0) {
						sex.setText("妹纸");
					}
					else {
						sex.setText("汉纸");
					}
					location.setText(userInfo.getRegionName());
					post.setText(userInfo.getPostNum());
					// The fans row shows getFocus and the attention row shows getFans. The click
					// handlers parse the same getters, so each row's number matches the list it
					// opens.
					fans.setText(userInfo.getFocus());
					attention.setText(userInfo.getFans());
					collection.setText(userInfo.getCollectNum());
					
					// The adapter only receives a new list when the user has pets, so an empty or
					// null pet list keeps whatever was shown before.
					if (userInfo.getPetInfos()!=null&&userInfo.getPetInfos().size()>0) {
						petInfos = userInfo.getPetInfos();
						petListAdapter.setList(petInfos);
					}
					// Rebinding and notifying refreshes the gallery even when the list was not
					// replaced.
					customGallery.setAdapter(petListAdapter);
					petListAdapter.notifyDataSetChanged();
					}
				break;
			case Constant.GET_MY_PHOTO:
				// Starts empty so a null reply adds no thumbnails.
				ArrayList<String> picList = new ArrayList<String>();
				if (msg.obj != null) {
					picList = (ArrayList<String>) msg.obj;
				}
				String imgurl;
				if (picList != null && picList.size() > 0) {
					for (int i = 0; i < picList.size(); i++) {
						View imgV = LayoutInflater.from(WoActivity.this).inflate(R.layout.home_wo_pics, null);
						ImageView imageView = (ImageView) imgV.findViewById(R.id.pic);
						// The URL is kept as the view's tag so the click handler can read back
						// which image was tapped.
						imageView.setTag(picList.get(i));
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								WoBigPhotoActivity.launch(WoActivity.this, v.getTag()
										.toString());
							}
						});
						imgurl = picList.get(i);
						if(imgurl!=null){
							// The application-wide flag is set before each cache lookup that loads
							// the thumbnail into imageView.
							PetPlanetApplication.setDefaultImg = true;
							PetPlanetApplication.IMAGE_CACHE.get(imgurl, imageView);
						}
						// Thumbnails are appended without clearing img_ll, so a second photo reply
						// adds to the existing row.
						img_ll.addView(imgV);
					}
					
				}
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.fans_ll:
				// Nothing happens until the user-info reply (message 9) has arrived. The count must
				// be a decimal string, or parseInt throws. A count of 0 shows a toast instead of
				// opening the list.
				if (userInfo == null) {
					break;
				}
				// getFocus is the same value shown in the fans row; a count above zero opens the
				// list with the last argument true.
				int r = Integer.parseInt(userInfo.getFocus());
				if (r>0) {
					MyFansActivity.launch(WoActivity.this, "粉丝团", uuid,true);
				} else {
					Utils.showToast(WoActivity.this, "对方还没有任何粉丝", Toast.LENGTH_SHORT);
				}
				break;
			case R.id.attention_ll:
				
				// Same guard as the fans row: without the profile the tap does nothing.
				if (userInfo == null) {
					break;
				}
				// Parses the number shown in the attention row; it must be a decimal string. A
				// count above zero opens the list with the last argument false.
				int fansNum = Integer.parseInt(userInfo.getFans());
				if (fansNum>0) {
					MyFansActivity.launch(WoActivity.this, "关注", uuid,false);
				} else {
					Utils.showToast(WoActivity.this, "对方还没有关注任何人", Toast.LENGTH_SHORT);
				}
				break;
			case R.id.post_ll:
				if (userInfo == null) {
					break;
				}
				// The post count must likewise be a decimal string. Zero shows a toast instead of
				// opening the user's posts.
				int postNum = Integer.parseInt(userInfo.getPostNum());
				if (postNum>0) {
					MyPostActivity.launch(WoActivity.this, uuid);
				} else {
					Utils.showToast(WoActivity.this, "对方还没有发布的帖子", Toast.LENGTH_SHORT);
				}
				
				break;
			case R.id.collection_ll:
				// Collections are never requested for another user; the tap only shows a toast.
				Utils.showToast(WoActivity.this, "不能查看对方的收藏", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};
}
