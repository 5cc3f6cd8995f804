/*
 * Shows the splash layout, then after a delay makes an image folder on external storage, marks the
 * home, media and my pages for refresh, and routes the user. The "first" flag in the private
 * "prefs" file picks the target. On the first run the search tables are cleared, GuideActivity
 * opens and the flag is stored as false; later runs open MainActivity. The splash finishes itself
 * in both cases.
 */
package com.valnofen.change;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.valnofen.change.dbhelper.AigoDBManager;
import com.valnofen.change.util.UserInfoContext;

import java.io.File;

public class WelcomeActivity extends Activity {

	Activity mActivity;
	private static final String PREFS_NAME = "prefs";
	private static final String FIRST_START = "first";
	private Intent intent;
	private SharedPreferences spn;
	private boolean first;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wel);
		mActivity = this;
		// The Runnable runs on the main thread 3000 ms after creation. All routing and storage
		// work waits until then; leaving the splash before then drops it.
		handler.postDelayed(new splashhandler(), 3000);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	// 判断sdcard中是否存在该文件夹
	private void initfile() {
		String filepath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/AigoAlliance/image";
		File fileimage = new File(filepath);
		// 如果文件夹不存在，则建一个文件夹。
		if (!fileimage.exists()) {
			fileimage.mkdirs();
		}
	}

	class splashhandler implements Runnable {

		@Override
		public void run() {
			initfile();
			intent = new Intent();
			spn = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// A missing key reads as true, so a fresh install takes the guide branch; only that
			// branch writes false.
			first = spn.getBoolean(FIRST_START, true);
			SharedPreferences.Editor editor = spn.edit();
			// 标记各页面需要刷新
			UserInfoContext.setUserInfoForm(mActivity, "refresh_home", true);
			UserInfoContext.setUserInfoForm(mActivity, "refresh_meida", true);
			UserInfoContext.setUserInfoForm(mActivity, "refresh_my", true);
			if (first) {
				// 在这里跳出引导界面
				try {
					AigoDBManager adb = new AigoDBManager(mActivity);

					// A failure in either clear is only printed, so the guide still opens.
					adb.ClearSerch();
					adb.ClearChinaSerch();
				} catch (Exception e) {
					e.printStackTrace();
				}

				intent.setClass(mActivity, GuideActivity.class);
				startActivity(intent);
				editor.putBoolean(FIRST_START, false);
				// commit writes the false flag synchronously before finish, so the next start
				// reads it and goes straight to MainActivity.
				editor.commit();
				finish();
			} else {

				intent.setClass(mActivity, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}
}
