/*
 * Tests the shared helpers directly, without a server. They cover the JSON map and list conversion
 * and its empty and invalid cases, the mobile and script checks, how HttpUtil passes a failed
 * background call to its UI callback, the search history database, and clearing the user
 * preferences when no cached editor exists.
 */
package com.valnofen.change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valnofen.change.dbhelper.AigoDBManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.UserInfoContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules every screen rests on: JSON maps, background calls, the search history. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	@Test
	public void jsonMapsKeepScalarsAsTextAndNestedJsonForReparsing() {
		// Scalars come back as text, so 3 is read as "3". The nested "data" object has to be
		// turned into a string with "" + and parsed again.
		Map map = CkxTrans.getMap("{\"code\":\"ok\",\"n\":3,\"data\":{\"list\":[{\"id\":1},{\"id\":\"2\"}]}}");
		assertEquals("3", map.get("n"));
		List<Map> list = CkxTrans.getList("" + CkxTrans.getMap("" + map.get("data")).get("list"));
		// A numeric id 1 and a string id "2" both come out as strings.
		assertEquals("1", list.get(0).get("id"));
		assertEquals("2", list.get(1).get("id"));
		// The returned list must accept additions, so callers can append to it.
		list.add(map);

		Map back = CkxTrans.getMap(CkxTrans.MapToJsonStr(map));
		assertEquals(map.get("code"), back.get("code"));
		assertEquals(2, CkxTrans.getList("" + CkxTrans.getMap("" + back.get("data")).get("list")).size());

		// An empty input, the text "null" or input that is not JSON each give an empty, mutable
		// list, never null or an exception.
		assertTrue(CkxTrans.getList("").isEmpty());
		assertTrue(CkxTrans.getList("null").isEmpty());
		assertTrue(CkxTrans.getList("not json").isEmpty());
		CkxTrans.getList("").add(map);
		assertTrue(CkxTrans.isNull("null") && CkxTrans.isNull("") && CkxTrans.isNull(null));
		assertFalse(CkxTrans.isNull("0"));
	}

	@Test
	public void formChecksRefuseBadMobilesAndScript() {
		// Only eleven-digit numbers that start with 1 pass: ten digits fail, and so does a leading
		// 2.
		assertTrue(CkxTrans.isMobileNO("13800138000"));
		assertFalse(CkxTrans.isMobileNO("1380013800"));
		assertFalse(CkxTrans.isMobileNO("23800138000"));
		assertFalse(CkxTrans.hasCrossScriptRisk("张三"));
		assertTrue(CkxTrans.hasCrossScriptRisk("<script>alert(1)</script>"));
	}

	@Test
	public void aThrownNetTaskReachesTheUiTaskWithANullResult() throws Exception {
		final List<Object> got = new ArrayList<Object>();
		// The task throws on the background thread; the UI task must still run once, receiving a
		// null result and the same exception.
		HttpUtil.postTask(RuntimeEnvironment.getApplication(), new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				throw new java.io.IOException("no network");
			}
		}, new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {
				got.add(result);
				got.add(e);
			}
		}, false);
		// The callback arrives through the main looper, so the test polls until the list fills.
		AppTestBase.await(() -> !got.isEmpty());
		assertNull(got.get(0));
		assertEquals("no network", ((Exception) got.get(1)).getMessage());
	}

	@Test
	public void searchHistoryListsNewestFirstPerUserAndDeletes() {
		AigoDBManager db = new AigoDBManager(RuntimeEnvironment.getApplication());
		// The duplicate entry collapses into one row, and the other user's entry stays out of this
		// user's list. The newest entry comes first, so the key added later leads.
		db.AddSearchInfo("核桃", "80001");
		db.AddSearchInfo("茶叶", "80001");
		db.AddSearchInfo("茶叶", "80001");
		db.AddSearchInfo("T恤", "80002");
		List<Map> keys = db.GetSearchKeyList("80001");
		assertEquals(2, keys.size());
		assertEquals("茶叶", keys.get(0).get("item_title"));
		assertEquals("核桃", keys.get(1).get("item_title"));

		db.deleteRecordByInfo("茶叶", "80001");
		assertEquals(1, db.GetSearchKeyList("80001").size());
		// ClearSerch removes every user's rows, not only one user's.
		db.ClearSerch();
		assertTrue(db.GetSearchKeyList("80001").isEmpty());
		assertTrue(db.GetSearchKeyList("80002").isEmpty());
	}

	@Test
	public void clearDataEmptiesTheUserFileInAFreshProcess() {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences(UserInfoContext.FILE_NAME, 0).edit().putString(UserInfoContext.AIGO_ID, "80001").commit();
		// Clearing the static editor gives the state of a fresh process that has no cached editor,
		// and clearData must still empty the file.
		ReflectionHelpers.setStaticField(UserInfoContext.class, "editor", null);
		UserInfoContext.clearData(ctx);
		assertEquals("", UserInfoContext.getAigo_ID(ctx));
	}
}
