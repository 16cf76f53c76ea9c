/*
 * Builds the app's tab bar with four tabs: rating, camera, profile and charts, in that order. Each
 * tab launches its activity through an Intent and is a quarter of the screen width. Screens such
 * as ShootImagesView call getTabHost and then replace the default content layout with their own.
 */
package com.telbevan.hotornot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.tabwidget.Tab;
import com.tabwidget.TabHostProvider;
import com.tabwidget.TabView;

public class TabbarView extends TabHostProvider
{
	private TabView tabView;
	private Tab firstTab;
	private Tab secondTab;
	private Tab thirdTab;
	private Tab fourthTab;

	public TabbarView(Activity context)
	{
		super(context);
	}

	@Override
	public TabView getTabHost(String category) 
	{
		// A new TabView is built on every call, and the category argument does not change what is
		// built.
		tabView = new TabView(context);
		tabView.setBackgroundID(R.drawable.tab_background_55);
		WindowManager mWinMgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); 
        // Integer division: a 480 px display gives 120 px per tab, and any remainder is dropped,
        // so 481 px still gives 120.
        int tabWidth = mWinMgr.getDefaultDisplay().getWidth()/4;
		
		firstTab = new Tab(context, "One");
		firstTab.setIntent(new Intent(context, RateImagesView.class));
		firstTab.setBtnWitdh(tabWidth);
		firstTab.setIcon(R.drawable.rateimagestab);
		firstTab.setIconSelected(R.drawable.rateimagestab_selected);
		firstTab.setBtnTitle(context.getString(R.string.tabs_rateImagesControllerTitle));

		secondTab = new Tab(context, "Two");
		secondTab.setIntent(new Intent(context, ShootImagesView.class));
		secondTab.setBtnWitdh(tabWidth);
		secondTab.setIcon(R.drawable.cameratab);
		secondTab.setIconSelected(R.drawable.cameratab_selected);
		secondTab.setBtnTitle(context.getString(R.string.tabs_shootImageControllerTitle));

		thirdTab = new Tab(context, "Three");
	    thirdTab.setIntent(new Intent(context, ProfilView.class));
		thirdTab.setIcon(R.drawable.profiletab);
		thirdTab.setIconSelected(R.drawable.profiletab_selected);
		thirdTab.setBtnTitle(context.getString(R.string.profilController_headline));
		thirdTab.setBtnWitdh(tabWidth);

		fourthTab = new Tab(context, "Four");
		fourthTab.setIntent(new Intent(context, ChartsLists.class));
		fourthTab.setIcon(R.drawable.chartstab);
		fourthTab.setIconSelected(R.drawable.chartstab_selected);
		fourthTab.setBtnWitdh(tabWidth);
		fourthTab.setBtnTitle(context.getString(R.string.tabs_chartsControllerTitle));

		tabView.addTab(firstTab);
		tabView.addTab(secondTab);
		tabView.addTab(thirdTab);
		tabView.addTab(fourthTab);
		// Default content; callers set their own layout before rendering.
		tabView.setCurrentView(R.layout.rateimagestab);
	
		return tabView;
	}

	public void disableTabs()
	{
	}
}
