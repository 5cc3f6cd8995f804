package com.valnofen.change;

import android.app.Application;

import java.util.List;
import java.util.Map;

/**
 * The application class. The cart screens keep, per dealer, the goods numbers and checked
 * states here; null until a cart screen has loaded the cart.
 */
public class ACApplication extends Application {

	public static List<Map> cxhd_numList;
	public static List<Map> cxhd_isCheckedList;

	/** A dealer's goods row was removed: the later rows' numbers and checks move down by one. */
	public static void removeCartRow(int dealer, int position, int remaining) {
		Map nmap = cxhd_numList.get(dealer);
		Map cmap = cxhd_isCheckedList.get(dealer);
		for (int k = position; k < remaining; k++) {
			nmap.put(k, nmap.get(k + 1));
			cmap.put(k + "", cmap.get((k + 1) + ""));
		}
		nmap.remove(remaining);
		cmap.remove(remaining + "");
	}
}
