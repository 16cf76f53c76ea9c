/*
 * Wraps every server action as a blocking form POST that answers with a JSON object. Each public
 * method picks the action and fields, and a reader copies the answer into the static Core fields
 * that the screens display. Photos named in an answer are fetched into Core.imgFolder before the
 * method returns. The returned word is the answer's "result" field, or "ERROR" whenever post gives
 * null, and callers run these methods off the UI thread.
 */
package com.telbevan.hotornot;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the app's web server. Each call blocks and returns the server's result word,
 * or "ERROR" when the server can't be reached.
 */
public class CommunicationService {

	/** Base address of the app's web server. */
	public static String serverUrl = "http://localhost:8080/";

	/**
	 * Sent with login, registration and lost-password requests; screens overwrite it from their
	 * language resource.
	 */
	public String lang = "en";

	// the photo shown last, which the server offers again only when there is no other
	private String previousImageID = "";

	/** LOGIN **/
	public String sendLogin() {
		// The boolean is sent as the text "true" or "false"; on OK, readUser fills the user data
		// in Core.
		return readUser(post("login", "username", Core.username, "password", Core.password, "facebook", Core.isFacebook + "", "lang", lang));
	}

	public String refreshUser() {
		// Renews the user data with only the session id, through the same reader as login.
		return readUser(post("refresh", "sessionid", Core.sessionid));
	}

	private String readUser(JSONObject answer) {
		// null means the post failed for any reason.
		if (answer == null)
			return "ERROR";
		String result = answer.optString("result");
		// Core changes only on OK; any other word leaves the previous user data in place.
		if (result.equals("OK")) {
			Core.loggedIn = true;
			Core.userID = answer.optString("userid");
			Core.sessionid = answer.optString("sessionid");
			Core.activated = answer.optBoolean("activated");
			Core.email = answer.optString("email");
			Core.sex = answer.optString("sex");
			JSONArray streams = answer.optJSONArray("streams");
			// One entry per stream. Each stream's photo is saved as its stream id plus ".jpg", the
			// file name MessageStream loads.
			Message[] messageStreams = new Message[streams.length()];
			for (int i = 0; i < streams.length(); i++) {
				JSONObject stream = streams.optJSONObject(i);
				messageStreams[i] = readMessage(stream);
				download(stream.optString("imageid"), messageStreams[i].getStreamID() + ".jpg");
			}
			// Assigned only after every stream has been read and its photo fetched.
			Core.messageStreams = messageStreams;
		}
		return result;
	}

	public String sendLogout() {
		return result(post("logout", "sessionid", Core.sessionid));
	}

	/** REGISTRATION **/
	public String sendRegistration() {
		return result(post("register", "username", Core.username, "password", Core.password, "email", Core.email, "sex", Core.sex, "lang", lang));
	}

	public String sendActivationMailAgain() {
		return result(post("activationmail", "sessionid", Core.sessionid));
	}

	public String sendPasswordLost() {
		return result(post("passwordlost", "email", Core.email, "lang", lang));
	}

	public String changePassword(String password) {
		return result(post("changepassword", "sessionid", Core.sessionid, "password", password));
	}

	public String changeEmail(String email) {
		return result(post("changeemail", "sessionid", Core.sessionid, "email", email));
	}

	/** RATING **/
	public String getImageToRate() {
		// previous sends the id of the photo shown last, so the server can avoid repeating it.
		return readImageToRate(post("imagetorate", "sessionid", Core.sessionid, "category", Core.preferedSex, "previous", previousImageID));
	}

	public String rateImageWithRating(String rating) {
		// Rating, flagging and messaging all answer with the next photo, which is read the same
		// way as in getImageToRate.
		return readImageToRate(post("rate", "sessionid", Core.sessionid, "imageid", Core.imageToRate.getImageID(), "rating", rating,
				"category", Core.preferedSex, "previous", previousImageID));
	}

	public String sendFlag() {
		return readImageToRate(post("flag", "sessionid", Core.sessionid, "imageid", Core.imageToRate.getImageID(),
				"category", Core.preferedSex, "previous", previousImageID));
	}

	public String sendMessageWithTextandRating(String text, String rating) {
		return readImageToRate(post("message", "sessionid", Core.sessionid, "imageid", Core.imageToRate.getImageID(), "rating", rating,
				"text", text, "category", Core.preferedSex, "previous", previousImageID));
	}

	// the answer's photo becomes the photo to rate
	private String readImageToRate(JSONObject answer) {
		if (answer == null)
			return "ERROR";
		JSONObject image = answer.optJSONObject("image");
		// Without an image in the answer, an empty UserImage is used, so this line never sets
		// Core.imageToRate to null.
		Core.imageToRate = image == null ? new UserImage() : readImage(image);
		// Kept for the previous field of the next request.
		previousImageID = Core.imageToRate.getImageID();
		// The old file is deleted first, so when no photo comes back or the download fails, no
		// earlier photo is left under that name.
		new File(Core.imgFolder + "imagetorate.jpg").delete();
		if (image != null)
			download(previousImageID, "imagetorate.jpg");
		// The result word is returned even when the answer had no image.
		return answer.optString("result");
	}

	/** UPLOAD **/
	public String uploadImage() {
		String image;
		try {
			InputStream in = new FileInputStream(Core.imgFolder + "latestimage.jpg");
			// NO_WRAP keeps the Base64 text on one line; post then form-encodes it like any other
			// value.
			image = Base64.encodeToString(readAll(in), Base64.NO_WRAP);
		} catch (Exception e) {
			return "ERROR";
		}
		return result(post("upload", "sessionid", Core.sessionid, "imageid", Core.currentImageID, "statement", Core.currentStatement,
				"category", Core.latestSex, "city", Core.currentCity, "country", Core.currentCountry,
				"latitude", Core.currentLatitude, "longitude", Core.currentLongitude, "image", image));
	}

	public String requestMyImages() {
		JSONObject answer = post("myimages", "sessionid", Core.sessionid);
		// On failure the earlier list is kept.
		if (answer != null)
			Core.myImages = readImages(answer);
		return result(answer);
	}

	public String deleteImage(String imageID) {
		return result(post("deleteimage", "sessionid", Core.sessionid, "imageid", imageID));
	}

	public String requestCharts() {
		// The charts request needs no session id, only the category.
		JSONObject answer = post("charts", "category", Core.preferedSex);
		if (answer != null)
			Core.chartImages = readImages(answer);
		return result(answer);
	}

	/** MESSAGES **/
	public String requestMessageStreamWithID(String streamID) {
		JSONObject answer = post("stream", "sessionid", Core.sessionid, "streamid", streamID);
		if (answer == null)
			return "ERROR";
		JSONArray messages = answer.optJSONArray("messages");
		// A missing messages array gives an empty array, not null.
		Core.streamMessages = new Message[messages == null ? 0 : messages.length()];
		for (int i = 0; i < Core.streamMessages.length; i++)
			Core.streamMessages[i] = readMessage(messages.optJSONObject(i));
		return answer.optString("result");
	}

	public String sendReply(String text) {
		return result(post("reply", "sessionid", Core.sessionid, "streamid", Core.replyMessage.getStreamID(),
				"recipientid", Core.replyMessage.getRecipientID(), "text", text));
	}

	public String deleteMessageStream(String streamID) {
		String result = result(post("deletestream", "sessionid", Core.sessionid, "streamid", streamID));
		if (result.equals("OK")) {
			// Removed locally only after the server says OK. Surviving streams are packed to the
			// front and the array is trimmed to kept, and every entry with that id is dropped. For
			// example, three streams with the middle one deleted leave kept = 2.
			int kept = 0;
			Message[] messageStreams = new Message[Core.messageStreams.length];
			for (Message stream : Core.messageStreams)
				if (!stream.getStreamID().equals(streamID))
					messageStreams[kept++] = stream;
			Core.messageStreams = java.util.Arrays.copyOf(messageStreams, kept);
		}
		return result;
	}

	/** SERVER **/
	private String result(JSONObject answer) {
		// optString gives "" when the answer has no result field.
		return answer == null ? "ERROR" : answer.optString("result");
	}

	private Message readMessage(JSONObject m) {
		return new Message(m.optString("streamid"), m.optString("senderid"), m.optString("senderusername"),
				m.optString("recipientid"), m.optString("date"), m.optString("text"), m.optString("status"));
	}

	private UserImage readImage(JSONObject i) {
		return new UserImage(i.optString("imageid"), i.optString("username"), i.optString("city"), i.optString("country"),
				i.optString("statement"), i.optString("votes"), i.optString("rating"));
	}

	// the answer's photos, each saved as imgFolder + imageID + ".jpg"
	private UserImage[] readImages(JSONObject answer) {
		JSONArray images = answer.optJSONArray("images");
		UserImage[] list = new UserImage[images == null ? 0 : images.length()];
		for (int i = 0; i < list.length; i++) {
			list[i] = readImage(images.optJSONObject(i));
			download(list[i].getImageID(), list[i].getImageID() + ".jpg");
		}
		return list;
	}

	// posts the form fields (name, value, ...) to the action and returns the JSON answer, or null
	private JSONObject post(String action, String... fields) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < fields.length; i += 2) {
				// Fields come in name/value pairs, and only the values are URL-encoded. For
				// example, ("a", "x y", "b", "1") gives a=x+y&b=1. An odd count throws inside the
				// try and so yields null.
				form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + action).openConnection();
			// Waits at most 10 s to connect and 20 s for each read.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any failure returns null, including a body that is not JSON or an HTTP error status,
			// which makes getInputStream throw.
			return new JSONObject(new String(readAll(connection.getInputStream()), "UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	// saves the photo with this id as imgFolder + fileName
	private void download(String imageID, String fileName) {
		try {
			// The whole photo is buffered before the file is opened, so a failed fetch creates no
			// file.
			byte[] image = readAll(new URL(serverUrl + "image?id=" + URLEncoder.encode(imageID, "UTF-8")).openStream());
			FileOutputStream out = new FileOutputStream(Core.imgFolder + fileName);
			out.write(image);
			out.close();
		} catch (Exception e) {
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Loops until read returns -1 at end of stream, then closes the stream.
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toByteArray();
	}
}
