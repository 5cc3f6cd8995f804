/*
 * Shows the user's center screen for the integrity-coin exchange. onCreate binds the views, then
 * starts two background requests through HttpUtil.postTask, each made of a network task and a UI
 * callback. newMyShow fetches the avatar and mobile number and stores them in UserInfoContext,
 * falling back to the stored copies if handling the reply fails. new_cxh_my_cxh fetches the coin
 * balance and five order counts, fills the header from stored user info and shows or hides one
 * BadgeView per order state. onClick sends taps to settings, coin details, the order list with a
 * tab index, the exchange home, or a logout dialog that clears the login and returns to
 * MainActivity.
 */
package com.valnofen.change.cxh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.change.MainActivity;
import com.valnofen.change.R;
import com.valnofen.change.customviews.BadgeView;
import com.valnofen.change.customviews.CircleImageView;
import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.imageloder.ImageLoaderManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.UserInfoContext;
import com.easemob.chat.EMChatManager;

import java.util.Map;

/**
 * Every clickable view registered in initUI uses this activity as its listener, so onClick
 * dispatches on the view id.
 */
public class NewCXHCenterActivity extends Activity implements View.OnClickListener{
	/**
	 * Kept as the context for toasts, dialogs, intents and the async callbacks, which run inside
	 * anonymous classes where this would not be the activity.
	 */
	Activity mActivity;
	private TextView tv_cxh_center_tc,tv_cxh_center_go;
	/**
	 * Loads a URL or stored path into an image view, using img_default as the fallback drawable.
	 */
	private ImageLoaderManager manger;
	private CircleImageView person_img_touxiang;//用户头像
	private TextView tv_person_phone;
	private ImageView img_phone;//手机图标
	private TextView tv_cxh_name,tv_cxh_money;//用户名,我的诚信币
	private RelativeLayout linear_cxh_cxbdetail;//诚信币明细
	private LinearLayout header_title_left_linear_goback,header_title_right_linear;
	
    //徽标显示
	private RelativeLayout rl_cxh_allorder,rl_cxh_dfk,rl_cxh_dfh,rl_cxh_dsh,rl_cxh_dpj,rl_cxh_tksh;
	/**
	 * Tappable rows for the five order states; each opens the order list on its own tab.
	 */
	private LinearLayout ll_cxh_dfk,ll_cxh_dfh,ll_cxh_dsh,ll_cxh_dpj,ll_cxh_tksh;
	/**
	 * One badge per order state, each attached to the matching rl_cxh_ container and shown only
	 * while its count is not "0".
	 */
	private BadgeView radar_badge_ppgdfk,radar_badge_ppgdfh,radar_badge_ppgdsh,radar_badge_ppgdpj,radar_badge_ppgtksh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaigo_activity_new_ntegrity_exchange);
		mActivity = this;
		manger =new  ImageLoaderManager(mActivity);
		// Views and badges must exist before the two requests start, because both UI callbacks
		// write into them.
		initUI();
		
		//获取用户头像和手机号
		newMyShow();
		
		//显示用户信息
		new_cxh_my_cxh();
	}
	/**
	 * Looks up the views, registers this activity as click listener on the header buttons, coin
	 * detail row, go and logout texts, the all-orders row and the five order rows, then creates
	 * the badges.
	 */
	private void initUI()
	{	
		person_img_touxiang = (CircleImageView)findViewById(R.id.person_img_touxiang);
		tv_person_phone = (TextView)findViewById(R.id.tv_person_phone);
		img_phone = (ImageView)findViewById(R.id.img_phone);
		
		tv_cxh_name = (TextView)findViewById(R.id.tv_cxh_name);
		
		header_title_left_linear_goback = (LinearLayout)findViewById(R.id.header_title_left_linear);
		header_title_left_linear_goback.setOnClickListener(this);
		
		header_title_right_linear = (LinearLayout)findViewById(R.id.header_title_right_linear);
		header_title_right_linear.setOnClickListener(this);
		
		//诚信币
		tv_cxh_money = (TextView)findViewById(R.id.tv_cxh_money);
		linear_cxh_cxbdetail = (RelativeLayout)findViewById(R.id.linear_cxh_cxbdetail);
		linear_cxh_cxbdetail.setOnClickListener(this);
		
		//去首页LOGO  退出
		tv_cxh_center_go=(TextView)findViewById(R.id.tv_cxh_center_go);
		tv_cxh_center_go.setOnClickListener(this);
		tv_cxh_center_tc=(TextView)findViewById(R.id.tv_cxh_center_tc);
		tv_cxh_center_tc.setOnClickListener(this);
		
		
		//全部订单
		rl_cxh_allorder = (RelativeLayout)findViewById(R.id.rl_cxh_allorder);
		rl_cxh_allorder.setOnClickListener(this);
		ll_cxh_dfk = (LinearLayout)findViewById(R.id.ll_cxh_dfk);
		ll_cxh_dfk.setOnClickListener(this);
		ll_cxh_dfh = (LinearLayout)findViewById(R.id.ll_cxh_dfh);
		ll_cxh_dfh.setOnClickListener(this);
		ll_cxh_dsh = (LinearLayout)findViewById(R.id.ll_cxh_dsh);
		ll_cxh_dsh.setOnClickListener(this);
		ll_cxh_dpj = (LinearLayout)findViewById(R.id.ll_cxh_dpj);
		ll_cxh_dpj.setOnClickListener(this);
		ll_cxh_tksh = (LinearLayout)findViewById(R.id.ll_cxh_tksh);
		ll_cxh_tksh.setOnClickListener(this);
		
		// These containers only host badges and get no click listener; taps go to the ll_cxh_
		// rows.
		rl_cxh_dfk = (RelativeLayout)findViewById(R.id.rl_cxh_dfk);//代付款
		rl_cxh_dfh = (RelativeLayout)findViewById(R.id.rl_cxh_dfh);//代发货
		rl_cxh_dsh = (RelativeLayout)findViewById(R.id.rl_cxh_dsh);//待收货
		rl_cxh_dpj = (RelativeLayout)findViewById(R.id.rl_cxh_dpj);
		rl_cxh_tksh = (RelativeLayout)findViewById(R.id.rl_cxh_tksh);
		
		//我的徽标数
		//徽标代付款radar_badge_ppgdfk
		radar_badge_ppgdfk = new BadgeView(mActivity,rl_cxh_dfk);
		//代发货
		radar_badge_ppgdfh = new BadgeView(mActivity,rl_cxh_dfh);
		//待收货
		radar_badge_ppgdsh = new BadgeView(mActivity,rl_cxh_dsh);
		//代评价
		radar_badge_ppgdpj = new BadgeView(mActivity,rl_cxh_dpj);
		//退款售后
		radar_badge_ppgtksh = new BadgeView(mActivity,rl_cxh_tksh);
		
	}
	
	/**
	 * 获取用户头像和手机号并保存
	 */
	private void newMyShow(){
		// The network task sends the stored aigo ID; the UI task receives the reply string and any
		// exception from it.
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				 return CxhService.getInstance().newMyShow(
				  UserInfoContext.getAigo_ID(mActivity));
			}
		}, new HttpUtil.UiTask<String>() {
			@SuppressWarnings({ "unused" })
			@Override
			public void execute(String result, Exception e) {
				try {
					
				     // An empty reply does nothing: neither the success branch nor the catch
				     // fallback runs.
				     if (!CkxTrans.isNull(result)) {
						Map map = CkxTrans.getMap(result);

						// Only code fail together with msg systemError calls the shared error
						// handler; other failure codes are ignored. If code or msg is absent,
						// toString throws and control moves to the catch block.
						if ("fail".equals(map.get("code").toString())
							 && "systemError".equals(map.get("msg").toString())) 
						{
							CkxTrans.systemErr(mActivity);
						}
						else if ("ok".equals(map.get("code")))
						{  
							//获取用户数据
							@SuppressWarnings("rawtypes")
							Map data_map = CkxTrans.getMap("" + map.get("data"));
							String icon = ""+data_map.get("icon");//头像
							// The icon is saved before it is displayed, so new_cxh_my_cxh and
							// other screens can read it back from UserInfoContext.
							UserInfoContext.setUserInfoForm(mActivity, "icon", icon);
							manger.setViewImage(person_img_touxiang,icon,R.drawable.img_default);
		
							
							
					    	// The mobile number is only stored here; the phone text is set by
					    	// new_cxh_my_cxh and the catch block, which read the stored value.
					    	String mobile = ""+data_map.get("mobile"); //手机号码
							UserInfoContext.setUserInfoForm(mActivity, "mobile", mobile);
							
							// refresh_my becomes false after a successful load and is set back to
							// true by the catch block.
							UserInfoContext.setUserInfoForm(mActivity, "refresh_my", false);
						}
						
					}
				} catch (Exception e1) {
					// On any error while handling the reply, the avatar and phone saved earlier
					// are shown, but only when a user ID is stored.
					e1.printStackTrace();
					//如果不为空，就进行赋值
					if(!CkxTrans.isNull(UserInfoContext.getAigo_ID(mActivity)))
					{
						//显示本地保存的头像和手机号
						manger.setViewImage(person_img_touxiang,
								UserInfoContext.GetIcon(mActivity),
								R.drawable.img_default);
						
						tv_person_phone.setText(UserInfoContext.getMobile(mActivity));

					}
					UserInfoContext.setUserInfoForm(mActivity, "refresh_my", true);
				}
			}
		},true);
	}
	/**
	 * 获取我的诚信币
	 */
	private void new_cxh_my_cxh(){
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				 return CxhService.getInstance().new_cxh_my_cxh(
						 UserInfoContext.getAigo_ID(mActivity)
						 );
			}
		}, new HttpUtil.UiTask<String>() {
			@SuppressWarnings({ "unused" })
			@Override
			public void execute(String result, Exception e) {
				try {
			     // Same reply layout as newMyShow: code, msg, and a data object holding the fields
			     // used below.
			     if (!CkxTrans.isNull(result)) {
						@SuppressWarnings({ "rawtypes" })
						Map map = CkxTrans.getMap(result);

						if ("fail".equals(map.get("code").toString())
							 && "systemError".equals(map.get("msg").toString())) 
						{
							CkxTrans.systemErr(mActivity);
						}
						else if ("ok".equals(map.get("code")))
						{  
							//获取用户数据
							@SuppressWarnings("rawtypes")
							Map data_map = CkxTrans.getMap("" + map.get("data"));
							
							// The value is shown as it arrives; string concatenation turns a
							// missing key into the text null.
							String my_cx_money = ""+data_map.get("my_cx_money");
							tv_cxh_money.setText("我的诚信币："+my_cx_money);
							
							// Name, phone and avatar come from stored user info rather than from
							// this reply.
							tv_cxh_name.setText(UserInfoContext.GetUser_NAME(mActivity));
							tv_person_phone.setText(UserInfoContext.getMobile(mActivity));
							manger.setViewImage(person_img_touxiang,
							UserInfoContext.GetIcon(mActivity),R.drawable.img_default);
							manger.setViewImage(img_phone,"drawable://2130837689",R.drawable.img_default);
							//待付款
							String order_brand_unpay = ""+data_map.get("order_brand_unpay");
							if(!"0".equals(order_brand_unpay)){
								radar_badge_ppgdfk.setText(order_brand_unpay);
								radar_badge_ppgdfk.setTextSize(10);
								radar_badge_ppgdfk.setTextColor(Color.WHITE);
								radar_badge_ppgdfk.setBadgeBackgroundColor(CkxTrans.parseToColor("#ff7c25"));
								radar_badge_ppgdfk.show();
							}else{
								radar_badge_ppgdfk.hide();
							}
							//待发货
							String order_brand_unexpress = ""+data_map.get("order_brand_unexpress");
							if(!"0".equals(order_brand_unexpress)){
								radar_badge_ppgdfh.setText(order_brand_unexpress);
								radar_badge_ppgdfh.setTextSize(10);
								radar_badge_ppgdfh.setTextColor(Color.WHITE);
								radar_badge_ppgdfh.setBadgeBackgroundColor(CkxTrans.parseToColor("#ff7c25"));
								radar_badge_ppgdfh.show();
							}else{
								radar_badge_ppgdfh.hide();
							}
							//待收货
							String order_brand_unrecv = ""+data_map.get("order_brand_unrecv");
							if(!"0".equals(order_brand_unrecv)){
								
								radar_badge_ppgdsh.setText(order_brand_unrecv);
								radar_badge_ppgdsh.setTextSize(10);
								radar_badge_ppgdsh.setTextColor(Color.WHITE);
								radar_badge_ppgdsh.setBadgeBackgroundColor(CkxTrans.parseToColor("#ff7c25"));
								radar_badge_ppgdsh.show();
								
							}else{
								radar_badge_ppgdsh.hide();
							}
							
							//待评价
							String order_brand_uncomment = ""+data_map.get("order_brand_uncomment");
							if(!"0".equals(order_brand_uncomment)){
								
								radar_badge_ppgdpj.setText(order_brand_uncomment);
								radar_badge_ppgdpj.setTextSize(10);
								radar_badge_ppgdpj.setTextColor(Color.WHITE);
								radar_badge_ppgdpj.setBadgeBackgroundColor(CkxTrans.parseToColor("#ff7c25"));
								radar_badge_ppgdpj.show();
								
							}else{
								radar_badge_ppgdpj.hide();
							}
							//退款售后
							String order_brand_back = ""+data_map.get("order_brand_back");
							if(!"0".equals(order_brand_back)){
								radar_badge_ppgtksh.setText(order_brand_back);
								radar_badge_ppgtksh.setTextSize(10);
								radar_badge_ppgtksh.setTextColor(Color.WHITE);
								radar_badge_ppgtksh.setBadgeBackgroundColor(CkxTrans.parseToColor("#ff7c25"));
								radar_badge_ppgtksh.show();
								
							}else{
								radar_badge_ppgtksh.hide();
							}
						}
						
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					// Any error while handling this reply shows a request-failed toast instead of
					// updating the screen.
					Toast.makeText(mActivity, "请求服务器失败", Toast.LENGTH_SHORT).show();
				}
			}
		},true);
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_title_left_linear:
			finish();
			break;
        case R.id.header_title_right_linear:
	         Intent set_intent = new Intent(mActivity, ASetActivity.class);
	         startActivity(set_intent);
			 break;
		case R.id.linear_cxh_cxbdetail:
			Intent cxb_detail_intent = new Intent(mActivity, IEMDetailActivity.class);
			startActivity(cxb_detail_intent);
			break;
	    // sel_tab selects the opening tab of CXHOrderListActivity: 0 all, 1 awaiting payment, 4
	    // awaiting shipment, 2 awaiting receipt, 3 awaiting review, 5 refunds and after-sales.
	    case R.id.rl_cxh_allorder://订单-全部
	    	Intent intent8 = new Intent(mActivity, CXHOrderListActivity.class);
            intent8.putExtra("sel_tab",0);
            startActivity(intent8);
			break;
	    case R.id.ll_cxh_dfk://代付款
	    	Intent intent9 = new Intent(mActivity, CXHOrderListActivity.class);
			intent9.putExtra("sel_tab",1);
			startActivity(intent9);
			break;
	    case R.id.ll_cxh_dfh://代发货
	    	Intent intent10 = new Intent(mActivity, CXHOrderListActivity.class);
			intent10.putExtra("sel_tab",4);
			startActivity(intent10);
			break;
	    case R.id.ll_cxh_dsh://待收货
	    	Intent intent11 = new Intent(mActivity, CXHOrderListActivity.class);
			intent11.putExtra("sel_tab",2);
			startActivity(intent11);
			break;
	    case R.id.ll_cxh_dpj: //待评价
	    	Intent intent12 = new Intent(mActivity, CXHOrderListActivity.class);
			intent12.putExtra("sel_tab",3);
			startActivity(intent12);
			break;
	    case R.id.ll_cxh_tksh://退款售后
	    	Intent intent13 = new Intent(mActivity, CXHOrderListActivity.class);
			intent13.putExtra("sel_tab",5);
			startActivity(intent13);
			break;
			
	    // Logout asks for confirmation first; nothing is cleared unless the positive button is
	    // pressed.
	    case R.id.tv_cxh_center_tc:
	    	   //提醒
	    	    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);     
				builder.setMessage("确定要注销吗?");     
				builder.setTitle("提示");      
				builder.setIcon(android.R.drawable.ic_dialog_alert);     
				builder.setPositiveButton("确认",                        
						new android.content.DialogInterface.OnClickListener(){          
					       // Clears the remember-password flag, aigo_id and userId, sets
					       // refresh_home, refresh_meida and refresh_my to true, logs out of the
					       // chat SDK, then opens MainActivity with isGo set to 1 and closes this
					       // screen.
					       public void onClick(DialogInterface dialog,int which){                              
					    	   dialog.dismiss();                              
					    	   
					    	    //清空用户信息
								UserInfoContext.setUserInfoForm(mActivity,"IsRememberPsw", false);
								UserInfoContext.setUserInfoForm(mActivity,"aigo_id", "");
								UserInfoContext.setUserInfoForm(mActivity,"userId", "");
								// 刷新主页
								UserInfoContext.setUserInfoForm(mActivity,"refresh_home", true);
								UserInfoContext.setUserInfoForm(mActivity,"refresh_meida", true);
								UserInfoContext.setUserInfoForm(mActivity,"refresh_my", true);
								
								//退出环信
								EMChatManager.getInstance().logout();
								
								Intent intent1 = new Intent(mActivity,MainActivity.class);
								intent1.putExtra("isGo", 1);
								startActivity(intent1);
								
								finish();
					       }  
				     });
				
				builder.setNegativeButton("取消",                           
						new android.content.DialogInterface.OnClickListener() {                               
					      public void onClick(DialogInterface dialog,int which)                               
					      {
					    	  dialog.dismiss();
					      }    
					  });
					builder.create().show();
	    	break;
	    case R.id.tv_cxh_center_go:
	    	Intent go_cxh_intent = new Intent(mActivity, CXHHomeActivity.class);
	    	startActivity(go_cxh_intent);
	    	break;
		}
	}
	
	/**
	 * Drops the badge references once the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		radar_badge_ppgdfk =null; 
		radar_badge_ppgdfh = null;
		radar_badge_ppgdsh = null;
		radar_badge_ppgdpj = null;
		radar_badge_ppgtksh = null;
	}
}
