/*
 * Robolectric tests of the camera screen ShootImagesView: taking, switching and picking photos,
 * reading the location and sending a shot. Two shadows replace the platform's camera shutter and
 * geocoder, so a shot and a town come back at once. NATIVE graphics make bitmaps decode with real
 * pixel sizes. start() grants permissions, deletes the last saved file, registers two cameras and
 * builds the activity. Each test then acts on the screen and checks latestimage.jpg under
 * Core.imgFolder, the visible views, Core's location fields and the saved preferences.
 */
package com.telbevan.hotornot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The size checks on saved images depend on NATIVE graphics, under which BitmapFactory decodes
 * real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShootImagesViewTest.JpegCamera.class, ShootImagesViewTest.TownGeocoder.class})
public class ShootImagesViewTest extends AppTestCase {

	/** A camera whose shot is a 2000x1500 JPEG; like most devices it has no raw data. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			raw.onPictureTaken(null, null);
			try {
				jpeg.onPictureTaken(jpeg(2000, 1500), null);
			} catch (Exception e) {
				// Checked exceptions are wrapped because the overridden method declares none.
				throw new RuntimeException(e);
			}
		}
	}

	/** A geocoder that finds Leeds, United Kingdom. */
	@Implements(Geocoder.class)
	public static class TownGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.UK);
			address.setLocality("Leeds");
			address.setCountryName("United Kingdom");
			return Arrays.asList(address);
		}
	}

	private ActivityController<ShootImagesView> controller;
	private ShootImagesView activity;
	// Every shot or pick is saved to this file, so deleting it in start() ensures a decoded image
	// came from the current test.
	private File latest = new File(Core.imgFolder + "latestimage.jpg");

	@Before
	public void start() {
		// Granting these up front lets the screen open the camera and register for location
		// without a permission prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		latest.delete();
		// Two entries give camera ids 0 and 1, which the switch button moves between.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		controller = Robolectric.buildActivity(ShootImagesView.class).setup();
		activity = controller.get();
	}

	@Test
	public void switchedCameraShotIsScaledRotatedAndSaved() {
		// With no saved choice the screen opens camera 1; the switch opens 0 and saves it under
		// "camera".
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		activity.findViewById(R.id.cameraControlls).findViewById(R.id.changeCamera).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(0, activity.getSharedPreferences(ShootImagesView.PREFS_NAME, 0).getInt("camera", -1));
		activity.shootImage(null);
		Bitmap saved = BitmapFactory.decodeFile(latest.getPath());
		// 2000x1500 decoded at 1/5 is 400x300, scaled to 800 wide and turned upright
		assertEquals(600, saved.getWidth());
		assertEquals(800, saved.getHeight());
		// A finished shot shows the send buttons.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sendNewButtons).getVisibility());
	}

	@Test
	public void pickedPhotoIsScaledSavedAndPreviewed() throws Exception {
		File picked = new File(Core.imgFolder + "picked.jpg");
		// A 1600x1200 file is the photo the picker will return.
		writeJpeg(picked, 1600, 1200);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The media provider answers any query with one row holding the file's path;
		// MatrixCursor.addRow needs one value per column, so this works only for a projection of
		// one column.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] projection, String selection, String[] args, String sort) {
				MatrixCursor cursor = new MatrixCursor(projection);
				cursor.addRow(new Object[] {picked.getPath()});
				return cursor;
			}
			public String getType(Uri u) { return "image/jpeg"; }
			public Uri insert(Uri u, ContentValues values) { return null; }
			public int delete(Uri u, String selection, String[] args) { return 0; }
			public int update(Uri u, ContentValues values, String selection, String[] args) { return 0; }
		});
		activity.openFolder(null);
		// openFolder's intent is answered with RESULT_OK and the media uri, as if the user had
		// picked the photo.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), ShootImagesView.RESULT_OK, new Intent().setData(uri));
		// The saved file is read after a pause and resume, the lifecycle a return from the picker
		// goes through.
		controller.pause().resume();
		Bitmap saved = BitmapFactory.decodeFile(latest.getPath());
		// 1600x1200 is saved 800 wide and 1200 times 800 over 1600, that is 600, high, left
		// unrotated unlike the camera shot.
		assertEquals(800, saved.getWidth());
		assertEquals(600, saved.getHeight());
		ImageView preview = (ImageView) activity.findViewById(R.id.previewImage);
		assertEquals(View.VISIBLE, preview.getVisibility());
		// The preview holds the saved 800-wide bitmap.
		assertEquals(800, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void locationFixSavesCoordinatesTownAndCountry() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(53.8);
		fix.setLongitude(-1.55);
		// simulateLocation delivers the fix to the screen's location listener; settle() lets the
		// geocoding finish.
		shadowOf((LocationManager) activity.getSystemService(ShootImagesView.LOCATION_SERVICE)).simulateLocation(fix);
		settle();
		// City and country come from TownGeocoder, whatever the coordinates.
		assertEquals("Leeds", Core.currentCity);
		assertEquals("United Kingdom", Core.currentCountry);
		// Coordinates are kept as strings, latitude 53.8 as "53.8" and longitude -1.55 as "-1.55",
		// in Core and in the preferences.
		assertEquals("53.8", Core.currentLatitude);
		assertEquals("United Kingdom", activity.getSharedPreferences(ShootImagesView.PREFS_NAME, 0).getString("country", ""));
		assertEquals("-1.55", activity.getSharedPreferences(ShootImagesView.PREFS_NAME, 0).getString("longitude", ""));
	}

	@Test
	public void gpsOffAsksToTurnItOn() {
		shadowOf((LocationManager) activity.getSystemService(ShootImagesView.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Pausing and resuming after turning GPS off makes the screen check the provider again and
		// show the location alert.
		controller.pause().resume();
		assertEquals(activity.getString(R.string.app_locationError), lastAlert());
	}

	@Test
	public void sendLoggedOutOffersLoginAndLoggedInUploadsInCategory() throws Exception {
		// A shot is taken first so there is an image to send.
		activity.shootImage(null);
		activity.sendImage(null);
		assertEquals(activity.getString(R.string.shootingImageController_notLoggedInError), lastAlert());
		// Confirming the login prompt starts ProfilView.
		pressPositiveButton();
		settle();
		assertEquals(ProfilView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		loginAs("alice", "2");
		((EditText) activity.findViewById(R.id.imageStatement)).setText("My cat");
		// Once logged in, sending first asks for a category; the option tagged "3" uploads the
		// shot there and reports success.
		activity.sendImage(null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.changeCatCanvas).getVisibility());
		activity.findViewById(R.id.changeCatCanvas).findViewWithTag("3").performClick();
		settle();
		assertEquals(activity.getString(R.string.shootingImageController_imageUploadedMessage), lastAlert());

		// Reading back as a guest with preferedSex "3" asks for a photo of category 3, which has
		// to be alice's new upload with her statement.
		Core.loggedIn = false;
		Core.sessionid = "";
		Core.preferedSex = "3";
		assertEquals("OK", comService.getImageToRate());
		assertEquals("My cat", Core.imageToRate.getStatement());
		assertEquals("alice", Core.imageToRate.getUsername());
		// comService also writes the photo it fetched to imagetorate.jpg, which must decode.
		assertNotNull(BitmapFactory.decodeFile(Core.imgFolder + "imagetorate.jpg"));
		assertTrue(Core.imageToRate.getImageID().length() > 0);
	}
}
