/*
 * Lists cat clans when the "type" extra is 1 and dog clans for any other value, including the
 * default 0 when the extra is missing, then returns the tapped name as "clan" with RESULT_OK.
 */
package com.ralsadex.xiaohuaidan.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.utils.Utils;

/**
 * 选择宠物家族(品种)：type 1 猫，2 狗；选中的家族以"clan"返回。
 */
public class ClanSelectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clan_select);
		PetPlanetApplication.getInstance().addActivity(this);
		Utils.initTitle(this, "选择家族");
		int type = getIntent().getIntExtra("type", 0);
		final String[] clans = getResources().getStringArray(type == 1 ? R.array.cat_clans : R.array.dog_clans);
		ListView list = (ListView) findViewById(R.id.clan_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, clans));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// position indexes the same clans array the adapter displays, so the returned name
				// matches the tapped row.
				data.putExtra("clan", clans[position]);
				setResult(RESULT_OK, data);
				// Finishing here delivers the result to the caller's onActivityResult; backing out
				// leaves the default RESULT_CANCELED.
				finish();
			}
		});
	}
}
