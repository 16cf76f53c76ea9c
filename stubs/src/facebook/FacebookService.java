/*
 * Plain stand-in for Facebook's sign-in and posting, a service that is not rebuilt. It holds one
 * local account, signs it in and keeps each post on this machine; nothing leaves the machine.
 */
package facebook;

import java.util.ArrayList;
import java.util.List;

public class FacebookService {
	private static final String USER_ID = "100001";
	private static final String USER_NAME = "facebook.user";

	/** The texts posted so far, in order. */
	public static final List<String> posts = new ArrayList<>();
	private static boolean signedIn = false;

	/** Signs the local account in; true when it is signed in. */
	public static boolean signIn() {
		signedIn = true;
		return signedIn;
	}

	public static String getUserID() {
		return signedIn ? USER_ID : null;
	}

	public static String getUserName() {
		return signedIn ? USER_NAME : null;
	}

	/** Posts the text for the signed-in account and answers its post id, or null when nobody is signed in. */
	public static String post(String text) {
		if (!signedIn)
			return null;
		posts.add(text);
		return USER_ID + "_" + posts.size();
	}
}
