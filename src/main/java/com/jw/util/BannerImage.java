package com.jw.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The banner picture of the first page (R.id.bi_img).
 */
public class BannerImage extends ImageView {

	public BannerImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
