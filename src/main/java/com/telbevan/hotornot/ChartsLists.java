/*
 * Shows the best-rated photos for Core.preferedSex as a ranked table. On create it starts the
 * charts request on a worker thread behind a progress dialog. Once the answer is back on the UI
 * thread, it rebuilds the table from Core.chartImages. The table is rebuilt even after a failed
 * request, and then shows whatever Core.chartImages held before.
 */
package com.telbevan.hotornot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tabwidget.TabHostProvider;
import com.tabwidget.TabView;

/**
 * Charts-View: the best-rated photos of the chosen category, best first.
 * @see Activity
 */
public class ChartsLists extends Activity {
	private TabView tabView; //The real view of the tab widget
	private TabHostProvider tabProvider;
	private Context mContext = this;
	CommunicationService comService = new CommunicationService(); //The communication service is used to connect with a server and to download content

	// Ads fields
	private AdView adView;

	private ProgressDialog dialog;

	public String serviceResult; //Returned value by the communication service, commonly "OK" for success

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabProvider = new TabbarView(this);
		tabView = tabProvider.getTabHost("main");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		tabView.setCurrentView(R.layout.charts);
		setContentView(tabView.render(3));
		// Set after the layout but before the worker thread starts, which is all the request
		// needs.
		comService.lang = getString(R.string.app_lang);

		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout adCanvas = (LinearLayout)findViewById(R.id.adCanvas);
		adCanvas.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);

		dialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
		dialog.setMessage(getString(R.string.communicationService_loadingActivity));
		// Created on the UI thread during onCreate, so posted work runs there and can touch the
		// table.
		final Handler mHandler = new Handler();
		dialog.show();
		Thread t = new Thread(new Runnable() {
			public void run() {
				// requestCharts saves each listed photo into Core.imgFolder before it returns, so
				// the files exist by the time the rows are built.
				serviceResult = comService.requestCharts();
				mHandler.post(new Runnable() {
					public void run() {
						dialog.dismiss();
						if(serviceResult.equalsIgnoreCase("ERROR")){
							showError(getString(R.string.app_errorNoConnection));
						}
						// Runs after the error alert as well, so the table always reflects the
						// current Core.chartImages.
						reloadChartsTable();
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Rebuilds the table from Core.chartImages.
	 */
	public void reloadChartsTable(){
		TableLayout tl = (TableLayout)findViewById(R.id.imagesTable);
		// Clearing first keeps a rebuild from adding the same rows twice.
		tl.removeAllViews();
		// INVISIBLE, unlike GONE, keeps the space of the empty-list notice in the layout.
		findViewById(R.id.noImagesCanvas).setVisibility(Core.chartImages.length == 0 ? View.VISIBLE : View.INVISIBLE);
		for(int i = 0; i < Core.chartImages.length; i++){
			// The rank label is the position plus one, so index 0 shows as "1. " followed by its
			// owner's username.
			tl.addView(MyImages.imageRow(this, i, Core.chartImages[i], (i + 1) + ". " + Core.chartImages[i].getUsername()));
		}
	}

	/**
	 * Displays error message.
	 * @param String Error description.
	 */
	public void showError(String errorMessage){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errorMessage)
		.setCancelable(false)
		.setPositiveButton(getString(R.string.app_okay), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
