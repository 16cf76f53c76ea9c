/*
 * Robolectric tests of account changes. Each test types input into a screen, waits with settle()
 * for the screen's worker thread, then checks the alert, the saved preferences or Core. It then
 * confirms the outcome against the local server through direct CommunicationService calls.
 */
package com.telbevan.hotornot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import facebook.FacebookService;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestCase {

	@Test
	public void changedPasswordIsTheOnlyOneThatLogsIn() throws Exception {
		loginAs("alice", "2");
		savePrefs("password", "secret");
		ChangePassword activity = Robolectric.buildActivity(ChangePassword.class).setup().get();
		// A 3-character password is refused before any request is made, so no settle() is needed
		// here.
		type(activity, R.id.newPassword, "abc");
		type(activity, R.id.newPasswordRepeat, "abc");
		activity.sendChangePassword(null);
		assertEquals(activity.getString(R.string.loginView_passwordToShortError), lastAlert());
		// Only the first field changes, so the repeat no longer matches.
		type(activity, R.id.newPassword, "newpass");
		activity.sendChangePassword(null);
		assertEquals(activity.getString(R.string.loginView_passwordRepeatError), lastAlert());
		type(activity, R.id.newPasswordRepeat, "newpass");
		activity.sendChangePassword(null);
		settle();
		assertTrue(activity.isFinishing());
		assertEquals("newpass", activity.getSharedPreferences(ChangePassword.PREFS_NAME, 0).getString("password", ""));

		// After logging out, only the new password logs in; the old one now gives LOGIN_FAILED.
		comService.sendLogout();
		Core.password = "secret";
		assertEquals("LOGIN_FAILED", comService.sendLogin());
		Core.password = "newpass";
		assertEquals("OK", comService.sendLogin());
	}

	@Test
	public void changedEmailIsTheOneForPasswordLost() throws Exception {
		// A second user is registered first so that the change can run into an email already in
		// use.
		loginAs("bob", "1");
		loginAs("alice", "2");
		ChangeEmail activity = Robolectric.buildActivity(ChangeEmail.class).setup().get();
		type(activity, R.id.newEmail, "alice@home");
		activity.sendChangeEmail(null);
		assertEquals(activity.getString(R.string.loginView_invalidEmailError), lastAlert());
		type(activity, R.id.newEmail, "bob@example.com");
		activity.sendChangeEmail(null);
		settle();
		assertEquals(activity.getString(R.string.loginView_userEmailAlreadyRegisteredError), lastAlert());
		type(activity, R.id.newEmail, "alice@home.org");
		activity.sendChangeEmail(null);
		settle();
		assertTrue(activity.isFinishing());
		assertEquals("alice@home.org", Core.email);

		// Password-lost now matches the changed address and no longer the one used at
		// registration.
		assertEquals("OK", comService.sendPasswordLost());
		Core.email = "alice@example.com";
		assertEquals("NO_USER", comService.sendPasswordLost());
	}

	@Test
	public void facebookLoginShowsMyDataWithoutEmailAndPassword() throws Exception {
		// There is no registration beforehand: the Facebook login alone leaves Core logged in,
		// activated and marked as Facebook.
		FacebookLogin activity = Robolectric.buildActivity(FacebookLogin.class).setup().get();
		activity.sendFacebookLogin(null);
		settle();
		assertTrue(activity.isFinishing());
		assertTrue(Core.loggedIn && Core.activated && Core.isFacebook);
		assertTrue(activity.getSharedPreferences(FacebookLogin.PREFS_NAME, 0).getBoolean("isFacebook", false));

		ProfilView profile = Robolectric.buildActivity(ProfilView.class).setup().get();
		settle();
		// A Facebook user's profile has no views for changing email or password or for resending
		// the activation mail.
		assertNull(profile.findViewById(R.id.changeEmailBtn));
		assertNull(profile.findViewById(R.id.changePasswordBtn));
		assertNull(profile.findViewById(R.id.activationMailAgainBtn));
	}

	@Test
	public void sharingPostsTheStatement() throws Exception {
		// The photo to share is set directly in Core; the posted text must start with the typed
		// words and contain the owner's name and statement.
		Core.imageToRate = new UserImage("101", "alice", "", "", "Sunny day", "0", "0");
		FacebookShare activity = Robolectric.buildActivity(FacebookShare.class).setup().get();
		type(activity, R.id.shareText, "Look!");
		activity.sendFacebookShare(null);
		String post = FacebookService.posts.get(FacebookService.posts.size() - 1);
		assertTrue(post.startsWith("Look!"));
		assertTrue(post.contains("alice: Sunny day"));
		assertTrue(activity.isFinishing());
	}
}
