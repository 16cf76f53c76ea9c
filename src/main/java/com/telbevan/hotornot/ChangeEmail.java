/*
 * Lets the logged-in user replace their e-mail address. The entry is checked locally against a
 * loose pattern, then sent to the server on a worker thread while a progress dialog shows. The
 * result word is handled back on the UI thread through a Handler. On "OK" the shared Core.email is
 * updated and the screen finishes with RESULT_OK, so the rest of the app sees the new address
 * through Core.
 */
package com.telbevan.hotornot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ChangeEmail-View: a new e-mail address for the logged-in user.
 * @see Activity
 */
public class ChangeEmail extends Activity {
	private TabView tabView; //The real view of the tab widget
	private TabHostProvider tabProvider;
	private Context mContext = this;
	CommunicationService comService = new CommunicationService(); //The communication service is used to connect with a server and to download content

	// Ads fields
	private AdView adView;

	private ProgressDialog dialog;

	public String serviceResult; //Returned value by the communication service, commonly "OK" for success

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabProvider = new TabbarView(this);
		tabView = tabProvider.getTabHost("main");
		// Server messages are requested in the app's language resource, so lang must be set before
		// any request starts.
		comService.lang = getString(R.string.app_lang);

		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		tabView.setCurrentView(R.layout.changeemail);
		setContentView(tabView.render(2));

		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout adCanvas = (LinearLayout)findViewById(R.id.adCanvas);
		adCanvas.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
	}

	public boolean eMailValidation(String emailstring) {
		Pattern emailPattern = Pattern.compile(".+@.+\\.[a-zA-Z]+");
		Matcher emailMatcher = emailPattern.matcher(emailstring);
		return emailMatcher.matches();
	}

	/**
	 * On send button clicked listener: checks the new address as the registration does and
	 * sends it to the server.
	 * @param View The clicked element
	 */
	public void sendChangeEmail(View v) {
		final String email = ((EditText)findViewById(R.id.newEmail)).getText().toString();
		if (!eMailValidation(email)) {
			showError(getString(R.string.loginView_invalidEmailError));
			return;
		}
		dialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
		dialog.setMessage(getString(R.string.communicationService_sendChangeActivity));
		// A Handler created here is bound to the UI thread that runs this click listener, so the
		// Runnable posted to it may dismiss the dialog and touch views.
		final Handler mHandler = new Handler();
		dialog.show();
		Thread t = new Thread(new Runnable() {
			public void run() {
				// The blocking network call runs off the UI thread. Its word is kept in
				// serviceResult for the posted Runnable to read.
				serviceResult = comService.changeEmail(email);
				mHandler.post(new Runnable() {
					public void run() {
						dialog.dismiss();
						// Result words are compared ignoring case. A word not listed here only
						// dismisses the dialog and leaves the screen open with no message.
						if(serviceResult.equalsIgnoreCase("OK")){
							Core.email = email;
							// A throwaway View is passed only because the close method has the
							// click-listener signature.
							closeChangeEmail(new View(mContext));
						}
						else if(serviceResult.equalsIgnoreCase("USER_EMAIL_ALREADY_REGISTERED")){
							showError(getString(R.string.loginView_userEmailAlreadyRegisteredError));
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
			// The button has no action of its own; the dialog closes when it is clicked, and
			// setCancelable(false) keeps the back key from dismissing it.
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
	public void closeChangeEmail(View v) {
		Intent intent = new Intent();
		// The caller gets RESULT_OK with no extras; the new address travels through Core, not
		// through the Intent.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
