/*
 * Small working replacement for the tab widget library com.tabwidget, which no registry serves:
 * only what the app's screens call.
 */
package com.tabwidget;

import android.app.Activity;

/** Builds the tab bar of a screen. */
public abstract class TabHostProvider {
	protected Activity context;

	public TabHostProvider(Activity context) {
		this.context = context;
	}

	public abstract TabView getTabHost(String category);
}
