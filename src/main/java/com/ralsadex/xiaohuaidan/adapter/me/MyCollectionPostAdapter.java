/*
 * Binds saved Post items to rows that show the title, praise count, click count and an icon for
 * the post's board. Rows are recycled through a ViewHolder kept in the row tag. The icon is chosen
 * by matching the post's board name against five fixed names.
 */
package com.ralsadex.xiaohuaidan.adapter.me;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.adapter.ArrayListAdapter;
import com.ralsadex.xiaohuaidan.model.Post;
import com.ralsadex.xiaohuaidan.utils.Logger;

public class MyCollectionPostAdapter extends ArrayListAdapter<Post> {

	private String tag = MyCollectionPostAdapter.class.getSimpleName();

	public MyCollectionPostAdapter(Context context) {
		super(context);
		// The class keeps its own context field, assigned after the superclass constructor runs,
		// and getView inflates rows with this one.
		mContext = context;

	}

	private Context mContext;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// Inflation and view lookup happen only for a fresh row; a recycled row reuses the holder
		// in its tag.
		if (row == null) {
			holder = new ViewHolder();
			row = LayoutInflater.from(mContext).inflate(
					R.layout.me_my_collection_post_item, null);
			holder.title = (TextView) row.findViewById(R.id.title);
			holder.praise = (TextView) row.findViewById(R.id.praise);
			holder.number = (TextView) row.findViewById(R.id.number);
			holder.type_img = (ImageView) row.findViewById(R.id.type_img);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		holder.title.setText(mList.get(position).getTitle());
		holder.praise.setText(mList.get(position).getPraiseNum());
		holder.number.setText(mList.get(position).getClickRate());
		String moderatorsName = mList.get(position).getModeratorsName();
		Logger.d(tag, "moderatorsName:" + moderatorsName);
		// Only these five board names set an icon; an empty or unmatched name shows none.
		holder.type_img.setImageDrawable(null);
		// Clearing the icon first matters because rows are recycled, so without it a reused row
		// would keep the previous post's icon.
		if (!TextUtils.isEmpty(moderatorsName)) {
			if (moderatorsName.equals("爆照星")) {
				holder.type_img.setImageResource(R.drawable.baozhao_small);
			} else if (moderatorsName.equals("代养星")) {
				holder.type_img.setImageResource(R.drawable.daiyang_small);
			} else if (moderatorsName.equals("吐槽星")) {
				holder.type_img.setImageResource(R.drawable.tucao_small);
			} else if (moderatorsName.equals("喵喵星")) {
				holder.type_img.setImageResource(R.drawable.miaomiao_small);
			} else if (moderatorsName.equals("汪汪星")) {
				holder.type_img.setImageResource(R.drawable.wangwang_small);
			}
		}

		return row;
	}

	/**
	 * Caches the four child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView title;
		TextView praise;
		TextView number;
		ImageView type_img;
	}

}
