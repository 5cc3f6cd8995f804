/*
 * Shows one goods record on a three-page pager (goods info with attribute pickers and quantity, an
 * HTML description, and buyer comments) and lets a logged-in user add it to the cart, buy it,
 * collect it or share it. onCreate reads goods_id, inflates the pages, binds views and then calls
 * initData, whose response fills mapDate and the fields that the click handlers, the price
 * listener and addToCar read later. Each attribute radio group gets its index in attrList as its
 * view id, and each radio button gets the server's goods_attr_id, so groups and choices can be
 * found again with view_sp.findViewById. The description and the first comment request wait until
 * their pages are first selected. Actions that need an account open the login screen when no user
 * id is stored.
 */
package com.valnofen.change.cxh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.change.MainActivity;
import com.valnofen.change.NewLoginActivity;
import com.valnofen.change.R;
import com.valnofen.change.customviews.BadgeView;
import com.valnofen.change.customviews.FlowRadioGroup;
import com.valnofen.change.cxh.adapter.AigoPopAdapter;
import com.valnofen.change.cxh.adapter.AigoPopAdapter.ItemElementListener;
import com.valnofen.change.cxh.adapter.CommentAdapter;
import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.imageloder.ImageLoaderManager;
import com.valnofen.change.share.ShareToSNSUtil;
import com.valnofen.change.topbar.TopBarManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.Contant;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.HttpUtil.NetTask;
import com.valnofen.change.util.HttpUtil.UiTask;
import com.valnofen.change.util.UserInfoContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *	产品详情
 */
public class CXHGoodsDetailActivity extends FragmentActivity implements OnClickListener
{
	/**
	 * Keeps this activity as the Context for the anonymous network callbacks and listeners below.
	 */
	private Activity mActivity; 
	private TopBarManager mTopBarManager;//标题栏管理者
	/**标题栏控件*/
	private LinearLayout linear_header_left,header_title_right_img;	//标题栏按钮左布局、标题栏右边按钮
	private ImageView excinfo_img_back; 				//返回键
	private ImageView header_title_left_img;			//标题栏按钮左边图标
	public TextView excinfo_tv_sp,excinfo_tv_info,excinfo_tv_circle;//商品，详情、评论
	private LinearLayout lieanr_width; 					//宽
	private ImageView cursor; 							//动画图片
	/**
	 * Index of the page the cursor last moved to (0 to 2); onPageSelected reads it as the start
	 * point of the animation and only updates it after that.
	 */
	private int currentItem = 0; 						// 当前页卡编号
	/**
	 * Left padding that centres the cursor bitmap inside one tab slot; set in initImageView.
	 */
	private int offSet = 0; 							// 动画图片偏移量
	private int bmWidth; 								// 动画图片宽度
	private ViewPager chinashopinfo_viewpager;
	private ArrayList<View> views;
	private LinearLayout liear_exc_point_phone,liear_exc_point_address; //全部商品、经销商信息
	private View view_sp,view_info,view_circle;/**商品、详情、评论*/
	private WebView detailinfo_webview; /**商品详情*/
	private ImageView shop_logo;
	private TextView img_chinashop_xp,img_chinashop_mxl,img_chinashop_scd,img_chinashop_spoints,tv_count,goodsPrice,marketPrice;
	private TextView goodsNum;
	private LinearLayout tel_seller,left_subtra,right_add;
	private TextView goodsName,goodsWeight,shopsInfo,stockNum,addtoCar,buyBtn;
	private TextView dealer_tel; 					//经销商电话
	private ImageView collectIcon,basicInfoImg,basicinfo_gift_imgs; //收藏按钮 商品首页图片
	private LinearLayout linear,customView,share_layout,collectLayout,zixun_layout;
	protected FlowRadioGroup[] g;
	private FlowRadioGroup group;
	private TextView gh_tv;
	/**
	 * Counts how many times the description and comment pages were selected; only the first
	 * selection of each triggers loading, and initData checks infoSelectCount to redraw a
	 * description page that was opened before the data arrived.
	 */
	private int infoSelectCount,commentSelectCount;
	private ImageView share_icon;
	/**
	 * goods_price is the server's base price as text and serves as the base for attribute
	 * surcharges and as the fallback price in the buy intent; img is the main image URL reused for
	 * sharing.
	 */
	protected String goods_price,goods_name,count_eva_total,count_eva_pic,img;
	private RadioGroup rg_all;			/**mRadioGroup*/
	private RadioButton my_col,my_ly,mButton; /**评价 晒图*/
	private BadgeView badge_shopcar_count;
	private ScrollView scroll_goodsshop_commen;
	private CommentAdapter commenAdapter;		//评论的条目
	private List<Map> commentList;
	private ListView commentListView;
	/**popWindow*/
	private ListView s_lv;
	private PopupWindow popupwindow;
	protected List<Map> dataList;
	private AigoPopAdapter aigoPopAdapter;
	/**
	 * The "data" object of the goods response; it stays null until initData succeeds, so handlers
	 * that read it do nothing useful before then.
	 */
	private Map mapDate;
	/**
	 * Attribute definitions from "attr_list"; the position of each entry is also the view id of
	 * its radio group.
	 */
	private List<Map> attrList;
	private List<Map> colorList;
	private List<Map> sizeList;
	private String mobile,dealer_id; 		//手机号 
	int screenW;
	private String goodsId,goods_desc=""; 	//商品的Id
	/**
	 * Purchase quantity; the minus and plus handlers keep it between 1 and the stock in mapDate,
	 * and the popup refresh resets it to 1.
	 */
	private int goods_num=1;
	private ImageLoaderManager manager;
	/**
	 * Comma-separated goods_attr_id values of the checked attribute buttons, rebuilt by each
	 * addToCar call, for example "12,34".
	 */
	private String post_str="";/**传递参数拼好的字符串*/
	private boolean isAddToCar=false;/**是否是添加到购物车*/
	private Matrix matrix = new Matrix();
	/**商品价格*/
	private float good_pirce=0f;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaigo_activity_person_cxh_list_detail);
		mActivity = this;
		manager = new ImageLoaderManager(mActivity);
		Intent intent = getIntent();
		goodsId=intent.getStringExtra("goods_id");
		// Order matters: initViewPager inflates the three page views that initUi searches,
		// initTopBar creates the badge that loadDate's callback fills, and initData runs last
		// because its callback writes into those views.
		if(!goodsId.equals("")){
			initViewPager();
			initUi();
			initTopBar();
			initImageView();
			initData();
			// The cart badge is only fetched when a user id is stored.
			if(!CkxTrans.isNull(UserInfoContext.getAigo_ID(mActivity))){
				loadDate();
			}
		}
	}
	/**刷新角标*/
	private void loadDate(){
		// Fetches the cart and adds up goods_number over every goods entry of every dealer; for
		// example one dealer holding 2 and 1 and another holding 3 shows a badge of 6.
		HttpUtil.postTask(mActivity,
			new NetTask<String>() {
				@Override
				public String execute() throws Exception {
				return CxhService.getInstance().new_cxh_cart_list(UserInfoContext.getAigo_ID(mActivity), UserInfoContext.getSession_ID(mActivity));
				}
			}, 
			new UiTask<String>() {
				@Override
				public void execute(String result, Exception e) {
				try 
				{
					if(!CkxTrans.isNull(result)){
						Map mapJson = CkxTrans.getMap(result);
						// Prefixing with an empty string turns a missing code into the text
						// "null", so the comparison fails instead of throwing.
						if("ok".equals(""+mapJson.get("code")))
						{
							int total_number=0;
							/**数据展示*/
							Map mapDate = CkxTrans.getMap(""+mapJson.get("data"));
							Map dealer_list_map = CkxTrans.getMap(""+mapDate.get("dealer_list"));
							List<Map> dealer_list = CkxTrans.getList(""+dealer_list_map.get("list"));
							// An empty dealer list hides the badge; a non-numeric goods_number
							// throws inside the loop, the catch below swallows it and the badge
							// keeps its previous state.
							if(dealer_list.size()!=0){
								for (int i = 0; i < dealer_list.size(); i++) {
									Map goods_list_map = CkxTrans.getMap(""+dealer_list.get(i).get("goods_list"));
									List<Map> goods_list = CkxTrans.getList(""+goods_list_map.get("list"));
									for (int j = 0; j < goods_list.size(); j++) {
										total_number+=Integer.valueOf(""+goods_list.get(j).get("goods_number"));//购买数量
									}
								}
								badge_shopcar_count.setText(total_number+"");/**角标数量*/
								badge_shopcar_count.setTextSize(10);/**角标字体大小*/
								badge_shopcar_count.setTextColor(Color.WHITE);/**角标字体颜色*/
								badge_shopcar_count.setBadgeBackgroundColor(CkxTrans.parseToColor("#ff7c25"));/**角标背景颜色*/
								badge_shopcar_count.show();
							}else{
								badge_shopcar_count.hide();/**无数量时隐藏角标*/
							}
						}
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				}
			},
			false
		);
	}
	
	/**
	 * Sizes the tab cursor to a third of half the display width; on a 1080 pixel wide display the
	 * slot is 540/3 = 180 pixels, and with a 60 pixel bitmap the offset is (180 - 60) / 2 = 60.
	 */
	private void initImageView()
	{
		lieanr_width = (LinearLayout) this.findViewById(R.id.lieanr_width);
		cursor = (ImageView) this.findViewById(R.id.excinfo_blue_line);
        ViewGroup.LayoutParams para = cursor.getLayoutParams();
		/*-----设置标尺宽度------*/
		bmWidth = BitmapFactory.decodeResource(getResources(),R.drawable.js_progress).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);/**获取分辨率宽度*/
		// This local screenW is separate from the field of the same name.
		int screenW = dm.widthPixels/2;
		para.width = screenW/3;
		cursor.setLayoutParams(para);
		offSet = (screenW/3 - bmWidth) / 2;
		matrix.setTranslate(offSet, 0); 
		cursor.setImageMatrix(matrix);
		currentItem = 0;
	}

	/**
	 * Page order 0 goods, 1 description, 2 comments must match the tab handlers in initTopBar and
	 * the switch in onPageSelected.
	 */
	private void initViewPager()
	{
		chinashopinfo_viewpager = (ViewPager) this.findViewById(R.id.chinashopinfo_viewpager);
		views = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		view_sp = inflater.inflate(R.layout.aaigo_activity_person_cxh_list_detail_sp, null);
		view_info = inflater.inflate(R.layout.aaigo_activity_homepage_excpoint_list_detail_web, null);
		view_circle = inflater.inflate(R.layout.aaigo_activity_homepage_goodshop_commen, null);
		views.add(view_sp);
		views.add(view_info);
		views.add(view_circle);
		chinashopinfo_viewpager.setAdapter(new MyViewPagerAdapter(views));
		chinashopinfo_viewpager.setCurrentItem(0);
		chinashopinfo_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	/*------标题-----*/
	private void initTopBar()
	{
		excinfo_img_back = (ImageView) this.findViewById(R.id.excinfo_img_back);
		excinfo_img_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		header_title_left_img=(ImageView) this.findViewById(R.id.header_title_left_img);
		header_title_left_img.setOnClickListener(this);
		/**=================BadgeView========================*/
		linear_header_left = (LinearLayout) findViewById(R.id.linear_header_left);
		// The badge is anchored to the left header layout and must exist before loadDate's
		// callback runs.
		badge_shopcar_count = new BadgeView(mActivity, linear_header_left);
		
		/**right*/
		header_title_right_img=(LinearLayout) this.findViewById(R.id.header_title_right_img);
		header_title_right_img.setOnClickListener(this);
		
		excinfo_tv_sp = (TextView) this.findViewById(R.id.excinfo_tv_sp);
		excinfo_tv_info = (TextView) this.findViewById(R.id.excinfo_tv_info);
		excinfo_tv_circle = (TextView) this.findViewById(R.id.excinfo_tv_circle);
		// Tab clicks only change the page; text colours, the cursor move and lazy loading all
		// happen in onPageSelected.
		excinfo_tv_sp.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				chinashopinfo_viewpager.setCurrentItem(0);
			}
		});
		excinfo_tv_info.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				chinashopinfo_viewpager.setCurrentItem(1);
			}
		});
		excinfo_tv_circle.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				chinashopinfo_viewpager.setCurrentItem(2);
			}
		});	
	}
	/*----------商品-----------*/
	private void initUi()
	{
		// Looks up views inside the page views inflated by initViewPager, while the bottom bar
		// views further down come from the activity layout itself.
		shop_logo=(ImageView) view_sp.findViewById(R.id.shop_logo);
		/*==========基本信息===========*/
		basicInfoImg=(ImageView) view_sp.findViewById(R.id.basicinfo_imgs);
		basicinfo_gift_imgs=(ImageView) view_sp.findViewById(R.id.basicinfo_gift_imgs);
		//基本信息的图高度与屏幕宽度相同
		int mScreenWidth=getResources().getDisplayMetrics().widthPixels;
		MarginLayoutParams margin9=new MarginLayoutParams(basicInfoImg.getLayoutParams());
		FrameLayout.LayoutParams layoutParams9=new FrameLayout.LayoutParams(margin9);
		layoutParams9.height=mScreenWidth;
		basicInfoImg.setLayoutParams(layoutParams9);

		img_chinashop_xp = (TextView) view_sp.findViewById(R.id.img_chinashop_xp);
		img_chinashop_mxl = (TextView) view_sp.findViewById(R.id.img_chinashop_mxl);
		img_chinashop_scd = (TextView) view_sp.findViewById(R.id.img_chinashop_scd);
		tv_count = (TextView) view_sp.findViewById(R.id.tv_count);
		tel_seller = (LinearLayout) view_sp.findViewById(R.id.tel_seller);
		tel_seller.setOnClickListener(this);
		
		goodsName = (TextView) view_sp.findViewById(R.id.gh_txt_goodname); 		//商品名称
		img_chinashop_spoints = (TextView) view_sp.findViewById(R.id.img_chinashop_spoints);
		goodsPrice = (TextView) view_sp.findViewById(R.id.goods_price); 		//商品价格
		marketPrice  = (TextView) view_sp.findViewById(R.id.market_price); 	//商品市场价
		goodsWeight = (TextView) view_sp.findViewById(R.id.goods_weight); 		//商品重量
		goodsNum = (TextView) view_sp.findViewById(R.id.goods_num); 			//商品购买数量
		stockNum = (TextView) view_sp.findViewById(R.id.stock_num); 			//商品库存
		shopsInfo = (TextView) view_sp.findViewById(R.id.shops_info); 			//经销商商家名称
		
		customView=(LinearLayout) view_sp.findViewById(R.id.gh_linear1);
		dealer_tel = (TextView) view_sp.findViewById(R.id.dealer_tel);
		/*----------详情-----------*/
		detailinfo_webview = (WebView) view_info.findViewById(R.id.detailinfo_webview);
		/*----------咨询---收藏---分享----------*/
		zixun_layout=(LinearLayout) findViewById(R.id.zixun_layout);
		zixun_layout.setOnClickListener(this); /**商户在线咨询*/
		collectLayout=(LinearLayout) findViewById(R.id.collect_layout);
		collectLayout.setOnClickListener(this); /**收藏*/
		share_layout = (LinearLayout) findViewById(R.id.share_layout);
		share_layout.setOnClickListener(this); /**分享*/
		share_icon=(ImageView) findViewById(R.id.share_icon);
		collectIcon=(ImageView) findViewById(R.id.collect_icon);
		addtoCar=(TextView) findViewById(R.id.btn_addtocar);
		addtoCar.setOnClickListener(this); /**添加到购物车*/
		buyBtn=(TextView) findViewById(R.id.btn_buy);
		buyBtn.setOnClickListener(this); /**购买*/
		left_subtra = (LinearLayout) view_sp.findViewById(R.id.left_subtra);
		left_subtra.setOnClickListener(this);
		right_add = (LinearLayout) view_sp.findViewById(R.id.right_add);
		right_add.setOnClickListener(this);
		/*----------经销商信息-----------*/
		liear_exc_point_address = (LinearLayout) view_sp.findViewById(R.id.liear_exc_point_address);
		liear_exc_point_address.setOnClickListener(this);
		/*----------全部商品-----------*/
		liear_exc_point_phone = (LinearLayout) view_sp.findViewById(R.id.liear_exc_point_phone);
		liear_exc_point_phone.setOnClickListener(this);
		
		my_col=(RadioButton) view_circle.findViewById(R.id.my_col); 		/**评价*/
		my_ly=(RadioButton) view_circle.findViewById(R.id.my_ly); 			/**晒图*/
		rg_all=(RadioGroup) view_circle.findViewById(R.id.rg_all); 			/**mRadioGroup*/
		// Switching between the two comment filters reloads the list with sel "0" for the
		// evaluation button and "4" for the photo button.
		rg_all.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
		@Override
		public void onCheckedChanged(RadioGroup arg0, int checkedId) {
			if(my_col.getId()== checkedId){
				my_col.setBackgroundResource(R.drawable.ashape_radio_left_select);
				my_ly.setBackgroundResource(R.drawable.ashape_radio_right);
				// Clearing the adapter forces LoadCommenDate to create a new one for the new list;
				// otherwise it would only notify the old adapter, which still holds the list it
				// was given.
				commenAdapter=null;
				dataList=null;
				LoadCommenDate("0");
			}else if(my_ly.getId()==checkedId){
				my_col.setBackgroundResource(R.drawable.ashape_radio_left);
				my_ly.setBackgroundResource(R.drawable.ashape_radio_right_select);
				commenAdapter=null;
				dataList=null;
				LoadCommenDate("4");
			}
		}
		});
		scroll_goodsshop_commen = (ScrollView) view_circle.findViewById(R.id.scroll_goodsshop_commen);
		commentListView = (ListView) view_circle.findViewById(R.id.comment_list);
	}
	@Override
	public void onClick(View v)
	{
		// Dispatches every click registered with this activity as listener by view id; several
		// branches open the login screen first when no user id is stored.
		switch (v.getId())
		{
		/**标题栏按钮*/
		case R.id.header_title_left_img:
			if(CkxTrans.isNull(UserInfoContext.getAigo_ID(mActivity))){
				Intent intent = new Intent();
				intent.setClass(mActivity, NewLoginActivity.class);
				startActivity(intent);
			}else{
				// 购物车
				Intent mintent=new Intent(mActivity,CXHShopCarListActivity.class);
				startActivity(mintent);
				Contant.addActivity(mActivity);
				finish();
			}
			break;
		case R.id.header_title_right_img:
			// Toggles the top-right menu: a visible popup is dismissed, otherwise a new one is
			// built and shown.
			if(popupwindow!=null&&popupwindow.isShowing()){
				popupwindow.dismiss();
			}else{
				initmPopupWindowView();
				popupwindow.showAsDropDown(v,0,5);
			}	
			break;
		case R.id.zixun_layout:																	//在线咨询
			Toast.makeText(mActivity, "暂未开放，敬请期待", Toast.LENGTH_SHORT).show();
			break;
		case R.id.collect_layout:																//收藏
			if(CkxTrans.isNull(UserInfoContext.getAigo_ID(mActivity))){
				Intent intent = new Intent();
				intent.setClass(mActivity, NewLoginActivity.class);
				startActivity(intent);
			}else{
				goodsCollect();
			}
			break;
		case R.id.share_layout:																	//分享
			if(CkxTrans.isNull(UserInfoContext.getAigo_ID(mActivity))){
				Intent intent = new Intent();
				intent.setClass(mActivity, NewLoginActivity.class);
				startActivity(intent);
			}else{
				try {
				    // The share title and description use goods_name and the image uses img, both
				    // filled by initData.
				    String share_url="http://mp.shop.example/csj/cxh/goods_show.php?id="+goodsId+"&accredit="+UserInfoContext.getAigo_ID(mActivity);
				    String img_url=img;
				    String link=share_url;
				    String desc="示例商城向您推荐"+goods_name;
				    String title=goods_name;
				    ShareToSNSUtil.getInstance().shareTextAndPhoto(mActivity,title,link,desc,share_url,img_url,"all");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.btn_addtocar: /**加入购物车*/
			if(CkxTrans.isNull(UserInfoContext.getAigo_ID(mActivity))){
				Intent intent = new Intent();
				intent.setClass(mActivity, NewLoginActivity.class);
				startActivity(intent);
			}else{
				// Cart and buy both go through addToCar, with type 0 for add to cart and 1 for buy
				// now.
				if(goods_num>0){
					addToCar(0);
				}else{
					Toast.makeText(mActivity, "请选择购买数量", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.btn_buy: /**购买*/
			if(CkxTrans.isNull(UserInfoContext.getAigo_ID(mActivity))){
				Intent intent = new Intent();
				intent.setClass(mActivity, NewLoginActivity.class);
				startActivity(intent);
			}else{
				if(goods_num>0){
					addToCar(1);
				}else{
					Toast.makeText(mActivity, "请选择购买数量", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.left_subtra:
			try {
				// Decrementing below 1 snaps back to 1 without touching the text, which still
				// shows 1; for example 3 becomes 2 and is shown, while 1 stays 1.
				goods_num--;
				if(goods_num<1){
					goods_num=1;
				}else{
					goodsNum.setText(String.valueOf(goods_num));
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.right_add:
			try {
				// The upper limit is the stock in mapDate; with stock 5 the count stops at 5, and
				// before initData succeeds the null mapDate throws and the catch leaves the count
				// unchanged.
				int max_goods_number=Integer.valueOf(""+mapDate.get("goods_number"));
				if(goods_num<max_goods_number){
					goods_num++;
					goodsNum.setText(String.valueOf(goods_num));	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tel_seller:
			// ACTION_DIAL only opens the dialer with the dealer number filled in; it does not
			// place the call.
			if (!"".equals(mobile))
			{
				Intent phone_intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
				startActivity(phone_intent);
			}
			break;
		case R.id.liear_exc_point_phone:														//全部商品
			// Opens the dealer's goods list using the dealer_id stored by initData.
			Intent mintnet1=new Intent(mActivity,CXHGoodsListActivity.class);
			mintnet1.putExtra("dealer_id", dealer_id);
			startActivity(mintnet1);
			break;
		case R.id.liear_exc_point_address: 														//经销商信息
			if(mapDate!=null){
				// Reads the dealer id straight from the loaded record, so nothing happens before
				// initData succeeds.
				String 	dealer_id=""+mapDate.get("dealer_id");
		        Intent intent = new Intent(mActivity, CXHShopDetailActivity.class);
				intent.putExtra("dealer_id", dealer_id);
				startActivity(intent);
				Contant.addActivity(mActivity);
			}
			break;
		}
	}

	/**
	 * Serves a fixed list of already inflated page views; each page object is the view itself,
	 * which is why isViewFromObject compares by identity.
	 */
	private class MyViewPagerAdapter extends PagerAdapter
	{
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews)
		{
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{
			// Views are added at index 0 of the container and removed again in destroyItem, so
			// each page view only has one parent at a time.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount()
		{
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}

	private class MyOnPageChangeListener implements OnPageChangeListener
	{
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{

		}

		public void onPageScrollStateChanged(int arg0)
		{
			
		}

		/**
		 * Slides the cursor from the slot of currentItem to the slot of the new page, recolours
		 * the three tab labels and starts lazy loading for pages 1 and 2.
		 */
		public void onPageSelected(int position)
		{
			Animation animation = null;
			// One slot width is two offsets plus the bitmap width; with offSet 60 and bmWidth 60,
			// one = 180 and two = 360.
			int one = offSet*2 +bmWidth;/**页卡1 -> 页卡2 偏移量*/
			int two = one*2;/**页卡1 -> 页卡3 偏移量*/
			switch (position)
			{
			case 0:
				if (currentItem == 1)
				{
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currentItem == 2)
				{
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				if (currentItem == 0)
				{
					animation = new TranslateAnimation(offSet, one, 0, 0);
				} else if (currentItem == 2)
				{
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:
				if (currentItem == 0)
				{
					animation = new TranslateAnimation(offSet, two, 0, 0);
				} else if (currentItem == 1)
				{
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			}
			// currentItem must change only after the switch, which reads the previous page.
			currentItem = position;
			animation.setDuration(300);
			// setFillAfter keeps the cursor at the end of the translation instead of jumping back
			// to its start.
			animation.setFillAfter(true);
			cursor.startAnimation(animation);
			if(position==0){
				excinfo_tv_sp.setTextColor(mActivity.getResources().getColor(R.color.ff6600));
				excinfo_tv_info.setTextColor(mActivity.getResources().getColor(R.color.th_a8));
				excinfo_tv_circle.setTextColor(mActivity.getResources().getColor(R.color.th_a8));
			}if(position==1){
				excinfo_tv_info.setTextColor(mActivity.getResources().getColor(R.color.ff6600));
				excinfo_tv_sp.setTextColor(mActivity.getResources().getColor(R.color.th_a8));
				excinfo_tv_circle.setTextColor(mActivity.getResources().getColor(R.color.th_a8));
				// The description is rendered only on the first visit; if goods_desc has not
				// arrived yet, initData renders it again once it does.
				infoSelectCount++;
				if(infoSelectCount==1){
					showGoodsInfo();
				}
			}if(position==2){
				excinfo_tv_circle.setTextColor(mActivity.getResources().getColor(R.color.ff6600));
				excinfo_tv_sp.setTextColor(mActivity.getResources().getColor(R.color.th_a8));
				excinfo_tv_info.setTextColor(mActivity.getResources().getColor(R.color.th_a8));
				// The first visit to the comment page loads the unfiltered comments ("0"),
				// matching the radio button checked by default.
				commentSelectCount++;
				if(commentSelectCount==1){
				LoadCommenDate("0");
				}
			}
		}
	}
	/**get评论数据*/
	private void LoadCommenDate(final String sel)
	{
		// Requests comments for this goods with the given filter and "2"; on "ok" the data list
		// replaces dataList, and a new adapter is created and the scroll view reset to the top
		// only when commenAdapter is null.
		HttpUtil.postTask(mActivity,
				new NetTask<String>() 
				{
						@Override
						public String execute() throws Exception {
						return CxhService.getInstance().initCommenDate(UserInfoContext.getAigo_ID(mActivity),goodsId,sel,"2");
					}
				}, 
				new UiTask<String>() {
					@Override
					public void execute(String result, Exception e) {
					try {
						if(!CkxTrans.isNull(result)){
							Map mapJson = CkxTrans.getMap(result);
							if("ok".equals(mapJson.get("code").toString()))
							{
								// dataList is reassigned rather than refilled, so an existing
								// adapter keeps showing the list it was constructed with.
								dataList = CkxTrans.getList(mapJson.get("data").toString());
								if (null == commenAdapter)
								{
									commenAdapter = new CommentAdapter(mActivity, dataList);
									commentListView.setAdapter(commenAdapter);	
									scroll_goodsshop_commen.scrollTo(0, 0);
								} else {
									commenAdapter.notifyDataSetChanged();
								}
								
							}else{
								Toast.makeText(mActivity, "获取评论信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(mActivity, "服务器访问失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}},true);
	}
	/**添加到购物车*/
	private void addToCar(final int type){
		// Builds post_str from the checked button of each attribute group, found by its index id;
		// with checked ids 12 and 34 the result is "12,34", commas only between entries.
		post_str="";
		if(attrList!=null&&attrList.size()>0){
			for (int i = 0; i < attrList.size(); i++) {
				RadioGroup mGroup=(RadioGroup)view_sp.findViewById(i);
				int btnid=mGroup.getCheckedRadioButtonId();
				Log.i("GoodsDetail", "btnid"+btnid);
				// An unchecked group returns -1 from getCheckedRadioButtonId, which shows a toast
				// naming that attribute and stops before any request is sent.
				if(btnid>0){
					post_str+=String.valueOf(btnid);
					if(i<attrList.size()-1){
						post_str+=",";
						Log.i("GoodsDetail",post_str);
					}
				}else{
					Toast.makeText(mActivity, "请选择"+attrList.get(i).get("attr_name")+"：", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		// Sends user, session, goods id, quantity and the chosen attribute ids to the cart
		// endpoint.
		HttpUtil.postTask(mActivity, 
		new NetTask<String>() 
		{
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().new_cxh_cart_add(UserInfoContext.getAigo_ID(mActivity), UserInfoContext.getSession_ID(mActivity), goodsId, goods_num+"", post_str);
			}
		}, 
		new UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {
			try {
				if(!CkxTrans.isNull(result)){
					Map mapJson = CkxTrans.getMap(result);
					if("ok".equals(mapJson.get("code").toString())){
						// Every successful add refreshes the cart badge, also before the buy-now
						// branch leaves the screen.
						loadDate();
						if(type==0){
						Toast.makeText(mActivity, "商品已加入购物车", Toast.LENGTH_SHORT).show();
						}else{
							//立即购物
							Intent mintent=new Intent(mActivity,CXHOrderActivity.class);
							mintent.putExtra("type", 1);
							mintent.putExtra("img", ""+mapDate.get("goods_img"));
							mintent.putExtra("goods_name", ""+mapDate.get("goods_name"));
							// Prefers the price with surcharges computed from the attribute choice
							// and falls back to the server's base price text.
							if(good_pirce!=0f){
								mintent.putExtra("goods_price", good_pirce+"");
							}else{
								mintent.putExtra("goods_price", goods_price);
							}
							mintent.putExtra("exchange_integral", "");
							mintent.putExtra("goods_number", goods_num+"");
							mintent.putExtra("goods_id",goodsId);
							// Collects the display names of the chosen attribute values, each
							// followed by a space, for the order screen.
							String value_name="";
							if(attrList!=null){
								for(int i=0;i<attrList.size();i++){
									List<Map> attr_value_list=CkxTrans.getList(""+attrList.get(i).get("attr_value"));
									for(int j=0;j<attr_value_list.size();j++){
										// Both sides are wrapped in commas so ids only match whole
										// entries: with post_str "12,34" the text becomes
										// ",12,34,", id 1 looks for ",1," and fails while id 12
										// finds ",12,".
										if((","+post_str+",").contains(","+attr_value_list.get(j).get("goods_attr_id")+",")){
											value_name+=attr_value_list.get(j).get("value_name")+" ";
										}
									}
								}
							}
							mintent.putExtra("goods_attr", value_name);
							startActivity(mintent);
							Contant.addActivity(mActivity);
							finish();
						}
					}else{
						Toast.makeText(mActivity, "请检查商品信息", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(mActivity, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
				}	
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			}
			},true);
	}
	/**
	 * 收藏，失败时取消收藏
	 */
	private void goodsCollect()
	{
		// Asks the server to collect this goods with "1"; any reply code other than "ok" falls
		// through to RequestSpData, which removes the collection, so the button acts as a toggle.
		HttpUtil.postTask(mActivity,
			new NetTask<String>() 
			{
				@Override
				public String execute() throws Exception
				{
					return CxhService.getInstance().initChinaGoodsCollect(UserInfoContext.getAigo_ID(mActivity), goodsId, "1");
				}
			}, 
			new UiTask<String>() 
			{
				@Override
				public void execute(String result, Exception e) {
				try {
					if(!CkxTrans.isNull(result)){
						Map mapJson = CkxTrans.getMap(result);
						// A reply without a code throws here and is swallowed by the catch, with
						// no toast.
						if(mapJson.get("code").equals("ok")){
							Toast.makeText(mActivity, "收藏成功", Toast.LENGTH_SHORT).show();
							collectIcon.setSelected(true);
						}else{
							RequestSpData();
						}
					}else{
						Toast.makeText(mActivity, "请求服务器失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				}},true);
	}
	/**取消收藏 商品*/
	private void  RequestSpData (){
			// Removes the goods from the user's collection and clears the selected state of the
			// collect icon on success; any exception while parsing shows the server failure toast.
			HttpUtil.postTask(mActivity,
				new NetTask<String>()
				{
				@Override
				public String execute() throws Exception
				{
					return CxhService.getInstance().newCollectRemoveGoods(UserInfoContext.getAigo_ID(mActivity),goodsId);
				}
				},
				new UiTask<String>()
				{
				@Override
				public void execute(String result, Exception e)
				{/** 处理结果*/
				try
				{
					Map map= CkxTrans.getMap(result);
					if(("ok").equals(""+map.get("code")))
					{
						collectIcon.setSelected(false);
						Toast.makeText(mActivity, "取消收藏", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(mActivity, "取消收藏失败", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e2)
				{
					e2.printStackTrace();
					Toast.makeText(mActivity, "请求服务器失败", Toast.LENGTH_LONG).show();
				}				
				}
				},
				false
			);
	}
	/**加载商品详情信息*/
	private void showGoodsInfo(){
		// Applies web view settings before loading; the later setSupportZoom(false) overrides the
		// earlier true, so only the last value counts.
		WebSettings webSettings = detailinfo_webview.getSettings();
		webSettings.setSupportZoom(true);  
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(false); 
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		detailinfo_webview.setInitialScale(1);
		// Wraps the server's description HTML in a page with a device-width viewport; an empty
		// goods_desc gives an empty body.
		String content = "<html><head><meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"><meta name=\"viewport\" content=\"width=device-width,height=device-height,initial-scale=1, user-scalable=false\"><meta name=\"format-detection\" content=\"telephone=no\"/></head><body>"+goods_desc+"</body></html>";
		// The HTML is loaded with the about:blank base URL, so relative links inside the
		// description resolve against that base.
		detailinfo_webview.loadDataWithBaseURL("about:blank",content,"text/html","UTF-8",null);
	}
	
	private void initData()
	{
		// Loads the goods record; a "fail" code with msg "systemError" goes to CkxTrans.systemErr,
		// "ok" fills the screen, and any other code shows a toast.
		HttpUtil.postTask(mActivity,
				new NetTask<String>() 
				{
					@Override
					public String execute() throws Exception {
						return CxhService.getInstance().new_cxh_goods_show(UserInfoContext.getAigo_ID(mActivity), goodsId);
					}
				}, 
				new UiTask<String>() {
					@Override
					public void execute(String result, Exception e) {
					try {
						if(!CkxTrans.isNull(result)){
							Map map=CkxTrans.getMap(result);
							if("fail".equals(map.get("code").toString())&&"systemError".equals(map.get("msg").toString())){
						    	  CkxTrans.systemErr(mActivity);	
						     }else{
							if("ok".equals(map.get("code").toString())){
								mapDate=CkxTrans.getMap(""+map.get("data"));
								// An empty allow_show means the goods may be shown; any other text
								// is shown in a blocking dialog whose button closes this screen.
								if("".equals(mapDate.get("allow_show").toString())){
								mobile=""+mapDate.get("dealer_tel");
								dealer_id=""+mapDate.get("dealer_id");
								goods_price=""+mapDate.get("goods_price");
								count_eva_total=""+mapDate.get("count_eva_total");
								count_eva_pic=""+mapDate.get("count_eva_pic");
								excinfo_tv_circle.setText("评价("+count_eva_total+")");
								my_col.setText("　评价（"+count_eva_total+"）　");
								my_ly.setText("　晒图（"+count_eva_pic+"）　");
								attrList=CkxTrans.getList(""+mapDate.get("attr_list"));
								// Rebuilds the attribute rows from scratch; with no attributes the
								// row container is hidden instead.
								if(attrList.size()>0){
									customView.removeAllViews();
									for(int j=0;j<attrList.size();j++){
										linear = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.activity_anew_alinear, null);
										gh_tv=(TextView) linear.findViewById(R.id.gh_tv);
										group =(FlowRadioGroup) linear.findViewById(R.id.gh_linear);
										// The group's id is its index j, which addToCar and the
										// price listener use to find the group again.
										group.setId(j);		
										customView.addView(linear);
										
										colorList=CkxTrans.getList(attrList.get(j).get("attr_value")+"");
										gh_tv.setText(attrList.get(j).get("attr_name")+"：");
										for ( int i = 0; i < colorList.size(); i++)
										{
											mButton = (RadioButton) LayoutInflater.from(mActivity).inflate(R.layout.aaigo_activity_radiobtn, null);
											// Each button's id is the goods_attr_id, so the
											// checked id of a group is directly the value sent to
											// the cart.
											mButton.setId(Integer.valueOf(colorList.get(i).get("goods_attr_id")+""));
											mButton.setText(colorList.get(i).get("value_name")+"");
											group.addView(mButton);
											// The first value of every attribute starts checked,
											// which matches the default price computed further
											// down.
											if(i==0){
											mButton.setChecked(true);	
											}else{
											mButton.setChecked(false);	
											}
										}

										/**
										 *	切换规格 价格发生变化
										 */
										group.setOnCheckedChangeListener(new OnCheckedChangeListener() 
										{	
											// Recomputes the price when a choice changes: the base
											// goods_price plus the attr_price of the checked value
											// in every group, an empty attr_price counting as 0;
											// base 100 with +5 for colour and an empty size price
											// gives 105.
											@Override
											public void onCheckedChanged(RadioGroup group, int checkedId)
											{
												int gId=group.getId();
												int radioButtonId = group.getCheckedRadioButtonId();
												// sizeList holds the values of the group that just
												// changed, whose buttons are re-checked below.
												sizeList= CkxTrans.getList(attrList.get(gId).get("attr_value")+"");
												float price=Float.valueOf(goods_price);
												float attr_price_sum=0f;
												for(int f=0;f<attrList.size();f++){
													RadioGroup rg=(RadioGroup)view_sp.findViewById(f);
													System.out.println(rg.getCheckedRadioButtonId());
													List<Map> attr_value_list=CkxTrans.getList(""+attrList.get(f).get("attr_value"));
													for(int d=0;d<attr_value_list.size();d++){
														// Compares the value's goods_attr_id with the
														// checked button id of group f to find which value
														// is selected in that group.
														if(Integer.valueOf(""+attr_value_list.get(d).get("goods_attr_id"))==rg.getCheckedRadioButtonId()){
															String attr_price=""+attr_value_list.get(d).get("attr_price");
															if("".equals(attr_price)){
															attr_price_sum+=0f;	
															}else{
															attr_price_sum+=Float.valueOf(""+attr_value_list.get(d).get("attr_price"));	
															}
														}
													}
												}
													price+=attr_price_sum;
												// Sets the checked state of every button in the
												// changed group explicitly, leaving only the clicked
												// id checked.
												for(int i =0;i<sizeList.size();i++){
													RadioButton rb=(RadioButton)view_sp.findViewById(Integer.valueOf(sizeList.get(i).get("goods_attr_id")+""));
													if(Integer.valueOf(""+sizeList.get(i).get("goods_attr_id"))==radioButtonId){
														rb.setChecked(true);
													}else{
														rb.setChecked(false);	
													}
												}
												float d_goods_price=0f;
												try{
													d_goods_price=price;	
												} catch(NumberFormatException e1){
													e1.printStackTrace();
												}
												// Only a non-zero result is stored in good_pirce and
												// shown, so a zero total leaves the previous price
												// on screen.
												if(d_goods_price!=0f){
													good_pirce=price;
													goodsPrice.setText(Html.fromHtml("<font color='#ff6600'><small>¥</small><big>"+price+"</big></font>"));
												}
											}
										});
									}
								}else{
									customView.setVisibility(View.GONE);
								}
								// Stores the description and redraws the description page if it
								// was opened before this response arrived.
								goods_desc = ""+mapDate.get("goods_desc");
								if(infoSelectCount>0){
									showGoodsInfo();
								}
								goods_name = ""+mapDate.get("goods_name");
								goodsName.setText(goods_name);
								// The starting price adds the surcharge of the first value of each
								// attribute, the ones checked by default; base 100 with first
								// values +5 and empty gives 105.
								if(attrList.size()!=0){
								Float	price=Float.valueOf(goods_price);
									for(int i=0;i<attrList.size();i++){
										List<Map> goods_attr=CkxTrans.getList(attrList.get(i).get("attr_value")+"");
										String attr_price =goods_attr.get(0).get("attr_price").toString();
										if(!CkxTrans.isNull(attr_price)){
											price+=Float.valueOf(attr_price);	
										}
									}
									float d_goods_price=0f;
									try{
										d_goods_price=price;	
									} catch(NumberFormatException e1){
										e1.printStackTrace();
									}
									if(d_goods_price!=0f){
										good_pirce=price;
										goodsPrice.setText(Html.fromHtml("<font color='#ff6600'><small>¥</small><big>"+price+"</big></font>"));
									}
								}else{
									// Without attributes the base price is shown unchanged and
									// good_pirce stays 0, so buying passes goods_price as text.
									float d_goods_price=0f;
									try{
										d_goods_price=Float.valueOf(goods_price);	
									} catch(NumberFormatException e2){
										e2.printStackTrace();
									}
									if(d_goods_price!=0f){
										goodsPrice.setText(Html.fromHtml("<font color='#ff6600'><small>¥</small><big>"+d_goods_price+"</big></font>"));
									}
								}
								marketPrice.setText("¥"+mapDate.get("market_price"));									
								marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 	
								goodsWeight.setText(""+mapDate.get("goods_weight"));
								goodsNum.setText(String.valueOf(goods_num));
								stockNum.setText("库存："+mapDate.get("goods_number")+"件");
								shopsInfo.setText(""+mapDate.get("dealer_name"));
						
								dealer_tel.setText(mobile);
								tv_count.setText("全部商品（"+mapDate.get("count_goods")+"）");
								// Both images load through ImageLoaderManager with img_default as
								// placeholder; the main image is only requested for a non-empty
								// URL.
								manager.setViewImage(shop_logo, mapDate.get("shop_logo").toString(), R.drawable.img_default);
								img=mapDate.get("goods_img").toString();
								if(!"".equals(img)){
								manager.setViewImage(basicInfoImg, img, R.drawable.img_default);
								}
							}else{
								Dialog sure_dialog= new Dialog(mActivity,R.style.myYYDialogTheme);
								LayoutInflater inflater = getLayoutInflater();
								View layout = inflater.inflate(R.layout.aaigo_activity_com_dialog_onekey,null);
								TextView tv_content_msg = (TextView) layout.findViewById(R.id.tv_content_msg);
								tv_content_msg.setText(""+mapDate.get("allow_show"));
								TextView commit = (TextView) layout.findViewById(R.id.commit);
								commit.setText("确定");
								commit.setOnClickListener(new OnClickListener()
								{
									@Override
									public void onClick(View v) {
										sure_dialog.dismiss();
										finish();
									}
								});
								sure_dialog.setContentView(layout);
								// The dialog cannot be dismissed by back or an outside touch, so
								// its button is the only way out, and that button finishes the
								// activity.
								sure_dialog.setCancelable(false);
								sure_dialog.setCanceledOnTouchOutside(false);
								sure_dialog.show();
							}
							}else{
								Toast.makeText(mActivity, "该商品暂无详情信息", Toast.LENGTH_SHORT).show();
								}
						     }
						}else{
							Toast.makeText(mActivity, "请求服务器失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			},
			true
		);
	}
	/**弹窗*/
	private void initmPopupWindowView() {  
	    // # 自定义布局  
	    View customView = getLayoutInflater().inflate(R.layout.aaigo_activity_redpack_popview_item, null, false);  
	    // # 创建PopupWindow实例  
	    popupwindow = new PopupWindow(customView,getWindowManager().getDefaultDisplay().getWidth() / 4,ViewGroup.LayoutParams.WRAP_CONTENT);  
	    // # 显示PopupWindow  
	    popupwindow.showAsDropDown(header_title_right_img, getWindowManager().getDefaultDisplay().getWidth(), 29);  
	    // 触摸弹窗内容时关闭弹窗
	    customView.setOnTouchListener(new OnTouchListener() {  
	        // Touching the popup content dismisses it and nulls popupwindow; returning false lets
	        // the touch continue to the menu list.
	        @Override  
	        public boolean onTouch(View v, MotionEvent event) {  
	            if (popupwindow != null && popupwindow.isShowing()) {  
	                popupwindow.dismiss();  
	                popupwindow = null;  
	            }  
	            return false;  
	        }  
	    });  
	    // The popup is a quarter of the display wide and its list is filled by initNameData.
	    s_lv=(ListView) customView.findViewById(R.id.s_lv); 
	    initNameData();
	}
	
	/**
	 * Fills the menu with three fixed entries and routes taps by position: 0 opens the main screen
	 * and closes this one, 1 opens search, and any other position reloads the goods.
	 */
	private void initNameData() {
		ArrayList<Map<String, Object>> publiczoneItem = new ArrayList<Map<String, Object>>();
		Map<String, Object> map0 = new HashMap<String, Object>();
		map0.put("txt", "首页");
		map0.put("img", "drawable://2130837667");
		publiczoneItem.add(map0);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("txt", "搜索");
		map1.put("img", "drawable://2130837668");
		publiczoneItem.add(map1);
		
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("txt", "刷新");
		map2.put("img", "drawable://2130837669");
		publiczoneItem.add(map2);
		aigoPopAdapter = new AigoPopAdapter(mActivity, publiczoneItem, manager);
		s_lv.setAdapter(aigoPopAdapter);
		aigoPopAdapter.setListener(new ItemElementListener() {
			@Override
			public void delOnClick(int position) {
				if(position==0){
					//前往主界面
					Intent intent = new Intent(mActivity, MainActivity.class);
					startActivity(intent);
					finish();
				}else if(position==1){
					//前往搜索界面
					Intent mintents = new Intent(mActivity, SearchActivity.class);
					startActivity(mintents);
				}else{
					//刷新商品信息
					goods_num=1;
					// Refreshing resets the quantity to 1 before initData rebuilds the attribute
					// rows and prices.
					goodsNum.setText(String.valueOf(goods_num)+"");
					initData();
				}
				// The popup is dismissed after every menu tap, whichever entry was chosen.
				popupwindow.dismiss();
			}
		});
	}

}
