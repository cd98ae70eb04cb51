/*
 * Takes the trimmed feedback text, refuses empty input with a toast, shows a waiting dialog and
 * passes the text to the manager's submitFeedback together with this activity's handler. The
 * handler hides the dialog for every message. On FEEDBACK it shows the returned text and finishes;
 * on ERROR it shows the ErrorInfo message and stays open so the user can try again.
 */
package com.ralsadex.xiaohuaidan.activity.me;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.R;
import com.ralsadex.xiaohuaidan.config.Constant;
import com.ralsadex.xiaohuaidan.data.impl.PetPlanetManagerImpl;
import com.ralsadex.xiaohuaidan.model.ErrorInfo;
import com.ralsadex.xiaohuaidan.utils.Utils;

/**
 * 意见反馈
 */
public class FeedbackActivity extends Activity {
	private EditText question;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is hidden before the switch, so it also closes on messages that neither
			// case handles.
			Utils.hideHintDialog();
			switch (msg.what) {
			case Constant.FEEDBACK:// 反馈成功
				Utils.showToast(FeedbackActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
				finish();
				break;
			case Constant.ERROR:
				Utils.showToast(FeedbackActivity.this, ((ErrorInfo) msg.obj).getMessage(), Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_feedback);
		PetPlanetApplication.getInstance().addActivity(this);
		Utils.initTitle(this, "意见反馈");
		question = (EditText) findViewById(R.id.question);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = question.getText().toString().trim();
				// The check runs after trim, so input made only of spaces also counts as empty.
				if (TextUtils.isEmpty(text)) {
					Utils.showToast(FeedbackActivity.this, "请输入您的意见", Toast.LENGTH_SHORT);
					return;
				}
				Utils.showHintDialog(FeedbackActivity.this, "正在提交，请稍候...");
				PetPlanetManagerImpl.getInstance(FeedbackActivity.this).submitFeedback(text, handler);
			}
		});
	}
}
