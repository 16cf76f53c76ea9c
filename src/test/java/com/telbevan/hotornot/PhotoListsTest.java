/*
 * Tests of the photo tables in MyImages and ChartsLists, after a rater has given the owner's
 * photos known ratings. Rows are read by position: child 1 is the text and child 2 is the delete
 * button.
 */
package com.telbevan.hotornot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoListsTest extends AppTestCase {

	private ViewGroup row(Activity activity, int i) {
		return (ViewGroup) ((TableLayout) activity.findViewById(R.id.imagesTable)).getChildAt(i);
	}

	private String rowText(Activity activity, int i) {
		return ((TextView) row(activity, i).getChildAt(1)).getText().toString();
	}

	/** bob rates alice's photos in turn with the given ratings. */
	private void rateAlicesPhotos(String... ratings) throws Exception {
		loginAs("alice", "2");
		for (int i = 0; i < ratings.length; i++)
			upload("10" + i, "Photo " + i, "2");
		loginAs("bob", "1");
		Core.preferedSex = "2";
		comService.getImageToRate();
		for (String rating : ratings)
			comService.rateImageWithRating(rating);
	}

	@Test
	public void myImagesShowRatingsAndOneIsDeleted() throws Exception {
		rateAlicesPhotos("8");
		// The rater's own photo must not appear in the owner's list.
		upload("200", "Bob's", "1");
		loginAgain("alice");
		upload("101", "Photo 1", "2");
		MyImages activity = Robolectric.buildActivity(MyImages.class).setup().get();
		settle();
		assertEquals(2, ((TableLayout) activity.findViewById(R.id.imagesTable)).getChildCount());
		// Row 0 is photo 100 with one vote of 8; row 1 was uploaded after the ratings and has
		// none.
		assertEquals("Photo 0\n1 votes, average 8.0", rowText(activity, 0));
		assertEquals("Photo 1\n0 votes, average 0", rowText(activity, 1));
		assertNotNull(((ImageView) row(activity, 0).getChildAt(0)).getDrawable());

		// Deletes photo 100 through its row's button and the confirmation dialog.
		row(activity, 0).getChildAt(2).performClick();
		pressPositiveButton();
		settle();
		assertEquals(1, ((TableLayout) activity.findViewById(R.id.imagesTable)).getChildCount());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.noImagesCanvas).getVisibility());
		loginAs("carol", "2");
		Core.preferedSex = "2";
		comService.getImageToRate();
		// Only 101 is left to rate; after it is rated, imageToRate has an empty ID because nothing
		// remains.
		assertEquals("101", Core.imageToRate.getImageID());
		comService.rateImageWithRating("5");
		assertEquals("", Core.imageToRate.getImageID());
	}

	@Test
	public void chartsListTheBestRatedFirst() throws Exception {
		rateAlicesPhotos("3", "9", "6");
		Core.preferedSex = "0";
		ChartsLists activity = Robolectric.buildActivity(ChartsLists.class).setup().get();
		settle();
		// Sorted by average, highest first, with each line prefixed by its rank: ratings given as
		// 3, 9, 6 are listed as 9, 6, 3.
		assertEquals("1. alice\n1 votes, average 9.0", rowText(activity, 0));
		assertEquals("2. alice\n1 votes, average 6.0", rowText(activity, 1));
		assertEquals("3. alice\n1 votes, average 3.0", rowText(activity, 2));
		assertEquals(3, ((TableLayout) activity.findViewById(R.id.imagesTable)).getChildCount());

		// There are no photos in this category, so the empty hint is shown.
		Core.preferedSex = "1";
		activity = Robolectric.buildActivity(ChartsLists.class).setup().get();
		settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noImagesCanvas).getVisibility());
	}
}
