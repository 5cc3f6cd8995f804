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
}
