/*
 * Shows the logged-in user's photos as a table and lets the user delete one. onCreate builds the
 * tab layout, adds a banner ad and calls loadMyImages(null). loadMyImages runs an optional delete
 * and then the list request on a worker thread, and posts the result back to the main thread.
 * There, reloadMyImagesTable runs on success and showError otherwise. Each row's delete button
 * goes through deleteImage, whose confirmation calls loadMyImages again with that photo's ID, so
 * every delete ends with a fresh list.
 */
package com.telbevan.hotornot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tabwidget.TabHostProvider;
import com.tabwidget.TabView;

/**
 * MyImages-View: the logged-in user's photos with their rating.
 * @see Activity
 */
public class MyImages extends Activity {
	private TabView tabView; //The real view of the tab widget
	private TabHostProvider tabProvider;
	private Context mContext = this;
	CommunicationService comService = new CommunicationService(); //The communication service is used to connect with a server and to download content

	// Ads fields
	private AdView adView;

	private ProgressDialog dialog;

	/**
	 * Written on the worker thread in loadMyImages and read in the Runnable posted back to the
	 * main thread; it first holds the delete result, then the list result.
	 */
	public String serviceResult; //Returned value by the communication service, commonly "OK" for success

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabProvider = new TabbarView(this);
		tabView = tabProvider.getTabHost("main");

		// Must come before setContentView on the next lines, because Android refuses window
		// features once the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		tabView.setCurrentView(R.layout.myimages);
		setContentView(tabView.render(2));
		// Gives the service the language from resources before loadMyImages makes its first
		// request.
		comService.lang = getString(R.string.app_lang);

		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout adCanvas = (LinearLayout)findViewById(R.id.adCanvas);
		adCanvas.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);

		loadMyImages(null);
	}

	/**
	 * Deletes the photo with imageID (when not null), then loads the list from the server and
	 * shows it.
	 */
	public void loadMyImages(final String imageID){
		dialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
		dialog.setMessage(getString(imageID == null ? R.string.communicationService_loadingActivity : R.string.deletePicture_loadingMessage));
		// Created on the calling thread, so post() runs the result code on that thread's looper,
		// which is the main thread when called from onCreate or from a dialog button.
		final Handler mHandler = new Handler();
		dialog.show();
		Thread t = new Thread(new Runnable() {
			public void run() {
				// With no imageID the delete step counts as done; if a delete does not return
				// "OK", the list is never requested and that result leads to the error alert.
				serviceResult = imageID == null ? "OK" : comService.deleteImage(imageID);
				if(serviceResult.equalsIgnoreCase("OK")){
					serviceResult = comService.requestMyImages();
				}
				mHandler.post(new Runnable() {
					public void run() {
						dialog.dismiss();
						// Only "OK" rebuilds the table; any other result, such as "ERROR", keeps
						// the old rows and shows the no-connection alert.
						if(serviceResult.equalsIgnoreCase("OK")){
							reloadMyImagesTable();
						}
						else{
							showError(getString(R.string.app_errorNoConnection));
						}
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Rebuilds the table from Core.myImages, each row with a delete button.
	 */
	public void reloadMyImagesTable(){
		TableLayout tl = (TableLayout)findViewById(R.id.imagesTable);
		// Clearing first keeps repeated reloads from adding every row twice.
		tl.removeAllViews();
		// With zero photos the empty hint shows and the loop adds no rows; otherwise the hint is
		// hidden but keeps its space.
		findViewById(R.id.noImagesCanvas).setVisibility(Core.myImages.length == 0 ? View.VISIBLE : View.INVISIBLE);
		for(int i = 0; i < Core.myImages.length; i++){
			// Final so each click listener keeps its own row's photo: clicking row i deletes
			// Core.myImages[i] as it was when the table was built.
			final UserImage image = Core.myImages[i];
			LinearLayout row = imageRow(this, i, image, image.getStatement());
			Button dismissButton = new Button(mContext);
			dismissButton.setBackgroundResource(R.drawable.dismiss);
			// Sizes are raw pixels: a 70 by 70 button with 15 px margins on every side but the
			// left.
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(70, 70);
			layoutParam.setMargins(0, 15, 15, 15);
			dismissButton.setLayoutParams(layoutParam);
			dismissButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					deleteImage(image.getImageID());
				}
			});
			// Added after the picture and the text, the button is the row's third child, at index
			// 2.
			row.addView(dismissButton);
			tl.addView(row);
		}
	}

	/**
	 * A table row for the photo: its picture, the text, its votes and average rating.
	 * Even and odd rows get the light and dark backgrounds in turn.
	 */
	static LinearLayout imageRow(Activity activity, int i, UserImage image, String text){
		LinearLayout ll = new LinearLayout(activity);
		ll.setBackgroundResource(i % 2 == 0 ? R.drawable.myimages_red_light : R.drawable.myimages_red_dark);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		ll.setPadding(5, 2, 5, 2);

		ImageView imageView = new ImageView(activity);
		// Reads the file at Core.imgFolder + ID + ".jpg"; if it is missing or can't be decoded,
		// decodeFile returns null and the picture stays empty.
		imageView.setImageBitmap(BitmapFactory.decodeFile(Core.imgFolder + image.getImageID() + ".jpg"));
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(100, 100);
		layoutParam.setMargins(0, 0, 20, 0);
		imageView.setLayoutParams(layoutParam);
		ll.addView(imageView);

		TextView info = new TextView(activity);
		// For statement "Photo 0", votes "1" and rating "8.0" this gives two lines: the statement,
		// then the vote count, the resource text and the rating.
		info.setText(text + "\n" + image.getVotes() + " " + activity.getString(R.string.myImages_votes) + " " + image.getRating());
		info.setTextColor(Color.parseColor("#FFFFFF"));
		// Width 0 with weight 1 lets the text fill the space left in the row, which pushes a
		// button added later to the right edge.
		info.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		ll.addView(info);
		return ll;
	}

	/**
	 * Asks, then deletes the photo on the server and shows the list again.
	 */
	public void deleteImage(final String imageID){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.profileController_delePhotoDialog))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.profileController_deleteBtn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Deleting and reloading share one path: the delete runs first and the fresh list
				// follows.
				loadMyImages(imageID);
			}
		})
		.setNegativeButton(getString(R.string.app_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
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

	/**
	 * On back button clicked listener.
	 * Closes activity and returns to previous view.
	 * @param View The clicked element
	 */
	public void closeMyImages(View v) {
		Intent intent = new Intent();
		// An empty Intent, so the caller gets RESULT_OK with no extras.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
