/*
 * Binds each Comment in mList to a home_post_detailed_comment_item row showing the author's name,
 * floor number, relative time, content and avatar, with that comment's replies listed under it.
 * The avatar is fetched through this adapter's ImageLoader. The reply rows are rebuilt inside
 * add_comment on every bind, so the ViewHolder caches only the fixed views.
 */
package com.ralsadex.xiaohuaidan.adapter.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.adapter.ArrayListAdapter;
import com.ralsadex.xiaohuaidan.model.Comment;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.image.cache.ImageLoader;

import java.util.ArrayList;

/**
 * 
 * @description 首页帖子评论适配器
 */
public class HomePostCommentAdapter extends ArrayListAdapter<Comment> {
	private String tag = HomePostCommentAdapter.class.getSimpleName();
	private ImageLoader mImageLoader; // 图片加载器

	public HomePostCommentAdapter(Context context) {
		super(context);
		this.mImageLoader = new ImageLoader(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder viewHolder;
		// As in the home list, a row's child views are found once at inflation and reused from the
		// view's tag afterwards.
		if (v == null) {
			viewHolder = new ViewHolder();
			v = LayoutInflater.from(mContext).inflate(
					R.layout.home_post_detailed_comment_item, null);

			viewHolder.comment_name = (TextView) v
					.findViewById(R.id.comment_name);
			viewHolder.comment_number = (TextView) v
					.findViewById(R.id.comment_number);
			viewHolder.comment_time = (TextView) v
					.findViewById(R.id.comment_time);
			viewHolder.comment_content = (TextView) v
					.findViewById(R.id.comment_content);

			viewHolder.comment_head = (ImageView) v
					.findViewById(R.id.comment_head);
			viewHolder.comment_btn = (ImageView) v
					.findViewById(R.id.comment_btn);

			viewHolder.add_comment = (LinearLayout) v
					.findViewById(R.id.add_comment);

			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		// Replies are inflated as child rows of add_comment each time the row is bound, in
		// place of the last comment's. Each reply gets one child view holding the name
		// followed by the reply text.
		viewHolder.add_comment.removeAllViews();
		// Visibility is reset first because the else branch below hides add_comment, and a
		// recycled row may still be hidden from an earlier comment that had no replies.
		viewHolder.add_comment.setVisibility(View.VISIBLE);
		final ArrayList<Comment> comments = mList.get(position)
				.getComments();
		if (comments != null && comments.size() > 0) {
			for (int i = 0; i < comments.size(); i++) {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.home_post_detailed_add_comment_item, null);
				TextView add_comment_name = (TextView) view
						.findViewById(R.id.add_comment_name);
				TextView add_comment_content = (TextView) view
						.findViewById(R.id.add_comment_content);

				add_comment_name.setText(comments.get(i).getCustomerName()
						+ ":");
				add_comment_content.setText(" "
						+ "回复" + "  " + comments.get(i).getCustomerName() + "："
						+ comments.get(i).getContent());

				viewHolder.add_comment.addView(view);
			}
		} else {
			Logger.d(tag, "该条评论下面没有回复");
			viewHolder.add_comment.setVisibility(View.GONE);
		}

		// 设置值
		viewHolder.comment_name.setText(mList.get(position).getCustomerName());
		// Floors count from one, so position 0 shows "1楼".
		viewHolder.comment_number.setText((position + 1) + "楼");
		// timeDiff is day-hour-minute separated by dashes, for example "0-2-40" shows "2小时前".
		// Unlike the home list, under a minute shows no text here.
		viewHolder.comment_time.setText("");
		// timeDiff needs at least three integer parts separated by dashes, or the array index or
		// parseInt throws.
		if (!TextUtils.isEmpty(mList.get(position).getTimeDiff())) {
			String[] t = mList.get(position).getTimeDiff().split("-");
			int day = Integer.parseInt(t[0]);
			int hour = Integer.parseInt(t[1]);
			int min = Integer.parseInt(t[2]);

			if (day > 0) {
				viewHolder.comment_time.setText(day + "天前");
			} else if (hour > 0) {
				viewHolder.comment_time.setText(hour + "小时前");
			} else if (min > 0) {
				viewHolder.comment_time.setText(min + "分钟前");
			}
		}
		viewHolder.comment_content.setText(mList.get(position).getContent());
		if (!TextUtils.isEmpty(mList.get(position).getCustomerPortrait())) {
			mImageLoader.DisplayImage(mList.get(position).getCustomerPortrait(),
					viewHolder.comment_head, false);
		}

		viewHolder.comment_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		return v;
	}

	/**
	 * Holds the fixed views of one comment row; add_comment is the container that getView empties
	 * and refills with reply rows.
	 */
	static class ViewHolder {
		TextView comment_name;
		TextView comment_number;
		TextView comment_time;
		TextView comment_content;
		ImageView comment_head;
		ImageView comment_btn;
		LinearLayout add_comment;
	}
}
