/*
 * A ViewPager banner over a fixed list of ImageViews, each cropped to fill its page. A shared
 * Handler runs a task that moves to the next page and reposts itself, which loops the banner.
 * bannerStartPlay() starts the loop and detaching from the window stops it.
 */
package com.valnofen.change.customviews;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * The home screen's ad banner: a ViewPager over the ad ImageViews that turns to the next page every
 * few seconds once bannerStartPlay() is called.
 */
public class SPBannerView extends ViewPager {

	private static final long PLAY_DELAY = 3000;

	private List<ImageView> mImageList;
	private Handler mHandler = new Handler();

	private Runnable mPlayTask = new Runnable() {

		@Override
		public void run() {
			// The modulo wraps the last page back to the first. With three images, page 2 goes to
			// page 0.
			setCurrentItem((getCurrentItem() + 1) % mImageList.size());
			// The task reposts itself, so the loop continues until removeCallbacks cancels it.
			mHandler.postDelayed(this, PLAY_DELAY);
		}
	};

	public SPBannerView(Context context, List<ImageView> imageList, List<Map> dataList) {
		super(context);
		mImageList = imageList;
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		for (int i = 0; i < imageList.size(); i++) {
			imageList.get(i).setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return mImageList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The adapter hands out the given ImageView instances themselves, so each must
				// have no other parent when its page is instantiated.
				ImageView view = mImageList.get(position);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the view on destroy frees that ImageView to be added again when the
				// page comes back.
				container.removeView((View) object);
			}
		});
	}

	public void bannerStartPlay() {
		// Clearing any pending post first keeps repeated calls from stacking several loops that
		// would turn pages faster.
		mHandler.removeCallbacks(mPlayTask);
		// With zero or one image nothing is scheduled, which also keeps the modulo off an empty
		// list.
		if (mImageList.size() > 1) {
			mHandler.postDelayed(mPlayTask, PLAY_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping the loop on detach keeps the Handler from turning pages on a view that is gone.
		mHandler.removeCallbacks(mPlayTask);
		super.onDetachedFromWindow();
	}
}
