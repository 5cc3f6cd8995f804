/*
 * Wires the bottom bar's child views as tabs by their position in the ViewGroup. registerListener
 * attaches a click handler to each child present at that moment; a tap first runs selectMenu,
 * which marks that child selected and colours TextView children, and then reports the index to the
 * listener. The listener is read when a tap happens, so setListener may be called before or after
 * registerListener.
 */
package com.valnofen.change.tabbar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnofen.change.R;

/**
 * Works over the bottom bar's children by index: marks the selected tab and reports every tap.
 */
public class TabbarManager {

	public interface BottomBarListener {
		void onClick(int index);
	}

	private ViewGroup mBar;
	private BottomBarListener mListener;

	private TabbarManager(ViewGroup bar) {
		mBar = bar;
	}

	public static TabbarManager newInstance(ViewGroup bar) {
		return new TabbarManager(bar);
	}

	/** A tap selects the tab, then tells the listener its index. */
	public void registerListener() {
		// Only children present now get a handler; children added later do not respond to taps.
		for (int i = 0; i < mBar.getChildCount(); i++) {
			final int index = i;
			mBar.getChildAt(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Selection is updated before the listener runs, so the listener already sees
					// the tapped tab marked as selected.
					selectMenu(index);
					if (mListener != null) {
						mListener.onClick(index);
					}
				}
			});
		}
	}

	public void selectMenu(int index) {
		// Both colours are looked up again on every call, so a later change of resources takes
		// effect.
		int selectedColor = mBar.getContext().getResources().getColor(R.color.redhome);
		int normalColor = mBar.getContext().getResources().getColor(R.color.threehome);
		for (int i = 0; i < mBar.getChildCount(); i++) {
			View child = mBar.getChildAt(i);
			// An index outside 0 to childCount-1, such as -1, leaves every child unselected and
			// normal-coloured.
			child.setSelected(i == index);
			if (child instanceof TextView) {
				((TextView) child).setTextColor(i == index ? selectedColor : normalColor);
			}
		}
	}

	public void setListener(BottomBarListener listener) {
		mListener = listener;
	}
}
