package com.valnofen.change.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a goods page through Android's share chooser (text with the title, the text and the link).
 */
public class ShareToSNSUtil {

	private static ShareToSNSUtil instance;

	public static synchronized ShareToSNSUtil getInstance() {
		if (instance == null) {
			instance = new ShareToSNSUtil();
		}
		return instance;
	}

	/**
	 * The chooser lists every app that takes text, whatever platform names; the image URL is not
	 * attached, only the text and link are sent.
	 */
	public void shareTextAndPhoto(Activity activity, String title, String link, String text, String shareUrl,
			String imgUrl, String platform) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + text + "\n" + link);
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
