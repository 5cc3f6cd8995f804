/*
 * Shows one dealer's shop page, taking the dealer id from the "dealer_id" intent extra. initUi
 * wires the back button and three category entries, then posts a request for the dealer's details.
 * The reply's data.baseinfo supplies the shop name and logo, and data.goods_list fills the
 * new-goods grid. Tapping a grid item opens the goods detail for that item's goods_id. Each
 * category entry opens the goods list screen with the same dealer id and its own sort value.
 */
package com.valnofen.change.cxh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnofen.change.R;
import com.valnofen.change.customviews.NoScrollGridView;
import com.valnofen.change.cxh.adapter.ShopDetailAdapter;
import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.imageloder.ImageLoaderManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.UserInfoContext;

import java.util.List;
import java.util.Map;

public class CXHShopDetailActivity extends Activity implements View.OnClickListener{
	private Activity mActivity;
	private LinearLayout back;
	private ImageView share,shop_icon;
	private TextView shop_name,shop_tel;
	private NoScrollGridView new_good_gv,sales_good_gv,hot_good_gv;
	private String delear_id;// 商店的id
	private List<Map> goods_list;
	private ShopDetailAdapter myAdapter;
	ImageLoaderManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaigo_activity_chinashop_detail);
		mActivity = this;
		manager = new ImageLoaderManager(mActivity);
		// delear_id is kept in a field because onClick reuses it for every category entry.
		delear_id= getIntent().getStringExtra("dealer_id");
		initUi();
	}

	private void initUi() {
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		share = (ImageView) findViewById(R.id.share);
		findViewById(R.id.all_goods_layout).setOnClickListener(this);
		findViewById(R.id.new_goods_layout).setOnClickListener(this);
		findViewById(R.id.cu_goods_layout).setOnClickListener(this);
		
		shop_icon = (ImageView) findViewById(R.id.shop_icon);
		shop_name = (TextView) findViewById(R.id.shop_name);
		shop_tel = (TextView) findViewById(R.id.shop_tel);
		new_good_gv = (NoScrollGridView) findViewById(R.id.new_good_gv);
		sales_good_gv = (NoScrollGridView) findViewById(R.id.sales_good_gv);
		hot_good_gv = (NoScrollGridView) findViewById(R.id.hot_good_gv);
		// The load starts only after every view is looked up, since the reply callback writes into
		// them.
		initDate(delear_id);
	}

	private void initDate(final String dealer_id) {

		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {

			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().new_cxh_dealer_show(
						UserInfoContext.getAigo_ID(mActivity), dealer_id);
			}

		}, new HttpUtil.UiTask<String>() {

			@Override
			public void execute(String result, Exception exception) {
				try {
					// The reply is parsed level by level: data, then baseinfo and goods_list
					// inside it. Any parse or lookup failure is caught below, leaving the views as
					// they were.
					Map mapJson = CkxTrans.getMap(result);
					Map dataMap = CkxTrans.getMap(mapJson.get("data") + "");
					Map baseinfo = CkxTrans.getMap(dataMap.get("baseinfo") + "");
					shop_name.setText(baseinfo.get("dealer_name")+"");
					goods_list = CkxTrans.getList(dataMap.get("goods_list")+"");
							// An empty goods list hides the grid, and a non-empty one shows it
							// again.
							if (goods_list.size()==0) {
								new_good_gv.setVisibility(View.GONE);
							}else {
								new_good_gv.setVisibility(View.VISIBLE);
							}
					// The adapter and the click listener are attached only while myAdapter is
					// null. Because it is reset to null just after, every reply creates and
					// attaches a fresh adapter.
					if (myAdapter == null) {
						myAdapter = new ShopDetailAdapter(mActivity,goods_list);
						new_good_gv.setAdapter(myAdapter);
						
						new_good_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent mintent = new Intent(mActivity,CXHGoodsDetailActivity.class);
								// The listener reads the goods_list field at click time, so it
								// always uses the most recently loaded list.
								mintent.putExtra("goods_id", goods_list.get(position).get("goods_id")+"");
								startActivity(mintent);
							}
						});
					}
					
					myAdapter = null;
					
							// The logo is loaded only when its URL is non-empty, with img_default
							// as the placeholder.
							String img = baseinfo.get("logo").toString();
							if (!"".equals(img)) {
								manager.setViewImage(shop_icon, img,R.drawable.img_default);
							}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// The three entries differ only in the sort value sent: "0", "2" or "4".
		case R.id.all_goods_layout:
			Intent mintent = new Intent(this,CXHGoodsListActivity.class);
			mintent.putExtra("sort", "0");
			mintent.putExtra("dealer_id", delear_id);
			startActivity(mintent);
			break;
		case R.id.new_goods_layout:
			Intent mintent1 = new Intent(this,CXHGoodsListActivity.class);
			mintent1.putExtra("sort", "2");
			mintent1.putExtra("dealer_id", delear_id);
			startActivity(mintent1);
			break;
		case R.id.cu_goods_layout:
			Intent mintent2 = new Intent(this,CXHGoodsListActivity.class);
			mintent2.putExtra("sort", "4");
			mintent2.putExtra("dealer_id", delear_id);
			startActivity(mintent2);
			break;

		default:
			break;
		}
	}
}
