/*
 * Binds PetInfo items to me_pet_list_item rows, with pet portraits loaded through
 * RoundImageLoader. The isWo flag, false unless the two-argument constructor sets it, hides the
 * add-pet entry and leaves the edit button unwired. Both buttons open AlterPetInfoActivity: edit
 * passes the row's PetInfo, while add calls launch(mContext, true). An item named "1.2.3.test"
 * hides the details block, so on the last row only the add entry remains.
 */
package com.ralsadex.xiaohuaidan.adapter.me;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.me.AlterPetInfoActivity;
import com.ralsadex.xiaohuaidan.adapter.ArrayListAdapter;
import com.ralsadex.xiaohuaidan.model.PetInfo;
import com.ralsadex.xiaohuaidan.utils.Logger;
import com.ralsadex.xiaohuaidan.utils.image.cache.RoundImageLoader;

public class PetListAdapter extends ArrayListAdapter<PetInfo>{

	private Context mContext;
	private String tag = PetListAdapter.class.getSimpleName();
	private RoundImageLoader mRoundImageLoader;
	/**
	 * Set only by the second constructor; it hides the add-pet entry and the edit listener.
	 */
	private boolean isWo = false;

	public PetListAdapter(Context context) {
		super(context);
		mContext = context;
		mRoundImageLoader = new RoundImageLoader(mContext);
	}
	
	public PetListAdapter(Context context,boolean isWo) {
		super(context);
		mContext = context;
		this.isWo = isWo;
		mRoundImageLoader = new RoundImageLoader(mContext);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final ViewHolder holder;
		// A new row is inflated and looked up once, with its holder stored as the tag; a recycled
		// row reads the holder back.
		if (row == null) {
		holder = new ViewHolder();
		row = LayoutInflater.from(mContext).inflate(R.layout.me_pet_list_item, null);
		holder.name = (TextView) row.findViewById(R.id.name);
		holder.pet_name = (TextView) row.findViewById(R.id.pet_name);
		holder.date = (TextView) row.findViewById(R.id.date);
		holder.alter_btn = (ImageButton) row.findViewById(R.id.alter_btn);
		holder.pet_head = (ImageView) row.findViewById(R.id.pet_head);
		holder.add_pet_btn = (ImageView) row.findViewById(R.id.add_pet_btn);
		holder.add_pet_ll = (LinearLayout) row.findViewById(R.id.add_pet_ll);
		holder.show_pet_ll = (LinearLayout) row.findViewById(R.id.show_pet_ll);
		holder.left = (FrameLayout) row.findViewById(R.id.left);
		row.setTag(holder);
		}
		else {
			holder = (ViewHolder) row.getTag();
		}
		
		// the "add pet" entry is only shown on the last row
		if (position == mList.size()-1) {
			if (isWo) {
				holder.add_pet_ll.setVisibility(View.GONE);
			}else {
				holder.add_pet_ll.setVisibility(View.VISIBLE);
			}
		}else {
			holder.add_pet_ll.setVisibility(View.GONE);
		}
		// "1.2.3.test" marks a placeholder item without pet details
		if(!mList.get(position).getName().equals("1.2.3.test")){
			holder.left.setVisibility(View.VISIBLE);
			holder.name.setText(mList.get(position).getName());
			holder.pet_name.setText(mList.get(position).getClan());
			Drawable drawable ;
			// Sex 1 selects the boy icon and any other value the girl icon.
			if(mList.get(position).getSex() == 1){
				drawable = mContext.getResources().getDrawable(R.drawable.me_pet_list_item_boy);
			}else{
				drawable = mContext.getResources().getDrawable(R.drawable.me_pet_list_item_girl);
			}
			
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.pet_name.setCompoundDrawables(null, null, drawable, null);
			holder.date.setText(mList.get(position).getBirthday());
			if(!TextUtils.isEmpty(mList.get(position).getHead())){
				mRoundImageLoader.DisplayImage(mList.get(position).getHead(), holder.pet_head, false);
			}
			if(!isWo){
				// The listener looks up mList when clicked, so it opens the item at that index at
				// click time.
				holder.alter_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Logger.d(tag, "position:"+position);
						AlterPetInfoActivity.launch(mContext, mList.get(position));
					}
				});
			}
		}else{
			holder.left.setVisibility(View.GONE);
		}
		
		// This listener is set on every row, but the button can only be reached where add_pet_ll
		// is visible, which is the last row when isWo is false.
		holder.add_pet_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Logger.d(tag, "修改");
				AlterPetInfoActivity.launch(mContext, true);
			}
		});
		return row;
	}
	
	static class ViewHolder {
		TextView name;
		TextView pet_name;
		TextView date;
		ImageButton alter_btn;
		ImageView pet_head;
		ImageView add_pet_btn;
		LinearLayout show_pet_ll;
		LinearLayout add_pet_ll;
		FrameLayout left;
	}
}
