/*
 * Drives the review screen end to end against the test base's server. It logs in, opens the first
 * order on tab 3 of the order list, then the order detail, then the review screen. There it picks
 * a rating, types a text and adds one picture from the gallery and one from the camera, then
 * publishes. It then checks the uploaded pictures' widths, the stored comment, the order row's
 * commented flag and the goods detail's review list. The helpers decode stored pictures, watch the
 * review screen's worker threads, and choose the photo source.
 */
package com.valnofen.change.cxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.valnofen.change.AppTestBase;
import com.valnofen.change.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The review (MyOrderPLNewActivity) as the order detail's goods row opens it. */
public class ReviewTest extends AppTestBase {

	/** The width of an uploaded picture. */
	private int width(String name) {
		// A name missing from pictures gives null here, and the next line then fails with a
		// NullPointerException.
		byte[] b = server.pictures.get(name);
		return BitmapFactory.decodeByteArray(b, 0, b.length).getWidth();
	}

	/** Whether an upload thread of the review screen still runs. */
	private static boolean uploading() {
		// Scans every live thread's stack for a frame of a nested or anonymous class of the review
		// activity, whose class name starts with the outer name plus '$'.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().startsWith(MyOrderPLNewActivity.class.getName() + "$"))
					return true;
		return false;
	}

	/** Taps the add-photo cell and picks the dialog's button. */
	private static Intent pick(MyOrderPLNewActivity a, GridView grid, int button) {
		// The add-photo cell is child 0. Its dialog's positive button leads to the gallery and its
		// negative button to the camera, as the two calls below check.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle();
		return nextStarted(a);
	}

	@Test
	public void reviewWithPhotosReachesTheGoodsReviews() throws Exception {
		login();
		CXHOrderListActivity list = start(CXHOrderListActivity.class, new Intent().putExtra("sel_tab", 3));
		((ListView) list.findViewById(R.id.nolv_myorder)).getChildAt(0).findViewById(R.id.orderinfo_layout).performClick();
		CXHOrderListDetailActivity detail = start(CXHOrderListDetailActivity.class, nextStarted(list));
		detail.findViewById(R.id.textView1).performClick();
		final MyOrderPLNewActivity a = start(MyOrderPLNewActivity.class, nextStarted(detail));
		// The review screen must show the name of the goods from the opened order row.
		assertTrue(texts(a.getWindow().getDecorView()).contains("云南野生核桃 500g"));
		// The later check wants stars "3"; the server stores that for an eva_grade of 0, giving 5
		// above 0 and 1 below.
		a.findViewById(R.id.radio_modle).performClick();
		((EditText) a.findViewById(R.id.edit_pl)).setText("核桃饱满，包装结实");
		final GridView grid = (GridView) a.findViewById(R.id.noscroll_gv);

		// From the gallery (Robolectric's MediaStore hands any picked picture over as 100x100): a narrow one is doubled.
		Intent gallery = pick(a, grid, AlertDialog.BUTTON_POSITIVE);
		// The gallery choice must start a pick intent; its result is then fed back as a content
		// URI.
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// A count of 2 means the add-photo cell plus the one uploaded picture.
		await(() -> grid.getAdapter().getCount() == 2);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

		// From the camera, which writes to the file the screen names: scaled to a quarter.
		Intent camera = pick(a, grid, AlertDialog.BUTTON_NEGATIVE);
		// The camera intent names the output file. The test writes the shot there itself and then
		// returns a null data intent.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The target folder may not exist in the test file system, and FileOutputStream fails
		// without it.
		shot.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(shot)) {
			// A 1600x1200 shot scaled to a quarter gives the 400 width checked below.
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		await(() -> grid.getAdapter().getCount() == 3);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

		await(() -> !uploading());
		assertFalse(uploading());

		// pictures keeps insertion order, so index 0 is the gallery upload (100 doubled to 200)
		// and index 1 is the camera upload (1600/4 = 400).
		List<String> names = new ArrayList<String>(server.pictures.keySet());
		assertEquals(2, names.size());
		assertEquals(200, width(names.get(0)));
		assertEquals(400, width(names.get(1)));

		a.findViewById(R.id.tv_plfb).performClick();
		settle();
		assertTrue(a.isFinishing());
		// The newest comment is the last one in the list.
		Map<String, Object> c = server.comments.get(server.comments.size() - 1);
		assertEquals("1", c.get("goods_id"));
		assertEquals("3", c.get("stars"));
		// pic_data holds one img map per picture, each served under pic/, in upload order.
		assertEquals("[{img=" + server.url() + "pic/" + names.get(0) + "}, {img=" + server.url() + "pic/" + names.get(1) + "}]",
				"" + c.get("pic_data"));
		// Publishing must mark the reviewed goods row of order 104 as commented.
		assertEquals("1", ((List<Map>) server.order("104").get("goods")).get(0).get("commented"));

		CXHGoodsDetailActivity goods = start(CXHGoodsDetailActivity.class, new Intent().putExtra("goods_id", "1"));
		// This tab opens the goods' review list, which must now show the new text.
		goods.findViewById(R.id.excinfo_tv_circle).performClick();
		settle();
		String shown = texts(goods.findViewById(R.id.comment_list));
		assertTrue(shown.contains("核桃饱满，包装结实"));
	}
}
