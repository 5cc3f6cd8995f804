/*
 * Drives the collect-address screens through Robolectric against the stub server. The list is
 * reached from the settings screen and the form is opened from that list. Each region picker is
 * started from the intent the form fired, and its result is fed back to the form by hand. The
 * shared helpers type into fields, tap picker rows and popup entries, and read the server's stored
 * addresses, so each test checks both the screens and the saved records. Tests that touch the list
 * or the server begin with login(). The stored list starts with one address, so new addresses land
 * at index 1.
 */
package com.valnofen.change.cxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnofen.change.AppTestBase;
import com.valnofen.change.R;
import com.valnofen.change.customviews.wheelview.SelectDisCollectAddress;
import com.valnofen.change.customviews.wheelview.SelectProCollectAddress;
import com.valnofen.change.cxh.address.CollectAddressActivity;
import com.valnofen.change.cxh.address.NewAddAddressActivity;
import com.valnofen.change.util.Contant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The address list, the new/edit form with its region pickers, delete, the form's refusals and leaving it. */
public class AddressTest extends AppTestBase {

	/**
	 * Taps the address row of the settings screen and starts the list from the intent that tap
	 * produced, so the list gets the extras a user's tap would give it rather than an empty
	 * intent.
	 */
	private CollectAddressActivity listFromSettings() {
		ASetActivity settings = start(ASetActivity.class, new Intent());
		settings.findViewById(R.id.ll_aset_address).performClick();
		return start(CollectAddressActivity.class, nextStarted(settings));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		// Concatenating with "" turns the CharSequence into a String for assertEquals; a null text
		// would read "null".
		return "" + ((TextView) a.findViewById(id)).getText();
	}

	/** Taps the picker's row, as a finger would. */
	private static void pick(Activity picker, int row) {
		ListView lv = (ListView) picker.findViewById(R.id.select_lv);
		// performItemClick is given the laid-out child, so row must be a row currently on screen;
		// settle() runs afterwards so the caller sees the picker as it stands after the tap,
		// whether that is a city list or a result.
		lv.performItemClick(lv.getChildAt(row), row, 0);
		settle();
	}

	/** Starts the picker the form's tap opened, and hands its answer back to the form. */
	private Activity openPicker(Activity form, int tapped, Class<? extends Activity> picker) {
		form.findViewById(tapped).performClick();
		Intent started = nextStarted(form);
		// Fails early if the tap opened some other screen, then starts the named picker with the
		// intent the form built, extras included.
		assertEquals(picker.getName(), started.getComponent().getClassName());
		return start(picker, started);
	}

	private static void answer(Activity form, Activity picker) {
		assertTrue(picker.isFinishing());
		// The picker must already be finishing; its result code and data are then delivered to the
		// form as onActivityResult would get them, matched to the request by the picker's start
		// intent.
		shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private List<Map<String, Object>> addresses() {
		// The stored addresses under "80001"; tests read them to check what the form really saved.
		return server.addresses("80001");
	}

	@Test
	public void listFromSettingsShowsTheAddresses() throws Exception {
		login();
		CollectAddressActivity list = listFromSettings();
		String shown = texts(list.getWindow().getDecorView());
		// The phone number is expected masked in the list, and city and street appear joined by
		// one space.
		assertTrue(shown, shown.contains("张三") && shown.contains("138****8000") && shown.contains("深圳市 科技园南路88号"));
		ListView lv = (ListView) list.findViewById(R.id.ly_my_set_address);
		// Tapping a row of the list opened from settings does not finish the list.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertFalse(list.isFinishing());
	}

	@Test
	public void addWithProvinceCityAndDistrict() throws Exception {
		login();
		CollectAddressActivity list = listFromSettings();
		ListView lv = (ListView) list.findViewById(R.id.ly_my_set_address);
		// Child 1 sits after the single stored address; tapping it starts an empty form and
		// finishes the list.
		lv.getChildAt(1).performClick();
		NewAddAddressActivity form = start(NewAddAddressActivity.class, nextStarted(list));
		assertTrue(list.isFinishing());
		type(form, R.id.et_recv_name, "王五");
		type(form, R.id.et_tel, "13700137000");

		Activity provinces = openPicker(form, R.id.tv_select_province, SelectProCollectAddress.class);
		assertTrue(texts(provinces.getWindow().getDecorView()).contains("广东省"));
		// The first tap chooses the province at row 1, and the same picker then swaps to its city
		// list, as the heading and the two cities show; the second tap at row 1 chooses the city
		// and ends the picker.
		pick(provinces, 1);
		String shown = texts(provinces.getWindow().getDecorView());
		assertTrue(shown, shown.contains("选择市") && shown.contains("深圳市") && shown.contains("广州市"));
		pick(provinces, 1);
		answer(form, provinces);
		// Province and city come back as one label in the province field.
		assertEquals("广东省 深圳市", text(form, R.id.tv_select_province));

		Activity districts = openPicker(form, R.id.tv_select_city, SelectDisCollectAddress.class);
		// The district picker receives the chosen city's id, the same 77 that is saved as cityId
		// below.
		assertEquals("77", districts.getIntent().getStringExtra("g_pos"));
		pick(districts, 1);
		answer(form, districts);
		assertEquals("福田区", text(form, R.id.tv_select_city));

		type(form, R.id.et_address, "深南大道1号");
		form.findViewById(R.id.topbar_right_img).performClick();
		settle();
		assertTrue(form.isFinishing());
		// Index 1 because the seeded address stays at index 0; the saved record carries ids 6, 77
		// and 701 for province, city and district.
		Map<String, Object> a = addresses().get(1);
		assertEquals("王五 13700137000 深南大道1号 6 77 701", a.get("recv_name") + " " + a.get("tel") + " " + a.get("address")
				+ " " + a.get("provinceId") + " " + a.get("cityId") + " " + a.get("districtId"));
	}

	/** The picker's answer: area_name, pro_position and city_pos. */
	private static String answerOf(Activity picker) {
		assertTrue(picker.isFinishing());
		assertEquals(1, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		// A result code of 1 is required; the extras are joined with spaces, so an empty city_pos
		// leaves a trailing space, while an absent one would read "null".
		return result.getStringExtra("area_name") + " " + result.getStringExtra("pro_position") + " " + result.getStringExtra("city_pos");
	}

	@Test
	public void aProvinceWithOneCityOrNoneReturnsAtOnceAndTapsWaitForTheCities() throws Exception {
		login();
		Map<String, Object> noCities = new HashMap<String, Object>();
		noCities.put("region_id", "33");
		noCities.put("region_name", "澳门");
		noCities.put("parent_id", "0");
		// A top-level region with no cities of its own, appended after the seeded regions; the
		// test later finds it at row 2.
		server.regions.add(noCities);
		Activity provinces = start(SelectProCollectAddress.class, new Intent());
		// No server listens at this address, so the city request for row 1 fails and the picker
		// stays on the province list; the URL is restored before the next tap so later requests
		// reach the stub.
		Contant.SERVER_URL = "http://127.0.0.1:1/";
		pick(provinces, 1);
		Contant.SERVER_URL = server.url();
		assertTrue(texts(provinces.getWindow().getDecorView()).contains("选择省"));
		pick(provinces, 0);
		// Row 0 returns at once with area name, province position 2 and city position 52, without
		// showing a city list.
		assertEquals("北京市 2 52", answerOf(provinces));

		provinces = start(SelectProCollectAddress.class, new Intent());
		pick(provinces, 2);
		// The region with no cities also returns at once, and its empty city_pos gives the
		// trailing space.
		assertEquals("澳门 33 ", answerOf(provinces));
	}

	@Test
	public void aNewCityDropsTheOldDistrict() throws Exception {
		login();
		CollectAddressActivity list = listFromSettings();
		// Opens the edit form for the stored address, which has province 6, city 77 and district
		// 700, as editAndDelete shows.
		popup(list, 0, 0);
		NewAddAddressActivity form = start(NewAddAddressActivity.class, nextStarted(list));
		Activity provinces = openPicker(form, R.id.tv_select_province, SelectProCollectAddress.class);
		pick(provinces, 1);
		pick(provinces, 0);
		answer(form, provinces);
		type(form, R.id.et_address, "天河路1号");
		form.findViewById(R.id.topbar_right_img).performClick();
		settle();
		Map<String, Object> a = addresses().get(0);
		// City 76 was chosen without a district, so the saved districtId is empty rather than the
		// old 700; "6 76 " ends in the space before that empty value.
		assertEquals("6 76 ", a.get("provinceId") + " " + a.get("cityId") + " " + a.get("districtId"));
	}

	/** Opens the row's edit/delete popup and taps its entry (0 edit, 1 delete). */
	private static void popup(CollectAddressActivity list, int row, int entry) {
		ListView lv = (ListView) list.findViewById(R.id.ly_my_set_address);
		lv.getChildAt(row).findViewById(R.id.tv_arrows).performClick();
		// The popup is taken from Robolectric's record of the latest popup window.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView().findViewById(R.id.lv_pop_left);
		ListAdapter adapter = items.getAdapter();
		// The entry view is built from the adapter with no recycled view, rather than taken from
		// the list's children, so the entry need not be laid out.
		View item = adapter.getView(entry, null, items);
		assertEquals(entry == 0 ? "编辑" : "删除", "" + ((TextView) item.findViewById(R.id.popuview_tv)).getText());
		// The click goes to the inner list_item view, not to the row view itself.
		item.findViewById(R.id.list_item).performClick();
		settle();
	}

	@Test
	public void editAndDelete() throws Exception {
		login();
		CollectAddressActivity list = listFromSettings();
		popup(list, 0, 0);
		NewAddAddressActivity form = start(NewAddAddressActivity.class, nextStarted(list));
		assertEquals("张三", text(form, R.id.et_recv_name));
		assertEquals("广东省 深圳市", text(form, R.id.tv_select_province));
		assertEquals("南山区", text(form, R.id.tv_select_city));
		type(form, R.id.et_recv_name, "张小三");
		form.findViewById(R.id.topbar_right_img).performClick();
		settle();
		assertTrue(form.isFinishing());
		// Saving an edit replaces the record: there is still one address, with the new name and
		// the region ids loaded into the form unchanged.
		assertEquals(1, addresses().size());
		assertEquals("张小三 6 77 700", addresses().get(0).get("recv_name") + " " + addresses().get(0).get("provinceId")
				+ " " + addresses().get(0).get("cityId") + " " + addresses().get(0).get("districtId"));

		popup(list, 0, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否删除该条收货地址", "" + ((TextView) dialog.findViewById(R.id.edit_msg)).getText());
		// Confirming deletes the address on the server, and after settle() the list shows its
		// empty-state layout.
		dialog.findViewById(R.id.commit).performClick();
		settle();
		assertTrue(addresses().isEmpty());
		assertEquals(View.VISIBLE, list.findViewById(R.id.linear_my_set_address_null).getVisibility());
	}

	@Test
	public void theFormRefusesIncompleteAddresses() throws Exception {
		login();
		NewAddAddressActivity form = start(NewAddAddressActivity.class, new Intent().putExtra("isEdit", false));
		// Each row gives name, phone and street, then the toast expected on save. Each row passes
		// the checks failed by the rows before it, so it meets one new refusal. A 5-digit phone
		// fails the format check and a name with markup fails the Chinese-only check. The last row
		// is valid except that no region was chosen.
		String[][] steps = { { "", "", "", "请填写收货人姓名" }, { "王五", "", "", "请填写收货人电话" },
				{ "王五", "13700137000", "", "请填写具体地址" }, { "王五", "12345", "深南大道1号", "请填写正确的手机号格式" },
				{ "<b>王五</b>", "13700137000", "深南大道1号", "收货人只能是汉字" },
				{ "王五", "13700137000", "深南大道1号", "请选择地区信息" } };
		for (String[] s : steps) {
			type(form, R.id.et_recv_name, s[0]);
			type(form, R.id.et_tel, s[1]);
			type(form, R.id.et_address, s[2]);
			form.findViewById(R.id.topbar_right_img).performClick();
			settle();
			assertEquals(s[3], ShadowToast.getTextOfLatestToast());
		}
		// No step saved anything: the form stays open and the server still holds only the seeded
		// address.
		assertFalse(form.isFinishing());
		assertEquals(1, addresses().size());
	}

	@Test
	public void leavingAChangedFormAsks() throws Exception {
		login();
		NewAddAddressActivity form = start(NewAddAddressActivity.class, new Intent().putExtra("isEdit", false));
		type(form, R.id.et_recv_name, "王五");
		form.findViewById(R.id.topbar_left_img).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("未保存收货地址，确认离开？", "" + ((TextView) dialog.findViewById(R.id.edit_msg)).getText());
		// r_close keeps the form; the back key then raises the same question again, and dismiss
		// leaves without saving.
		dialog.findViewById(R.id.r_close).performClick();
		assertFalse(form.isFinishing());
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dismiss).performClick();
		assertTrue(form.isFinishing());
		assertEquals(1, addresses().size());

		CollectAddressActivity list = listFromSettings();
		popup(list, 0, 0);
		NewAddAddressActivity edit = start(NewAddAddressActivity.class, nextStarted(list));
		type(edit, R.id.et_address, "科技园南路99号");
		edit.findViewById(R.id.topbar_left_img).performClick();
		// On the edit form the dialog's commit button saves the change before leaving.
		ShadowDialog.getLatestDialog().findViewById(R.id.commit).performClick();
		settle();
		assertTrue(edit.isFinishing());
		assertEquals("科技园南路99号", addresses().get(0).get("address"));

		// A form started with no extras and left untouched closes at once, with no dialog.
		NewAddAddressActivity unchanged = start(NewAddAddressActivity.class, new Intent());
		unchanged.findViewById(R.id.topbar_left_img).performClick();
		assertTrue(unchanged.isFinishing());
	}
}
