/*
 * Wraps the four views of a top bar: the left image, the title, the right image and the right
 * text. The constructor looks them up once by id inside the given bar view, and every other method
 * works only on those cached references. The image setters show their image as they set it, and
 * visibility can also be set directly.
 */
package com.valnofen.change.topbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnofen.change.R;

/**
 * Drives the top bar included from include_topbar.xml: the left image, the title, the right
 * image and text.
 */
public class TopBarManager {

	private ImageView topbar_left_img, topbar_right_img;
	private TextView topbar_title, topbar_right_tv;

	/**
	 * findViewById returns null for an id that is not in the bar, and the first method that uses
	 * that view then throws NullPointerException.
	 */
	public TopBarManager(View topbar, Activity activity) {
		topbar_left_img = (ImageView) topbar.findViewById(R.id.topbar_left_img);
		topbar_title = (TextView) topbar.findViewById(R.id.topbar_title);
		topbar_right_img = (ImageView) topbar.findViewById(R.id.topbar_right_img);
		topbar_right_tv = (TextView) topbar.findViewById(R.id.topbar_right_tv);
	}

	/**
	 * resId is a string resource. The String overload below sets the text as given.
	 */
	public void setChannelText(int resId) {
		topbar_title.setText(resId);
	}

	public void setChannelText(String text) {
		topbar_title.setText(text);
	}

	/**
	 * Returns what the title shows now, whether it was set from a resource or from a String.
	 */
	public String getChannelText() {
		return topbar_title.getText().toString();
	}

	/** Sets the left image and shows it. */
	public void setLeftImgBg(int resId) {
		// Setting the image also makes it visible, so an image hidden earlier appears again.
		topbar_left_img.setImageResource(resId);
		topbar_left_img.setVisibility(View.VISIBLE);
	}

	public void setLeftImgOnClickListener(View.OnClickListener listener) {
		topbar_left_img.setOnClickListener(listener);
	}

	/**
	 * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setLeftImgVisibile(int visibility) {
		topbar_left_img.setVisibility(visibility);
	}

	/** Sets the right image and shows it. */
	public void setRightImgBg(int resId) {
		topbar_right_img.setImageResource(resId);
		topbar_right_img.setVisibility(View.VISIBLE);
	}

	public void setRightImgOnClickListener(View.OnClickListener listener) {
		topbar_right_img.setOnClickListener(listener);
	}

	public void setRightImgVisibile(int visibility) {
		topbar_right_img.setVisibility(visibility);
	}

	/** color is "#RRGGBB". */
	public void setRightTvTextColor(String color) {
		// Color.parseColor also takes "#AARRGGBB" and a few colour names, and throws
		// IllegalArgumentException for any other text.
		topbar_right_tv.setTextColor(Color.parseColor(color));
	}
}
