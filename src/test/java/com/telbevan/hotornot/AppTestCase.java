/*
 * Base class for the Robolectric tests. Before each test it starts a WebServer, points the static
 * CommunicationService.serverUrl at it and resets the shared Core fields; after each test it stops
 * the server. Subclasses act as users through loginAs, loginAgain and upload, which call
 * CommunicationService directly. Screens run their work on threads, so settle() joins those
 * threads before lastAlert or the views are checked.
 */
package com.telbevan.hotornot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.telbevan.hotornot.server.WebServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

/** Shared helper: the server stand-in on a free local port, a clean Core, and waiting on worker threads. */
public abstract class AppTestCase {
	protected WebServer server;
	protected CommunicationService comService = new CommunicationService();
	/**
	 * Threads that were alive when the test began; workers() ignores them.
	 */
	private Set<Thread> before;

	@Before
	public void startServer() throws Exception {
		server = new WebServer();
		// With port 0 the server picks the port, and port() reports the one it took for the URL
		// below.
		server.start(0);
		CommunicationService.serverUrl = "http://localhost:" + server.port() + "/";
		// Core's fields are static and outlive a test, so each test starts from empty strings,
		// false flags, an empty photo and no message streams.
		Core.username = Core.password = Core.email = Core.sex = Core.userID = Core.sessionid = "";
		Core.preferedSex = Core.latestSex = Core.lastRating = Core.currentStatement = "";
		Core.loggedIn = Core.activated = Core.isFacebook = Core.imageFromGallery = Core.starsHintShown = false;
		Core.imageToRate = new UserImage();
		Core.messageStreams = new Message[0];
		// Taken last, after the server has started, so the server's own threads count as old.
		before = new HashSet<>(Thread.getAllStackTraces().keySet());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Joins the worker threads the screens started and runs what they posted, until none is left. */
	protected void settle() throws InterruptedException {
		// Each round joins every worker for up to 20 s and then runs what they posted. It repeats
		// while new workers or queued messages remain, because posted code can start threads, as a
		// confirmed delete in MyImages does.
		do {
			for (Thread t : workers())
				t.join(20000);
			shadowOf(Looper.getMainLooper()).idle();
		} while (!workers().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle());
	}

	private Set<Thread> workers() {
		Set<Thread> workers = new HashSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && !t.isDaemon() && t.getName().startsWith("Thread-") && t.isAlive())
				workers.add(t);
		return workers;
	}

	/** The message of the last alert shown, not counting progress dialogs; null when there is none. */
	protected String lastAlert() {
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog d = ShadowDialog.getShownDialogs().get(i);
			// ProgressDialog extends AlertDialog, so it must be excluded explicitly or a loading
			// message would be returned.
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog))
				return shadowOf((AlertDialog) d).getMessage().toString();
		}
		return null;
	}

	/** Registers, activates and logs in a user through the app's service; Core then holds that user. */
	protected void loginAs(String name, String sex) throws Exception {
		Core.username = name;
		Core.password = "secret";
		Core.email = name + "@example.com";
		Core.sex = sex;
		comService.sendRegistration();
		activate();
		comService.sendLogin();
	}

	/** Opens the activation link of the last mail. */
	protected void activate() throws Exception {
		String mail = server.mails.get(server.mails.size() - 1);
		new URL(mail.substring(mail.indexOf("http://"))).openStream().close();
	}

	/** Logs in again as a user that loginAs registered. */
	protected void loginAgain(String name) {
		Core.username = name;
		Core.password = "secret";
		comService.sendLogin();
	}

	/** Uploads a photo as the logged-in user, through the app's service. */
	protected void upload(String imageID, String statement, String category) throws Exception {
		writeJpeg(new File(Core.imgFolder + "latestimage.jpg"), 400, 300);
		Core.currentImageID = imageID;
		Core.currentStatement = statement;
		Core.latestSex = category;
		comService.uploadImage();
	}

	/** Presses the positive button of the dialog shown last. */
	protected static void pressPositiveButton() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Saves settings (name, value, ...) as the app keeps them. */
	protected static void savePrefs(String... fields) {
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences(RateImagesView.PREFS_NAME, 0).edit();
		// Names and values alternate: ("username", "u", "password", "p") stores two strings, and
		// an odd count throws ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < fields.length; i += 2)
			editor.putString(fields[i], fields[i + 1]);
		editor.commit();
	}

	protected static byte[] jpeg(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new TYPE_INT_RGB image is all black, so the bytes form a valid JPEG of the given size
		// with no content.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	protected static void writeJpeg(File file, int width, int height) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(jpeg(width, height));
		out.close();
	}
}
