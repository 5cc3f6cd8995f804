package com.valnofen.change.customviews.rounded;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The goods and order pictures' ImageView; drawn as a plain ImageView.
 */
public class RoundedImageView extends ImageView {

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
