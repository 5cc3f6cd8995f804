/*
 * Adds a footer row and scroll-to-bottom paging to one ListView. It also offers a standalone
 * helper that sizes a ListView to fit all its rows. A caller builds an instance with
 * createFootViewUtility, sets a PaddingListener, and calls padingListViewData with each page's
 * item count. A count at or above the threshold posts ADD, which attaches the footer and the
 * scroll listener. A smaller count posts REMOVE, which detaches both. The scroll listener calls
 * scrollDown once when the last row shows. It then waits for the next padingListViewData call,
 * which clears mIsLoading.
 */
package com.valnofen.change.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valnofen.change.R;

public class ListViewUtility {

	private Context mContext;
	LayoutInflater mInflater;
	private View mFootView;

	/**
	 * Threshold compared with each page's count: a count equal to or above it keeps paging on, and
	 * a smaller count turns it off.
	 */
	private int mNums;//列表的最大个数
	private ListView mListView;
	
	/**
	 * Set true by the scroll listener and false by padingListViewData, so scrollDown fires once
	 * per page load.
	 */
	boolean mIsLoading = false;
	PaddingListener mListener;
	
	public interface PaddingListener{
		void  scrollDown();
	}
	
	/**
	 * Leaves every field null; of the instance methods, only setListViewHeightBasedOnChildren
	 * touches none of them.
	 */
	public ListViewUtility() {}

	private ListViewUtility(Context context, ListView listView, int maxData) {
		mContext = context;
		mListView = listView;
		mNums = maxData;
		mInflater = LayoutInflater.from(mContext);
		mFootView = mInflater.inflate(R.layout.progressbar_underline, null);
	}

	/**
	 * 封装脚步View添加
	 * @param context
	 * @param listView
	 * @param maxNums 列表的最大个数
	 */
	public static ListViewUtility createFootViewUtility(Context context,ListView listView,int maxNums) {
		return new ListViewUtility(context, listView, maxNums);
	}
	
	/**
	 * Example: with mNums 10, a count of 10 adds the footer unless one is already attached, and a
	 * count of 7 removes it.
	 */
	public void padingListViewData(int currentNums) {
		mIsLoading = false;
		if(currentNums >= mNums){
			// The footer count is checked when the message is sent, not when it is handled.
			if (mFootView != null && mListView.getFooterViewsCount() <= 0) {
				sendMsg(ADD);
			}

		}else{
			if (mFootView != null) {
				sendMsg(REMOVE);
			}
		}
	}

	public void setListener(PaddingListener mListener) {
		this.mListener = mListener;
	}

	
	private final int ADD = 0;
	private final int REMOVE = 1;
	
	/**
	 * Built without a Looper, so it runs on the thread that created this instance, after the
	 * current message finishes.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ADD: 	
				mListView.addFooterView(mFootView, null, false);
				mListView.setOnScrollListener(onScrollListener);
				
				break;
			case REMOVE:
				// The adapter is only a HeaderViewListAdapter once a header or footer has been
				// added.
				if (mListView.getFooterViewsCount() > 0
						&& (mListView.getAdapter() instanceof HeaderViewListAdapter)) {
					mListView.removeFooterView(mFootView);
				}
				// Removing the listener stops scrollDown calls until a later ADD.
				mListView.setOnScrollListener(null);
				break;
			default:
				break;
			}
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {	}

		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// This stays true for every scroll event while the last row is visible, which is why
			// mIsLoading is needed.
			if (firstVisibleItem + visibleItemCount == totalItemCount ) { // 滑到底部且未在加载时才触发加载
				if(!mIsLoading){
					mIsLoading = true;
					if(mListener != null){
						mListener.scrollDown();
					}
				}
			}
		}
	};	
	
	
	/**
	 * 动态计算ListView的高度
	 * @param listView
	 */
	  public void setListViewHeightBasedOnChildren(ListView listView) {
	        // 获取ListView对应的Adapter
	        ListAdapter listAdapter = listView.getAdapter();
	        if (listAdapter != null) {
	            int totalHeight = 0;
	            int len = listAdapter.getCount();
	            for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
	                View listItem = listAdapter.getView(i, null, listView);
	                // Passing 0 for both specs means UNSPECIFIED, so each row reports its natural
	                // size.
	                listItem.measure(0, 0); // 计算子项View 的宽高
	                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
	            }
	            ViewGroup.LayoutParams params = listView.getLayoutParams();
	            // Adds one divider between each pair of rows. For example, three rows of 50px with
	            // a 2px divider give 150 + 2*2 = 154; no rows give 0.
	            params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
	            listView.setLayoutParams(params);
	        }
	    }
	    	
	    
	/**
	 * Each state change goes through the Handler, so the footer edits run after the caller
	 * returns.
	 */
	private void sendMsg(int state) {
		Message msg = new Message();
		msg.what = state;
		mHandler.sendMessage(msg);
	}
}
