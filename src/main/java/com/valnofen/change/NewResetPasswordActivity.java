/*
 * Collects a new password twice for the phone number passed in the launching Intent, checks it
 * locally, and sends it to the reset service. onCreate reads the "phone" extra, builds the top bar
 * whose left image closes the screen, then binds the two password fields, each with its own eye
 * icon that switches masking. Tapping the finish text runs the checks in onClick. Only when both
 * entries match and have at least six characters does mreSetPsw post the request, and a reply with
 * code "ok" shows a toast and closes the activity.
 */
package com.valnofen.change;

import android.app.Activity;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.topbar.TopBarManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.HttpUtil;

import java.util.Map;

/**
 * 重置密码视图
 * 
 * 
 */
public class NewResetPasswordActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Holds this activity so the anonymous listeners and HTTP callbacks can pass it as a Context.
	 */
	Activity mActivity;
	/**
	 * 密码
	 */
	EditText et_identity_resetpasswordview_pass;
	/**
	 * 更改密码眼睛图标
	 */
	ImageView iv_identity_resetpasswordview_eye;
	/**
	 * 第二次密码
	 */
	EditText et_identity_resetpasswordview_affirmpass;
	/**
	 * 第二次密码眼睛图标
	 */
	ImageView iv_identity_resetpasswordview_affirmeye;
	/**
	 * 完成
	 */
	TextView tv_identity_resetpasswordview_accomplish;

	/**
	 * Masking state for each field, changed by its own eye icon. Both start false, so the first
	 * tap on each icon applies PasswordTransformationMethod with the ndlzc_02 drawable, and the
	 * next tap shows plain text with ndlzc1_09.
	 */
	protected boolean isHidden;// 新密码
	protected boolean isSureHidden;// 确认
	/**
	 * Read from the "phone" extra and passed unchanged to resetPsw; getStringExtra gives null when
	 * the extra is absent.
	 */
	private String phone;// 获取接收过来的手机号码
	private TopBarManager mTopBarManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaigo_activity_identity_resetpasswordview);
		mActivity = this;
		phone = getIntent().getStringExtra("phone");// 电话
		initTopBar();

		initUI();
	}

	private void initUI() {
		et_identity_resetpasswordview_pass = (EditText) findViewById(R.id.et_identity_resetpasswordview_pass);
		iv_identity_resetpasswordview_eye = (ImageView) findViewById(R.id.iv_identity_resetpasswordview_eye);

		et_identity_resetpasswordview_affirmpass = (EditText) findViewById(R.id.et_identity_resetpasswordview_affirmpass);
		iv_identity_resetpasswordview_affirmeye = (ImageView) findViewById(R.id.iv_identity_resetpasswordview_affirmeye);

		tv_identity_resetpasswordview_accomplish = (TextView) findViewById(R.id.tv_identity_resetpasswordview_accomplish);
		// The activity itself handles the finish tap; onClick tells the views apart by id.
		tv_identity_resetpasswordview_accomplish.setOnClickListener(this);
		// 更改密码眼睛
		iv_identity_resetpasswordview_eye.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isHidden) {
					// 设置正常显示
					et_identity_resetpasswordview_pass
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					iv_identity_resetpasswordview_eye
							.setBackgroundResource(R.drawable.ndlzc1_09);
				} else {// 设置隐藏*星星
					et_identity_resetpasswordview_pass
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					iv_identity_resetpasswordview_eye
							.setBackgroundResource(R.drawable.ndlzc_02);
				}
				// The flag flips after the branch runs, so successive taps alternate between the
				// two branches.
				isHidden = !isHidden;
				et_identity_resetpasswordview_pass.postInvalidate();

				// 获取文本内容
				CharSequence text = et_identity_resetpasswordview_pass
						.getText();
				// Puts the caret back at the end of the text after the transformation changes, so
				// typing continues after the last character. The Spannable check guards the cast,
				// and an empty field puts the caret at 0.
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});
		// 第二次密码眼睛
		iv_identity_resetpasswordview_affirmeye
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isSureHidden) {
							// 设置正常显示
							et_identity_resetpasswordview_affirmpass
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
							iv_identity_resetpasswordview_affirmeye
									.setBackgroundResource(R.drawable.ndlzc1_09);
						} else {// 设置隐藏*星星
							et_identity_resetpasswordview_affirmpass
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
							iv_identity_resetpasswordview_affirmeye
									.setBackgroundResource(R.drawable.ndlzc_02);
						}
						// Same switching as the first eye icon, but on the confirmation field with
						// its own isSureHidden flag.
						isSureHidden = !isSureHidden;
						et_identity_resetpasswordview_affirmpass.postInvalidate();

						// 获取文本内容
						CharSequence text = et_identity_resetpasswordview_affirmpass
								.getText();
						if (text instanceof Spannable) {
							Spannable spanText = (Spannable) text;
							Selection.setSelection(spanText, text.length());
						}
					}
				});
	}

	private void initTopBar() {
		View view = findViewById(R.id.topbar_resetpassword);
		this.mTopBarManager = new TopBarManager(view, mActivity);
		// INVISIBLE hides the right image but keeps its space in the bar layout.
		mTopBarManager.setRightImgVisibile(View.INVISIBLE);
		mTopBarManager.setChannelText(R.string.resetpassword);
		mTopBarManager.setLeftImgBg(R.drawable.nsc_01);
		mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 忘记密码----重置密码
	 * 
	 * @param phone
	 *            ：用户输入的手机号码
	 * @param psw
	 *            ：用户输入的新密码
	 */

	private void mreSetPsw(final String phone, final String psw) {
		// The network task calls resetPsw with the phone and new password, and the UI task
		// receives that call's string reply.
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {

			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().resetPsw(phone, psw);
			}
		}, new HttpUtil.UiTask<String>() {

			@Override
			public void execute(String result, Exception e) {
				try {
					// A reply that CkxTrans.isNull accepts shows the server-failure toast.
					// Otherwise the parsed "code" decides: "fail" keeps the screen open, "ok"
					// closes it, and any other code shows nothing.
					if (!CkxTrans.isNull(result)) {
						Map mapJson = CkxTrans.getMap(result);
						if (mapJson.get("code").equals("fail")) {
							Toast.makeText(mActivity, "很抱歉重置密码失败", Toast.LENGTH_SHORT).show();
						} else if (mapJson.get("code").equals("ok")) {
							Toast.makeText(mActivity, "恭喜您重置成功，请牢记新密码", Toast.LENGTH_SHORT).show();
							finish();
						}
					} else {
						Toast.makeText(mActivity, "访问服务器失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_identity_resetpasswordview_accomplish:// 完成（重置密码）
			String password = et_identity_resetpasswordview_pass.getText()
					.toString();
			String affirm_password = et_identity_resetpasswordview_affirmpass
					.getText().toString();
			// Checks run in order: both fields non-empty, then the length of the first entry, then
			// equality. For example, "abc12" fails the six-character check and leaves both fields
			// as typed. "abc123" against "abc124" shows the mismatch toast and clears both fields,
			// and "abc123" typed twice is sent.
			if (!"".equals(password) && !"".equals(affirm_password)) {
				if (password.length() < 6) {
					Toast.makeText(mActivity, "新密码不能少于6位", Toast.LENGTH_LONG)
							.show();
					return;
				}
				if (!password.equals(affirm_password)) {
					Toast.makeText(mActivity, "两次密码输入不同，请确认",
							Toast.LENGTH_SHORT).show();
					et_identity_resetpasswordview_pass.setText("");
					et_identity_resetpasswordview_affirmpass.setText("");
				} else {
					// Reads the field again instead of reusing password, but both hold the same
					// text at this point.
					mreSetPsw(phone, et_identity_resetpasswordview_pass
							.getText().toString());
				}
			} else {
				Toast.makeText(mActivity, "请填写新密码", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
