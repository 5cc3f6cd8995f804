/*
 * Tests the login screen against the seeded server account. A helper starts a new screen, fills
 * both fields and submits; the tests then check either the stored session and the finished screen,
 * or the refusal toast and an empty stored id.
 */
package com.valnofen.change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.valnofen.change.util.UserInfoContext;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Logging in with the seeded account, and the refusals. */
public class LoginTest extends AppTestBase {

	/**
	 * Each call starts a new login screen, so state left by an earlier attempt cannot affect the
	 * next one.
	 */
	private NewLoginActivity login(String account, String password) {
		NewLoginActivity activity = start(NewLoginActivity.class, new Intent());
		((EditText) activity.findViewById(R.id.et_login_account)).setText(account);
		((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
		activity.findViewById(R.id.btn_login_commit).performClick();
		settle();
		return activity;
	}

	@Test
	public void theSeededAccountLogsInAndIsStored() throws Exception {
		final NewLoginActivity activity = login("13800138000", "123456");
		// The screen finishes only after the server reply has been handled, so the test waits for
		// that.
		await(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals("80001", UserInfoContext.getAigo_ID(activity));
		assertEquals(server.user("13800138000").get("session_id"), UserInfoContext.getSession_ID(activity));
		assertEquals("13800138000", UserInfoContext.getMobile(activity));
	}

	@Test
	public void anEmptyFieldOrAWrongPasswordIsRefused() {
		NewLoginActivity activity = login("", "123456");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		activity = login("13800138000", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// A wrong password keeps the screen open and stores nothing, so the stored id stays empty.
		activity = login("13800138000", "654321");
		assertFalse(activity.isFinishing());
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", UserInfoContext.getAigo_ID(activity));
	}
}
