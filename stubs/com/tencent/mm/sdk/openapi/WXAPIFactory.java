// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves. There is no WeChat here: the API
// reports the app installed, and a PayReq goes straight to <package>.wxapi.WXPayEntryActivity with a pay
// response whose errCode is payResult: -1 (unpaid) unless a test sets it (0 = paid).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	/** The errCode of the next pay response; only tests change it. */
	public static int payResult = -1;

	/** The app id last registered with registerApp, for tests to read. */
	public static String registeredAppId;

	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInAPI(context);
	}

	private static class StandInAPI implements IWXAPI {

		private Context mContext;

		StandInAPI(Context context) {
			mContext = context;
		}

		@Override
		public boolean registerApp(String appId) {
			registeredAppId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				return false;
			}
			Intent intent = new Intent();
			intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.putExtra(EXTRA_TYPE, req.getType());
			intent.putExtra(EXTRA_ERRCODE, payResult);
			if (!(mContext instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			mContext.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != 5) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, -1);
			resp.errStr = resp.errCode == 0 ? "" : "未支付";
			handler.onResp(resp);
			return true;
		}
	}
}
