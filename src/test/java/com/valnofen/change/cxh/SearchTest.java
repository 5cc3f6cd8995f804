/*
 * Tests the search screen and its keyword history read through AigoDBManager. A blank keyword only
 * gives a toast. A real keyword opens the goods list with type "2", finishes the screen and is
 * stored in the history. The history list shows the newest keyword first. Tapping a row searches
 * again, and the row and clear-all actions each ask for confirmation before deleting. Each search
 * call starts a fresh SearchActivity, so the history grows across calls within one test.
 */
package com.valnofen.change.cxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnofen.change.AppTestBase;
import com.valnofen.change.R;
import com.valnofen.change.dbhelper.AigoDBManager;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The search screen and its keyword history (AigoDBManager), as the goods-detail menu opens it. */
public class SearchTest extends AppTestBase {

	/**
	 * With null, the screen is only opened, to show the history. Otherwise the keyword is typed
	 * and the keyboard's search action is fired, which is what starts the search.
	 */
	private SearchActivity search(String keyword) {
		SearchActivity a = start(SearchActivity.class, new Intent());
		if (keyword != null) {
			EditText input = (EditText) a.findViewById(R.id.search_input_et);
			input.setText(keyword);
			input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		}
		return a;
	}

	private static String history() {
		StringBuilder sb = new StringBuilder();
		// The rows stored under "80001" are joined by spaces in the order GetSearchKeyList returns
		// them, so an empty history gives "".
		for (Object row : new AigoDBManager(RuntimeEnvironment.getApplication()).GetSearchKeyList("80001")) {
			sb.append(((Map) row).get("item_title")).append(' ');
		}
		return sb.toString().trim();
	}

	/** Answers the latest ask dialog with its commit button, after checking its question. */
	private static void confirm(String question) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The question text is checked first, so the wrong dialog is never confirmed.
		assertEquals(question, ((TextView) dialog.findViewById(R.id.edit_msg)).getText().toString());
		dialog.findViewById(R.id.commit).performClick();
		settle();
	}

	@Test
	public void keywordSearchIsStoredAndOpensTheGoodsList() throws Exception {
		login();
		// A keyword of only a space counts as empty: there is a toast and no activity is started.
		SearchActivity a = search(" ");
		assertEquals("请输入要搜索的关键词", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(a));

		a = search("核桃");
		Intent list = nextStarted(a);
		assertEquals(CXHGoodsListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("2", list.getStringExtra("type"));
		assertTrue(a.isFinishing());
		// The keyword is stored only after a successful search, so the blank search above left no
		// row.
		assertEquals("核桃", history());
		String shown = texts(start(CXHGoodsListActivity.class, list).getWindow().getDecorView());
		// The keyword must filter the list: the walnut goods are shown and the other seeded goods
		// are not.
		assertTrue(shown.contains("云南野生核桃 500g") && !shown.contains("每日坚果"));
	}

	@Test
	public void historyIsNewestFirstSearchesAgainAndDeletesOneRow() throws Exception {
		login();
		search("核桃");
		search("衬衫");
		search("T恤");
		SearchActivity a = search(null);
		ListView rows = (ListView) a.findViewById(R.id.list_jf_key);
		// Each row also shows a delete label, and the list ends with a clear-all row. Both are
		// stripped, leaving the keywords newest first.
		assertEquals("T恤\n衬衫\n核桃\n", texts(rows).replace("删除\n", "").replace("清除搜索记录\n", ""));

		// Row 1 is the second newest keyword. Tapping it searches again and passes the keyword as
		// cat_name.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		Intent again = nextStarted(a);
		assertEquals("衬衫", again.getStringExtra("cat_name"));
		assertTrue(texts(start(CXHGoodsListActivity.class, again).getWindow().getDecorView()).contains("商务长袖衬衫"));

		rows.getChildAt(1).findViewById(R.id.search_item_del).performClick();
		confirm("是否删除该条生活服务搜索记录");
		assertEquals("T恤 核桃", history());
		// The adapter also counts the clear-all row, so one is taken off to get the keyword rows.
		assertEquals(2, rows.getAdapter().getCount() - 1);
	}

	@Test
	public void clearAllAsksAndThenEmptiesTheHistory() throws Exception {
		login();
		search("核桃");
		search("T恤");
		SearchActivity a = search(null);
		ListView rows = (ListView) a.findViewById(R.id.list_jf_key);
		// With two keywords, child 2 is the clear-all row.
		rows.getChildAt(2).performClick();
		// Dismissing the dialog must leave the history as it was.
		ShadowDialog.getLatestDialog().findViewById(R.id.dismiss).performClick();
		assertEquals("T恤 核桃", history());
		rows.getChildAt(2).performClick();
		confirm("是否清除搜索记录");
		assertEquals("", history());
		// Once the history is empty, the screen shows its empty view.
		assertEquals(View.VISIBLE, a.findViewById(R.id.seach_linear_null).getVisibility());
	}
}
