/*
 * Calls CommunicationService directly against the local server and checks both the result strings
 * and what the calls leave in Core.
 */
package com.telbevan.hotornot;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunicationServiceTest extends AppTestCase {

	@Test
	public void wrongPasswordTakenNameAndEmailAndUnknownEmailAreRefused() throws Exception {
		loginAs("alice", "2");
		// Starting from a registered user, each step changes one field and expects the refusal
		// code for that field.
		Core.password = "wrong";
		assertEquals("LOGIN_FAILED", comService.sendLogin());
		Core.email = "new@example.com";
		assertEquals("USER_ALREADY_REGISTERED", comService.sendRegistration());
		Core.username = "bob";
		Core.email = "alice@example.com";
		assertEquals("USER_EMAIL_ALREADY_REGISTERED", comService.sendRegistration());
		Core.email = "nobody@example.com";
		assertEquals("NO_USER", comService.sendPasswordLost());
	}

	@Test
	public void twoRatingsGiveVotesAndAverage() throws Exception {
		loginAs("alice", "2");
		upload("101", "Sunny day", "2");
		Core.preferedSex = "2";
		loginAs("bob", "1");
		comService.getImageToRate();
		comService.rateImageWithRating("10");
		loginAs("carol", "2");
		comService.getImageToRate();
		comService.rateImageWithRating("5");
		// With the login and session cleared, the next fetch returns the rated photo, whose totals
		// show both votes: (10 + 5) / 2 = 7.5.
		Core.loggedIn = false;
		Core.sessionid = "";
		comService.getImageToRate();
		assertEquals("2", Core.imageToRate.getVotes());
		assertEquals("7.5", Core.imageToRate.getRating());
	}

	@Test
	public void ownAndFlaggedPhotosAreNotOffered() throws Exception {
		loginAs("alice", "2");
		upload("101", "Mine", "2");
		Core.preferedSex = "0";
		// The only photo is the user's own, so nothing is offered and imageToRate is left with an
		// empty ID.
		assertEquals("NO_IMAGE", comService.getImageToRate());
		assertEquals("", Core.imageToRate.getImageID());
		loginAs("bob", "1");
		upload("102", "Bob's", "1");
		comService.getImageToRate();
		assertEquals("101", Core.imageToRate.getImageID());
		// After the flag no photo is left for this user, since 102 is their own.
		assertEquals("NO_IMAGE", comService.sendFlag());
		loginAgain("alice");
		assertEquals("OK", comService.getImageToRate());
		assertEquals("102", Core.imageToRate.getImageID());
	}

	@Test
	public void unreachableServerGivesError() throws Exception {
		// Stopped before any request, so each call returns "ERROR" instead of throwing.
		server.stop();
		assertEquals("ERROR", comService.sendLogin());
		assertEquals("ERROR", comService.getImageToRate());
	}
}
