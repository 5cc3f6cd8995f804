/*
 * On each broadcast it receives, creates a WeChat API handle and registers this app with WeChat
 * using the app id from Constants.
 */
package com.valnofen.change.wx_pay.simcpux;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI api=WXAPIFactory.createWXAPI(context, null);
		
		api.registerApp(Constants.APP_ID);
	}
}
