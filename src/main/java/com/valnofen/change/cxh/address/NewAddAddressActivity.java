/*
 * Lets the user create a new delivery address or edit an existing one, then sends it to the
 * server. In edit mode the address arrives as a serialized map in the launching intent. It is
 * parsed into pos_data_map, which prefills the form and the region ids. Two picker activities
 * return region names and ids through onActivityResult, filling pro_position, city_pos and
 * dis_position. saveAddress checks the form, posts those ids with the text fields and finishes
 * once the reply is non-empty. The back key and the top bar's left button share one rule: leave at
 * once when nothing changed, otherwise ask through showDialog.
 */
package com.valnofen.change.cxh.address;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.change.R;
import com.valnofen.change.customviews.wheelview.CommenAddressWheelAdapter;
import com.valnofen.change.customviews.wheelview.SelectDisCollectAddress;
import com.valnofen.change.customviews.wheelview.SelectProCollectAddress;
import com.valnofen.change.customviews.wheelview.WheelView;
import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.topbar.TopBarManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.UserInfoContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so that a single onClick serves the province and district views and
 * their surrounding layouts.
 */
public class NewAddAddressActivity extends Activity implements OnClickListener {
	private TopBarManager mTopBarManager;
	private EditText et_recv_name, et_tel, et_address;
	ImageView addressnewdz;
	private TextView tv_select_province, tv_select_city;
	private WheelView address_category_p, address_category_c, address_category_d;
	private RelativeLayout collect_rela_select_pro, collect_rela_select_city;
	private CommenAddressWheelAdapter address_adapter_p, address_adapter_c,address_adapter_d;
	private List<Map> list_map_address_p, list_map_address_c, list_map_address_d;
	/**
	 * Parsed address being edited. It is set only when isEdit is true, and the form code reads it
	 * only behind an isEdit check.
	 */
	private Map pos_data_map;
	private boolean isEdit = false;
	private Dialog dialog, address_dialog;
	private String str_data_map;
	private String parent_id = "1";
	/**
	 * Set only when the province picker returns. In edit mode the district picker stays closed
	 * until then.
	 */
	private boolean isSelect = false;
	/**
	 * Region ids posted with a save. They stay empty until the edited address or a picker fills
	 * them, and an empty pro_position blocks saveAddress.
	 */
	private String city_pos = "", pro_position = "", dis_position = "";
	Dialog sure_dialog;
	Activity mActivity;
	/**
	 * Launch extra. A value of "2" or "3" makes a successful save also show a confirmation toast.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaigo_activity_person_set_addaddress);
		mActivity = this;
		Intent intent = getIntent();
		// Callers must use this exact key, "isEidt"; if it is absent the screen opens in add mode.
		isEdit = intent.getBooleanExtra("isEidt", false);
		type = intent.getStringExtra("type");
		if (isEdit) {
			str_data_map = intent.getStringExtra("data_map");
			pos_data_map = CkxTrans.getMap(str_data_map);
		}
		// initUI must run after pos_data_map is parsed, because in edit mode it reads that map to
		// prefill the form.
		initUI();
		initTopBar();
	}

	private void initUI() {
		et_recv_name = (EditText) findViewById(R.id.et_recv_name);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_address = (EditText) findViewById(R.id.et_address);
		tv_select_province = (TextView) findViewById(R.id.tv_select_province);
		tv_select_province.setOnClickListener(this);
		tv_select_city = (TextView) findViewById(R.id.tv_select_city);
		tv_select_city.setOnClickListener(this);
		collect_rela_select_pro = (RelativeLayout) findViewById(R.id.collect_rela_select_pro);
		collect_rela_select_pro.setOnClickListener(this);
		collect_rela_select_city = (RelativeLayout) findViewById(R.id.collect_rela_select_city);
		collect_rela_select_city.setOnClickListener(this);
		if (isEdit) {
			et_recv_name.setText(pos_data_map.get("recv_name") + "");
			et_tel.setText(pos_data_map.get("tel") + "");
			et_address.setText(pos_data_map.get("address") + "");
			// Province and city are shown together in one view. For example, province "A" with
			// city "B" shows "A B", while province "A" with city "A" shows just "A".
			if (pos_data_map.get("province").equals(pos_data_map.get("city"))) {
				tv_select_province.setText(pos_data_map.get("province") + "");
			} else {
				tv_select_province.setText(pos_data_map.get("province") + " " + pos_data_map.get("city"));
			}

			tv_select_city.setText(pos_data_map.get("district") + "");
			// Copying the stored ids means a save that reopens no picker resends the address's
			// original region.
			pro_position = pos_data_map.get("provinceId") + " ";
			city_pos = pos_data_map.get("cityId") + " ";
			dis_position = pos_data_map.get("districtId") + " ";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_select_province:
		case R.id.collect_rela_select_pro:
			// Request code 1. The chosen province and city come back through onActivityResult.
			Intent intent = new Intent(mActivity, SelectProCollectAddress.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_select_city:
		case R.id.collect_rela_select_city:
			// A province must be shown before districts can be picked. When editing, the province
			// must also be re-picked this session, since only that result sets isSelect.
			if (CkxTrans.isNull(tv_select_province.getText().toString())) {
				Toast.makeText(mActivity, "请选择省", Toast.LENGTH_SHORT).show();
			} else if (isEdit && isSelect == false) {
				Toast.makeText(mActivity, "请编辑省份", Toast.LENGTH_SHORT).show();
			} else {
				Intent cintent = new Intent(mActivity, SelectDisCollectAddress.class);
				// Hands the current city and province ids to the district picker under the keys it
				// reads.
				cintent.putExtra("g_pos", city_pos);
				cintent.putExtra("pro_position", pro_position);
				startActivityForResult(cintent, 2);
			}

			break;
		default:
			break;
		}

	}

	private void initTopBar() {
		View view = findViewById(R.id.topbar_addaddress);
		mTopBarManager = new TopBarManager(view, this);
		mTopBarManager.setLeftImgBg(R.drawable.nsc_01);
		mTopBarManager.setRightImgBg(R.drawable.nsz_02);
		mTopBarManager.setRightImgOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks run in the order name, telephone, street, so only the first empty field
				// is reported. Text made of spaces counts as filled.
				if ("".equals(et_recv_name.getText().toString())) {
					Toast.makeText(mActivity, "请填写收货人姓名", Toast.LENGTH_SHORT).show();

				} else if ("".equals(et_tel.getText().toString())) {
					Toast.makeText(mActivity, "请填写收货人电话", Toast.LENGTH_SHORT).show();

				} else if ("".equals(et_address.getText().toString())) {
					Toast.makeText(mActivity, "请填写具体地址", Toast.LENGTH_SHORT).show();
				} else {
					if (isEdit) {
						// An edit resends the stored address_id; a new address sends "0".
						saveAddress(pos_data_map.get("address_id") + "");
					} else {
						saveAddress("0");
					}
				}

			}
		});
		mTopBarManager.setLeftImgOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the three text fields are compared, against the stored values when editing
				// or against empty when adding. Changing just the region therefore leaves without
				// a prompt.
				String str_et_recv_name = et_recv_name.getText().toString();
				String str_et_tel = et_tel.getText().toString();
				String str_et_address = et_address.getText().toString();
				if (isEdit) {
					String recv_name = pos_data_map.get("recv_name") + "";
					String tel = pos_data_map.get("tel") + "";
					String address = pos_data_map.get("address") + "";
					if (str_et_recv_name.equals(recv_name) && str_et_tel.equals(tel) && str_et_address.equals(address)) {
						mActivity.finish();
					} else {
						showDialog();
					}
				} else {
					if ("".equals(str_et_recv_name) && "".equals(str_et_tel) && "".equals(str_et_address)) {
						mActivity.finish();
					} else {
						showDialog();
					}
				}
			}
		});
		if (isEdit) {
			mTopBarManager.setChannelText(R.string.compileaddaddress);
		} else {
			mTopBarManager.setChannelText(R.string.addaddress);
		}
	}

	/**
	 * Builds a confirmation dialog. Its confirm button calls delAddress and its cancel button only
	 * dismisses.
	 */
	private void sureDialog() {
		sure_dialog = new Dialog(mActivity, R.style.newDialogTheme);
		View layout = getLayoutInflater().inflate(R.layout.activity_tabar_my_double_dialog, null);
		TextView et_msg = (TextView) layout.findViewById(R.id.edit_msg_al);
		et_msg.setHint("确实要删除该地址吗？");
		TextView commit = (TextView) layout.findViewById(R.id.commit);
		commit.setText("确定");
		TextView dismiss = (TextView) layout.findViewById(R.id.dismiss);
		dismiss.setText("取消");

		commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delAddress();
			}
		});
		dismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sure_dialog.dismiss();
			}
		});

		sure_dialog.setContentView(layout);
		sure_dialog.show();

	}

	private void delAddress() {
		// The NetTask runs the delete request; the UiTask then receives its result. On a non-empty
		// reply it opens CollectAddressActivity with type "1" and closes this screen.
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().delAddress(UserInfoContext.getAigo_ID(mActivity),
						pos_data_map.get("address_id") + "");
			}
		}, new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						CkxTrans.getMap(result);
						Intent mintent = new Intent(mActivity, CollectAddressActivity.class);
						mintent.putExtra("type", "1");
						startActivity(mintent);
						finish();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, true);
	}

	private void saveAddress(final String address_id) {
		String phone = et_tel.getText().toString();
		// Checks run in order: phone format, then the name check, then the region. Each failure
		// shows a toast and returns before any request is built. For example, adding without ever
		// opening the province picker leaves pro_position empty and stops at the region toast.
		if (!CkxTrans.isMobileNO(phone)) {
			Toast.makeText(mActivity, "请填写正确的手机号格式", Toast.LENGTH_SHORT).show();
			return;
		}
		String name = et_recv_name.getText().toString();
		if (CkxTrans.hasCrossScriptRisk(name)) {
			Toast.makeText(mActivity, "收货人只能是汉字", Toast.LENGTH_SHORT).show();
			return;
		}
		if (CkxTrans.isNull(pro_position)) {
			Toast.makeText(mActivity, "请选择地区信息", Toast.LENGTH_SHORT).show();
			return;
		}
		// Keys match those read from pos_data_map in edit mode, so an edited address round-trips
		// under the same names.
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("recv_name", name);
		params.put("address", et_address.getText().toString());
		params.put("tel", phone);
		params.put("provinceId", pro_position);
		params.put("cityId", city_pos);
		params.put("districtId", dis_position);
		params.put("address_id", address_id);
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {

			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().saveAddress(UserInfoContext.getAigo_ID(mActivity),
						params);
			}
		}, new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						CkxTrans.getMap(result);
						// Both branches finish the screen; types "2" and "3" only add the
						// confirmation toast.
						if("2".equals(type) || "3".equals(type)){
							finish();
							Toast.makeText(mActivity, "新地址已保存", Toast.LENGTH_SHORT).show();
						}else{
							finish();
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bFlag = false;
		// The back key is always consumed by returning true, and this code decides between
		// finishing and showDialog. Any other key returns false and keeps its default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String str_et_recv_name = et_recv_name.getText().toString();
			String str_et_tel = et_tel.getText().toString();
			String str_et_address = et_address.getText().toString();
			if (isEdit) {
				String recv_name = pos_data_map.get("recv_name") + "";
				String tel = pos_data_map.get("tel") + "";
				String address = pos_data_map.get("address") + "";
				if (str_et_recv_name.equals(recv_name) && str_et_tel.equals(tel) && str_et_address.equals(address)) {
					mActivity.finish();
				} else {
					showDialog();
				}
			} else {
				if ("".equals(str_et_recv_name) && "".equals(str_et_tel) && "".equals(str_et_address)) {
					mActivity.finish();
				} else {
					showDialog();
				}
			}
			// Returning true here stops the system's own back handling from finishing the screen
			// while the dialog is shown.
			bFlag = true;
		}
		return bFlag;
	}

	/**
	 * A new dialog is built on every call. "Save" repeats the empty-field checks and calls
	 * saveAddress, "leave" finishes without saving, and the close view only dismisses the dialog.
	 */
	private void showDialog() {
		dialog = new Dialog(mActivity, R.style.myDialogTheme);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.activity_radar_friends_redialog, null);
		TextView commit = (TextView) layout.findViewById(R.id.commit);
		commit.setText("保存并离开");
		TextView r_close = (TextView) layout.findViewById(R.id.r_close);
		TextView dismiss = (TextView) layout.findViewById(R.id.dismiss);
		dismiss.setText("果断离开");
		TextView et_msg = (TextView) layout.findViewById(R.id.edit_msg);
		et_msg.setText("未保存收货地址，确认离开？");
		commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("".equals(et_recv_name.getText().toString())) {
					Toast.makeText(mActivity, "请填写收货人姓名", Toast.LENGTH_SHORT).show();
				} else if ("".equals(et_tel.getText().toString())) {
					Toast.makeText(mActivity, "请填写收货人电话", Toast.LENGTH_SHORT).show();
				} else if ("".equals(et_address.getText().toString())) {
					Toast.makeText(mActivity, "请填写具体地址", Toast.LENGTH_SHORT).show();
				} else {
					// The dialog is dismissed before saveAddress runs. If the phone or name check
					// then fails, the user is back on the form with the toast.
					dialog.dismiss();
					if (isEdit) {
						saveAddress(pos_data_map.get("address_id") + "");
					} else {
						saveAddress("0");
					}
				}
			}
		});
		dismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		r_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(layout);
		dialog.show();
	}

	// Result code 1 comes from the province/city picker, 2 from the district picker
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as a cancelled picker, changes nothing and does not read
		// data.
		switch (resultCode) {
		case 1:
			pro_position = data.getStringExtra("pro_position");
			city_pos = data.getStringExtra("city_pos");
			tv_select_province.setText(data.getStringExtra("area_name"));
			// A new province or city makes the old district and street stale, so they are
			// cleared until a district is picked.
			dis_position = "";
			tv_select_city.setText("");
			et_address.setText("");
			// Unlocks the district picker for an address being edited.
			isSelect = true;
			break;
		case 2:
			// A district result leaves the province, city and street untouched.
			tv_select_city.setText(data.getStringExtra("area_name"));
			dis_position = data.getStringExtra("dis_position");
			break;
		}
	}

}
