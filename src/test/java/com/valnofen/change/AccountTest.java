/*
 * Drives the password screens against the test server. Each step types into fields and clicks, and
 * settle then lets server replies and their UI updates run before the asserts. The tests check the
 * toast texts, the Intent each screen starts next, whether the screen finishes, and which password
 * the server and the local user store end up holding.
 */
package com.valnofen.change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnofen.change.cxh.NewChangePasswordActivity;
import com.valnofen.change.cxh.NewChangePasswordTipsActivity;
import com.valnofen.change.util.Contant;
import com.valnofen.change.util.UserInfoContext;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Password recovery, reset, change, and login with the new password. */
public class AccountTest extends AppTestBase {

	private static final String PHONE = "13800138000";

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Settling after every click matters because most clicks start a background server call whose
	 * result only reaches the UI through the main looper.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	/**
	 * The recovery screen is reached the way a user reaches it: the login screen's link is
	 * clicked, and the Intent it fires is used to start the recovery activity.
	 */
	private NewFindPasswordActivity openFindPassword() {
		NewLoginActivity login = start(NewLoginActivity.class, new Intent());
		click(login, R.id.tv_login_findpassword);
		return start(NewFindPasswordActivity.class, nextStarted(login));
	}

	@Test
	public void forgotPasswordSendsCodeAndOpensReset() {
		NewFindPasswordActivity find = openFindPassword();
		assertEquals(View.VISIBLE, find.findViewById(R.id.topbar_left_img).getVisibility());
		assertFalse(find.findViewById(R.id.topbar_right_img).getVisibility() == View.VISIBLE);
		type(find, R.id.et_identity_findpasswordview_phone, PHONE);
		click(find, R.id.timebtn_uptatepwd_commit);
		TextView codeButton = (TextView) find.findViewById(R.id.timebtn_uptatepwd_commit);
		// The countdown starts at 60 and may already have ticked once while settle ran, so either
		// 60S or 59S counts as correct. While it runs, the button must refuse clicks.
		assertTrue(codeButton.getText().toString().matches("(59|60)S"));
		assertFalse(codeButton.isClickable());
		// The code is read back from the server's record of sent SMS codes, so the test never has
		// to know how codes are made.
		type(find, R.id.et_identity_findpasswordview_importcode, server.lastSmsCode(PHONE));
		click(find, R.id.tv_identity_findpasswordview_nextstep);
		Intent reset = nextStarted(find);
		assertEquals(NewResetPasswordActivity.class.getName(), reset.getComponent().getClassName());
		assertEquals(PHONE, reset.getStringExtra("phone"));
		assertTrue(find.isFinishing());
	}

	@Test
	public void forgotPasswordRefusesEmptyPhoneWrongCodeAndUnknownPhone() {
		NewFindPasswordActivity find = openFindPassword();
		// With an empty phone field the screen must stop at the toast before any request is made,
		// so the server's SMS list stays empty.
		click(find, R.id.timebtn_uptatepwd_commit);
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
		assertTrue(server.smsCodes.isEmpty());
		type(find, R.id.et_identity_findpasswordview_phone, "13900000000");
		click(find, R.id.timebtn_uptatepwd_commit);
		assertEquals("很抱歉，该手机号不存在", ShadowToast.getTextOfLatestToast());
		// Running the clock forward 60 seconds lets the countdown finish, and the button label
		// returns to its idle text. Only then can a new code be requested.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals("获取验证码", ((TextView) find.findViewById(R.id.timebtn_uptatepwd_commit)).getText().toString());
		type(find, R.id.et_identity_findpasswordview_phone, PHONE);
		click(find, R.id.timebtn_uptatepwd_commit);
		String code = server.lastSmsCode(PHONE);
		// This picks a code that is certain to differ from the real one: "111111" when the real
		// code happens to be "000000", and "000000" otherwise.
		type(find, R.id.et_identity_findpasswordview_importcode, code.equals("000000") ? "111111" : "000000");
		click(find, R.id.tv_identity_findpasswordview_nextstep);
		assertEquals("很抱歉验证失败", ShadowToast.getTextOfLatestToast());
		// A failed check must start no screen and must keep this one open; only the back arrow
		// closes it.
		assertNull(nextStarted(find));
		assertFalse(find.isFinishing());
		click(find, R.id.topbar_left_img);
		assertTrue(find.isFinishing());
	}

	@Test
	public void resetPasswordChecksAndSetsTheNewPasswordForLogin() {
		// The server only accepts a reset for a phone that has passed the SMS check, so the phone
		// is marked as verified directly.
		server.verifiedPhones.add(PHONE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewResetPasswordActivity.class).putExtra("phone", PHONE);
		NewResetPasswordActivity reset = start(NewResetPasswordActivity.class, intent);
		EditText pass = (EditText) reset.findViewById(R.id.et_identity_resetpasswordview_pass);
		EditText again = (EditText) reset.findViewById(R.id.et_identity_resetpasswordview_affirmpass);
		// Each eye icon toggles only its own field. The first click masks the text and the second
		// shows it again. The confirm field's eye leaves the first field as it was.
		click(reset, R.id.iv_identity_resetpasswordview_eye);
		assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
		click(reset, R.id.iv_identity_resetpasswordview_eye);
		assertTrue(pass.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		click(reset, R.id.iv_identity_resetpasswordview_affirmeye);
		assertTrue(again.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertTrue(pass.getTransformationMethod() instanceof HideReturnsTransformationMethod);

		click(reset, R.id.tv_identity_resetpasswordview_accomplish);
		assertEquals("请填写新密码", ShadowToast.getTextOfLatestToast());
		pass.setText("12345");
		again.setText("12345");
		click(reset, R.id.tv_identity_resetpasswordview_accomplish);
		assertEquals("新密码不能少于6位", ShadowToast.getTextOfLatestToast());
		pass.setText("654321");
		again.setText("654320");
		click(reset, R.id.tv_identity_resetpasswordview_accomplish);
		assertEquals("两次密码输入不同，请确认", ShadowToast.getTextOfLatestToast());
		// A mismatch clears the new-password field and leaves the seeded password "123456"
		// unchanged on the server.
		assertEquals("", pass.getText().toString());
		assertEquals("123456", server.user(PHONE).get("password"));

		pass.setText("654321");
		again.setText("654321");
		click(reset, R.id.tv_identity_resetpasswordview_accomplish);
		assertEquals("654321", server.user(PHONE).get("password"));
		assertTrue(reset.isFinishing());

		// Logging in with the new password proves that the reset reached the account, because the
		// stored id must match the server's user.
		NewLoginActivity login = start(NewLoginActivity.class, new Intent());
		type(login, R.id.et_login_account, PHONE);
		type(login, R.id.et_login_password, "654321");
		click(login, R.id.btn_login_commit);
		assertEquals(server.user(PHONE).get("aigo_id"), UserInfoContext.getAigo_ID(login));
		assertTrue(login.isFinishing());
	}

	@Test
	public void changePasswordChecksInOrderAndLeadsToLogin() {
		login();
		NewChangePasswordActivity change = start(NewChangePasswordActivity.class, new Intent());
		// Each row holds old, new and confirm values plus the expected toast, in the order the
		// screen checks them. The last row passes every local check but has the wrong old
		// password, so the server refuses it.
		String[][] refused = { { "", "", "", "请输入旧密码" }, { "123456", "", "", "请输入新密码" },
				{ "123456", "12345", "", "新密码不能少于6位" }, { "123456", "654321", "", "请再次输入新密码" },
				{ "123456", "654321", "654320", "两次密码输入不一致，请重新输入" }, { "111111", "654321", "654321", "修改密码失败" } };
		for (String[] r : refused) {
			type(change, R.id.rl_set_oldpassword, r[0]);
			type(change, R.id.rl_set_newpassword, r[1]);
			type(change, R.id.rl_set_querenword, r[2]);
			click(change, R.id.tv_changepassword_send);
			assertEquals(r[3], ShadowToast.getTextOfLatestToast());
			assertEquals("123456", server.user(PHONE).get("password"));
		}
		// Port 1 on localhost is unreachable, so the request fails with a network error. The toast
		// is reset first, so the same failure text cannot pass from the previous row. The fields
		// still hold that row's values.
		Contant.SERVER_URL = "http://127.0.0.1:1/";
		ShadowToast.reset();
		click(change, R.id.tv_changepassword_send);
		assertEquals("修改密码失败", ShadowToast.getTextOfLatestToast());
		Contant.SERVER_URL = server.url();
		// Only the old password is corrected; the new and confirm fields still hold "654321" from
		// the last row.
		type(change, R.id.rl_set_oldpassword, "123456");
		click(change, R.id.tv_changepassword_send);
		assertEquals("654321", server.user(PHONE).get("password"));
		assertEquals("654321", UserInfoContext.getPassword(change));
		NewChangePasswordTipsActivity tips = start(NewChangePasswordTipsActivity.class, nextStarted(change));
		click(tips, R.id.tv_changepassword_send);
		assertEquals(NewLoginActivity.class.getName(), nextStarted(tips).getComponent().getClassName());
	}
}
