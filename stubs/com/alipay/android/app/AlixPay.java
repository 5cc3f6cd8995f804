// Stand-in for the Alipay (AlixPay) SDK, which no registry serves. There is no Alipay here: pay answers at once
// through the listener, payFailed (unpaid) unless a test sets succeed.
package com.alipay.android.app;

import android.app.Activity;

public class AlixPay {

	/** Whether the next payments succeed; only tests change it. */
	public static boolean succeed = false;

	public interface AlixPayResultListener {

		void paySucceed();

		void payFailed();
	}

	public AlixPay(Activity activity) {
	}

	public void pay(String subject, String body, String price, String orderId, AlixPayResultListener listener) {
		if (succeed) {
			listener.paySucceed();
		} else {
			listener.payFailed();
		}
	}
}
