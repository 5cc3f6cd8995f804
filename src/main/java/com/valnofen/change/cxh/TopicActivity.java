/*
 * Shows a topic page for the ad_id passed in the launching intent. HttpUtil.postTask runs
 * CxhService.getBannerTopic, and the UI task parses the response. On success it fills the header
 * image, the top bar title and a goods list whose item taps open CXHGoodsDetailActivity. A null
 * response, a code other than "ok" or any parse exception each produce the same failure toast.
 */
package com.valnofen.change.cxh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.valnofen.change.R;
import com.valnofen.change.cxh.adapter.HomeAigoRecomListAdapter;
import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.imageloder.ImageLoaderManager;
import com.valnofen.change.topbar.TopBarManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.UserInfoContext;

import java.util.List;
import java.util.Map;

public class TopicActivity extends Activity implements View.OnClickListener {
	View headerView;
	private Activity mActivity;
	TopBarManager mTopBarManager;
	private HomeAigoRecomListAdapter aigoRecomAdapter;
	private ListView new_goods_lv;
	private List<Map> mapData;
	private String ad_id;
	private ImageView top_image;
	ImageLoaderManager manager;  @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner_topic);

		mActivity = this;
		manager = new ImageLoaderManager(mActivity);
		// Passed unchanged to getBannerTopic.
		ad_id = getIntent().getStringExtra("ad_id");
		new_goods_lv = (ListView) findViewById(R.id.new_goods_lv);

		headerView = getLayoutInflater().inflate(
				R.layout.home_topic_title_image, null);
		// Looked up inside the separately inflated header, not in the activity layout.
		top_image = (ImageView) headerView.findViewById(R.id.sure_btn);
		// Must run before loadTopicDate, because the UI task calls mTopBarManager.setChannelText.
		initTopBar();
		loadTopicDate();

	}

	private void loadTopicDate() {
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {

			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().getBannerTopic(
						UserInfoContext.getAigo_ID(mActivity), ad_id);
			}
		}, new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String result, Exception error) {
				try {
					// ""+ turns a missing code into "null", so only a literal "ok" counts as
					// success.
					if (!CkxTrans.isNull(result)) {
						Map mapJson = CkxTrans.getMap(result);
						String code = "" + mapJson.get("code");
						if ("ok".equals(code)) {
							Map data = CkxTrans.getMap("" + mapJson.get("data"));

							String  img_logo=""+data.get("img_logo");
							// Only an exact empty string skips the image load; the default banner
							// drawable is used as the placeholder.
							if (!img_logo.equals("")) {
								manager.setViewImage(top_image, img_logo, R.drawable.img_default_banner_ing);
							}
							// The header is added only on a successful response, so a failed
							// request leaves the list without it.
							new_goods_lv.addHeaderView(headerView);
							// Replaces the R.string.zhuanti title set in initTopBar with the
							// topic's ad_name.
							mTopBarManager
									.setChannelText(""+data.get("ad_name"));
							mapData = CkxTrans.getList(""
									+ data.get("list"));
							aigoRecomAdapter = new HomeAigoRecomListAdapter(
									mActivity, mapData, "2");

							new_goods_lv.setAdapter(aigoRecomAdapter);

							aigoRecomAdapter
									.setItemOnclick(new HomeAigoRecomListAdapter.ItemOnClickAigoRecomListener() {
										@Override
										public void ItemOnClick(int position) {
											Intent intent = new Intent(mActivity, CXHGoodsDetailActivity.class);
											// The position indexes mapData, the same list the
											// adapter was built from.
											intent.putExtra("goods_id", "" + mapData.get(position).get("goods_id"));
											startActivity(intent);
										}
									});
						} else {
							Toast.makeText(mActivity, "访问服务器失败",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mActivity, "访问服务器失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mActivity, "访问服务器失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}, true);

	}

	/**
	 * 初始化标题
	 */
	private void initTopBar() {
		View mTopView = findViewById(R.id.topbar_home);
		mTopBarManager = new TopBarManager(mTopView, this);
		mTopBarManager.setLeftImgBg(R.drawable.nsc_01);
		mTopBarManager.setRightImgVisibile(View.INVISIBLE);    
		mTopBarManager.setChannelText(R.string.zhuanti);
		// The left top bar image closes the screen.
		mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TopicActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// No view ids are handled, so every click falls through to the default case.
		switch (v.getId()) {

		default:
			break;
		}
	}
}
