/*
 * Lets the user pick a province and then a city from region lists fetched from the region service,
 * and hands the chosen ids and a combined name back to the caller. onCreate sets up the list and
 * the top bar and requests the provinces. The top bar title then works as the mode flag that tells
 * the shared item-click listener whether a tap is a province or a city pick. A province tap stores
 * its id and requests that province's children. When a city is tapped, or the children list has
 * fewer than two entries, result code 1 is set with pro_position, city_pos and area_name, and the
 * activity finishes.
 */
package com.valnofen.change.customviews.wheelview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valnofen.change.R;
import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.topbar.TopBarManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.UserInfoContext;

import java.util.List;
import java.util.Map;

public class SelectProCollectAddress extends Activity{
	private TopBarManager mTopBarManager;
	Activity mActivity;
	private ListView select_lv;
	protected List<Map> list_map_address_p;
	protected List<Map> list_map_address_c;
	private SelectCollAddressAdapter cityAdapter;
	StringBuilder area_name = new StringBuilder();
	/**
	 * The province request sends this field unchanged, while initAddressCData shadows it with its
	 * own parameter of the same name.
	 */
	protected String parent_id = "";
	/**
	 * Created lazily on the first tap and then reused, so the province id put here survives until
	 * the city tap or the automatic finish adds the rest.
	 */
	Intent s_intent;		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.aaigo_activity_person_set_select_colladdress);
		mActivity = this;
		initUI();
		initTopBar();
		initAddressPData();
	}
	private void initUI(){		
		select_lv = (ListView) findViewById(R.id.select_lv);
		select_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (s_intent == null) {
					s_intent = new Intent();
				}
				if ("选择省".equals(mTopBarManager.getChannelText())) {
					cityAdapter = null;
					// area_name builds "province city": the province name here, then a space and
					// the city name on the next tap. A province tapped again starts it anew.
					area_name.setLength(0);
					area_name.append(list_map_address_p.get(position).get("region_name").toString());
					s_intent.putExtra("pro_position", list_map_address_p.get(position).get("region_id").toString());								
					// Taps stay province picks until initAddressCData shows the cities and sets
					// the city title.
					initAddressCData(list_map_address_p.get(position).get("region_id").toString());
				} else if("选择市".equals(mTopBarManager.getChannelText())){
					// Here position indexes list_map_address_c, which has an adapter on screen
					// only when the city response held two or more entries.
					s_intent.putExtra("city_pos", list_map_address_c.get(position).get("region_id").toString());
					area_name.append(" "+list_map_address_c.get(position).get("region_name").toString());
					s_intent.putExtra("area_name", area_name.toString());	
					// Result code 1 is not RESULT_OK (-1), so the calling screen must test for the
					// value 1 itself.
					mActivity.setResult(1, s_intent);
					finish();
				}
			}
			
		});
		
	}
	/**
	 * 获取省的数据
	 */
    private void initAddressPData() {

        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                // Returns the raw response text, which the UiTask below parses.
                return CxhService.getInstance().newLibCommonRegionList(UserInfoContext.getAigo_ID(mActivity),
                		parent_id);
            }
        }, new HttpUtil.UiTask<String>() {

            @Override
            public void execute(String result, Exception e) {
                try {
                    // When CkxTrans.isNull reports the result empty, nothing is shown and no
                    // message appears, and the exception argument e is never read.
                    if (!CkxTrans.isNull(result)) {
                        Map reuslt_map = CkxTrans.getMap(result);     

                        // The data field is turned into a string ("" + null gives "null") and
                        // parsed again into a list of region maps carrying region_id and
                        // region_name.
                        list_map_address_p = CkxTrans.getList(""+reuslt_map.get("data"));
                        
                        // The adapter gets mode 1 for provinces here and mode 2 for cities in
                        // initAddressCData.
                        cityAdapter = new SelectCollAddressAdapter(mActivity,list_map_address_p,1);
                        select_lv.setAdapter(cityAdapter);
                    }
                    
                } catch (Exception e1) {
                    // Parse errors are only logged, so whatever list was on screen stays there.
                    e1.printStackTrace();
                }
            }
        }, true);
    }
	/**
	 * 获取市的数据
	 */
    private void initAddressCData(final String parent_id) {

        // parent_id here is the tapped province's region_id, not the empty field.
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                return CxhService.getInstance().newLibCommonRegionList(UserInfoContext.getAigo_ID(mActivity),
                		parent_id);
            }
        }, new HttpUtil.UiTask<String>() {

            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map reuslt_map = CkxTrans.getMap(result);     

                        list_map_address_c = CkxTrans.getList(""+reuslt_map.get("data"));
                        // A list with fewer than two cities needs no choice, so its single entry
                        // (or "" for none, when the district picker lists the province's regions)
                        // is returned at once and area_name holds only the province name.
                        if (list_map_address_c.size()<2) {
                        	s_intent.putExtra("city_pos", list_map_address_c.isEmpty() ? "" : list_map_address_c.get(0).get("region_id").toString());
                        	s_intent.putExtra("area_name", area_name.toString());
                        	mActivity.setResult(1, s_intent);
                        	finish();
						}else {
	                        cityAdapter = new SelectCollAddressAdapter(mActivity,list_map_address_c,2);
	                        select_lv.setAdapter(cityAdapter);
	                        // From here on a tap is read as a city pick and indexes list_map_address_c.
	                        mTopBarManager.setChannelText("选择市");
						}
                    }
                    
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }, true);
    }

	private void initTopBar(){
		View view = findViewById(R.id.topbar_selectaddress);
		mTopBarManager = new TopBarManager(view,this);	
		mTopBarManager.setLeftImgBg(R.drawable.nsc_01);
		mTopBarManager.setRightImgVisibile(View.INVISIBLE);
		mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving by the back image sets no result, so the caller receives the default
				// canceled result with no extras.
				finish();
			}
		});
		// The click listener compares against this exact text, so it has to be set before any tap
		// can be handled.
		mTopBarManager.setChannelText("选择省");
	}
}
