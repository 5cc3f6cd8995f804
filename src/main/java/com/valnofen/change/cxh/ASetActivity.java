/*
 * Shows the settings screen: the app version text, rows that open the address and password
 * screens, and a logout button. Logout first asks for confirmation. On confirm it resets the
 * stored login fields, sets three refresh flags, logs out of the chat client, restarts
 * MainActivity with isGo set to 1 and finishes. mActivity is assigned before initTopBar and initUI
 * run because both use it, and the layout must be set before they look up views.
 */
package com.valnofen.change.cxh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnofen.change.MainActivity;
import com.valnofen.change.R;
import com.valnofen.change.cxh.address.CollectAddressActivity;
import com.valnofen.change.topbar.TopBarManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.UserInfoContext;
import com.easemob.chat.EMChatManager;

/**
 * 个人设置
 */
public class ASetActivity extends Activity implements View.OnClickListener{
	private TopBarManager mTopBarManager;
	Activity mActivity;	
	/** 更改密码 */
	RelativeLayout rl_aset_password;
	/** 安全退出 */
	TextView tv_aset_out;
	/** 地址管理 */
	LinearLayout ll_aset_address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.aaigo_activity_aset);
		mActivity = this;
		initTopBar();
		
		initUI();
	}

	private void initUI(){
		ll_aset_address = (LinearLayout) findViewById(R.id.ll_aset_address);
		ll_aset_address.setOnClickListener(this);
		rl_aset_password = (RelativeLayout) findViewById(R.id.rl_aset_password);
		rl_aset_password.setOnClickListener(this);
		TextView tv_code = (TextView) findViewById(R.id.tv_code);
		tv_code.setText(CkxTrans.getVersion(mActivity));
		tv_aset_out = (TextView) findViewById(R.id.tv_aset_out);
		tv_aset_out.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
				.setMessage("确定要注销吗?")
				.setTitle("提示")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
						
						// The stored fields are reset before the chat logout and the restart, so
						// MainActivity starts with the cleared values already saved.
						UserInfoContext.setUserInfoForm(mActivity,"IsRememberPsw", false);
						UserInfoContext.setUserInfoForm(mActivity, "aigo_id", "");
						UserInfoContext.setUserInfoForm(mActivity, "userId", "");
						UserInfoContext.setUserInfoForm(mActivity, "refresh_home", true);
						UserInfoContext.setUserInfoForm(mActivity, "refresh_meida", true);
						UserInfoContext.setUserInfoForm(mActivity, "refresh_my", true);
						EMChatManager.getInstance().logout();
						Intent intent = new Intent(mActivity,MainActivity.class);
						intent.putExtra("isGo", 1);
						// finish() after startActivity takes this settings screen off the back
						// stack, so back does not return to a logged-out settings page.
						startActivity(intent);
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
			builder.create().show();
			}
		});
	}
	private void initTopBar(){
		View view = findViewById(R.id.topbar_aset);
		mTopBarManager = new TopBarManager(view,mActivity);		
		mTopBarManager.setLeftImgBg(R.drawable.nsc_01);
		mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right image stays visible here, while the address picker hides its own.
		mTopBarManager.setRightImgVisibile(View.VISIBLE);
		mTopBarManager.setChannelText("设置");
	}

	@Override
	public void onClick(View v) {
		// Only the address and password rows are registered with this listener. The logout text
		// has its own anonymous listener, so its clicks never reach this switch.
		switch (v.getId()) {
		case R.id.ll_aset_address:
			Intent intent = new Intent(ASetActivity.this, CollectAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_aset_password:
			Intent intent2 = new Intent(ASetActivity.this, NewChangePasswordActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
}
