/*
 * Base adapter over a caller-owned ArrayList; getCount treats a null list as empty. ask records a
 * row's item and returns a stable index for an async request, and answered later maps that index
 * back to the item's current row.
 */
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
	/** 已发请求的条目。请求带着条目在这里的序号，前面的行删掉了也不变。 */
	private ArrayList<T> asked = new ArrayList<T>();

	public ArrayListAdapter(Context context) {
		mContext = context;
	}

	public void setList(ArrayList<T> list) {
		mList = list;
	}

	/** 记下这一行的条目，返回请求要带的序号。 */
	protected int ask(int position) {
		asked.add(mList.get(position));
		return asked.size() - 1;
	}

	/** 带着这个序号的请求，其条目现在所在的行。 */
	protected int answered(int index) {
		// Returns -1 if the item is no longer in the list. indexOf compares with equals, so the
		// first equal item wins.
		return mList.indexOf(asked.get(index));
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
