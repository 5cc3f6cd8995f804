/*
 * Logs a user in from an account and password form. A tap on the commit button runs login().
 * login() checks both fields locally, then sends them through CxhService.newUserLogin inside an
 * HttpUtil NetTask and handles the String reply in a UiTask. On a reply whose code is "ok", it
 * writes the returned ids and profile fields, plus the typed account and password, into
 * UserInfoContext and finishes, so the caller sees the saved login. The forgot-password link opens
 * NewFindPasswordActivity without closing this screen.
 */
package com.valnofen.change;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.topbar.TopBarManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.UserInfoContext;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 登录界面：账号、密码登录（newUserLogin），成功后保存用户信息并关闭；"忘记密码"进入找回密码。
 */
public class NewLoginActivity extends Activity implements View.OnClickListener {

	Activity mActivity;
	private TopBarManager mTopBarManager;

	EditText et_login_account, et_login_password;
	Button btn_login_commit;
	TextView tv_login_findpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaigo_activity_identity_loginview);
		mActivity = this;
		initTopBar();
		initUI();
	}

	private void initUI() {
		et_login_account = (EditText) findViewById(R.id.et_login_account);
		et_login_password = (EditText) findViewById(R.id.et_login_password);
		btn_login_commit = (Button) findViewById(R.id.btn_login_commit);
		btn_login_commit.setOnClickListener(this);
		tv_login_findpassword = (TextView) findViewById(R.id.tv_login_findpassword);
		tv_login_findpassword.setOnClickListener(this);
	}

	/**
	 * The left image closes the screen without logging in, and the right image is hidden, so only
	 * back and the "登录" title show.
	 */
	private void initTopBar() {
		View view = findViewById(R.id.topbar_login);
		mTopBarManager = new TopBarManager(view, mActivity);
		mTopBarManager.setLeftImgBg(R.drawable.nsc_01);
		mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTopBarManager.setRightImgVisibile(View.INVISIBLE);
		mTopBarManager.setChannelText("登录");
	}

	/**
	 * Validation stops at the first empty field, and no request is sent until both fields hold
	 * text. Only StringUtils.isEmpty is checked, so a password of spaces passes through.
	 */
	private void login() {
		final String account = et_login_account.getText().toString();
		final String password = et_login_password.getText().toString();
		if (StringUtils.isEmpty(account)) {
			Toast.makeText(mActivity, "请输入账号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtils.isEmpty(password)) {
			Toast.makeText(mActivity, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}

		// Both fields are copied to final locals first so the NetTask reads the values as they
		// were at the tap, even if the user edits the fields while the request runs.
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().newUserLogin(account, password);
			}
		}, new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {
				try {
					// A null or empty reply goes to CkxTrans.systemErr instead of the
					// wrong-password toast.
					if (!CkxTrans.isNull(result)) {
						Map map = CkxTrans.getMap(result);
						// The code is compared as a string, so a missing "code" key becomes "null"
						// and falls through to the wrong-password toast.
						if ("ok".equals("" + map.get("code"))) {
							Map data_map = CkxTrans.getMap("" + map.get("data"));
							// Each value is stored as "" + value, so a key absent from "data" is
							// saved as the four letters "null" rather than left unset.
							UserInfoContext.setUserInfoForm(mActivity, UserInfoContext.AIGO_ID, "" + data_map.get("aigo_id"));
							UserInfoContext.setUserInfoForm(mActivity, UserInfoContext.SESSION_ID, "" + data_map.get("session_id"));
							UserInfoContext.setUserInfoForm(mActivity, UserInfoContext.USER_ID, "" + data_map.get("user_id"));
							UserInfoContext.setUserInfoForm(mActivity, UserInfoContext.ACCOUNT, account);
							// The password is saved exactly as typed, next to the account.
							UserInfoContext.setUserInfoForm(mActivity, UserInfoContext.PASSWORD, password);
							UserInfoContext.setUserInfoForm(mActivity, UserInfoContext.MOBILE, "" + data_map.get("mobile"));
							UserInfoContext.setUserInfoForm(mActivity, UserInfoContext.USER_NAME, "" + data_map.get("user_name"));
							UserInfoContext.setUserInfoForm(mActivity, UserInfoContext.ICON, "" + data_map.get("icon"));
							// Finishing returns to whichever screen opened login, and that screen
							// then reads the saved user info.
							finish();
						} else {
							Toast.makeText(mActivity, "账号或密码错误", Toast.LENGTH_SHORT).show();
						}
					} else {
						CkxTrans.systemErr(mActivity);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					Toast.makeText(mActivity, "请求服务器失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_commit:
			login();
			break;
		case R.id.tv_login_findpassword:
			// The login screen stays open under the find-password screen, so Back returns here.
			Intent intent = new Intent(mActivity, NewFindPasswordActivity.class);
			startActivity(intent);
			break;
		}
	}
}
