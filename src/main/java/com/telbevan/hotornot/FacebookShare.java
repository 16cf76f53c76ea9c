/*
 * Shares the photo currently being rated on Facebook. On create it shows the downloaded
 * imagetorate.jpg with its statement. The share button posts the user's text together with the
 * owner and the statement, then finishes with RESULT_OK. Everything runs on the UI thread, with no
 * progress dialog.
 */
package com.telbevan.hotornot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tabwidget.TabHostProvider;
import com.tabwidget.TabView;

import facebook.FacebookService;

/**
 * FacebookShare-View: posts the photo to rate with the user's own words on Facebook.
 * @see Activity
 */
public class FacebookShare extends Activity {
	private TabView tabView; //The real view of the tab widget
	private TabHostProvider tabProvider;

	// Ads fields
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabProvider = new TabbarView(this);
		tabView = tabProvider.getTabHost("main");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		tabView.setCurrentView(R.layout.facebookshare);
		setContentView(tabView.render(0));

		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout adCanvas = (LinearLayout)findViewById(R.id.adCanvas);
		adCanvas.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);

		((ImageView)findViewById(R.id.shareImage)).setImageBitmap(BitmapFactory.decodeFile(Core.imgFolder + "imagetorate.jpg"));
		((TextView)findViewById(R.id.shareStatement)).setText(Core.imageToRate.getStatement());
	}

	/**
	 * On share button clicked listener: posts the user's words with the photo's owner and
	 * statement.
	 * @param View The clicked element
	 */
	public void sendFacebookShare(View v) {
		String words = ((EditText)findViewById(R.id.shareText)).getText().toString();
		// The sign-in result is not checked here; the post and the confirmation toast follow
		// either way.
		FacebookService.signIn();
		// The posted text is the user's words, a line break, the "by" resource, a space, the
		// owner's username, ": " and the statement.
		FacebookService.post(words + "\n" + getString(R.string.facebookShare_by) + " "
				+ Core.imageToRate.getUsername() + ": " + Core.imageToRate.getStatement());
		Toast.makeText(this, getString(R.string.facebookShare_posted), Toast.LENGTH_SHORT).show();
		// Reuses the back handler so the screen finishes with RESULT_OK.
		closeFacebookShare(v);
	}

	/**
	 * On back button clicked listener.
	 * Closes activity and returns to previous view.
	 * @param View The clicked element
	 */
	public void closeFacebookShare(View v) {
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
