/*
 * Lets the user change their password. The send button calls SaveNewpassword, which checks the
 * three fields in order and shows a toast for the first problem found. When every check passes it
 * posts the old, new and confirmation passwords with the stored aigo ID through CxhService on a
 * background task. An ok code saves the new password in UserInfoContext, opens
 * NewChangePasswordTipsActivity and closes this screen; any other outcome shows a failure toast.
 */
package com.valnofen.change.cxh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.change.R;
import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.topbar.TopBarManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.UserInfoContext;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class NewChangePasswordActivity extends Activity implements View.OnClickListener {

	
	private TopBarManager mTopBarManager;
	
	Activity mActivity;
	EditText rl_set_oldpassword;
	EditText rl_set_newpassword;
	EditText rl_set_querenword;
	
	TextView tv_changepassword_send;
	
	/**
	 * Refilled from the fields on each send; pwd holds the confirmation, and that is the value
	 * saved after success.
	 */
	String password;
	String pwd;
	private String oldpwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaigo_activity_aset_newchangepassword);
		mActivity = this;
		initTopBar();
		initUI();
	}
	private void initUI() {
		rl_set_oldpassword = (EditText)findViewById(R.id.rl_set_oldpassword);
		rl_set_newpassword = (EditText)findViewById(R.id.rl_set_newpassword);
		rl_set_querenword = (EditText)findViewById(R.id.rl_set_querenword);
		
		tv_changepassword_send = (TextView)findViewById(R.id.tv_changepassword_send);
		tv_changepassword_send.setOnClickListener(this);
	}
	
	private void initTopBar() {
		View view = findViewById(R.id.topbar_newchangepassword);
		mTopBarManager = new TopBarManager(view, mActivity);
		mTopBarManager.setLeftImgBg(R.drawable.nsc_01);
		mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTopBarManager.setRightImgVisibile(View.INVISIBLE);
		mTopBarManager.setChannelText(R.string.newchangepassword);
	}
	
	/**
	 * Checks run in a fixed order: old password present, new password present, new password at
	 * least 6 characters, confirmation present, then both equal. For example a new password of
	 * abc12 fails the length check before the confirmation is looked at.
	 */
	private void SaveNewpassword(){
		oldpwd = rl_set_oldpassword.getText().toString();
		password = rl_set_newpassword.getText().toString();
		pwd = rl_set_querenword.getText().toString();
		if(StringUtils.isEmpty(oldpwd)){
			Toast.makeText(mActivity, "请输入旧密码", Toast.LENGTH_LONG).show();
		}else if (StringUtils.isEmpty(password)) {
			Toast.makeText(mActivity, "请输入新密码", Toast.LENGTH_LONG).show();
		} else if(password.length()<6){
			Toast.makeText(mActivity, "新密码不能少于6位", Toast.LENGTH_LONG).show();
		} else if (StringUtils.isEmpty(pwd)) {
			Toast.makeText(mActivity, "请再次输入新密码", Toast.LENGTH_LONG).show();
		} else if (!password.equals(pwd)) {
			Toast.makeText(mActivity, "两次密码输入不一致，请重新输入", Toast.LENGTH_LONG).show();
		}else{
			
			
			
			 // All three values are sent as typed; at this point pwd equals password.
			 Map<String,Object> params = new HashMap<String,Object>();
			 params.put("oldpwd", oldpwd);
			 params.put("password", password);
			 params.put("pwd", pwd);
			
		// params is read later by the anonymous network task, so it is built completely before the
		// request starts.
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				 return CxhService.getInstance().newUserPasswordUpdate(UserInfoContext.getAigo_ID(mActivity), params);
			}
		}, new HttpUtil.UiTask<String>() {
			@SuppressWarnings({ "unused" })
			@Override
			public void execute(String result, Exception e) {
				try {
		    	  if (!CkxTrans.isNull(result)) {
						@SuppressWarnings({ "rawtypes" })
						Map map = CkxTrans.getMap(result);
						
						// The code is concatenated to a string first, so a missing code becomes
						// "null" and counts as failure.
						if ("ok".equals("" + map.get("code"))) {
							Toast.makeText(mActivity, "修改密码成功",
									Toast.LENGTH_LONG).show();
							// Because pwd equals password here, the stored value is the new
							// password.
							UserInfoContext.setUserInfoForm(mActivity, "password",
									pwd);
							
							Intent intent = new Intent(mActivity,NewChangePasswordTipsActivity.class);
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(mActivity, "修改密码失败",
									Toast.LENGTH_LONG).show();
						}
					} else {
						// An empty reply is treated the same as a failure code.
						Toast.makeText(mActivity, "修改密码失败",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					
					Toast.makeText(mActivity, "修改密码失败",
							Toast.LENGTH_LONG).show();
				}
			}
		}, true);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_changepassword_send:
			 SaveNewpassword();
			break;
		}
	}
}
