/*
 * Small working replacement for the tab widget library com.tabwidget, which no registry serves:
 * only what the app's screens call.
 */
package com.tabwidget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A screen's layout above a bar of tabs; a tap on a tab starts its screen. */
public class TabView {
	private final Activity context;
	private final List<Tab> tabs = new ArrayList<>();
	private int backgroundID;
	private int currentView;

	public TabView(Activity context) {
		this.context = context;
	}

	public void setBackgroundID(int backgroundID) {
		this.backgroundID = backgroundID;
	}

	public void addTab(Tab tab) {
		tabs.add(tab);
	}

	public void setCurrentView(int layoutID) {
		currentView = layoutID;
	}

	/** The content view: the current layout above the bar, with the tab at selected marked. */
	public View render(int selected) {
		LinearLayout screen = new LinearLayout(context);
		screen.setOrientation(LinearLayout.VERTICAL);
		View content = context.getLayoutInflater().inflate(currentView, screen, false);
		screen.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(context);
		bar.setBackgroundResource(backgroundID);
		for (int i = 0; i < tabs.size(); i++) {
			final Tab tab = tabs.get(i);
			LinearLayout button = new LinearLayout(context);
			button.setOrientation(LinearLayout.VERTICAL);
			button.setGravity(Gravity.CENTER);
			button.setTag(tab.tag);
			ImageView icon = new ImageView(context);
			icon.setImageResource(i == selected ? tab.iconSelected : tab.icon);
			button.addView(icon);
			TextView title = new TextView(context);
			title.setText(tab.title);
			title.setTextColor(Color.WHITE);
			button.addView(title);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					context.startActivity(tab.intent);
				}
			});
			bar.addView(button, new LinearLayout.LayoutParams(tab.width, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		screen.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return screen;
	}
}
