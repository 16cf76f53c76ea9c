/*
 * Robolectric tests of the rating screen RateImagesView. They run against the photos, logins and
 * preferences that AppTestCase's helpers and the static fields of Core set up. Most tests call
 * start(), which seeds three uploads by alice and leaves Core logged out. They then act on the
 * screen through its views, its touch listener or its public handlers, and call settle() after
 * each action that loads a photo. Server-side results are read back by logging in again and asking
 * comService for images or message streams, so the tests depend on the upload order 101, 102, 103.
 */
package com.telbevan.hotornot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateImagesViewTest extends AppTestCase {

	/** alice uploads two photos of women, 101 and 102, and one of animals, 103; the screen starts logged out. */
	private RateImagesView start() throws Exception {
		// City and country are set before the uploads because the info line checked in
		// photoShowsAndStarsRateIt reads "alice from Leeds, UK" back from the first photo.
		loginAs("alice", "2");
		Core.currentCity = "Leeds";
		Core.currentCountry = "UK";
		upload("101", "Sunny day", "2");
		upload("102", "Rainy day", "2");
		upload("103", "Cat", "3");
		// Clearing the login fields after uploading makes the screen open as a guest, which the
		// not-logged-in check in writingNeedsAnActivatedLoginAndOpensAStream relies on.
		Core.loggedIn = Core.activated = false;
		Core.sessionid = "";
		Core.username = "";
		RateImagesView activity = Robolectric.buildActivity(RateImagesView.class).setup().get();
		// settle() after setup lets the first photo arrive before a test reads the views.
		settle();
		return activity;
	}

	private String text(RateImagesView activity, int id) {
		// Throws ClassCastException if id names a view that is not a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void swipe(RateImagesView activity, float distance) {
		View canvas = activity.findViewById(R.id.swipeCanvas);
		View.OnTouchListener detector = shadowOf(canvas).getOnTouchListener();
		// Calls the listener on swipeCanvas directly with down, move and up, all at y 100 and one
		// timestamp: down at x 10, move and up at x 10 plus distance, so 200 ends at x 210 and
		// -200 at x -190.
		long now = SystemClock.uptimeMillis();
		detector.onTouch(canvas, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
		detector.onTouch(canvas, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10 + distance, 100, 0));
		detector.onTouch(canvas, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10 + distance, 100, 0));
	}

	@Test
	public void tabBarShowsFourTabsAndStartsTheShootScreen() throws Exception {
		RateImagesView activity = start();
		// The content view's only child is the tab screen: child 0 holds the layout, child 1 the
		// tab bar.
		ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup bar = (ViewGroup) screen.getChildAt(1);
		assertEquals(4, bar.getChildCount());
		ImageView rateIcon = (ImageView) ((ViewGroup) bar.getChildAt(0)).getChildAt(0);
		// Tab 0 is this screen, so only its icon uses the selected drawable, which
		// getCreatedFromResId identifies.
		assertEquals(R.drawable.rateimagestab_selected, shadowOf(rateIcon.getDrawable()).getCreatedFromResId());
		assertEquals("Shoot", ((TextView) ((ViewGroup) bar.getChildAt(1)).getChildAt(1)).getText().toString());
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.adCanvas)).getChildCount());
		// Robolectric records the started intent instead of opening ShootImagesView, so the click
		// is checked through getNextStartedActivity.
		bar.getChildAt(1).performClick();
		assertEquals(ShootImagesView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedLoginLogsInAndSavedCategoryShows() throws Exception {
		loginAs("bob", "1");
		// bob must exist before his saved login can succeed; clearing the session fields then
		// leaves the stored prefs as the only way back in.
		Core.loggedIn = false;
		Core.userID = "";
		Core.sessionid = "";
		savePrefs("username", "bob", "password", "secret", "preferedSex", "3");
		RateImagesView activity = Robolectric.buildActivity(RateImagesView.class).setup().get();
		settle();
		assertTrue(Core.loggedIn);
		assertTrue(Core.sessionid.length() > 0);
		// preferedSex "3" is shown as the category title "Animals".
		assertEquals("Animals", text(activity, R.id.changeCatTitle));
	}

	@Test
	public void photoShowsAndStarsRateIt() throws Exception {
		RateImagesView activity = start();
		assertEquals("alice from Leeds, UK", text(activity, R.id.imageInfo));
		assertEquals("Sunny day", text(activity, R.id.imageStatement));
		assertTrue(((ImageView) activity.findViewById(R.id.imageToRate)).getDrawable() != null);

		LinearLayout stars = (LinearLayout) activity.findViewById(R.id.rateCanvas);
		assertEquals(10, stars.getChildCount());
		// The star children stand for ratings 1 to 10 in order, so index 6 is rating 7, which
		// yourRating shows.
		stars.getChildAt(6).performClick();
		stars = (LinearLayout) activity.findViewById(R.id.rateCanvas);
		// Stars up to the clicked one are full and those after it are empty.
		assertEquals(R.drawable.star_full, shadowOf(stars.getChildAt(6).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.star_empty, shadowOf(stars.getChildAt(7).getBackground()).getCreatedFromResId());
		assertEquals("7", text(activity, R.id.yourRating));
		// Nobody has rated photo 101 yet, hence zero votes and average 0.
		assertEquals("0 others voted, average 0", text(activity, R.id.sayOthers));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ratingsandvotes).getVisibility());
	}

	@Test
	public void swipeSendsRatingOrSkipsAndShortMovePutsPhotoBack() throws Exception {
		RateImagesView activity = start();
		// A 50-pixel move is too short to change photo, so Sunny day stays.
		swipe(activity, 50);
		settle();
		assertEquals("Sunny day", text(activity, R.id.imageStatement));

		((LinearLayout) activity.findViewById(R.id.rateCanvas)).getChildAt(8).performClick();
		// Child 8 rates 9; the left swipe of 200 then sends that rating and shows Rainy day.
		swipe(activity, -200);
		settle();
		assertEquals("Rainy day", text(activity, R.id.imageStatement));

		// A right swipe moves on without rating 102, and Sunny day returns because Cat, 103, lies
		// outside the category shown.
		swipe(activity, 200);
		settle();
		assertEquals("Sunny day", text(activity, R.id.imageStatement));

		// As alice again, her images come back in upload order: 101 has one vote averaging 9.0 and
		// 102 none, which proves the right swipe sent no rating.
		loginAgain("alice");
		comService.requestMyImages();
		assertEquals("1", Core.myImages[0].getVotes());
		assertEquals("9.0", Core.myImages[0].getRating());
		assertEquals("0", Core.myImages[1].getVotes());
	}

	@Test
	public void flaggedPhotoIsNotOfferedAgain() throws Exception {
		RateImagesView activity = start();
		// Handlers are called directly, with null for the clicked view.
		activity.flagImage(null);
		assertEquals(activity.getString(R.string.rateImagesController_flagImageDialog), lastAlert());
		// Confirming the dialog flags 101 and moves on to Rainy day.
		pressPositiveButton();
		settle();
		assertEquals("Rainy day", text(activity, R.id.imageStatement));
		// A new request through comService still skips 101, so the flag lasts beyond the screen.
		comService.getImageToRate();
		assertEquals("102", Core.imageToRate.getImageID());
	}

	@Test
	public void writingNeedsAnActivatedLoginAndOpensAStream() throws Exception {
		RateImagesView activity = start();
		activity.writeMessage(null);
		// The checks run in order, logged in first and then activated; setting loggedIn alone
		// passes only the first.
		assertEquals(activity.getString(R.string.rateImagesController_notLoggedInError), lastAlert());
		Core.loggedIn = true;
		activity.writeMessage(null);
		assertEquals(activity.getString(R.string.rateImagesController_notActivatedError), lastAlert());

		// loginAs gives bob a login that passes both checks, so the reply panel opens.
		loginAs("bob", "1");
		activity.writeMessage(null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.replyingCanvas).getVisibility());
		((EditText) activity.findViewById(R.id.messageText)).setText("Hello");
		// The counter shows typed characters against a limit of 160: "Hello" gives 5/160.
		assertEquals("5/160", text(activity, R.id.numberOfCharacters));
		// Sending moves to the next photo, as a rating does.
		activity.sendMessage(null);
		settle();
		assertEquals("Rainy day", text(activity, R.id.imageStatement));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		// alice, owner of 101, now sees one stream whose latest message is bob's "Hello", still
		// marked new because she has not opened it.
		loginAgain("alice");
		assertEquals(1, Core.messageStreams.length);
		assertEquals("Hello", Core.messageStreams[0].getText());
		assertEquals("bob", Core.messageStreams[0].getSenderUsername());
		assertEquals("new", Core.messageStreams[0].getStatus());
	}

	@Test
	public void chosenCategoryIsSavedAndItsPhotoShows() throws Exception {
		RateImagesView activity = start();
		// The category picker's options carry the category codes as tags; choosing "3" saves it
		// under preferedSex and loads the Cat photo.
		activity.changeCategory(null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.changeCatCanvas).getVisibility());
		activity.findViewById(R.id.changeCatCanvas).findViewWithTag("3").performClick();
		settle();
		assertEquals("3", activity.getSharedPreferences(RateImagesView.PREFS_NAME, 0).getString("preferedSex", ""));
		assertEquals("Animals", text(activity, R.id.changeCatTitle));
		assertEquals("Cat", text(activity, R.id.imageStatement));
	}

	@Test
	public void shareOpensFacebookShare() throws Exception {
		RateImagesView activity = start();
		// Sharing is checked only as the start of the FacebookShare activity.
		activity.postToFacebook(null);
		assertEquals(FacebookShare.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
