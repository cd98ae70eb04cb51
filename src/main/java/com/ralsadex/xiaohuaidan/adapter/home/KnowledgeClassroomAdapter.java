/*
 * Fills knowledge rows from Post objects. A post with a null id is treated as the empty-list
 * placeholder: it shows a fixed message and clears the other fields.
 */
package com.ralsadex.xiaohuaidan.adapter.home;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.adapter.ArrayListAdapter;
import com.ralsadex.xiaohuaidan.model.Post;

/**
 * 知识课堂的帖子：标题、内容摘要和访问人数；没有帖子时的空白项显示提示。
 */
public class KnowledgeClassroomAdapter extends ArrayListAdapter<Post> {

	public KnowledgeClassroomAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.home_knowledge_classroom_item, null);
		TextView title = (TextView) row.findViewById(R.id.title);
		TextView content = (TextView) row.findViewById(R.id.content);
		TextView number = (TextView) row.findViewById(R.id.number);
		Post post = mList.get(position);
		if (post.getPostId() == null) {
			title.setText("暂时没有宠物知识");
			// Cleared so a recycled row does not keep the previous post's text.
			content.setText("");
			number.setText("");
		} else {
			title.setText(post.getTitle());
			// The content is HTML; it is parsed and reduced to plain text, and null becomes an
			// empty string.
			content.setText(Html.fromHtml(post.getContent() == null ? "" : post.getContent()).toString());
			number.setText("访问人数 " + post.getClickRate());
		}
		return row;
	}
}
