/*
 * Lets the logged-in user set a new password. Both entries are checked locally for length and
 * equality, then sent to the server on a worker thread behind a progress dialog, and the result is
 * handled on the UI thread. On "OK" the shared Core.password changes, and a password stored in the
 * app settings is overwritten so a remembered login keeps working. The screen then finishes with
 * RESULT_OK.
 */
package com.telbevan.hotornot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tabwidget.TabHostProvider;
import com.tabwidget.TabView;

/**
 * ChangePassword-View: a new password for the logged-in user.
 * @see Activity
 */
public class ChangePassword extends Activity {
	private TabView tabView; //The real view of the tab widget
	private TabHostProvider tabProvider;
	private Context mContext = this;
	CommunicationService comService = new CommunicationService(); //The communication service is used to connect with a server and to download content

	// Ads fields
	private AdView adView;

	private ProgressDialog dialog;

	public String serviceResult; //Returned value by the communication service, commonly "OK" for success

	//Name of the application settings
	public static final String PREFS_NAME = "HotOrNotConf";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabProvider = new TabbarView(this);
		tabView = tabProvider.getTabHost("main");
		// Server messages are requested in the app's language resource, so lang is set before any
		// request.
		comService.lang = getString(R.string.app_lang);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		tabView.setCurrentView(R.layout.changepassword);
		setContentView(tabView.render(2));

		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout adCanvas = (LinearLayout)findViewById(R.id.adCanvas);
		adCanvas.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
	}

	/**
	 * On send button clicked listener: checks the new password as the registration does and
	 * sends it to the server.
	 * @param View The clicked element
	 */
	public void sendChangePassword(View v) {
		final String password = ((EditText)findViewById(R.id.newPassword)).getText().toString();
		String passwordR = ((EditText)findViewById(R.id.newPasswordRepeat)).getText().toString();
		// At least four characters are needed, counted as Java chars. The length check runs first,
		// so a matching pair of three-character entries still gets the too-short error.
		if (password.length() < 4) {
			showError(getString(R.string.loginView_passwordToShortError));
			return;
		} else if (!password.equals(passwordR)) {
			showError(getString(R.string.loginView_passwordRepeatError));
			return;
		}
		dialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
		dialog.setMessage(getString(R.string.communicationService_sendChangeActivity));
		// Bound to the UI thread running this listener, so the posted Runnable can update dialogs
		// and views.
		final Handler mHandler = new Handler();
		dialog.show();
		Thread t = new Thread(new Runnable() {
			public void run() {
				// Blocking network call kept off the UI thread; its word is read later by the
				// posted Runnable.
				serviceResult = comService.changePassword(password);
				mHandler.post(new Runnable() {
					public void run() {
						dialog.dismiss();
						if(serviceResult.equalsIgnoreCase("OK")){
							// Later requests that send Core.password, such as sendLogin, use the
							// new value.
							Core.password = password;
							// keep a saved login working
							SharedPreferences settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
							// Only a login that was saved before is rewritten. An empty or missing
							// stored password means none was kept, so the new one is not stored
							// either.
							if(!settings.getString("password", "").equals("")){
								settings.edit().putString("password", password).commit();
							}
							closeChangePassword(new View(mContext));
						}
						else if(serviceResult.equalsIgnoreCase("ERROR")){
							showError(getString(R.string.app_errorNoConnection));
						}
					}
				});
			}
		});
		t.start();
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
			// No action of its own: the click closes the dialog, and setCancelable(false) stops
			// the back key from closing it.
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
	public void closeChangePassword(View v) {
		Intent intent = new Intent();
		// The caller gets RESULT_OK with no extras; the new password lives in Core and the
		// settings.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
