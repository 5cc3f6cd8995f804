/*
 * Shows the confirmation screen after a password change. The top-bar back image only closes this
 * screen. Tapping the send text opens NewLoginActivity and then finishes this activity, so
 * pressing back from the login screen does not return here.
 */
package com.valnofen.change.cxh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnofen.change.NewLoginActivity;
import com.valnofen.change.R;
import com.valnofen.change.topbar.TopBarManager;

public class NewChangePasswordTipsActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Holds this activity so that TopBarManager is built with a reference to it. It must be set in
	 * onCreate before initTopBar runs.
	 */
	Activity mActivity;

	TextView tv_changepassword_send;
	private TopBarManager mTopBarManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaigo_activity_aset_newchangepassword_tips);
		mActivity = this;

		this.initTopBar();
		this.initUI();
	}

	private void initUI() {
		tv_changepassword_send = (TextView) this
				.findViewById(R.id.tv_changepassword_send);

		tv_changepassword_send.setOnClickListener(this);
	}

	// 初始化头部view
	private void initTopBar() {
		View view = this.findViewById(R.id.topbar_newchangepassword);
		mTopBarManager = new TopBarManager(view, mActivity);

		mTopBarManager.setLeftImgBg(R.drawable.nsc_01);
		mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewChangePasswordTipsActivity.this.finish();
			}
		});

		mTopBarManager.setRightImgVisibile(View.INVISIBLE);
		mTopBarManager.setChannelText("修改成功");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_changepassword_send:
			Intent intent = new Intent(this, NewLoginActivity.class);
			startActivity(intent);
			// Finishing after startActivity removes this screen from the back stack, leaving the
			// login screen as the next step.
			finish();
			break;
		}
	}

}
