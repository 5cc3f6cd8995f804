/*
 * Attaches a small rounded, colored count badge to the top right of an existing view. The
 * constructor swaps the target for a FrameLayout in the same slot and parent, puts the target back
 * inside it, and lays the badge over it, hidden. show() and hide() toggle visibility, and
 * setBadgeBackgroundColor() rebuilds the rounded background.
 */
package com.valnofen.change.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge over the top right corner of a target view. The target is wrapped, at its
 * place in its parent, in a FrameLayout that also holds the badge. The badge starts hidden.
 */
public class BadgeView extends TextView {

	private int badgeColor = Color.RED;

	public BadgeView(Context context, View target) {
		super(context);
		// Sizes are in dp. At density 2, padding is 8 px on each side and the minimum width is 32
		// px.
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (4 * density);
		setPadding(padding, 0, padding, 0);
		setMinWidth((int) (16 * density));
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		applyBackground();

		// The target must already sit in a ViewGroup, because a detached target has a null parent
		// and this line fails.
		ViewGroup parent = (ViewGroup) target.getParent();
		// The index and layout params are read before removeView so the container can take the
		// target's exact place and size.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, lp);
		container.addView(target);
		// The badge is added after the target, so it draws on top, pinned to the top right corner.
		container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setVisibility(View.GONE);
	}

	public void setBadgeBackgroundColor(int color) {
		badgeColor = color;
		applyBackground();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * The radius is 8 dp on all eight corner values, so every corner rounds equally. A new
	 * ShapeDrawable is made on each call.
	 */
	private void applyBackground() {
		float r = 8 * getContext().getResources().getDisplayMetrics().density;
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(new float[] { r, r, r, r, r, r, r, r }, null, null));
		drawable.getPaint().setColor(badgeColor);
		setBackgroundDrawable(drawable);
	}
}
