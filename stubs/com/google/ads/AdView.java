/*
 * Stand-in for the ad service's banner view, which is not to be had here: it loads and shows nothing.
 * A FrameLayout with no child measures wrap_content to nothing, so the empty banner takes no room.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
