package com.valnofen.change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.valnofen.change.cxh.CXHGoodsDetailActivity;
import com.valnofen.change.cxh.CXHGoodsListActivity;

import java.util.Map;

import org.junit.Test;

/** The goods list, opened for a keyword (home search) and for a category (category grid). */
public class GoodsListTest extends AppTestBase {

	private ListView list(String catId, String catName, String type) throws Exception {
		Intent intent = new Intent();
		intent.putExtra("cat_id", catId);
		intent.putExtra("cat_name", catName);
		intent.putExtra("type", type);
		CXHGoodsListActivity activity = start(CXHGoodsListActivity.class, intent);
		final ListView lv = (ListView) activity.findViewById(R.id.lv_goods_list);
		await(() -> lv.getAdapter() != null);
		return lv;
	}

	@Test
	public void aKeywordListsTheMatchingGoodsAndARowOpensTheDetail() throws Exception {
		ListView lv = list("", "核桃", "2");
		int expected = 0;
		for (Map g : server.goods)
			if (("" + g.get("goods_name")).contains("核桃"))
				expected++;
		assertTrue(expected > 0);
		assertEquals(expected, lv.getAdapter().getCount());
		assertTrue(texts(lv).contains("云南野生核桃"));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent detail = nextStarted((android.app.Activity) lv.getContext());
		assertEquals(CXHGoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("goods_id"));
	}

	@Test
	public void aCategoryListsOnlyItsGoods() throws Exception {
		ListView lv = list("111", "坚果炒货", "1");
		int expected = 0;
		for (Map g : server.goods)
			if ("111".equals(g.get("cat_id")))
				expected++;
		assertTrue(expected > 0);
		assertEquals(expected, lv.getAdapter().getCount());
	}
}
