/*
 * Plain stand-in for the com.google.ads banner library: an ad service is not rebuilt.
 * The banner takes its size and shows no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	private final AdSize size;

	/**
	 * adUnitId is ignored here, while the library uses it to request ads.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.size = size;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (size.width * density), (int) (size.height * density));
	}

	/**
	 * Fetches nothing here, unlike the library's loadAd.
	 */
	public void loadAd(AdRequest request) {
	}

	/**
	 * Does nothing here; the library stops a pending ad request.
	 */
	public void stopLoading() {
	}

	/**
	 * Does nothing here; the library frees the view's ad resources.
	 */
	public void destroy() {
	}
}
