// Stand-in for the UnionPay SDK wrapper, which no registry serves: how a UnionPay payment reports back.
package com.unionpay.android;

import android.content.Intent;

public interface IUnionResult {

	void paySucceed();

	void payFailed();

	void onResult(int requestCode, int resultCode, Intent data);
}
