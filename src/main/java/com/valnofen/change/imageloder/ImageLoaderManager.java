/*
 * Binds an image source string to an ImageView, choosing its case by the string's prefix. Remote
 * images are downloaded on a shared pool of three daemon threads and set through a main-looper
 * Handler. The static PENDING map links each view to the URL it last asked for, and a finished
 * download is shown only if that link still holds. Nothing is cached, so every call for a URL
 * downloads it again.
 */
package com.valnofen.change.imageloder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Puts images into ImageViews: http(s) URLs are fetched on a small background pool and set on the
 * main thread, "drawable://<id>" comes from the resources, and "", "null", null or a failure show
 * the default resource.
 */
public class ImageLoaderManager {

	/**
	 * Three threads do all downloads, for every instance; further requests queue. The threads are
	 * daemons, so they do not keep the process alive.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "image-loader");
			t.setDaemon(true);
			return t;
		}
	});
	/** The URL each view waits for, so a recycled row does not get an older row's image. */
	private static final Map<ImageView, String> PENDING = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private Context mContext;
	private Handler mHandler;

	public ImageLoaderManager(Context context) {
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper());
	}

	public void setViewImage(final ImageView view, final String url, final int defaultResId) {
		// Clearing the entry first means a download still running for this view's earlier URL will
		// be dropped when it finishes.
		PENDING.remove(view);
		if (url == null || "".equals(url) || "null".equals(url)) {
			view.setImageResource(defaultResId);
		} else if (url.startsWith("drawable://")) {
			try {
				// The text after the prefix is parsed as a resource id. A non-number, or an id
				// with no drawable, throws and falls back to the default image.
				view.setImageDrawable(mContext.getResources().getDrawable(Integer.parseInt(url.substring("drawable://".length()))));
			} catch (Exception e) {
				view.setImageResource(defaultResId);
			}
		} else if (url.startsWith("http://") || url.startsWith("https://")) {
			// The default image is shown while the download runs.
			view.setImageResource(defaultResId);
			PENDING.put(view, url);
			POOL.execute(new Runnable() {

				@Override
				public void run() {
					final Bitmap bitmap = download(url);
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// The view has been given another URL or a non-http source since then,
							// so this result is dropped. If the same URL was asked for twice, the
							// first result to arrive is shown and removes the entry, and the
							// second is then dropped.
							if (!url.equals(PENDING.get(view))) {
								return;
							}
							PENDING.remove(view);
							if (bitmap != null) {
								view.setImageBitmap(bitmap);
							} else {
								view.setImageResource(defaultResId);
							}
						}
					});
				}
			});
		} else {
			view.setImageResource(defaultResId);
		}
	}

	/**
	 * Returns null on any exception, and also when BitmapFactory cannot decode the stream, which
	 * shows the default image.
	 */
	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
