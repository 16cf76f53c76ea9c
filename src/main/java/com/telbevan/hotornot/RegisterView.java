/*
 * Lets a user sign up: onCreate builds the tabbed layout with an ad banner, sendRegistration
 * checks the typed fields and reveals the terms panel, and acceptAGB checks again, stores the
 * details in Core and the preferences, then calls the service on a background thread. The terms
 * panel's visibility doubles as the result of the check, so acceptAGB reads it after calling
 * sendRegistration. The reply comes back to the main thread through a Handler and the shared
 * serviceResult field. It decides which dialog appears and whether the activity finishes with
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tabwidget.TabHostProvider;
import com.tabwidget.TabView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hot or Not register view, Here it is possible to register.
 */
public class RegisterView extends Activity {

	/**
	 * Name of the private preferences file that acceptAGB writes the login details and choices to.
	 */
	public static final String PREFS_NAME = "HotOrNotConf";

	private Context mContext = this;

	private ProgressDialog dialog;

	/**
	 * Its lang is set in onCreate before sendRegistration is ever called on it.
	 */
	CommunicationService comService = new CommunicationService();

	/**
	 * Written by the worker thread in acceptAGB and read only in the runnable that thread posts
	 * back to the main thread.
	 */
	public String serviceResult;

	private TabHostProvider tabProvider;

	private TabView tabView;
	
	private AdView adView;
	
	/** Debug tag */
	private static final String TAG = "RegisterView";
	
	
	/**
	 * Called when the activity is first created.
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Load tabbar
		tabProvider = new TabbarView(this);
		// The tab host is fetched first, but the window feature request below must still come
		// before setContentView, which Android enforces.
		tabView = tabProvider.getTabHost("main");

		//get right language
		comService.lang = getString(R.string.app_lang);

		// No Titlebar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		//Set current tab
		tabView.setCurrentView(R.layout.registertab);

		//Set view
		setContentView(tabView.render(2));	
		
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		// The banner goes into the adCanvas container of the rendered layout, so this lookup only
		// works after setContentView.
		LinearLayout adCanvas = (LinearLayout) findViewById(R.id.adCanvas);
		adCanvas.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);	

	}

	/**
	 * Shows an error dialog with the given message.
	 * 
	 * @param errorMessage
	 *            Message to show
	 */
	public AlertDialog showError(String errorMessage) {
		// Returns the shown dialog so callers can attach listeners; its button has no action of
		// its own and only closes the dialog, and setCancelable(false) blocks the back key.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errorMessage)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.app_okay),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
		return alert;
	}

	public boolean eMailValidation(String emailstring) {

		// regular expression for email checking
		Pattern emailPattern = Pattern.compile(".+@.+\\.[a-zA-Z]+");
		Matcher emailMatcher = emailPattern.matcher(emailstring);
		return emailMatcher.matches();
	}

	/**
	 * Validates the registration input and shows the terms
	 * 
	 * @param v
	 *            Button which fired this event
	 */
	public void sendRegistration(View v) {

		// get Inputfields, split it into local variables
		EditText username_edittext = (EditText) findViewById(R.id.registerUsername);
		String username = username_edittext.getText().toString();

		EditText password_edittext = (EditText) findViewById(R.id.registerPassword);
		String password = password_edittext.getText().toString();

		EditText passwordR_edittext = (EditText) findViewById(R.id.registerPasswordRepeat);
		String passwordR = passwordR_edittext.getText().toString();

		EditText email_edittext = (EditText) findViewById(R.id.registerEmail);
		String email = email_edittext.getText().toString();

		// check if alle inputs are corret, othervise show an error.
		if (username.length() < 4) {
			// Checks run in this order and only the first failing one shows an error; for example
			// abc fails on length while abcd passes on to the space test.
			showError(getString(R.string.loginView_usernameToShortError));
		} else if (username.contains(" ")) {
			showError(getString(R.string.loginView_usernameSpacesError));
		} else if (!eMailValidation(email)) {
			showError(getString(R.string.loginView_invalidEmailError));
		} else if (password.length() < 4) {
			showError(getString(R.string.loginView_passwordToShortError));
		} else if (!password.equals(passwordR)) {
			showError(getString(R.string.loginView_passwordRepeatError));
		} else if (((RadioGroup) findViewById(R.id.sexRadio))
				.getCheckedRadioButtonId() == View.NO_ID) {
			// Reaching the else below means every check passed; making the terms panel visible is
			// the only sign of that, and acceptAGB relies on it.
			showError(getString(R.string.loginView_sexError));
		} else {
			// All besides AGB are correct
			// show here the AGB
			findViewById(R.id.agbcanvas).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Accept the AGB and send the registration post query
	 * 
	 * @param button
	 *            Button which fired the event
	 */
	public void acceptAGB(View button) {
		// the fields can still be edited while the terms show, so they are checked again
		findViewById(R.id.agbcanvas).setVisibility(View.INVISIBLE);
		// Hiding the panel first means it is visible after this call only if all checks passed
		// again; otherwise an error dialog is already up and nothing is sent.
		sendRegistration(button);
		if (findViewById(R.id.agbcanvas).getVisibility() != View.VISIBLE)
			return;

		// get Inputfields, split it into local variables
		EditText username_edittext = (EditText) findViewById(R.id.registerUsername);
		String username = username_edittext.getText().toString();

		EditText password_edittext = (EditText) findViewById(R.id.registerPassword);
		String password = password_edittext.getText().toString();

		EditText passwordR_edittext = (EditText) findViewById(R.id.registerPasswordRepeat);
		String passwordR = passwordR_edittext.getText().toString();

		EditText email_edittext = (EditText) findViewById(R.id.registerEmail);
		String email = email_edittext.getText().toString();

		// Get Sex from radio
		RadioGroup sex_group = (RadioGroup) findViewById(R.id.sexRadio);
		int buttonid = sex_group.getCheckedRadioButtonId();
		// The earlier checks ensure a button is checked, so the id is not NO_ID; the button's tag
		// holds the value stored as the sex.
		RadioButton sex_button = (RadioButton) findViewById(buttonid);
		String sex = (String) sex_button.getTag();

		// set local user details to global vars
		Core.username = username;
		// Core is filled before the thread starts, since the service call below takes no
		// arguments.
		Core.password = password;
		Core.sex = sex;
		Core.email = email;
		Core.latestSex = sex;

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// save terms as true
		editor.putBoolean("terms", true);
		// save username and password
		editor.putString("username", Core.username);
		editor.putString("password", Core.password);
		// save if you wish to see boys and girls
		editor.putString("preferedSex", Core.preferedSex);
		editor.putString("latestSex", Core.latestSex);

			// commit writes synchronously, so the preferences are stored before the network call
			// begins.
			editor.commit();

		// Here showing a spinner with interactions.
		dialog = new ProgressDialog(mContext,ProgressDialog.THEME_TRADITIONAL);
		dialog.setMessage(getString(R.string.communicationService_sendRegistrationActivity));

		// Created here on the main thread, so runnables posted to it run there and may touch views
		// and dialogs.
		final Handler mHandler = new Handler();

		dialog.show();
		Thread t = new Thread(new Runnable() {
			public void run() {
				// The blocking service call runs off the main thread; its reply string picks the
				// branch below.
				serviceResult = comService.sendRegistration();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();

						// if registration was done, send back to loggin view once the hint is read
						if (serviceResult.equalsIgnoreCase("OK")) {
							// The activity finishes only after the user dismisses the hint dialog.
							showError(getString(R.string.communicationService_sendActivateionMailHint)).setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface d) {
									finish();
								}
							});
							findViewById(R.id.agbcanvas).setVisibility(View.INVISIBLE);

							Intent intent = new Intent();
							// Set now so the caller receives RESULT_OK once finish runs.
							setResult(RESULT_OK, intent);
						} else {

							// Replies other than the four known strings show no dialog and leave
							// the terms panel visible.
							if (serviceResult
									.equalsIgnoreCase("USER_ALREADY_REGISTERED")) {
								showError(getString(R.string.loginView_usernameAlreadyRegisteredError));
								findViewById(R.id.agbcanvas).setVisibility(View.INVISIBLE);
							}

							if (serviceResult
									.equalsIgnoreCase("USER_EMAIL_ALREADY_REGISTERED")) {
								showError(getString(R.string.loginView_userEmailAlreadyRegisteredError));
								findViewById(R.id.agbcanvas).setVisibility(View.INVISIBLE);
							}
							if (serviceResult.equalsIgnoreCase("ERROR")) {
								showError(getString(R.string.app_errorNoConnection));
								findViewById(R.id.agbcanvas).setVisibility(View.INVISIBLE);
							}
							
						}
					}
				});
			}
		});
		t.start();
	}

	public void closeRegistration(View v) {
		// Closing also reports RESULT_OK, the same code as a finished registration.
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

}
