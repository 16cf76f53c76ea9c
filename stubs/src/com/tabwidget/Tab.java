/*
 * Small working replacement for the tab widget library com.tabwidget, which no registry serves:
 * only what the app's screens call.
 */
package com.tabwidget;

import android.app.Activity;
import android.content.Intent;

/** One tab: its title, its icons, its width and the screen it starts. */
public class Tab {
	final String tag;
	Intent intent;
	int width;
	int icon;
	int iconSelected;
	String title = "";

	public Tab(Activity context, String tag) {
		this.tag = tag;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public void setBtnWitdh(int width) {
		this.width = width;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setIconSelected(int iconSelected) {
		this.iconSelected = iconSelected;
	}

	public void setBtnTitle(String title) {
		this.title = title;
	}
}
