/*
 * Plain stand-in for the com.google.ads banner library: an ad service is not rebuilt.
 */
package com.google.ads;

/**
 * Only BANNER here; the library adds other sizes and public getWidth and getHeight.
 */
public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
