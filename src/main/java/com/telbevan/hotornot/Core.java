/*
 * Holds the app's shared state as static fields that the screens and CommunicationService read and
 * write directly: the logged-in user, the photo being rated, message streams, photo lists and the
 * data of the next upload. Values start as empty strings, empty arrays or blank objects rather
 * than null.
 */
package com.telbevan.hotornot;

import java.io.File;

/**
 * App-wide state shared by all screens: the logged-in user, the photo to rate,
 * the message streams and the photo that is about to be uploaded.
 */
public class Core {
	// user
	public static String username = "";
	public static String password = "";
	public static String email = "";
	public static String sex = "";
	public static String userID = "";
	public static String sessionid = "";
	public static boolean loggedIn = false;
	public static boolean activated = false;
	public static boolean isFacebook = false;

	// rating
	public static String preferedSex = "";
	/**
	 * 13 slots, each null until filled.
	 */
	public static String[] availableCats = new String[13];
	public static UserImage imageToRate = new UserImage();
	public static String lastRating = "";
	public static boolean starsHintShown = false;

	// messages
	public static Message[] messageStreams = new Message[0];
	public static Message[] streamMessages = new Message[0]; // messages of the opened stream
	public static Message replyMessage = new Message();

	// lists of photos
	public static UserImage[] myImages = new UserImage[0];
	public static UserImage[] chartImages = new UserImage[0];

	// photo to upload
	public static String imgFolder = "/sdcard/hotornot/images/";
	public static String latestSex = "";
	public static String currentImageID = "";
	public static String currentStatement = "";
	public static String currentCity = "";
	public static String currentCountry = "";
	public static String currentLatitude = "";
	public static String currentLongitude = "";
	public static boolean imageFromGallery = false;

	static {
		// Runs once, when Core is first loaded, so the photo folder exists before downloads write
		// into it; mkdirs also creates missing parent folders.
		new File(imgFolder).mkdirs();
	}
}
