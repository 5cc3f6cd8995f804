package com.valnofen.change;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnofen.change.util.Contant;
import com.valnofen.change.util.UserInfoContext;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.Callable;

import mall.MallServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Runs each test against a fresh stub mall server, with the host-side fixes Robolectric needs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected MallServer server;

	@Before
	public void startServer() throws Exception {
		server = MallServer.start();
		Contant.SERVER_URL = server.url();
		fixSdkSandboxFlags();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** On SDK 35 the sdk-sandbox check of performLaunchActivity throws for LocalActivityManager starts. */
	public static void fixSdkSandboxFlags() throws Exception {
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		Object off = Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] { flags },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
		ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS", off);
	}

	/** Stores the seed user's login the way NewLoginActivity does. */
	protected void login() {
		Map user = server.user("13800138000");
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		UserInfoContext.setUserInfoForm(ctx, UserInfoContext.AIGO_ID, "" + user.get("aigo_id"));
		UserInfoContext.setUserInfoForm(ctx, UserInfoContext.SESSION_ID, "" + user.get("session_id"));
		UserInfoContext.setUserInfoForm(ctx, UserInfoContext.ACCOUNT, "13800138000");
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/** Lets background server calls finish and their UI tasks run. */
	protected static void settle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits, running the main looper, until the condition holds. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The main screen's bottom bar tab: 0 home, 1 categories, 2 cart, 3 me. */
	protected static View tab(Activity main, int index) {
		return ((ViewGroup) main.findViewById(R.id.main_bottombar)).getChildAt(index);
	}

	/** Every text shown under a view, for assertions and the start command's print-out. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
