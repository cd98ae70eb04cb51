/*
 * Collects the filter choices for a nearby search: the owner's sex, race, breed, pet sex and
 * distance. The chosen NearbyHuman is returned to the activity that started this one as its
 * result. One click listener serves both the screen's rows and the buttons of the pop-up chooser,
 * and sexOrTribeTag, set by showSelectDialog, tells the shared boy and girl handlers which field
 * to change. Breed arrives from ClanSelectActivity through onActivityResult, and distance through
 * the TextView given to KmDialog. Unlike a launching variant, this screen adds no location and
 * opens nothing; it only sets the result and finishes.
 */
package com.ralsadex.xiaohuaidan.activity.lbs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.activity.login.ClanSelectActivity;
import com.ralsadex.xiaohuaidan.model.NearbyHuman;
import com.ralsadex.xiaohuaidan.utils.Utils;
import com.ralsadex.xiaohuaidan.widget.KmDialog;

/**
 * [筛选界面]
 */
public class ScreeningActivity extends Activity {

	private static final String TAG = ScreeningActivity.class
			.getSimpleName();
	private ImageButton left, right;
	private TextView center;
	private RelativeLayout sex_rl,tribe_rl,clan_rl,pet_sex_rl,distance_rl;
	private ImageView sex,tribe,pet_sex;
	private Dialog dialog;
	/**
	 * Holds SHOW_SEX, SHOW_TRIBE or SHOW_PET_SEX, written by showSelectDialog; at its initial 0,
	 * boy or girl clicks change no field.
	 */
	private int sexOrTribeTag;
	private final int SHOW_SEX=1,SHOW_TRIBE=2,SHOW_PET_SEX=3;
	/**
	 * These defaults are sent when a chooser is never opened; they equal the boy choice ("1") and
	 * the dog choice ("狗").
	 */
	private String strSex="1",strPetSex="1",strTribe="狗";
	private KmDialog kmDialog;
	private TextView clan,distance;
	private final int  REQUEST_CODE=4;
	private int sex_tag,tribe_tag,pet_sex_tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lbs_screening);
		PetPlanetApplication.getInstance().addActivity(this);
		initView();
	}
	/**
	 * Row containers and their inner icons or texts share one listener, so both give the same
	 * action.
	 */
	private void initView(){
		left=(ImageButton) findViewById(R.id.left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(btnOnClickListener);
		right=(ImageButton) findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setBackgroundResource(R.drawable.alter_pet_finish);
		right.setOnClickListener(btnOnClickListener);
		center=(TextView) findViewById(R.id.center);
		center.setText("LBS筛选");
		sex_rl=(RelativeLayout) findViewById(R.id.sex_rl);
		sex_rl.setOnClickListener(btnOnClickListener);
		tribe_rl=(RelativeLayout) findViewById(R.id.tribe_rl);
		tribe_rl.setOnClickListener(btnOnClickListener);
		clan_rl=(RelativeLayout) findViewById(R.id.clan_rl);
		clan_rl.setOnClickListener(btnOnClickListener);
		pet_sex_rl=(RelativeLayout) findViewById(R.id.pet_sex_rl);
		pet_sex_rl.setOnClickListener(btnOnClickListener);
		distance_rl=(RelativeLayout) findViewById(R.id.distance_rl);
		distance_rl.setOnClickListener(btnOnClickListener);
		sex=(ImageView) findViewById(R.id.sex);
		sex.setOnClickListener(btnOnClickListener);
		tribe=(ImageView) findViewById(R.id.tribe);
		tribe.setOnClickListener(btnOnClickListener);
		pet_sex=(ImageView) findViewById(R.id.pet_sex);
		pet_sex.setOnClickListener(btnOnClickListener);
		clan=(TextView) findViewById(R.id.clan);
		clan.setOnClickListener(btnOnClickListener);
		distance=(TextView) findViewById(R.id.distance);
		distance.setOnClickListener(btnOnClickListener);

			
	}
	
	/**
	 * The dialog's boy and girl views are also registered on this listener by showSelectDialog.
	 */
	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.left:
				
				finish();
				break;
			case R.id.right:
				// A label still showing its placeholder means no choice was made and is sent as
				// ""; for example, an untouched distance row gives setDistance("").
				String clanStr = clan.getText().toString();
				if (clanStr.equals(getResources().getString(R.string.lbs_select_clan))) {
					clanStr = "";
					
				}
				String distanceStr = distance.getText().toString();
				if (distanceStr.equals(getResources().getString(R.string.lbs_select_distance))) {
					distanceStr = "";
					
				}
				// No coordinates are set on this NearbyHuman; only the five filter fields are
				// filled.
				NearbyHuman nearbyHuman=new NearbyHuman();
				nearbyHuman.setSex(strSex);
				nearbyHuman.setRace(strTribe);
				nearbyHuman.setBreed(clanStr);
				nearbyHuman.setPetSex(strPetSex);
				nearbyHuman.setDistance(distanceStr);

				// The filter goes back to the starting activity in the "nearbyHuman" extra.
				Bundle bundle = new Bundle();
				bundle.putSerializable("nearbyHuman", nearbyHuman);
				// The class named on this Intent starts nothing: setResult only hands the intent
				// to the caller's onActivityResult.
				Intent intent1 = new Intent(ScreeningActivity.this,
						LbsActivity.class);
				intent1.putExtras(bundle);
				setResult(RESULT_OK, intent1);
 				finish();
				break;
			case R.id.clan:
			case R.id.clan_rl:
				   
								// Race maps to the ClanSelectActivity type: "狗" gives 2, "猫" gives
								// 1, and any other non-empty value gives 0.
								int type = 0;
									if (!TextUtils.isEmpty(strTribe)) {
										if (strTribe.equals("狗")) {
											type = 2;
										} else if (strTribe.equals("猫")) {
											type = 1;
									
										}
										Intent intent = new Intent(ScreeningActivity.this, ClanSelectActivity.class);
										intent.putExtra("type", type);
										// The selected breed returns to onActivityResult under
										// REQUEST_CODE.
										startActivityForResult(intent, REQUEST_CODE);
										
									}else {
										
										Utils.showToast(ScreeningActivity.this, "请先选择种族！", Toast.LENGTH_SHORT);
									}
				
				break;
			case R.id.distance:
			case R.id.distance_rl:
				// KmDialog receives the distance TextView; confirm later compares that view's text
				// with the placeholder.
				kmDialog = new KmDialog(ScreeningActivity.this, android.R.style.Theme_NoTitleBar_Fullscreen,distance); 

				// 窗口置于底部，宽度铺满
				Window dateDialogWindow = kmDialog.getWindow();
				dateDialogWindow.setGravity(Gravity.BOTTOM);
				dateDialogWindow.setLayout(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				kmDialog.setCanceledOnTouchOutside(true);
				
				kmDialog.show();

	 			break;
			case R.id.tribe:
			case R.id.tribe_rl:
				showSelectDialog(SHOW_TRIBE);
				break;
			case R.id.sex:
			case R.id.sex_rl:
				showSelectDialog(SHOW_SEX);

				break;
			case R.id.pet_sex:
			case R.id.pet_sex_rl:
				showSelectDialog(SHOW_PET_SEX);

				break;
			case R.id.boy:	
				// "boy" sets user sex to "1" (lbs_boy icon), race to "狗" or pet sex to "1",
				// depending on which chooser is open. It then closes the dialog made by
				// showSelectDialog.
				if(sexOrTribeTag==SHOW_SEX){	
						strSex="1";
						sex.setBackgroundResource(R.drawable.lbs_boy);
				}else if(sexOrTribeTag==SHOW_TRIBE){
					strTribe="狗";
					tribe.setBackgroundResource(R.drawable.alter_dog);	
				}else if(sexOrTribeTag==SHOW_PET_SEX){
					strPetSex="1";
					pet_sex.setBackgroundResource(R.drawable.home_post_boy);			
				}				
				dialog.dismiss();
				break;	
			case R.id.girl:
					
					// "girl" mirrors the boy case, giving "0", "猫" or "0" with the matching icon.
					if(sexOrTribeTag==SHOW_SEX){
							strSex="0";
							sex.setBackgroundResource(R.drawable.lbs_girl);								
					}else if(sexOrTribeTag==SHOW_TRIBE){
						strTribe="猫";
						tribe.setBackgroundResource(R.drawable.alter_cat);
					}else if(sexOrTribeTag==SHOW_PET_SEX){
						strPetSex="0";
						pet_sex.setBackgroundResource(R.drawable.home_post_girl);
					}
					dialog.dismiss();
				
			    break;
			default:
				break;
			}
		}
	}; 
	
	/**
	 * Creates a fresh dialog each call and replaces the field. One layout serves all three choices
	 * by changing the two button images and recording the choice in sexOrTribeTag.
	 */
	private void showSelectDialog(int SHOWSTATUS){
		dialog=new Dialog(this,R.style.mydialog);
		dialog.setContentView(R.layout.enter_sex);
		ImageView boy=(ImageView) dialog.findViewById(R.id.boy);
		boy.setOnClickListener(btnOnClickListener);
		ImageView girl=(ImageView) dialog.findViewById(R.id.girl);
		girl.setOnClickListener(btnOnClickListener);
		if(SHOWSTATUS==SHOW_SEX){
			sexOrTribeTag=SHOW_SEX;
			boy.setBackgroundResource(R.drawable.enter_person_sex_boy_pressed);
			girl.setBackgroundResource(R.drawable.enter_person_sex_girl_pressed);
		}else if(SHOWSTATUS==SHOW_TRIBE){
			sexOrTribeTag=SHOW_TRIBE;
			boy.setBackgroundResource(R.drawable.enter_tribe_dog);
			girl.setBackgroundResource(R.drawable.enter_tribe_cat);
		}else if(SHOWSTATUS==SHOW_PET_SEX){
			sexOrTribeTag=SHOW_PET_SEX;
			boy.setBackgroundResource(R.drawable.enter_sex_boy);
			girl.setBackgroundResource(R.drawable.enter_sex_girl);
		}
		dialog.show();
		// Window size and 0.8 alpha are set after show(), so the chooser covers the screen while
		// the form shows faintly through.
		WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
		lp.width=LayoutParams.MATCH_PARENT;
		lp.height=LayoutParams.MATCH_PARENT;
		lp.alpha=0.8f;
		dialog.getWindow().setAttributes(lp);
		
	}
	/**
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)	
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	    // Only the breed request is handled; other codes go to the superclass.
	    switch (requestCode) {
	        case REQUEST_CODE:
	            if (resultCode == RESULT_OK) {
	                Bundle extra = data.getExtras();
	                if (extra != null) {
	                	// The "clan" extra replaces the placeholder text, so it is sent as the
	                	// breed on confirm.
	                	clan.setText(extra.getString("clan"));

	                }
	            }
	            break;
	        default:
	            super.onActivityResult(requestCode, resultCode, data);
	    }

	}
	@Override
	protected void onDestroy() {		
		// Closes the distance and selection dialogs if they were opened, so their windows are not
		// left attached to a destroyed activity.
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
		if (kmDialog != null) {
			kmDialog.dismiss();
			kmDialog = null;
		}
	}

}
