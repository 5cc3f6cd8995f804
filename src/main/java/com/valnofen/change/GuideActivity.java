/*
 * Shows the first-launch guide screen, which has a single start button. Tapping it opens
 * MainActivity and finishes this screen.
 */
package com.valnofen.change;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 首次启动的引导页：一段欢迎文字和"立即体验"按钮，按钮进入主界面并关闭引导页。
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	Activity mActivity;
	private Button btn_guide_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaigo_activity_guide);
		mActivity = this;
		btn_guide_start = (Button) findViewById(R.id.btn_guide_start);
		btn_guide_start.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_guide_start:
			Intent intent = new Intent(mActivity, MainActivity.class);
			startActivity(intent);
			// Finishing after startActivity takes the guide off the back stack, so Back from
			// MainActivity does not bring it back.
			finish();
			break;
		}
	}
}
