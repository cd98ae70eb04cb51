/*
 * Shows one post passed in through the launching intent: pet and author details, the title, the
 * content (plain text with emoticons, or HTML), a picture gallery with page dots, the praise
 * avatars, and the state of the praise, collection and follow buttons. Taps on these buttons call
 * the data manager and pass it the handler. The handler's switch reacts to each reply code by
 * rewriting the matching flag string on the Post and swapping the icon, which keeps the Post and
 * the icons in step. Comments load after setup, and showComment builds them into nested views. A
 * reply target picked by a tap is held in commentId and receiveId until the send button uses them.
 */
package com.ralsadex.xiaohuaidan.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.login.LoginActivity;
import com.ralsadex.xiaohuaidan.adapter.home.HomePostCommentAdapter;
import com.ralsadex.xiaohuaidan.adapter.home.HomePostPicsAdapter;
import com.ralsadex.xiaohuaidan.config.AppConfig;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.IPetPlanetManager;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.model.Comment;
import com.ralsadex.xiaohuaidan.model.ErrorInfo;
import com.ralsadex.xiaohuaidan.model.Post;
import com.ralsadex.xiaohuaidan.model.PraiseCustomer;
import com.ralsadex.xiaohuaidan.utils.FaceConversionUtil;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.Utils;
import com.ralsadex.xiaohuaidan.utils.image.cache.ImageLoader;
import com.ralsadex.xiaohuaidan.utils.image.cache.RoundImageLoader;
import com.ralsadex.xiaohuaidan.widget.CustomGallery;
import com.ralsadex.xiaohuaidan.widget.FaceRelativeLayout;
import com.ralsadex.xiaohuaidan.widget.JustifyTextView;
import com.ralsadex.xiaohuaidan.widget.TextJustification;

import java.util.ArrayList;

public class PostDetailedActivity extends Activity {
	/**
	 * Log tag passed to the Logger calls in this class; it takes another activity's simple name.
	 */
	private String tag = PostActivity.class.getSimpleName();
	private ImageButton left, right;
	private TextView center;
	private TextView name, type, age, address, time, title;
	private JustifyTextView content;
	private TextView content_from;
	private ImageView pet_head, head, type_img;
	private ImageView praise_btn, message_btn, share_btn, collection_btn;

	private CustomGallery img_list;
	private HomePostPicsAdapter homePostPicsAdapter;
	/**
	 * Index of the selected gallery picture; changePageIndex highlights the dot at this index.
	 */
	private int current = 0;

	private LinearLayout img_page_index;
	private LinearLayout praise_list;
	/**
	 * Avatar row of the logged-in user inside praise_list. It is set when the loaded praise list
	 * holds the user's portrait URL, or when a praise succeeds. CANCEL_PRAISE removes it.
	 */
	private View addHeadView = null;
	/**
	 * shareTitle is the title text after emoticon conversion, shareUrl is handed to the share
	 * sheet as the site URL, and shareImage is the first picture URL, left null when the post has
	 * no pictures.
	 */
	private String shareTitle, shareUrl = "http://www.site.example/",
			shareImage;
	private LinearLayout add_comment_ll;
	private ListView listView;
	private HomePostCommentAdapter commentAdapter;
	/**
	 * Latest list from GET_COMMENT; the click listeners built by showComment look comments up here
	 * by index, so the field is replaced on each load rather than edited.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();

	private IPetPlanetManager petPlanetManager;
	private LinearLayout show_message, show_message_bg;// 留言布局
	private TextView btn_send;// 发送留言
	private int commentId = 0, receiveId = 0; // 评论的id,被回复评论的id
	private EditText et_send_message;// 留言内容
	private FaceRelativeLayout faceRelativeLayout;// 表情布局
	/**
	 * Post on display. Its isPraise, isCollection and isAttention strings decide what a button tap
	 * does, and the handler rewrites them after each successful reply.
	 */
	private Post dayBoutiquePost;
	/**
	 * state true turns the collection button into delete and hides the follow button; textState
	 * true renders the content as HTML.
	 */
	private boolean state = false, textState = false;

	private ImageLoader mImageLoader;
	private RoundImageLoader mRoundImageLoader;

	/**
	 * Starts the screen with only the post. NEW_TASK lets a context that is not an Activity start
	 * it, and both boolean extras then read back as false.
	 */
	public static void launch(Context context, Post dayBoutiquePost) {
		Intent intent = new Intent(context, PostDetailedActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("dayBoutiquePost", dayBoutiquePost);
		context.startActivity(intent);
	}

	/**
	 * textState is not set here, so the content shows as plain text with emoticons.
	 */
	public static void launch(Context context, Post dayBoutiquePost,
			boolean state) {
		Intent intent = new Intent(context, PostDetailedActivity.class);
		intent.putExtra("dayBoutiquePost", dayBoutiquePost);
		intent.putExtra("state", state); // true：显示删除按钮，可删除该帖子
		context.startActivity(intent);
	}

	/**
	 * state is not set here, so the collection and follow buttons keep their normal roles.
	 */
	public static void launchAsHtml(Context context, Post dayBoutiquePost,
			boolean textState) {
		Intent intent = new Intent(context, PostDetailedActivity.class);
		intent.putExtra("dayBoutiquePost", dayBoutiquePost);
		intent.putExtra("textState", textState); // true：帖子内容按HTML显示
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_post_item_detailed);
		PetPlanetApplication.getInstance().addActivity(this);
		mRoundImageLoader = new RoundImageLoader(PostDetailedActivity.this);
		mImageLoader = new ImageLoader(PostDetailedActivity.this);
		petPlanetManager = PetPlanetManagerImpl.getInstance(this);
		initView();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The post arrives as a Serializable extra; getBoolean returns false for a missing
			// key, so launchers that omit a flag get false.
			dayBoutiquePost = (Post) bundle.getSerializable("dayBoutiquePost");
			state = bundle.getBoolean("state");
			textState = bundle.getBoolean("textState");
			name.setText(dayBoutiquePost.getPetName());
			if (!TextUtils.isEmpty(dayBoutiquePost.getPetSex())) {
				// "公" picks the boy icon and any other non-empty value picks the girl icon; an
				// empty sex shows neither. setBounds is needed because setCompoundDrawables draws
				// with the bounds already on the drawable.
				if (dayBoutiquePost.getPetSex().equals("公")) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.home_post_boy);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					name.setCompoundDrawables(null, null, drawable, null);
				} else {
					Drawable drawable = getResources().getDrawable(
							R.drawable.home_post_girl);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					name.setCompoundDrawables(null, null, drawable, null);
				}
			}

			type.setText(dayBoutiquePost.getPetBreed());
			age.setText(dayBoutiquePost.getPetAge() + "岁");
			address.setText(dayBoutiquePost.getCustomerRegion());
			if (!TextUtils.isEmpty(dayBoutiquePost.getTimeDiff())) {
				// timeDiff is expected as three dash-separated integers (day-hour-minute), and the
				// largest non-zero unit wins. For example "0-3-15" gives day 0 and hour 3, so the
				// text is "3小时前"; "0-0-0" shows "刚刚". An empty value leaves the layout text.
				String t[] = dayBoutiquePost.getTimeDiff().split("-");
				int day = Integer.parseInt(t[0]);
				int hour = Integer.parseInt(t[1]);
				int min = Integer.parseInt(t[2]);
				if (day > 0) {
					time.setText(day + "天前");
				} else {
					if (hour > 0) {
						time.setText(hour + "小时前");
					} else {
						if (min > 0) {
							time.setText(min + "分钟前");
						} else {
							time.setText("刚刚");
						}
					}
				}
			}
			SpannableString ssTitle = FaceConversionUtil.getInstace()
					.getExpressionString(this, dayBoutiquePost.getTitle());
			title.setText(ssTitle);
			// The share title is read back from the view, so it carries the title after emoticon
			// conversion.
			shareTitle = title.getText().toString();
			// HTML mode shows content_from and hides the justified view; plain mode does the
			// reverse.
			if (textState) {
				content.setVisibility(View.GONE);
				content_from.setVisibility(View.VISIBLE);
				content_from.setText(Html.fromHtml(dayBoutiquePost.getContent()));
			} else {
				content.setVisibility(View.VISIBLE);
				content_from.setVisibility(View.GONE);
				content.setText(dayBoutiquePost.getContent());
				SpannableString ssContent = FaceConversionUtil.getInstace()
						.getExpressionString(this, dayBoutiquePost.getContent());
				content.setText(ssContent + "");
			}
			if (!TextUtils.isEmpty(dayBoutiquePost.getPetPortrait()))
				mRoundImageLoader.DisplayImage(
						dayBoutiquePost.getPetPortrait(), pet_head, false);
			if (!TextUtils.isEmpty(dayBoutiquePost.getCustomerPortrait()))
				mRoundImageLoader.DisplayImage(
						dayBoutiquePost.getCustomerPortrait(), head, false);
			// Ids "1" to "5" each pick a section icon; any other value leaves type_img as the
			// layout set it.
			if (!TextUtils.isEmpty(dayBoutiquePost.getModeratorsId())) {
				if (dayBoutiquePost.getModeratorsId().equals("1"))
					type_img.setImageResource(R.drawable.baozhao_small);
				else if (dayBoutiquePost.getModeratorsId().equals("2"))
					type_img.setImageResource(R.drawable.miaomiao_small);
				else if (dayBoutiquePost.getModeratorsId().equals("3"))
					type_img.setImageResource(R.drawable.tucao_small);
				else if (dayBoutiquePost.getModeratorsId().equals("4"))
					type_img.setImageResource(R.drawable.wangwang_small);
				else if (dayBoutiquePost.getModeratorsId().equals("5"))
					type_img.setImageResource(R.drawable.daiyang_small);
			}
			ArrayList<String> pics = dayBoutiquePost.getPostPics();
			// The first picture becomes the share image, and the selection is reset to 0 with dots
			// drawn for it. With no pictures the gallery is hidden, no dots are drawn and
			// shareImage stays null.
			if (pics != null && pics.size() > 0) {
				shareImage = pics.get(0);
				homePostPicsAdapter.setList(pics);
				img_list.setAdapter(homePostPicsAdapter);
				current = 0;
				img_list.setSelection(current);
				changePageIndex(current);
				homePostPicsAdapter.notifyDataSetChanged();
			} else {
				img_list.setVisibility(View.GONE);
			}
			ArrayList<PraiseCustomer> customers = dayBoutiquePost
					.getPraiseCustomers();
			if (customers != null && customers.size() > 0) {
				Logger.d(tag, "头像：" + customers.size());
				// A fresh ImageLoader replaces the one made in onCreate; showComment later loads
				// comment avatars through this instance.
				mImageLoader = new ImageLoader(PostDetailedActivity.this);

				// One avatar row is inflated per praising customer and tagged with its URL.
				for (int i = 0; i < customers.size(); i++) {
					View view = LayoutInflater.from(this).inflate(
							R.layout.home_post_detailed_praise_item, null);
					view.setTag(customers.get(i).getUrl());
					ImageView img = (ImageView) view
							.findViewById(R.id.praise_head);
					String imagUrl = customers.get(i).getUrl();
					// Keeps the entry whose URL equals the logged-in user's portrait in
					// addHeadView. Message 20 removes that view when the praise is cancelled.
					if (imagUrl != null
							&& imagUrl.equals(PetPlanetApplication.getInstance().getCustomerUrl())) {
						addHeadView = view;
					}
					if (imagUrl != null) {
						mImageLoader.DisplayImage(imagUrl, img, false);
					}
					praise_list.addView(view);
				}
			} else {
				praise_list.setVisibility(View.GONE);
			}
			// "1" shows the pressed icon and any other non-empty value the normal one; an empty
			// value keeps the layout icon.
			String isPraise = dayBoutiquePost.getIsPraise();
			if (!TextUtils.isEmpty(isPraise)) {
				if (isPraise.equals("1")) {
					praise_btn
							.setImageResource(R.drawable.home_post_praise_pressed);
				} else {
					praise_btn
							.setImageResource(R.drawable.home_post_praise_normal);
				}
			}
			// In delete mode the button shows the delete icon whatever isCollection holds.
			if (state) {
				collection_btn.setImageResource(R.drawable.me_delete);
			} else {
				String isCollection = dayBoutiquePost.getIsCollection();
				if (!(TextUtils.isEmpty(isCollection))) {
					if (isCollection.equals("1")) {
						collection_btn
								.setImageResource(R.drawable.home_post_collection_pressed);
					} else {
						collection_btn
								.setImageResource(R.drawable.home_post_collection_normal);
					}
				}
			}

			if (state) {
				right.setVisibility(View.GONE);
			} else {
				String isAttention = dayBoutiquePost.getIsAttention();
				if (!(TextUtils.isEmpty(isAttention))) {
					if (isAttention.equals("1")) {
						right.setImageResource(R.drawable.home_post_attention_pressed);
					} else {
						right.setImageResource(R.drawable.home_post_attention_normal);
					}
				}
			}

			// Requests the first page of comments; the list comes back through GET_COMMENT.
			petPlanetManager
					.getComment(dayBoutiquePost.getPostId(), 1, handler);
		}
	}

	/**
	 * Finds the views and wires the listeners. state still holds its default false when this runs,
	 * so the follow button is shown here, and onCreate hides it later when the extra is true.
	 */
	private void initView() {
		left = (ImageButton) findViewById(R.id.left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(btnClickListener);
		right = (ImageButton) findViewById(R.id.right);
		if (state) {
			right.setVisibility(View.GONE);
		} else {
			right.setVisibility(View.VISIBLE);
		}
		// This sets the background, while the attention icons set in onCreate and the handler go
		// through setImageResource and draw over it.
		right.setBackgroundResource(R.drawable.home_post_attention_normal);
		right.setOnClickListener(btnClickListener);
		center = (TextView) findViewById(R.id.center);
		center.setText("帖子");
		name = (TextView) findViewById(R.id.name);
		type = (TextView) findViewById(R.id.type);
		age = (TextView) findViewById(R.id.age);
		address = (TextView) findViewById(R.id.address);
		time = (TextView) findViewById(R.id.time);
		title = (TextView) findViewById(R.id.title);
		content = (JustifyTextView) findViewById(R.id.content);
		content_from = (TextView) findViewById(R.id.content_from);
		pet_head = (ImageView) findViewById(R.id.pet_head);
		pet_head.setOnClickListener(btnClickListener);
		head = (ImageView) findViewById(R.id.head);
		head.setOnClickListener(btnClickListener);
		type_img = (ImageView) findViewById(R.id.type_img);
		praise_btn = (ImageView) findViewById(R.id.praise_btn);
		praise_btn.setOnClickListener(btnClickListener);
		message_btn = (ImageView) findViewById(R.id.message_btn);
		message_btn.setOnClickListener(btnClickListener);
		share_btn = (ImageView) findViewById(R.id.share_btn);
		share_btn.setOnClickListener(btnClickListener);
		collection_btn = (ImageView) findViewById(R.id.collection_btn);
		collection_btn.setOnClickListener(btnClickListener);
		img_list = (CustomGallery) findViewById(R.id.img_list);
		img_page_index = (LinearLayout) findViewById(R.id.img_page_index);
		// The adapter is made once here and filled later by onCreate.
		if (homePostPicsAdapter == null) {
			homePostPicsAdapter = new HomePostPicsAdapter(PostDetailedActivity.this);
		}
		img_list.setAdapter(homePostPicsAdapter);
		// Keeps current and the dots in step as the user swipes through pictures.
		img_list.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				current = position;
				changePageIndex(current);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Tapping a picture opens ImagePagerActivity with the full picture list and the tapped
		// position.
		img_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (dayBoutiquePost.getPostPics() != null
						&& dayBoutiquePost.getPostPics().size() > 0) {
					Intent intent = new Intent(PostDetailedActivity.this,
							ImagePagerActivity.class);
					intent.putExtra("images", dayBoutiquePost.getPostPics());
					intent.putExtra("image_index", arg2);
					startActivity(intent);
				}
			}
		});

		praise_list = (LinearLayout) findViewById(R.id.praise_list);
		add_comment_ll = (LinearLayout) findViewById(R.id.add_comment_ll);

		show_message = (LinearLayout) findViewById(R.id.show_message);
		show_message_bg = (LinearLayout) findViewById(R.id.show_message_bg);
		show_message_bg.setOnClickListener(btnClickListener);
		faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.faceRelativeLayout);
		btn_send = (TextView) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(btnClickListener);
		et_send_message = (EditText) findViewById(R.id.et_send_message);
	}

	/**
	 * Created on the main thread, so its cases run there and may touch views. Each success case
	 * first rewrites the Post flag, so the next tap on the same button chooses the opposite
	 * action.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case Constant.ADD_PRAISE:// 点赞成功
				Utils.showToast(PostDetailedActivity.this, "赞成功", Toast.LENGTH_SHORT);
				dayBoutiquePost.setIsPraise("1");
				praise_btn.setImageResource(R.drawable.home_post_praise_pressed);
				if (praise_list.getVisibility() == View.GONE) {
					praise_list.setVisibility(View.VISIBLE);
				}
				// A new avatar view is inflated on each praise, so addHeadView always points at
				// the row added last, and a cancel removes that row.
				addHeadView = LayoutInflater.from(PostDetailedActivity.this)
						.inflate(R.layout.home_post_detailed_praise_item, null);
				ImageView img = (ImageView) addHeadView
						.findViewById(R.id.praise_head);
				String imagUrl = PetPlanetApplication.getInstance()
						.getCustomerUrl();
				Logger.d(tag, "imagUrl:" + imagUrl);
				if (imagUrl != null) {
					// This avatar loads through the shared IMAGE_CACHE after setDefaultImg is set,
					// unlike the rows built in onCreate, which use mImageLoader.
					PetPlanetApplication.setDefaultImg = true;
					PetPlanetApplication.IMAGE_CACHE.get(imagUrl, img);
				}
				praise_list.addView(addHeadView);
				break;

			case Constant.CANCEL_PRAISE:// 取消赞
				Utils.showToast(PostDetailedActivity.this, "取消赞", Toast.LENGTH_SHORT);
				dayBoutiquePost.setIsPraise("0");
				praise_btn.setImageResource(R.drawable.home_post_praise_normal);
				// addHeadView is null when the user's avatar never appeared in the list, so there
				// is nothing to remove.
				if (addHeadView != null)
					praise_list.removeView(addHeadView);
				break;

			case Constant.ADD_COMMENT:// 添加评论
				Utils.showToast(PostDetailedActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
				// Clears the input and reloads page 1 so the new comment appears; showComment
				// rebuilds the whole list.
				et_send_message.setText("");
				petPlanetManager.getComment(dayBoutiquePost.getPostId(), 1,
						handler);
				break;

			case Constant.GET_COMMENT:// 获取评论列表
				// Replaces the field so the listeners in the rebuilt rows index the new list.
				comments = (ArrayList<Comment>) msg.obj;
				showComment(comments);
				break;
			case Constant.ADD_COLLECTION:// 添加帖子收藏成功
				Utils.showToast(PostDetailedActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
				dayBoutiquePost.setIsCollection("1");
				collection_btn
						.setImageResource(R.drawable.home_post_collection_pressed);
				break;
			case Constant.CANCEL_COLLECTION:// 取消帖子收藏成功
				Utils.showToast(PostDetailedActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
				dayBoutiquePost.setIsCollection("0");
				collection_btn
						.setImageResource(R.drawable.home_post_collection_normal);
				break;

			case Constant.ADD_ATTENTION:// 添加关注成功
				Utils.showToast(PostDetailedActivity.this, "添加关注成功", Toast.LENGTH_SHORT);
				dayBoutiquePost.setIsAttention("1");
				right.setImageResource(R.drawable.home_post_attention_pressed);
				break;
			case Constant.CANCEL_ATTENTION:// 取消关注成功
				Utils.showToast(PostDetailedActivity.this, "取消关注成功", Toast.LENGTH_SHORT);
				dayBoutiquePost.setIsAttention("0");
				right.setImageResource(R.drawable.home_post_attention_normal);
				break;
			case Constant.DELETE_MY_POST:// 删除帖子成功
				Utils.showToast(PostDetailedActivity.this, "删除成功", Toast.LENGTH_SHORT);
				// A successful delete closes the screen.
				finish();
				break;
			// Takes the content text from msg.obj, sets line spacing 1.2 and a text size of 10
			// times the screen density, then justifies it to the screen width in pixels. For
			// example, density 2 gives setTextSize(20).
			case 1000:
				String ssContent = (String) msg.obj;
				Display display = getWindowManager().getDefaultDisplay();
				Point point = new Point();
				DisplayMetrics dm = new DisplayMetrics();
				display.getMetrics(dm);
				float density = dm.density;
				display.getSize(point);
				content.setLineSpacing(0, 1.2f);
				content.setTextSize(10 * density);
				content.setText(ssContent);
				TextJustification.justify(content, point.x);
				break;
			// Shows the ErrorInfo message as a toast; flags and icons stay as they were.
			case Constant.ERROR:
				new ErrorInfo();
				ErrorInfo errorInfo = (ErrorInfo) msg.obj;
				String text = errorInfo.getMessage();
				Utils.showToast(PostDetailedActivity.this, text, Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	private OnClickListener btnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.right:// 关注
				// "0" follows, "1" unfollows and "2" opens the login screen; an empty value does
				// nothing.
				String isAttention = dayBoutiquePost.getIsAttention();
				String customerId = dayBoutiquePost.getCustomerId();
				if (!(TextUtils.isEmpty(isAttention))) {
					if (isAttention.equals("0")) {// 0：未关注，1：已关注，2：未登录用户
						petPlanetManager.addAttention(customerId, -1, handler);
					} else if (isAttention.equals("1")) {
						petPlanetManager.cancelAttention(customerId, -1,
								handler);
					} else if (isAttention.equals("2")) {
						PostDetailedActivity.this.startActivity(new Intent(
								PostDetailedActivity.this, LoginActivity.class));
					}
				}
				break;

			case R.id.pet_head:// 头像
			// Both the pet avatar and the author avatar open the author's page.
			case R.id.head:
				WoActivity.launch(PostDetailedActivity.this,
						dayBoutiquePost.getCustomerId());
				break;
			case R.id.praise_btn:// 赞
				String isPraisc = dayBoutiquePost.getIsPraise();
				String id = dayBoutiquePost.getPostId();
				if (!(TextUtils.isEmpty(isPraisc))) {
					if (isPraisc.equals("0")) {// 0：未赞，1：已赞，2：未登录用户
						petPlanetManager.addPraise(id, -1, handler);
					} else if (isPraisc.equals("1")) {
						petPlanetManager.cancelPraise(id, -1, handler);
					} else if (isPraisc.equals("2")) {
						PostDetailedActivity.this.startActivity(new Intent(
								PostDetailedActivity.this, LoginActivity.class));
					}
				}
				break;
			case R.id.message_btn:// 评论框
				if (PetPlanetApplication.getInstance().isLogin()) {
					Logger.d(tag, "登录用户");
					// commentId is reset so that a reply target picked earlier is not reused for a
					// new comment.
					commentId = 0;
					show_message.setVisibility(View.VISIBLE);
					show_message_bg.setVisibility(View.VISIBLE);
					et_send_message.setFocusable(true);
					et_send_message.requestFocus();
					et_send_message.setFocusableInTouchMode(true);
					// Forces the soft keyboard open after the input has taken focus.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					Logger.d(tag, "强制性显示键盘");
					imm.showSoftInput(et_send_message,
							InputMethodManager.SHOW_FORCED);
				} else {
					Logger.d(tag, "未登录用户，请登录");
					startActivity(new Intent(PostDetailedActivity.this,
							LoginActivity.class));
				}
				break;
			case R.id.btn_send:// 发送评论
				// Sends the text as typed, with commentId and receiveId as strings. The box closes
				// and the keyboard hides right away, before any reply, and the text is cleared
				// only on ADD_COMMENT.
				petPlanetManager.addComment(dayBoutiquePost.getPostId(),
						String.valueOf(commentId), String.valueOf(receiveId),
						et_send_message.getText().toString(), handler);
				show_message.setVisibility(View.GONE);
				show_message_bg.setVisibility(View.GONE);
				faceRelativeLayout.hideFaceView();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				boolean isOpen = imm.isActive();
				if (isOpen) {
					imm.hideSoftInputFromWindow(
							findViewById(R.id.et_send_message)
									.getWindowToken(), 0);
				}
				break;
			case R.id.show_message_bg:// 隐藏评论框
				// Tapping the dim background closes the box the same way send does, but sends
				// nothing.
				show_message.setVisibility(View.GONE);
				show_message_bg.setVisibility(View.GONE);
				faceRelativeLayout.hideFaceView();
				InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				boolean isOpen1 = imm1.isActive();
				if (isOpen1) {
					imm1.hideSoftInputFromWindow(
							findViewById(R.id.et_send_message)
									.getWindowToken(), 0);
				}
				break;
			case R.id.share_btn:// 分享功能
				showShare();
				break;
			case R.id.collection_btn:// 收藏功能，state为true时删除该帖子
				// state chooses between deleting the post and toggling the collection.
				if (state) {
					petPlanetManager.deleteMyPost(
							dayBoutiquePost.getPostId(), -1, handler);
				} else {
					String isCollection = dayBoutiquePost.getIsCollection();
					String postId = dayBoutiquePost.getPostId();
					if (!(TextUtils.isEmpty(isCollection))) {
						if (isCollection.equals("0")) {// 0：未收藏，1：已收藏，2：未登录用户
							petPlanetManager.addPostCollection(postId, handler);
						} else if (isCollection.equals("1")) {
							petPlanetManager.cancelPostCollection(postId,
									handler);
						} else if (isCollection.equals("2")) {
							PostDetailedActivity.this.startActivity(new Intent(
									PostDetailedActivity.this,
									LoginActivity.class));
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Empties add_comment_ll and rebuilds it, one row per comment with floor number, time,
	 * emoticon content, avatar and nested reply rows. Tags hold indexes rather than objects, so
	 * the listeners read the current comments list when tapped. A null or empty list leaves the
	 * area empty.
	 */
	private void showComment(ArrayList<Comment> comments) {
		String[] t;
		add_comment_ll.removeAllViews();
		if (comments != null && comments.size() > 0) {
			for (int i = 0; i < comments.size(); i++) {
				View row = LayoutInflater.from(this).inflate(
						R.layout.home_post_detailed_comment_item, null);
				row.setTag(i);
				TextView comment_name, comment_number, comment_time, comment_content;
				ImageView comment_head, comment_btn;
				LinearLayout add_comment;
				comment_name = (TextView) row.findViewById(R.id.comment_name);
				comment_number = (TextView) row
						.findViewById(R.id.comment_number);
				comment_time = (TextView) row.findViewById(R.id.comment_time);
				comment_content = (TextView) row
						.findViewById(R.id.comment_content);
				comment_head = (ImageView) row.findViewById(R.id.comment_head);
				comment_head.setTag(i);
				comment_btn = (ImageView) row.findViewById(R.id.comment_btn);
				comment_btn.setTag(i);// Tag,用来标记点击的是第几条评论
				add_comment = (LinearLayout) row.findViewById(R.id.add_comment);
				comment_name.setText(comments.get(i).getCustomerName());

				// The floor is the 1-based position, e.g. i = 0 shows "1楼".
				comment_number.setText((i + 1) + "楼");// i 加一表示楼层
				if (!TextUtils.isEmpty(comments.get(i).getTimeDiff())) {
					// Same day-hour-minute rule as in onCreate.
					t = comments.get(i).getTimeDiff().split("-");
					int day = Integer.parseInt(t[0]);
					int hour = Integer.parseInt(t[1]);
					int min = Integer.parseInt(t[2]);
					if (day > 0) {
						comment_time.setText(day + "天前");
					} else {
						if (hour > 0) {
							comment_time.setText(hour + "小时前");
						} else {
							if (min > 0) {
								comment_time.setText(min + "分钟前");
							} else {
								comment_time.setText("刚刚");
							}
						}
					}
				}

				SpannableString spannableString = FaceConversionUtil
						.getInstace().getExpressionString(
								PostDetailedActivity.this,
								comments.get(i).getContent());
				comment_content.setText(spannableString);
				if (!TextUtils.isEmpty(comments.get(i).getCustomerPortrait()))
					mImageLoader.DisplayImage(comments.get(i)
							.getCustomerPortrait(), comment_head, false);
				// Replying to a top-level comment sets both commentId and receiveId to that
				// comment's id. Unlike a reply to a nested row, it does not force the keyboard
				// open.
				comment_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (PetPlanetApplication.getInstance().isLogin()) {
							Logger.d(tag, "登录用户");
							// The row index comes from the tag and is read against the comments
							// field.
							int index = (Integer) v.getTag();
							Logger.d(tag,
									"comments:" + comments.get(index)
											.getContent()
											+ "  id:"
											+ comments.get(index).getId());
							commentId = Integer.parseInt(comments.get(index)
									.getId());
							receiveId = commentId;
							show_message.setVisibility(View.VISIBLE);
							show_message_bg.setVisibility(View.VISIBLE);
							et_send_message.setHint("回复 "
									+ comments.get(index).getCustomerName());
						} else {
							Logger.d(tag, "未登录用户，请登录");
							startActivity(new Intent(PostDetailedActivity.this,
									LoginActivity.class));
						}
					}
				});
				// A tap on a comment avatar only logs its index.
				comment_head.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag();
						Logger.d(tag, "点击头像：" + index);
					}
				});
				// Replies under this comment; the list is final so the click listeners below can
				// capture it.
				final ArrayList<Comment> lists = comments.get(i).getComments();
				if (lists != null && lists.size() > 0) {
					for (int j = 0; j < lists.size(); j++) {
						Logger.d(tag, "lists:" + lists.size());
						View view = LayoutInflater.from(this).inflate(
								R.layout.home_post_detailed_add_comment_item,
								null);
						// The tag holds the reply index and then the parent index, e.g. "2-0" is
						// the third reply under the first comment.
						view.setTag(j + "-" + i);
						TextView name, content;
						name = (TextView) view
								.findViewById(R.id.add_comment_name);
						content = (TextView) view
								.findViewById(R.id.add_comment_content);
						name.setText(lists.get(j).getCustomerName() + ":");
						// The row shows "name:" and then " 回复 target：content", all run through
						// emoticon conversion.
						String str = " 回复 "
								+ lists.get(j).getCustomerComment() + "：";
						SpannableString ss = FaceConversionUtil.getInstace()
								.getExpressionString(PostDetailedActivity.this,
										str+lists.get(j).getContent());
						content.setText(ss);
						view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// This local tag hides the log tag field, so the log line below
								// uses the view tag as its log tag. receiveId takes the reply's id
								// and commentId the parent's id, and both change before the login
								// check.
								String tag = (String) v.getTag();
								String[] strings = tag.split("-");
								receiveId = Integer.parseInt(lists.get(
										Integer.parseInt(strings[0])).getId());
								commentId = Integer.parseInt(comments.get(
										Integer.parseInt(strings[1])).getId());
								Logger.d(tag, "receiveId:" + receiveId
										+ " commentId：" + commentId);
								if (PetPlanetApplication.getInstance()
										.isLogin()) {
									Logger.d(tag, "登录用户");
									show_message.setVisibility(View.VISIBLE);
									show_message_bg.setVisibility(View.VISIBLE);
									et_send_message.setFocusable(true);
									et_send_message.requestFocus();
									et_send_message.setFocusableInTouchMode(true);
									et_send_message.setHint("回复 "
											+ lists.get(Integer
													.parseInt(strings[0]))
													.getCustomerName());
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.showSoftInput(et_send_message,
											InputMethodManager.SHOW_FORCED);
								} else {
									Logger.d(tag, "未登录用户，请登录");
									startActivity(new Intent(
											PostDetailedActivity.this,
											LoginActivity.class));
								}
							}
						});
						add_comment.addView(view);
					}
				} else {
					Logger.d(tag, "该条评论下面没有回复");
					// A comment with no replies hides its reply container.
					add_comment.setVisibility(View.GONE);
				}
				add_comment_ll.addView(row);
			}
		}
	}

	/**
	 * Clears the dots and adds one 20 by 20 pixel dot per picture, using d2 at currentPage and d1
	 * elsewhere. It reads getPostPics each call, so that list must be non-null.
	 */
	private void changePageIndex(int currentPage) {
		img_page_index.removeAllViews();
		for (int i = 0; i < dayBoutiquePost.getPostPics().size(); i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			linearParams.leftMargin = 5;
			linearParams.rightMargin = 5;
			linearParams.width = 20;
			linearParams.height = 20;
			imageView.setBackgroundColor(0);// 透明背景
			if (currentPage == i) {
				imageView.setImageResource(R.drawable.d2);
			} else {
				imageView.setImageResource(R.drawable.d1);
			}
			img_page_index.addView(imageView, linearParams);
		}

	}

	// 分享功能
	private void showShare() {
		// The share address is AppConfig.SHARE_ADDRESS followed by the post id; it serves as the
		// title URL, the link and the start of the share text.
		final String shareAddress = AppConfig.SHARE_ADDRESS
				+ dayBoutiquePost.getPostId();
		Logger.d(tag, "shareAddress：" + shareAddress + shareTitle);
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		// title标题
		oks.setTitle(dayBoutiquePost.getTitle());
		// titleUrl是标题的网络链接
		oks.setTitleUrl(shareAddress);
		// text是分享文本
		oks.setText(shareAddress + shareTitle);
		// imageUrl是图片的网络路径
		oks.setImageUrl(shareImage);
		Logger.d(tag, "shareImage:" + shareImage);
		oks.setUrl(shareAddress);
		// comment是对这条分享的评论
		oks.setComment(shareTitle);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(shareUrl);

		// 启动分享GUI
		oks.show(this);
		// For the three Wechat platform names the callback replaces the parameters with the title,
		// the full content, the image and the address, and shares them as a webpage. Other
		// platforms keep the settings made above.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, ShareParams paramsToShare) {
				Logger.d(tag, "平台的名字：" + platform.getName().toString());

				if ("Wechat".equals(platform.getName())
						|| "WechatMoments".equals(platform.getName())
						|| "WechatFavorite".equals(platform.getName())) {
					paramsToShare.setTitle(shareTitle);
					paramsToShare.setText(dayBoutiquePost.getContent());
					paramsToShare.setImageUrl(shareImage);
					paramsToShare.setUrl(shareAddress);
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				}
			}
		});
	}
}
