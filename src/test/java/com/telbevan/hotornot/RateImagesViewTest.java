package com.telbevan.hotornot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateImagesViewTest extends AppTestCase {

	@Test
	public void startShowsPhotoWithOwnerTownAndStatement() throws Exception {
		loginAs("alice", "2");
		Core.currentCity = "Leeds";
		Core.currentCountry = "UK";
		upload("101", "Sunny day", "2");
		Core.loggedIn = false;
		Core.sessionid = "";
		RateImagesView activity = Robolectric.buildActivity(RateImagesView.class).setup().get();
		settle();
		assertNotNull(activity.findViewById(R.id.adCanvas));
		assertEquals("alice from Leeds, UK", ((TextView) activity.findViewById(R.id.imageInfo)).getText().toString());
		assertEquals("Sunny day", ((TextView) activity.findViewById(R.id.imageStatement)).getText().toString());
		assertEquals(10, ((LinearLayout) activity.findViewById(R.id.rateCanvas)).getChildCount());
	}
}
