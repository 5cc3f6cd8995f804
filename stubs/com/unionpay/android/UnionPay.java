// Stand-in for the UnionPay SDK wrapper, which no registry serves. There is no UnionPay here: pay(tn) answers at
// once, payFailed (unpaid) unless a test sets succeed. result() reads an activity result the way the SDK's
// payment screen returns it (extra "pay_result": "success", "fail" or "cancel"); any other result goes to onResult.
package com.unionpay.android;

import android.app.Activity;
import android.content.Intent;

public class UnionPay {

	/** Whether the next payments succeed; only tests change it. */
	public static boolean succeed = false;

	private IUnionResult mResult;

	public UnionPay(Activity activity) {
	}

	public void setResult(IUnionResult result) {
		mResult = result;
	}

	public void pay(String tn) {
		if (succeed) {
			mResult.paySucceed();
		} else {
			mResult.payFailed();
		}
	}

	public void result(int requestCode, int resultCode, Intent data) {
		String payResult = data == null ? null : data.getStringExtra("pay_result");
		if ("success".equalsIgnoreCase(payResult)) {
			mResult.paySucceed();
		} else if ("fail".equalsIgnoreCase(payResult) || "cancel".equalsIgnoreCase(payResult)) {
			mResult.payFailed();
		} else {
			mResult.onResult(requestCode, resultCode, data);
		}
	}
}
