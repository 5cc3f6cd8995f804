/*
 * Builds a shopping home screen from one server response. onCreate wires the header, the category
 * link, the bottom ad and the search box, then posts a single request. Its UI callback parses the
 * reply into three ad lists: the first bottom entry fills img_ad1, the middle entries feed a grid
 * adapter, and the scroll entries become a banner. Grid and banner clicks both branch on ad_type
 * to open a browser, a goods detail, a goods list or a topic screen. The lists are written by the
 * callback and read later by the click handlers.
 */
package com.valnofen.change.cxh;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.valnofen.change.R;
import com.valnofen.change.customviews.NoScrollGridView;
import com.valnofen.change.customviews.SPBannerView;
import com.valnofen.change.cxh.adapter.CXHGoodsAdapter;
import com.valnofen.change.cxh.adapter.CXHGoodsAdapter.ItemOnClickChinaListener;
import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.imageloder.ImageLoaderManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.HttpUtil.NetTask;
import com.valnofen.change.util.HttpUtil.UiTask;
import com.valnofen.change.util.UserInfoContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CXHHomeActivity extends Activity implements OnClickListener {
	Activity mActivity;
	private ImageLoaderManager imageLoder;
	private SPBannerView mbanner;
	private NoScrollGridView gift_pointchange_grid_gv;
	private ImageView img_ad1;
	private LinearLayout headviewpager;
	private List<Map> pic_scroll, pic_middle, pic_bottom;
	private CXHGoodsAdapter mChinaShopAdapter;
	/**
	 * Set to false only after a non-empty scroll list builds the banner, so later successful
	 * responses cannot add a second banner to headviewpager.
	 */
	private boolean isFirst = true;
	/**
	 * Filled by initBanner and handed whole to SPBannerView; views are only ever appended.
	 */
	private List<ImageView> listImage = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaigo_activity_person_cxh_home);
		mActivity = this;
		imageLoder = new ImageLoaderManager(mActivity);
		// Views must be looked up before the request, because the response callback writes into
		// img_ad1, the grid and headviewpager.
		initUI();
		new_cxh_home();
	}

	private void initUI() {

		final LinearLayout header_title_left_linear_goback = (LinearLayout) findViewById(R.id.header_title_left_linear);

		header_title_left_linear_goback.setOnClickListener(this);

		TextView tv_cxh_home_kind = (TextView) findViewById(R.id.tv_cxh_home_kind);
		tv_cxh_home_kind.setOnClickListener(this);

		headviewpager = (LinearLayout) findViewById(R.id.headviewpager);

		img_ad1 = (ImageView) findViewById(R.id.img_ad1);
		img_ad1.setOnClickListener(this);

		gift_pointchange_grid_gv = (NoScrollGridView) findViewById(R.id.gift_pointchange_grid_gv);

		final EditText search_input_et = (EditText) findViewById(R.id.search_input_et);

		search_input_et.setOnEditorActionListener(new OnEditorActionListener() {
			String mkeyword;

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any other editor action is ignored. Returning false below leaves the action
				// unconsumed, so the default editor handling still runs after the list screen is
				// started.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					mkeyword = search_input_et.getText().toString();
					// The typed text goes through CkxTrans.replaceBlank and is then sent as
					// cat_name, with an empty cat_id and type "2".
					String keys = CkxTrans.replaceBlank(mkeyword);

					Intent mintent = new Intent(mActivity, CXHGoodsListActivity.class);
					mintent.putExtra("cat_id", "");
					mintent.putExtra("cat_name", keys);
					mintent.putExtra("type", "2");
					startActivity(mintent);

				}
				return false;
			}
		});

	}

	private void new_cxh_home() {
		// The NetTask does the blocking request; the UiTask receives its result string or the
		// exception.
		HttpUtil.postTask(mActivity, new NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().new_cxh_home(UserInfoContext.getAigo_ID(mActivity));
			}

		}, new UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {
				try {
					// An empty result leaves the screen as laid out, with no error shown.
					if (!CkxTrans.isNull(result)) {
						Map map = CkxTrans.getMap(result);
						// Only the fail plus systemError pair triggers systemErr; other fail
						// messages are dropped silently.
						if (("fail").equals(map.get("code").toString()) && ("systemError").equals(map.get("msg").toString())) {
							
							CkxTrans.systemErr(mActivity);

						} else if (("ok").equals(map.get("code").toString())) {
							// Concatenating with "" turns each value into its string form, so a
							// missing key becomes the text "null" before parsing.
							Map data_map = CkxTrans.getMap("" + map.get("data"));
							pic_scroll = CkxTrans.getList("" + data_map.get("pic_scroll"));
							pic_middle = CkxTrans.getList("" + data_map.get("pic_middle"));
							pic_bottom = CkxTrans.getList("" + data_map.get("pic_bottom"));
							try {
								// Only the first bottom entry is shown. This try block is
								// separate, so a bad image entry still lets the grid and banner be
								// set up.
								if (pic_bottom != null && pic_bottom.size() != 0) {
									imageLoder.setViewImage(img_ad1, pic_bottom.get(0).get("ad_img").toString(), R.drawable.img_default);
								}
							} catch (Exception e2) {
								e2.printStackTrace();
							}
							// A new adapter is built on every successful response, replacing any
							// earlier one.
							mChinaShopAdapter = new CXHGoodsAdapter(mActivity, pic_middle);
							gift_pointchange_grid_gv.setAdapter(mChinaShopAdapter);

							mChinaShopAdapter.setItemOnclick(new ItemOnClickChinaListener() {
								@Override
								public void ItemOnClick(int position) {
									// The position indexes pic_middle, the same list given to the
									// adapter, so a grid cell and its entry match.
									Map middle_map = pic_middle.get(position);
									String ad_type = "" + middle_map.get("ad_type");
									// ad_type must parse as an int; values other than 1 to 4 match
									// no case and the click does nothing.
									int i_ad_type = Integer.valueOf(ad_type);
									switch (i_ad_type) {
									case 1:// external link
										String link = ("" + middle_map.get("ad_url"));

										if (!StringUtils.contains(link, "http://") && !StringUtils.contains(link, "https://")) {
											link = "http://" + link;
										}

										Uri uri = Uri.parse(link);
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										startActivity(intent);

										break;
									case 2:
										// Only goods_type "0" opens the detail screen; other goods
										// types are ignored.
										if (middle_map.get("goods_type").equals("0")) {
											Intent mintent = new Intent(mActivity, CXHGoodsDetailActivity.class);
											mintent.putExtra("goods_id", "" + middle_map.get("goods_id"));
											startActivity(mintent);
										}
										break;

									case 3:
										Intent mintnet1 = new Intent(mActivity, CXHGoodsListActivity.class);
										mintnet1.putExtra("dealer_id", "" + middle_map.get("dealer_id"));
										startActivity(mintnet1);

										break;
									case 4:// 专题

										Intent mintnet4 = new Intent(mActivity, TopicActivity.class);
										mintnet4.putExtra("ad_id", "" + middle_map.get("ad_id"));
										startActivity(mintnet4);

										break;
									}
								}
							});
							// The banner is built from the first non-empty scroll list only.
							if (!pic_scroll.isEmpty() && isFirst) {
								isFirst = false;
								initBanner(pic_scroll);
							}
						}
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}, true);
	}

	/**
	 * Creates one ImageView per scroll entry, wraps them all in a single SPBannerView, adds it to
	 * headviewpager and starts playback. It must not run twice, or the views and banner would be
	 * duplicated.
	 */
	private void initBanner(List<Map> totalImageList) {
		for (int i = 0; i < totalImageList.size(); i++) {
			ImageView view = new ImageView(mActivity);
			// the view id carries the ad type, read back in the click handler
			view.setId(Integer.valueOf("" + totalImageList.get(i).get("ad_type")));
			imageLoder.setViewImage(view, "" + totalImageList.get(i).get("ad_img"), R.drawable.img_default_banner_ing);
			// Captured per loop pass, so each listener reads its own entry rather than the last
			// one.
			final Map entity = totalImageList.get(i);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Same dispatch as the grid handler, but the type is read back from the view
					// id instead of the map.
					switch (v.getId()) {
					case 1:// external link
						String link = "" + entity.get("ad_url");

						if (!StringUtils.contains(link, "http://") && !StringUtils.contains(link, "https://")) {
							link = "http://" + link;
						}

						Uri uri = Uri.parse(link);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);

						break;
					case 2:
						if (entity.get("goods_type").equals("0")) {
							Intent mintent = new Intent(mActivity, CXHGoodsDetailActivity.class);
							mintent.putExtra("goods_id", "" + entity.get("goods_id"));
							startActivity(mintent);
						}
						break;

					case 3:
						Intent mintnet1 = new Intent(mActivity, CXHGoodsListActivity.class);
						mintnet1.putExtra("dealer_id", "" + entity.get("dealer_id"));
						startActivity(mintnet1);

						break;
					case 4:// 专题

						Intent mintnet4 = new Intent(mActivity, TopicActivity.class);
						mintnet4.putExtra("ad_id", "" + entity.get("ad_id"));
						startActivity(mintnet4);

						break;
					}
				}
			});

			listImage.add(view);
		}
		mbanner = new SPBannerView(mActivity, listImage, totalImageList);
		headviewpager.addView(mbanner);
		mbanner.bannerStartPlay();
	}

	@Override
	public void onClick(View v) {
		// The back header finishes the screen; the kind label opens the category screen.
		switch (v.getId()) {
		case R.id.header_title_left_linear:

			finish();

			break;
		case R.id.tv_cxh_home_kind:
			Intent cxh_kind_intent = new Intent(mActivity, CXHCatgDetailActivity.class);
			startActivity(cxh_kind_intent);
			break;
		case R.id.img_ad1:
			try {
				// Until a response with bottom entries has arrived, tapping the ad does nothing.
				if ((pic_bottom != null && pic_bottom.size() != 0)) {
					Intent mintent = new Intent(mActivity, CXHGoodsDetailActivity.class);
					// The goods_id of the first bottom entry is sent, whatever its ad_type.
					mintent.putExtra("goods_id", "" + pic_bottom.get(0).get("goods_id"));
					startActivity(mintent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When hosted inside a parent activity, returning false marks the key as unhandled here so
		// the parent can act on it. Standalone, the normal Activity handling applies.
		if (getParent() != null) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
