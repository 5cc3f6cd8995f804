/*
 * Shows a user's orders in a paged list with five filter tabs. From each row the user can delete
 * an order, confirm receipt, submit a return request with a reason, or view shipment details.
 * onCreate reads the starting tab from the intent, then sets up the top bar, the tab indicator,
 * the views and the scroll-to-load footer in that order, because tab selection needs the indicator
 * width and the footer needs the list view. onResume and every tab click reset mPage, temp_list
 * and mAdapter, then load page 1 through initData, which appends server rows to temp_list and
 * binds the adapter once per reset. Row actions go through confirmation dialogs, call CxhService
 * on a background task, and update temp_list and the adapter when the reply code is ok.
 */
package com.valnofen.change.cxh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.change.MainActivity;
import com.valnofen.change.R;
import com.valnofen.change.cxh.adapter.CXHOrderListAdapter;
import com.valnofen.change.cxh.adapter.CXHOrderListAdapter.ItemDelSNListener;
import com.valnofen.change.cxh.adapter.CXHOrderListAdapter.ItemShouHuoListener;
import com.valnofen.change.cxh.adapter.CXHOrderListAdapter.ItemTuiDanListener;
import com.valnofen.change.cxh.adapter.CXHOrderListAdapter.ItemWuLiuListener;
import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.topbar.TopBarManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.HttpUtil.NetTask;
import com.valnofen.change.util.HttpUtil.UiTask;
import com.valnofen.change.util.ListViewUtility;
import com.valnofen.change.util.ListViewUtility.PaddingListener;
import com.valnofen.change.util.UserInfoContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so one switch handles the five tab buttons; every other clickable
 * view gets its own anonymous listener.
 */
public class CXHOrderListActivity extends Activity implements
		OnClickListener {

	/**
	 * Set to this in onCreate and used as the Context for dialogs, requests, the adapter and the
	 * footer helper.
	 */
	Activity mActivity ;
	private Dialog dialog ;
	private TopBarManager mTopBarManager;

    /**
     * The indicator line under the tabs; sel_tab() places it under the selected button.
     */
    private ImageView blue_img ;
    
    /**
     * Shown when a load fails, throws, or returns a code other than ok; tapping it reloads from
     * page 1.
     */
    private View layout_null;
    /**
     * Shown when an ok load or a row removal leaves temp_list empty.
     */
    private View layout_loadnodata;

    private LinearLayout linear_top ;
	private RadioButton 
		radioButton0, radioButton1, radioButton2, radioButton3, radioButton4 ;

	private ListView nolv_myorder;
	
	/**
	 * Never changed in this class; it is passed unchanged to the order list request and to the
	 * adapter.
	 */
	private int sel = 1 ;
	/**
	 * Server filter code of the current tab, read from the "sel_tab" extra with default 0. Button
	 * order and code differ: buttons 0 to 4 map to codes 0, 1, 4, 2, 3.
	 */
	private int sel_tab = 0 ;
	public ListViewUtility hxUtility ;

    /**
     * Built on the first ok reply after each reset; null tells the next reply to create and bind a
     * new adapter.
     */
    CXHOrderListAdapter mAdapter;

    List<Map> order_list;

    /**
     * All rows loaded so far for the current tab. The adapter holds this same list, so every reset
     * clears it together with mAdapter; otherwise new rows would be appended to a list the adapter
     * does not show.
     */
    private  List<Map> temp_list ;

	/**
	 * Number of the next page to request; starts at 1 and grows only after an ok reply.
	 */
	private int mPage = 1;
	
	String str = "" ;

	Dialog selec_dialog ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaigo_activity_person_cxh_order_list);

		mActivity = this ;
		sel_tab = getIntent().getIntExtra("sel_tab", 0) ;
		
		// Order matters: initImageView must set offset and blue_img before initView calls
		// sel_tab(), and paddingData needs the nolv_myorder found in initView. No data loads here;
		// the first load happens in onResume, which always follows onCreate.
		initTopBar();
		initImageView() ;
		initView();
		paddingData() ;

	}
	
	/**
	 * Slot of the selected button counted from the left, 0 to 4; multiplied by offset to get the
	 * indicator's X position.
	 */
	private int currIndex = 0;
	private int offset = 0 ; // width of one tab, used to place the indicator line
     
    /** 
     * Sets up the tab indicator line.
     */  
    private void initImageView(){  

    	blue_img = (ImageView)findViewById(R.id.excinfo_blue_line);  
        ViewGroup.LayoutParams para;  
        para = blue_img.getLayoutParams();  
          
        DisplayMetrics dm = new DisplayMetrics();  
        WindowManager mWm = (WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE);  
        mWm.getDefaultDisplay().getMetrics(dm);  
        int screenW = dm.widthPixels ;  
          
        // One fifth of the screen per button. For example, a 1080-pixel-wide screen gives 216, and
        // integer division drops any remainder.
        offset = screenW/5 ;  
        para.width = offset;  
        Matrix matrix = new Matrix();  
        matrix.postTranslate(offset, 0);  
        blue_img.setImageMatrix(matrix);  
        blue_img.setLayoutParams(para);  
  
    }  

	private void initView() {

		linear_top = (LinearLayout)findViewById(R.id.linear_top) ;
		
		// All five buttons share this activity as click listener, so their ids are told apart in
		// onClick.
		radioButton0 = (RadioButton) findViewById(R.id.radioButton0) ;
		radioButton0.setOnClickListener(this);
		radioButton1 = (RadioButton) findViewById(R.id.radioButton1) ;
		radioButton1.setOnClickListener(this);
		radioButton2 = (RadioButton) findViewById(R.id.radioButton2) ;
		radioButton2.setOnClickListener(this);
		radioButton3 = (RadioButton) findViewById(R.id.radioButton3) ;
		radioButton3.setOnClickListener(this);
		radioButton4 = (RadioButton) findViewById(R.id.radioButton4) ;
		radioButton4.setOnClickListener(this);

		sel_tab() ;

		layout_null = findViewById(R.id.layout_null);
		layout_null.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing both temp_list and mAdapter makes the reply build a fresh list and
				// adapter instead of appending to the old ones.
				mPage = 1 ;
				temp_list = null ;
				mAdapter = null  ;
				initData(mPage, true);
			}
		});

		layout_loadnodata = findViewById(R.id.layout_loadnodata);
		TextView myshoppingcartgo = (TextView) layout_loadnodata.findViewById(R.id.myshoppingcartgo);
		myshoppingcartgo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
                // Opens MainActivity without finishing this screen; when the user comes back,
                // onResume reloads the list from page 1.
                Intent intent1 = new Intent(mActivity, MainActivity.class);
                startActivity(intent1);
			}
		});
		// Both this header image and the top bar's left image close the activity.
		findViewById(R.id.header_title_left_img).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});


		nolv_myorder = (ListView)findViewById(R.id.nolv_myorder);
		
	}
	
	/**
	 * Selects the button whose code equals sel_tab, clears the other four, and places the
	 * indicator at offset times slot. The animation's start and end X are equal, so the line
	 * appears at its slot, and setFillAfter keeps it there. Example: code 2 is the fourth button,
	 * slot 3, so with offset 216 the line sits at X 648.
	 */
	private void sel_tab() {
		int one = offset ;
		Animation animation;  
		if (sel_tab == 0) {
			radioButton0.setSelected(true);
			radioButton1.setSelected(false);
			radioButton2.setSelected(false);
			radioButton3.setSelected(false);
			radioButton4.setSelected(false);
			currIndex = 0 ;
			 animation = new TranslateAnimation(one * currIndex, one * currIndex, 0, 0);  
		        animation.setFillAfter(true);// keep the line where the animation ends
		        animation.setDuration(300);  
		        blue_img.startAnimation(animation);
		        
		} else if (sel_tab == 1) {
			radioButton0.setSelected(false);
			radioButton1.setSelected(true);
			radioButton2.setSelected(false);
			radioButton3.setSelected(false);
			radioButton4.setSelected(false);
			currIndex = 1 ;
			 animation = new TranslateAnimation(one * currIndex , one * currIndex , 0, 0);  
		        animation.setFillAfter(true);// keep the line where the animation ends
		        animation.setDuration(300);  
		        blue_img.startAnimation(animation); 
		        
		} else if(sel_tab ==4) {
			radioButton0.setSelected(false);
			radioButton1.setSelected(false);
			radioButton2.setSelected(true);
			radioButton3.setSelected(false);
			radioButton4.setSelected(false);
			currIndex = 2 ;
			 animation = new TranslateAnimation(one * currIndex , one * currIndex , 0, 0);  
		        animation.setFillAfter(true);// keep the line where the animation ends
		        animation.setDuration(300);  
		        blue_img.startAnimation(animation); 
		        
		}else if(sel_tab ==2 ){
			radioButton0.setSelected(false);
			radioButton1.setSelected(false);
			radioButton2.setSelected(false);
			radioButton3.setSelected(true);
			radioButton4.setSelected(false);
			currIndex = 3 ;
			 animation = new TranslateAnimation(one * currIndex , one * currIndex , 0, 0);  
		        animation.setFillAfter(true);// keep the line where the animation ends
		        animation.setDuration(300);  
		        blue_img.startAnimation(animation); 
		        
		}else if(sel_tab ==3 ){
			radioButton0.setSelected(false);
			radioButton1.setSelected(false);
			radioButton2.setSelected(false);
			radioButton3.setSelected(false);
			radioButton4.setSelected(true);
			currIndex = 4;
			 animation = new TranslateAnimation(one * currIndex , one * currIndex , 0, 0);  
		        animation.setFillAfter(true);// keep the line where the animation ends
		        animation.setDuration(300);  
		        blue_img.startAnimation(animation); 
		        
		} else {
			// Any other code, such as 5, which initTopBar still gives a title, has no button, so
			// the whole tab row is hidden.
			linear_top.setVisibility(View.GONE);
			
		}
	}

	/**
	 * Picks the title from sel_tab as read in onCreate; later tab clicks do not call this, so the
	 * title stays the same. Codes outside 0 to 5 leave the title unset.
	 */
	private void initTopBar() {
		View view = findViewById(R.id.topbar_obligatione);
		mTopBarManager = new TopBarManager(view, this);
		if (sel_tab == 0) {
			mTopBarManager.setChannelText("\u5168\u90e8\u8ba2\u5355");
		} else if (sel_tab == 1) {
			mTopBarManager.setChannelText("\u5f85\u4ed8\u6b3e");
		} else if (sel_tab == 2) {
			mTopBarManager.setChannelText("\u5f85\u6536\u8d27");
		} else if (sel_tab == 3) {
			mTopBarManager.setChannelText("\u5f85\u8bc4\u4ef7");
		} else if (sel_tab == 4) {
			mTopBarManager.setChannelText("\u5f85\u53d1\u8d27");
		} else if (sel_tab == 5) {
			mTopBarManager.setChannelText("\u9000\u6b3e/\u552e\u540e");
		}
		mTopBarManager.setLeftImgBg(R.drawable.nsc_01);
		mTopBarManager.setLeftImgOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right image is hidden, but it still takes up its space.
		mTopBarManager.setRightImgVisibile(View.INVISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs after onCreate and on every return to this screen, so the list is rebuilt from page
		// 1 and shows changes made elsewhere.
		mPage = 1 ;
		temp_list = null ;
		mAdapter = null  ;
		initData(mPage, true);

	}
	

	/** Loads one page of orders for the current tab. */
	private void initData(final int page, boolean isLoad) {
		
		str = CkxTrans.replaceBlank(str) ;
		// Captures the tab code when the request is posted, so the reply can be checked against
		// sel_tab after the user may have switched tabs.
		final int tab = sel_tab ;
		// Appends one page for the current sel_tab to temp_list. The page argument is fixed when
		// the request starts, and mPage advances only after an ok response. A page that fails is
		// therefore requested again on the next scroll. A reply for a tab no longer shown, or for
		// a page other than mPage, is dropped.
		HttpUtil.postTask(mActivity, new NetTask<String>() {
			@Override
			public String execute() throws Exception {
				// Reads the sel_tab field when the background call runs, not the captured tab; the
				// check below compares the reply against the captured value.
				return CxhService.getInstance().new_cxh_order_list(
						UserInfoContext.getAigo_ID(mActivity), sel, sel_tab, page);
			}
		}, new UiTask<String>() {
			@Override
			public void execute(String result, Exception ex) {
				if (tab != sel_tab || page != mPage) {
					return;
				}
				try {
					// Created lazily after a reset, so even an empty first page leaves a non-null
					// list for the row actions to use.
					if (temp_list == null) {
						temp_list = new ArrayList<Map>();
					} 
					if (!CkxTrans.isNull(result)) {
						Map map = CkxTrans.getMap(result);
						// A fail code with msg systemError goes to CkxTrans.systemErr and leaves
						// the views as they are; any other code that is not ok falls through to
						// the retry view below.
						if ("fail".equals(map.get("code").toString()) && "systemError".equals(map.get("msg").toString())) {
							CkxTrans.systemErr(mActivity);
						} else if ("ok".equals(map.get("code").toString())) {
							// The page's rows sit under data.data_list, and each nested value is
							// parsed again from its string form.
							Map data_map = CkxTrans.getMap("" + map.get("data"));

							List<Map> order_list = CkxTrans.getList("" + data_map.get("data_list"));

							temp_list.addAll(order_list);
							// Example: after page 1 succeeds, mPage becomes 2, so the next
							// scrollDown asks for page 2. A failed page leaves mPage unchanged.
							mPage++;
							layout_null.setVisibility(View.GONE);
							// Passes the count of rows just received to the footer helper.
							hxUtility.padingListViewData(order_list.size());

							// Checks the whole list rather than this page, so an empty later page
							// keeps the earlier rows on screen.
							if (temp_list.size() == 0) {
								layout_loadnodata.setVisibility(View.VISIBLE);
								nolv_myorder.setVisibility(View.GONE);
							} else {
								nolv_myorder.setVisibility(View.VISIBLE);
								layout_loadnodata.setVisibility(View.GONE);
							}

							// Listeners are attached only when the adapter is created. Each reads
							// temp_list when clicked, so a position always refers to the list as
							// it is at that moment.
							if (mAdapter == null) {
								mAdapter = new CXHOrderListAdapter(sel,mActivity, temp_list);
								nolv_myorder.setAdapter(mAdapter);
								
								// 删除订单
								mAdapter.setDelsnListener(new ItemDelSNListener() {
									@Override
									public void delsnOnClick(int position) {
										String order_id = temp_list.get(
												position).get("order_id").toString();
										sureDelSnDialog(position,order_id) ;
									}
								});

								mAdapter.setTDListener(new ItemTuiDanListener() {
									
									@Override
									public void tdOnClick(int position) {
										// order_id, pay_id and order_amount are read from the row
										// as strings; the return dialog uses pay_id and the amount
										// to decide whether to show the refund choices.
										String order_id = temp_list.get(
												position).get("order_id").toString();
										String pay_id = temp_list.get(
												position).get("pay_id").toString();
										String order_amount = temp_list.get(
												position).get("order_amount").toString();
										returnReasonDialog(order_id,pay_id,order_amount) ;  
									}
								});
								
								mAdapter.setSHListener(new ItemShouHuoListener() {
									
									@Override
									public void shOnClick(int position) {
										String orderId = temp_list.get(
												position).get("order_id").toString();
										sureDialog(position,orderId) ;  
									}

								});
								
								mAdapter.setWLListener(new ItemWuLiuListener() {
									
									@Override
									public void wlOnClick(int position) {
										
										// Shipment details come from the first entry of the row's
										// order_goods_data list, parsed from its string form.
										List<Map> t_list = CkxTrans.getList("" + temp_list.get(position).get("order_goods_data")); 

										String express_no = t_list.get(0).get("express_no").toString();
										String express_name = t_list.get(0).get("express_name").toString();
										selelctDialog(express_no,express_name) ;  
									}
								});
							} else {

								// The new rows are already in temp_list, which the adapter shares,
								// so a notify is enough to show them.
								mAdapter.notifyDataSetChanged();

							}
						} else {
							layout_null.setVisibility(View.VISIBLE);
							nolv_myorder.setVisibility(View.GONE);
						}
					} else {
						// A null or empty reply is treated like a failed load and shows the retry
						// view.
						layout_null.setVisibility(View.VISIBLE);
						nolv_myorder.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// Any parse or key error, such as a reply without code, also shows the retry
					// view.
					e.printStackTrace();
					layout_null.setVisibility(View.VISIBLE);
					nolv_myorder.setVisibility(View.GONE);
				}
			}
		}, isLoad);
	}

	/**
	 * Kept in a field so the dialog's own buttons and the failure branch of order_del can dismiss
	 * it.
	 */
	Dialog sure_delsn_dialog ;
	/**
	 * Two-button confirmation. position and orderId are captured when the dialog opens and are
	 * passed to order_del only when the user commits.
	 */
	private void sureDelSnDialog(final int position,final String orderId) {
		sure_delsn_dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
		View layout = getLayoutInflater().inflate(R.layout.aaigo_activity_com_dialog_doublekey, null);
		TextView edit_msg = (TextView)layout.findViewById(R.id.edit_msg) ;
		edit_msg.setText("\u786e\u5b9e\u8981\u5220\u9664\u8be5\u8ba2\u5355\u5417\uff1f");
		TextView commit = (TextView)layout.findViewById(R.id.commit) ;
		commit.setText("\u786e\u5b9a");
		TextView dismiss = (TextView)layout.findViewById(R.id.dismiss) ;
		dismiss.setText("\u53d6\u6d88");
		commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sure_delsn_dialog.dismiss();
				// 删除订单
				order_del(position,orderId) ;
			}
		});
		dismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sure_delsn_dialog.dismiss();
			}
		});
		sure_delsn_dialog.setContentView(layout);
		sure_delsn_dialog.show();
	}
	
	Dialog sure_dialog ;
	/**
	 * Same two-button confirmation as the delete dialog, but commit leads to SureRecive.
	 */
	private void sureDialog(final int position,final String orderId) {
		sure_dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
		View layout = getLayoutInflater().inflate(R.layout.aaigo_activity_com_dialog_doublekey, null);
		TextView edit_msg = (TextView)layout.findViewById(R.id.edit_msg) ;
		edit_msg.setText("\u786e\u5b9e\u8981\u786e\u8ba4\u6536\u8d27\u5417\uff1f");
		TextView commit = (TextView)layout.findViewById(R.id.commit) ;
		commit.setText("\u786e\u5b9a");
		TextView dismiss = (TextView)layout.findViewById(R.id.dismiss) ;
		dismiss.setText("\u53d6\u6d88");
		commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sure_dialog.dismiss();
				SureRecive(position,orderId) ;
			}
		});
		dismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sure_dialog.dismiss();
			}
		});
		sure_dialog.setContentView(layout);
		sure_dialog.show();
	}
	/**
	 * Read-only dialog showing the shipment number and source name, with a single close button;
	 * nothing is sent to the server.
	 */
	private void selelctDialog(String express_no,String express_name) {
		selec_dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
		View layout = getLayoutInflater().inflate(R.layout.activity_tabar_my_sel_wl_dialog, null);
		TextView edit_msg_no = (TextView)layout.findViewById(R.id.edit_msg_no) ;
		edit_msg_no.setText("\u8fd0\u5355\u7f16\u53f7\uff1a"+ express_no);
		TextView edit_msg_name = (TextView)layout.findViewById(R.id.edit_msg_name) ;
		edit_msg_name.setText("\u4fe1\u606f\u6765\u6e90\uff1a"+ express_name);
		TextView commit = (TextView)layout.findViewById(R.id.commit) ;
		commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selec_dialog.dismiss();
			}
		});
		selec_dialog.setContentView(layout);
		selec_dialog.show();
	}

	/**
	 * Collects a reason and, for paid orders, a refund target and account text, then hands them to
	 * ComitExitOrder.
	 */
	private void returnReasonDialog(final String orderId,String pay_id,String order_amount) {
		dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
		View layout = getLayoutInflater().inflate(R.layout.activity_my_order_tk_dialog, null);
		final EditText edit_msg_al = (EditText)layout.findViewById(R.id.edit_msg_al) ;
		
		TextView tv_tips=(TextView)layout.findViewById(R.id.tv_tips);
		RadioGroup radioGroup=(RadioGroup)layout.findViewById(R.id.radioGroup);
		final RadioButton radioFemale=(RadioButton)layout.findViewById(R.id.radioFemale);
		final RadioButton radioMale=(RadioButton)layout.findViewById(R.id.radioMale);
		final EditText edit_msg_acount=(EditText)layout.findViewById(R.id.edit_msg_acount);
		radioMale.setText("\u8bda\u4fe1\u5e01\u8d26\u6237");
		// A null or empty amount counts as 0. Example: pay_id "10" or order_amount "0.00" both
		// hide the radio group, tip and account field, so only the reason is asked.
		double d_order_amount = 0 ; 
		if (!CkxTrans.isNull(order_amount)) {
			d_order_amount= Double.valueOf(order_amount);
		}
	    if("10".equals(pay_id) || d_order_amount == 0){
	    	radioGroup.setVisibility(View.GONE);
	    	tv_tips.setVisibility(View.GONE);
			edit_msg_acount.setVisibility(View.GONE);
		}else{
			radioGroup.setVisibility(View.VISIBLE);
			tv_tips.setVisibility(View.VISIBLE);
			edit_msg_acount.setVisibility(View.VISIBLE);
		}
		edit_msg_al.setHint(mActivity.getString(R.string.myorder_dialog_msg)) ;
		TextView commit = (TextView)layout.findViewById(R.id.commit) ;
		commit.setText("\u63d0\u4ea4");
		TextView dismiss = (TextView)layout.findViewById(R.id.dismiss) ;
		dismiss.setText("\u53d6\u6d88");
		commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty reason keeps the dialog open and only shows a toast.
				if ("".equals(edit_msg_al.getText().toString())) {
					Toast.makeText(mActivity, "\u8bf7\u60a8\u586b\u5199\u9000\u8d27\u539f\u56e0\u6216\u8005\u8981\u6c42",Toast.LENGTH_SHORT).show();
				} else {
					
					dialog.dismiss();
					// to_account is a field: radioMale sets "0" and radioFemale sets "1". If
					// neither is checked, the value left by the last submit is sent, which starts
					// as "0".
					if(radioMale.isChecked()){
						   to_account = "0";
					   }
				   if(radioFemale.isChecked()){
					   to_account = "1";
				   }
                   String str_edit_acount="";
				   // The account text is read only when the target is "1"; otherwise return_info
				   // is sent as an empty string, even if the field has text.
				   if("1".equals(to_account)){
				        str_edit_acount = edit_msg_acount.getText().toString();
				   }
					ComitExitOrder(orderId, edit_msg_al.getText().toString(),to_account,str_edit_acount) ;
				}
			}
		});
		dismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}
	
	String to_account="0";
	
	/**
	 * Posts the return request with the five keys below: the reason goes under how_surplus and the
	 * account text under return_info. On ok it resets and reloads from page 1, so the row's new
	 * state comes from the server; otherwise it only shows a failure toast.
	 */
	private void ComitExitOrder(String orderId,String reason, String to_account, String return_info) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("aigo_id", UserInfoContext.getAigo_ID(mActivity));
		params.put("order_id", orderId);
		params.put("how_surplus", reason);
		params.put("to_account", to_account);
		params.put("return_info", return_info);
		HttpUtil.postTask(mActivity, new NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().new_cxh_order_return_apply(params);
			}
		}, new UiTask<String>() {
			@Override
			public void execute(String result, Exception ex) {
				try {
					// An empty, null or "null" reply shows the failure message.
					if (result!=null && !"".equals(result) && !"null".equals(result)) {
						Map map = CkxTrans.getMap(result);
						if ("ok".equals(map.get("code"))) {
							Toast.makeText(getApplicationContext(), "\u60a8\u7684\u9000\u5355\u7533\u8bf7\u5df2\u7ecf\u63d0\u4ea4\u3002", Toast.LENGTH_LONG).show();
							mPage = 1 ;
							mAdapter = null  ;
							temp_list = null ;
							initData(mPage, true);
						} else {
							Toast.makeText(getApplicationContext(), "\u60a8\u7684\u9000\u5355\u7533\u8bf7\u63d0\u4ea4\u5931\u8d25", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "\u60a8\u7684\u9000\u5355\u7533\u8bf7\u63d0\u4ea4\u5931\u8d25", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "\u60a8\u7684\u9000\u5355\u7533\u8bf7\u63d0\u4ea4\u5931\u8d25", Toast.LENGTH_LONG).show();
				}
			}
		}, false);
	}

	/**
	 * On ok, removes the row at the position captured when the confirmation opened, refreshes the
	 * adapter, and sets the "refresh_my" flag in UserInfoContext to true. A null or empty reply
	 * does nothing, and exceptions are only printed.
	 */
	private void order_del(final int position, final String orderId) {
		str = CkxTrans.replaceBlank(str) ;
		HttpUtil.postTask(mActivity, new NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().new_cxh_order_del(
						UserInfoContext.getAigo_ID(mActivity), orderId);
			}
		}, new UiTask<String>() {
			@Override
			public void execute(String result, Exception ex) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map map = CkxTrans.getMap(result);
						if ("ok".equals(map.get("code").toString())) {
							
							// Removing the row from the shared list is enough for the adapter;
							// nothing is reloaded from the server.
							temp_list.remove(position) ;
							mAdapter.notifyDataSetChanged() ;
							UserInfoContext.setUserInfoForm(mActivity, "refresh_my", true);
							
							// When the last row is gone the empty view is shown, but the list view
							// is not hidden here.
							if (temp_list.size() == 0) {
								layout_loadnodata.setVisibility(View.VISIBLE);
							} else {
								nolv_myorder.setVisibility(View.VISIBLE);
							}
							Toast.makeText(getApplicationContext(), "\u60a8\u7684\u8ba2\u5355\u5220\u9664\u6210\u529f", Toast.LENGTH_LONG).show();
							
						} else {
							sure_delsn_dialog.dismiss() ;
							Toast.makeText(getApplicationContext(), "\u60a8\u7684\u8ba2\u5355\u5220\u9664\u5931\u8d25", Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, true);
	}
	
	/**
	 * Same flow as order_del, but it confirms receipt: on ok the row leaves this tab's list, and
	 * the "refresh_my" flag is set.
	 */
	private void SureRecive(final int position,final String orderId) {
		str = CkxTrans.replaceBlank(str) ;
		HttpUtil.postTask(mActivity, new NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().new_cxh_shipping_confirm(
						UserInfoContext.getAigo_ID(mActivity), orderId);
			}
		}, new UiTask<String>() {
			@Override
			public void execute(String result, Exception ex) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map map = CkxTrans.getMap(result);
						// A reply without a code key throws here and is caught below, so nothing
						// is shown to the user.
						if (map.get("code").equals("ok")) {
							
							temp_list.remove(position) ;
							mAdapter.notifyDataSetChanged() ;
							UserInfoContext.setUserInfoForm(mActivity, "refresh_my", true);
							if (temp_list.size() == 0) {
								layout_loadnodata.setVisibility(View.VISIBLE);
							} else {
								nolv_myorder.setVisibility(View.VISIBLE);
							}
							Toast.makeText(getApplicationContext(), "\u60a8\u7684\u8ba2\u5355\u786e\u8ba4\u6536\u8d27\u6210\u529f\u3002", Toast.LENGTH_LONG).show();
				
						} else {
							sure_dialog.dismiss() ;
							Toast.makeText(getApplicationContext(), "\u60a8\u7684\u8ba2\u5355\u786e\u8ba4\u6536\u8d27\u5931\u8d25", Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, true);
	}


	/**
	 * Attaches the footer helper to nolv_myorder. scrollDown requests mPage, which already points
	 * one past the last page loaded. This runs in onCreate before the first load in onResume, so
	 * hxUtility exists when initData's reply uses it.
	 */
	public void paddingData() {
		hxUtility = ListViewUtility.createFootViewUtility(mActivity,nolv_myorder, 15);
		hxUtility.setListener(new PaddingListener() {

			@Override
			public void scrollDown() {
				initData(mPage, true);
			}
		});

	}
	
	@Override
    public void onClick(View v) {
       
        // Each button sets its filter code, moves the indicator and resets paging, so the new tab
        // starts from page 1 with a fresh list and adapter. The check in initData drops any reply
        // still in flight for the old tab.
        switch (v.getId()) {
      
        
        case R.id.radioButton0:
        	mPage = 1 ;
        	sel_tab = 0 ;
        	sel_tab() ;
        	temp_list = null ;
			mAdapter = null  ;
        	initData(mPage, true);
            break;
        
        case R.id.radioButton1:
        	mPage = 1 ;
        	sel_tab = 1 ;
        	sel_tab() ;
        	temp_list = null ;
			mAdapter = null  ;
        	initData(mPage, true);
            break;
            
        // The middle button uses code 4, and the last two buttons use codes 2 and 3; sel_tab()
        // maps these codes back to slots.
        case R.id.radioButton2:
        	mPage = 1 ;
        	sel_tab = 4 ;
        	sel_tab() ;
        	temp_list = null ;
			mAdapter = null  ;
        	initData(mPage, true);
            break;
            
        case R.id.radioButton3:
        	mPage = 1 ;
        	sel_tab = 2 ;
        	sel_tab() ;
        	temp_list = null ;
			mAdapter = null  ;
        	initData(mPage, true);
            break;
            
        case R.id.radioButton4:
        	mPage = 1 ;
        	sel_tab = 3 ;
        	sel_tab() ;
        	temp_list = null ;
			mAdapter = null  ;
        	initData(mPage, true);
            break;    

        default:
            break;
        }
    }
}
