/*
 * Runs the first step of password recovery: the user enters a phone number, requests a
 * verification code, then submits it. Requesting a code starts a 60-second TimeCount that locks
 * and relabels the send button, and posts the number through authPhone. Submitting calls
 * authCodeNum, and only a reply whose code is "ok" opens NewResetPasswordActivity with the phone
 * as an extra and finishes this screen. Both replies are JSON parsed into a map, and its code and
 * msg fields pick the toast shown.
 */
package com.valnofen.change;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.topbar.TopBarManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.HttpUtil;

import java.util.Map;

public class NewFindPasswordActivity extends Activity implements View.OnClickListener{

	EditText et_identity_findpasswordview_phone,et_identity_findpasswordview_importcode;
	TextView tv_identity_findpasswordview_nextstep;
	Button timebtn_uptatepwd_commit;
	/**
	 * Created in onCreate before initUI, and set to null in onDestroy after being cancelled.
	 */
	private TimeCount time;
	
	Activity mActivity;
	private TopBarManager mTopBarManager;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaigo_activity_identity_findpasswordview);
		mActivity = this;
        // 60000 ms in total with 1000 ms steps, so the button counts down through about sixty
        // labels.
        time = new TimeCount(60000, 1000);
		initTopBar();
		initUI();
	}
	private void initUI() {

		et_identity_findpasswordview_phone = (EditText)findViewById(R.id.et_identity_findpasswordview_phone);
		et_identity_findpasswordview_importcode = (EditText)findViewById(R.id.et_identity_findpasswordview_importcode);
		timebtn_uptatepwd_commit = (Button)findViewById(R.id.timebtn_uptatepwd_commit);
		timebtn_uptatepwd_commit.setOnClickListener(this);
		tv_identity_findpasswordview_nextstep = (TextView)findViewById(R.id.tv_identity_findpasswordview_nextstep);
		tv_identity_findpasswordview_nextstep.setOnClickListener(this);
	
	}
	private void initTopBar() {
		View view = findViewById(R.id.topbar_findpassword);
		mTopBarManager = new TopBarManager(view, mActivity);
		mTopBarManager.setLeftImgVisibile(View.VISIBLE);
		mTopBarManager.setRightImgVisibile(View.INVISIBLE);
		mTopBarManager.setChannelText(R.string.findpassword);
		mTopBarManager.setLeftImgBg(R.drawable.nsc_01);
		// The left image just closes this screen, with no server call.
		mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	private void authPhone(final String phone) {
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {

			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().authPhonenNum(phone);
			}
		}, new HttpUtil.UiTask<String>() {

			@Override
			public void execute(String result, Exception e) {
				// An empty result shows the server-failure toast. An "ok" code shows nothing,
				// since the countdown was started before the request. If the map lacks code or
				// msg, equals is called on null and the catch only prints the trace.
				try {
					if (!CkxTrans.isNull(result)) {
						Map mapJson = CkxTrans.getMap(result);
						if (mapJson.get("code").equals("fail")) {

							if (mapJson.get("msg").equals("nomobile")) {
								Toast.makeText(mActivity, "很抱歉，该手机号不存在", Toast.LENGTH_SHORT).show();// 暂未注册
							} else if (mapJson.get("msg").equals("morehits")) {
								Toast.makeText(mActivity, "很抱歉您操作过于频繁，请耐心等待", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mActivity, "很抱歉验证失败，请稍后再试", Toast.LENGTH_SHORT).show();
							}
						} else if (mapJson.get("code").equals("ok")) {

						}
					} else {
						Toast.makeText(mActivity, "访问服务器失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e2) {
					e2.printStackTrace();

				}
			}

		}, true);

	}

	private void authCodeNum(final String phone, final String code) {
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {

			@Override
			public String execute() throws Exception {

				return CxhService.getInstance().authCode(phone, code);
			}
		}, new HttpUtil.UiTask<String>() {

			@Override
			public void execute(String result, Exception e) {

				// Here "ok" opens the reset screen with the same phone that was checked, then
				// finishes this one so back does not return to it. Any fail msg other than the
				// three listed gets the generic toast.
				try {
					if (!CkxTrans.isNull(result)) {
						Map mapJson = CkxTrans.getMap(result);
						if (mapJson.get("code").equals("fail")) {

							if (mapJson.get("msg").equals("mobileexzit")) {
								Toast.makeText(mActivity, "很抱歉，该手机号已注册过", Toast.LENGTH_SHORT).show();
							} else if (mapJson.get("msg").equals("mobileerror")) {
								Toast.makeText(mActivity, "很抱歉您输入的手机号格式不正确", Toast.LENGTH_SHORT).show();
							} else if (mapJson.get("msg").equals("morehits")) {
								Toast.makeText(mActivity, "很抱歉您操作过于频繁", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mActivity, "很抱歉验证失败", Toast.LENGTH_SHORT).show();
							}
						} else if (mapJson.get("code").equals("ok")) {

							Intent mintent = new Intent(mActivity, NewResetPasswordActivity.class);
							mintent.putExtra("phone", phone);
							startActivity(mintent);
								NewFindPasswordActivity.this.finish();
						
						}
					} else {
						Toast.makeText(mActivity, "访问服务器失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e2) {
					e2.printStackTrace();

				}
			}

		}, true);

	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.timebtn_uptatepwd_commit:
			// 获取验证码,启动倒计时计时器
			String phone = et_identity_findpasswordview_phone.getText().toString();
			// Only an exactly empty field is rejected. The timer starts before the request, so it
			// runs whether or not the server accepts the number.
			if (phone.equals("")) {
				Toast.makeText(mActivity, "请输入手机号！", Toast.LENGTH_SHORT).show();
			} else {
				time.start();
				authPhone(phone);

			}
			
			break;
		case R.id.tv_identity_findpasswordview_nextstep:
			// Only the code field is checked for emptiness; the phone is sent as typed, even when
			// empty.
			String  nphone =et_identity_findpasswordview_phone.getText().toString();
			if (et_identity_findpasswordview_importcode.getText().toString().equals("")) {
				Toast.makeText(mActivity, "验证码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			authCodeNum(nphone, et_identity_findpasswordview_importcode.getText().toString());
			break;
		
			
		}
			
	}
	
	@Override
	protected void onDestroy() {
		
		// Cancelling first stops further ticks; calling onFinish then restores the button's label
		// and clickability before the reference is dropped.
		time.cancel();
		time.onFinish();
		time = null;
		
		super.onDestroy();
	}
	/**
	 * Drives the send button: each tick locks it and shows the seconds left, and finishing
	 * restores its text and makes it clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			timebtn_uptatepwd_commit.setText("获取验证码");
			timebtn_uptatepwd_commit.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			timebtn_uptatepwd_commit.setClickable(false);
			// Integer division drops the remainder, so 59999 ms left shows "59S" and 999 ms shows
			// "0S".
			timebtn_uptatepwd_commit.setText(millisUntilFinished / 1000 + "S");
		}
	}
}
