package com.valnofen.change.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valnofen.change.R;

/**
 * Runs a server call on a background thread and hands its result (or its exception, with a null
 * result) to the UI task on the main looper, optionally behind a loading dialog.
 */
public class HttpUtil {

	/** The work done off the UI thread. */
	public static abstract class NetTask<T> {
		public abstract T execute() throws Exception;
	}

	/** Gets the result on the UI thread; on a failure result is null and e the exception. */
	public static abstract class UiTask<T> {
		public abstract void execute(T result, Exception e);
	}

	public static <T> void postTask(Context context, final NetTask<T> netTask,
			final UiTask<T> uiTask, boolean showLoading) {
		final ProgressDialog dialog;
		if (showLoading) {
			dialog = new ProgressDialog(context);
			dialog.setMessage(context.getString(R.string.loading));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else {
			dialog = null;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				T result = null;
				Exception error = null;
				try {
					result = netTask.execute();
				} catch (Exception e) {
					e.printStackTrace();
					error = e;
				}
				final T r = result;
				final Exception ex = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						uiTask.execute(r, ex);
					}
				});
			}
		}.start();
	}
}
