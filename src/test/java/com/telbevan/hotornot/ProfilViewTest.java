/*
 * Robolectric tests of the login and account screens: login, logout, refresh on open and the
 * activation mail in ProfilView, input checks and sign-up in RegisterView, and PasswordLostView.
 * Each test fills fields with type() and calls the screen's handler, waiting with settle() when a
 * request runs. It then checks lastAlert(), Core, the saved preferences or the mails the local
 * server recorded.
 */
package com.telbevan.hotornot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfilViewTest extends AppTestCase {

	private SharedPreferences prefs(Activity activity) {
		// Reads the preferences in which ProfilView saves the login.
		return activity.getSharedPreferences(ProfilView.PREFS_NAME, 0);
	}

	/** Registers and logs in alice without opening her activation link. */
	private void loginWithoutActivation() {
		Core.username = "alice";
		Core.password = "secret";
		Core.email = "alice@example.com";
		comService.sendRegistration();
		// Without activate() the account stays unactivated, which the tests below rely on.
		comService.sendLogin();
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPasswordThenShowsMyData() throws Exception {
		loginAs("alice", "2");
		// Logged out locally, so the screen opens with its login form.
		Core.loggedIn = false;
		ProfilView activity = Robolectric.buildActivity(ProfilView.class).setup().get();
		// An empty name, then an empty password, are refused before any request, hence no
		// settle().
		activity.sendLogin(null);
		assertEquals(activity.getString(R.string.loginView_noUsernameError), lastAlert());
		type(activity, R.id.loginUsername, "alice");
		activity.sendLogin(null);
		assertEquals(activity.getString(R.string.loginView_noPasswordError), lastAlert());
		type(activity, R.id.loginPassword, "wrong");
		activity.sendLogin(null);
		settle();
		assertEquals(activity.getString(R.string.loginView_loginFailedError), lastAlert());
		type(activity, R.id.loginPassword, "secret");
		activity.sendLogin(null);
		settle();
		assertTrue(Core.loggedIn);
		// A successful login swaps in the logged-in layout and saves the name and password.
		assertNotNull(activity.findViewById(R.id.changeEmailBtn));
		assertEquals("alice", prefs(activity).getString("username", ""));
		assertEquals("secret", prefs(activity).getString("password", ""));
	}

	@Test
	public void openingLoggedInRefreshesTheUser() throws Exception {
		loginWithoutActivation();
		assertFalse(Core.activated);
		// The account is now activated on the server only; Core learns of it when ProfilView
		// refreshes the user on opening.
		activate();
		ProfilView activity = Robolectric.buildActivity(ProfilView.class).setup().get();
		settle();
		assertTrue(Core.activated);
		assertTrue(((ViewGroup) activity.findViewById(R.id.adCanvas)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void activationMailGoesOutAgain() throws Exception {
		loginWithoutActivation();
		ProfilView activity = Robolectric.buildActivity(ProfilView.class).setup().get();
		settle();
		// Counts the mails before the click, so the new mail is found at index mails.
		int mails = server.mails.size();
		activity.findViewById(R.id.activationMailAgainBtn).performClick();
		settle();
		assertEquals(mails + 1, server.mails.size());
		assertTrue(server.mails.get(mails).contains("/activate?code="));
		assertEquals(activity.getString(R.string.communicationService_sendActivationEmailAgainUpdate), lastAlert());
	}

	@Test
	public void logoutClearsTheSavedLogin() throws Exception {
		loginAs("alice", "2");
		savePrefs("username", "alice", "password", "secret");
		ProfilView activity = Robolectric.buildActivity(ProfilView.class).setup().get();
		settle();
		activity.sendLogout(null);
		settle();
		assertFalse(Core.loggedIn);
		// The default "x" shows that the keys were set to "" rather than removed.
		assertEquals("", prefs(activity).getString("username", "x"));
		assertEquals("", prefs(activity).getString("password", "x"));
		assertNotNull(activity.findViewById(R.id.loginUsername));
		// The server ended the session too, so a refresh fails.
		assertEquals("REFRESH_FAILED", comService.refreshUser());
	}

	@Test
	public void registrationChecksInputShowsTermsAndSignsUp() throws Exception {
		RegisterView activity = Robolectric.buildActivity(RegisterView.class).setup().get();
		// Each case holds name, email, password, repeat and the resource name of the expected
		// error. All but the last differ from valid input in one field; the last is valid but has
		// no sex chosen.
		String[][] cases = {
				{"bob", "bob@example.com", "secret", "secret", "loginView_usernameToShortError"},
				{"bob b", "bob@example.com", "secret", "secret", "loginView_usernameSpacesError"},
				{"bobby", "bob@example", "secret", "secret", "loginView_invalidEmailError"},
				{"bobby", "bob@example.com", "abc", "abc", "loginView_passwordToShortError"},
				{"bobby", "bob@example.com", "secret", "secreT", "loginView_passwordRepeatError"},
				{"bobby", "bob@example.com", "secret", "secret", "loginView_sexError"}};
		for (String[] c : cases) {
			type(activity, R.id.registerUsername, c[0]);
			type(activity, R.id.registerEmail, c[1]);
			type(activity, R.id.registerPassword, c[2]);
			type(activity, R.id.registerPasswordRepeat, c[3]);
			activity.sendRegistration(null);
			// Turns the resource name into its id, so the table can hold names instead of R
			// constants.
			int message = activity.getResources().getIdentifier(c[4], "string", activity.getPackageName());
			assertEquals(activity.getString(message), lastAlert());
		}
		// Picks the radio with tag "1"; sending again now passes every check and shows the terms
		// canvas.
		activity.findViewById(R.id.sexRadio).findViewWithTag("1").performClick();
		activity.sendRegistration(null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.agbcanvas).getVisibility());
		// Accepting the terms sends the registration; the screen stays open until the hint alert
		// is confirmed.
		activity.acceptAGB(null);
		settle();
		assertEquals(activity.getString(R.string.communicationService_sendActivateionMailHint), lastAlert());
		assertFalse(activity.isFinishing());
		pressPositiveButton();
		settle();
		assertTrue(activity.isFinishing());
		assertEquals("1", Core.latestSex);
		// The first mail the server recorded goes to the new user's address.
		assertTrue(server.mails.get(0).startsWith("To: bob@example.com"));

		activity = Robolectric.buildActivity(RegisterView.class).setup().get();
		type(activity, R.id.registerUsername, "bobby");
		type(activity, R.id.registerEmail, "other@example.com");
		type(activity, R.id.registerPassword, "secret");
		type(activity, R.id.registerPasswordRepeat, "secret");
		activity.findViewById(R.id.sexRadio).findViewWithTag("2").performClick();
		// Calls acceptAGB without sendRegistration, so the server's refusals are tested with valid
		// input: first a taken name, then a taken email.
		activity.acceptAGB(null);
		settle();
		assertEquals(activity.getString(R.string.loginView_usernameAlreadyRegisteredError), lastAlert());
		type(activity, R.id.registerUsername, "robert");
		type(activity, R.id.registerEmail, "bob@example.com");
		activity.acceptAGB(null);
		settle();
		assertEquals(activity.getString(R.string.loginView_userEmailAlreadyRegisteredError), lastAlert());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void passwordLostMailsANewPasswordForAKnownAddress() throws Exception {
		loginAs("alice", "2");
		PasswordLostView activity = Robolectric.buildActivity(PasswordLostView.class).setup().get();
		type(activity, R.id.passwordLostEmail, "nobody@example.com");
		activity.sendPasswordLost(null);
		settle();
		assertEquals(activity.getString(R.string.passwordLostView_noUserError), lastAlert());
		type(activity, R.id.passwordLostEmail, "alice@example.com");
		activity.sendPasswordLost(null);
		settle();
		assertEquals(activity.getString(R.string.passwordLostView_passwordCreated), lastAlert());
		assertFalse(activity.isFinishing());
		pressPositiveButton();
		settle();
		assertTrue(activity.isFinishing());
		String mail = server.mails.get(server.mails.size() - 1);
		// The new password is the text after the last ": " in the mail; logging in with it shows
		// the server changed the password.
		Core.password = mail.substring(mail.lastIndexOf(": ") + 2);
		assertEquals("OK", comService.sendLogin());
	}
}
