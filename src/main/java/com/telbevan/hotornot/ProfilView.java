/*
 * Shows the profile tab: a login form when Core.loggedIn is false, or the account screen when it
 * is true, with an ad banner placed in the adCanvas slot. Each server action (refresh, login,
 * logout, password lost, activation mail) follows one pattern: show a progress dialog, call
 * CommunicationService on a new thread, store its result code in serviceResult, then post back to
 * the UI thread to dismiss the dialog and react to the code. Session state lives in the static
 * fields of Core. Login data is kept in the HotOrNotConf preferences.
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
import android.util.Log;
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

public class ProfilView extends Activity {

	// Log Debug
	private static final String TAG = "ProfilView";

	/**
	 * The activity itself, kept as a field so the inner runnables can build dialogs and views
	 * without ProfilView.this.
	 */
	private Context mContext = this;

	/**
	 * One service instance serves every request; onCreate sets its lang before the first request
	 * can start.
	 */
	CommunicationService comService = new CommunicationService();

	/**
	 * Written on a worker thread and read later in the posted runnable, so if two requests
	 * overlap, each handler sees whichever code was stored last.
	 */
	public String serviceResult; // result code of the last server request

	private TabHostProvider tabProvider;
	private TabView tabView;

	public static final String PREFS_NAME = "HotOrNotConf";
	
	/**
	 * Holds only the most recent progress dialog; a posted runnable dismisses whatever dialog this
	 * field refers to when it runs.
	 */
	private ProgressDialog dialog;

	private AdView adView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabProvider = new TabbarView(this);
		tabView = tabProvider.getTabHost("main");
		// Must happen before refreshUser below, since that starts a request at once.
		comService.lang = getString(R.string.app_lang); // Define lang by the language file

		// Android requires window features to be requested before any content is set, so this must
		// precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// show the right layout
		if (Core.loggedIn) {
			tabView.setCurrentView(R.layout.mydata);
			// The refresh runs in the background; its result is handled later on the UI thread,
			// usually by calling redraw.
			refreshUser();
		} else {
			tabView.setCurrentView(R.layout.profiltab);
		}
		// Uses the same argument, 2, as redraw, so both paths render the same tab.
		setContentView(tabView.render(2));
		// ADS
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		// Both layouts must contain adCanvas, because redraw looks it up again after every
		// re-render.
		LinearLayout adCanvas =(LinearLayout)findViewById(R.id.adCanvas);
		adCanvas.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onResume() {
		Log.e(TAG, "onResume");
		super.onResume();
		// Redrawing on each resume shows any Core changes made while another activity started from
		// here was in front.
		redraw();
	}

	public void refreshUser() {
		// create the progress dialog
		dialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
		// Set the message
		dialog.setMessage(getString(R.string.communicationService_sendRefreshActivity));
		// Created on the UI thread, so the runnables posted to it run there and may touch views
		// and dialogs.
		final Handler mHandler = new Handler();
		// Show the view
		dialog.show();
		Thread t = new Thread(new Runnable() {
			public void run() {
				// Start the communication with the server
				serviceResult = comService.refreshUser();
				// Wrap the Post in a Runnable to let it run in UI-Thread
				mHandler.post(new Runnable() {
					public void run() {
						// Remove the progressbar
						dialog.dismiss();
						// Analyze the result
						if (serviceResult.equalsIgnoreCase("OK")) {
							redraw();
						} else {
							if (serviceResult.equalsIgnoreCase("REFRESH_FAILED"))
								sendLogin(new View(mContext));
							if (serviceResult.equalsIgnoreCase("ERROR"))
								showError(getString(R.string.app_errorNoConnection));
						}
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Calling setContentView again replaces the whole view tree, so every findViewById below
	 * refers to the new layout.
	 */
	public void redraw() {
		tabProvider = new TabbarView(this);
		tabView = tabProvider.getTabHost("main");
		if (Core.loggedIn) {
			tabView.setCurrentView(R.layout.mydata);
			if (Core.isFacebook)
				Log.e("test", "facebook");
			setContentView(tabView.render(2));
			// remove the activation mail button if the user is already activated
			if (Core.activated)
				((LinearLayout) findViewById(R.id.loginCanvas)).removeView(findViewById(R.id.activationMailAgainBtn));
			if (Core.isFacebook) {
				// hide the email and password change buttons for Facebook users
				((LinearLayout) findViewById(R.id.loginCanvas)).removeView(findViewById(R.id.changeEmailBtn));
				((LinearLayout) findViewById(R.id.loginCanvas)).removeView(findViewById(R.id.changePasswordBtn));
			}
		} else {
			tabView.setCurrentView(R.layout.profiltab);
			setContentView(tabView.render(2));
		}
		// ADS: the banner moves into the freshly rendered layout
		((LinearLayout) adView.getParent()).removeView(adView);
		((LinearLayout) findViewById(R.id.adCanvas)).addView(adView);
	}

	public void showError(String errorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The listener does nothing; the button just closes the dialog. setCancelable(false) means
		// the back key cannot close it.
		builder.setMessage(errorMessage).setCancelable(false).setPositiveButton(getString(R.string.app_okay), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void sendLogin(View v) {
		// These fields exist only in the profiltab layout.
		String username = ((EditText) findViewById(R.id.loginUsername)).getText().toString();
		String password = ((EditText) findViewById(R.id.loginPassword)).getText().toString();
		// this if block handle if the information is complete
		if (username.equalsIgnoreCase("")) {
			showError(getString(R.string.loginView_noUsernameError));
		} else if (password.equalsIgnoreCase("")) {
			showError(getString(R.string.loginView_noPasswordError));
		} else {
			// insert the entered data into the globale variables
			Core.username = username;
			Core.password = password;
			// create the progress dialog
			dialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
			// Set the message
			dialog.setMessage(getString(R.string.communicationService_sendLoginActivity));
			final Handler mHandler = new Handler();
			// Show the view
			dialog.show();
			Thread t = new Thread(new Runnable() {
				public void run() {
					// Start the communication with the server
					serviceResult = comService.sendLogin();
					// Wrap the Post in a Runnable to let it run in UI-Thread
					mHandler.post(new Runnable() {
						public void run() {
							// Remove the progressbar
							dialog.dismiss();
							// Analyze the result
							if (serviceResult.equalsIgnoreCase("OK")) {
								// An OK result for an account that is not activated still
								// proceeds, but shows the activation hint first.
								if (!Core.activated)
									showError(getString(R.string.communicationService_notActivatedHint));
								// save the login informations if the user is logged in
								if (Core.loggedIn) {
									SharedPreferences settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
									SharedPreferences.Editor editor = settings.edit();
									editor.putString("username", Core.username);
									editor.putString("password", Core.password);
									editor.commit();
								}
								redraw();
							} else {
								if (serviceResult.equalsIgnoreCase("LOGIN_FAILED"))
									showError(getString(R.string.loginView_loginFailedError));
								if (serviceResult.equalsIgnoreCase("ERROR"))
									showError(getString(R.string.app_errorNoConnection));
							}
						}
					});
				}
			});
			t.start();
		}
	}

	public void sendLogout(View v) {
		// The local session is cleared before the server is contacted, so the user is logged out
		// locally even if the request fails.
		Core.loggedIn = false;
		Core.activated = false;
		Core.isFacebook = false;
		Core.userID = "";
		Core.username = "";
		Core.sessionid = "";
		Core.email = "";
		// create the progress dialog
		dialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
		// Set the message
		dialog.setMessage(getString(R.string.communicationService_sendLogoutActivity));
		final Handler mHandler = new Handler();
		// Show the view
		dialog.show();
		Thread t = new Thread(new Runnable() {
			public void run() {
				// Start the communication with the server
				serviceResult = comService.sendLogout();
				// Wrap the Post in a Runnable to let it run in UI-Thread
				mHandler.post(new Runnable() {
					public void run() {
						// Remove the progressbar
						dialog.dismiss();
						// Analyze the result
						if (serviceResult.equalsIgnoreCase("ERROR"))
							showError(getString(R.string.app_errorNoConnection));

						// clear the stored login so that it does not login again
						SharedPreferences settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("username", "");
						editor.putString("password", "");
						// preferedSex and isFacebook are reset too, so the next start begins from
						// default settings.
						editor.putString("preferedSex", "");
						editor.putBoolean("isFacebook", false);
						editor.commit();
						redraw();
					}
				});
			}
		});
		t.start();
	}

	public boolean eMailValidation(String emailstring) {
		Pattern emailPattern = Pattern.compile(".+@.+\\.[a-zA-Z]+");
		Matcher emailMatcher = emailPattern.matcher(emailstring);
		return emailMatcher.matches();
	}

	public void sendPasswordLost(View v) {
		String passwordLostEmail = ((EditText) findViewById(R.id.passwordLostEmail)).getText().toString();
		// The entered text goes to Core.email as typed; nothing checks it before the request.
		Core.email = passwordLostEmail;
		// create the progress dialog
		dialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
		// Set the message
		dialog.setMessage(getString(R.string.communicationService_sendPasswordLostActivity));
		final Handler mHandler = new Handler();
		// Show the view
		dialog.show();
		Thread t = new Thread(new Runnable() {
			public void run() {
				// Start the communication with the server
				serviceResult = comService.sendPasswordLost();
				// Wrap the Post in a Runnable to let it run in UI-Thread
				mHandler.post(new Runnable() {
					public void run() {
						// Remove the progressbar
						dialog.dismiss();
						// Analyze the result
						if (serviceResult.equalsIgnoreCase("OK")) {
							// showError also shows this success message. The dialog stays visible
							// while redraw rebuilds the layout underneath.
							showError(getString(R.string.passwordLostView_passwordCreated));
							redraw();
						} else {
							if (serviceResult.equalsIgnoreCase("NO_USER"))
								showError(getString(R.string.passwordLostView_noUserError));
							if (serviceResult.equalsIgnoreCase("ERROR"))
								showError(getString(R.string.app_errorNoConnection));
						}
					}
				});
			}
		});
		t.start();
	}
	
	public void sendActivationMailAgain(View v) {
		// create the progress dialog
		dialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
		// Set the message
		dialog.setMessage(getString(R.string.communicationService_sendActivationEmailAgainActivity));
		final Handler mHandler = new Handler();
		// Show the view
		dialog.show();
		Thread t = new Thread(new Runnable() {
			public void run() {
				// Start the communication with the server
				serviceResult = comService.sendActivationMailAgain();
				// Wrap the Post in a Runnable to let it run in UI-Thread
				mHandler.post(new Runnable() {
					public void run() {
						// Remove the progressbar
						dialog.dismiss();
						// Analyze the result
						if (serviceResult.equalsIgnoreCase("ERROR"))
							showError(getString(R.string.app_errorNoConnection));
						else
							showError(getString(R.string.communicationService_sendActivationEmailAgainUpdate));
					}
				});
			}
		});
		t.start();
	}

	public void showRegistration(View v) {
		Intent myIntent = new Intent(mContext, RegisterView.class);
		// This class has no onActivityResult, so request code 0 is never read back; the screen
		// updates when onResume calls redraw.
		startActivityForResult(myIntent, 0);
	}

	public void showPasswordLost(View v) {
		Intent myIntent = new Intent(mContext, PasswordLostView.class);
		startActivityForResult(myIntent, 0);
	}

	public void showChangePassword(View v) {
		Intent myIntent = new Intent(mContext, ChangePassword.class);
		startActivityForResult(myIntent, 0);
	}

	public void showChangeEmail(View v) {
		Intent myIntent = new Intent(mContext, ChangeEmail.class);
		startActivityForResult(myIntent, 0);
	}

	public void showFacebookLogin(View v) {
		Intent myIntent = new Intent(mContext, FacebookLogin.class);
		startActivityForResult(myIntent, 0);
	}

	public void showMyImages(View v) {
		Intent myIntent = new Intent(mContext, MyImages.class);
		startActivityForResult(myIntent, 0);
	}

	public void showMyMessages(View v) {
		Intent myIntent = new Intent(mContext, MyMessages.class);
		startActivityForResult(myIntent, 0);
	}
}
