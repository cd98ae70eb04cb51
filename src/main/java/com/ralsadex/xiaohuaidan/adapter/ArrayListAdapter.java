package com.ralsadex.xiaohuaidan.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 列表适配器的基类。setList保留调用者的列表本身，适配器删除的行调用者也看得到。
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected ArrayList<T> mList;

	public ArrayListAdapter(Context context) {
		mContext = context;
	}

	public void setList(ArrayList<T> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
