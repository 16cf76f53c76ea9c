/*
 * Tests of message streams. A rater writes to a photo's owner from the rate screen, and the owner
 * then lists, reads, deletes and answers streams in MyMessages and MessageStream. Results are
 * checked in the views and in Core.messageStreams.
 */
package com.telbevan.hotornot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTestCase {

	/** alice's photo 101, which bob writes to from the rate screen. */
	private void bobWritesToAlice(String text) throws Exception {
		loginAs("alice", "2");
		upload("101", "Sunny day", "2");
		loginAs("bob", "1");
		RateImagesView rate = Robolectric.buildActivity(RateImagesView.class).setup().get();
		settle();
		rate.writeMessage(null);
		((EditText) rate.findViewById(R.id.messageText)).setText(text);
		rate.sendMessage(null);
		settle();
	}

	@Test
	public void streamsAreListedNewOnesMarkedAndOneIsDeleted() throws Exception {
		bobWritesToAlice("Hello");
		loginAs("carol", "2");
		Core.preferedSex = "0";
		comService.getImageToRate();
		comService.sendMessageWithTextandRating("Hi", "8");
		loginAgain("alice");
		// Reading the second stream marks it as read; the login that follows reloads
		// Core.messageStreams.
		comService.requestMessageStreamWithID(Core.messageStreams[1].getStreamID());
		comService.sendLogin();

		MyMessages activity = Robolectric.buildActivity(MyMessages.class).setup().get();
		TableLayout table = (TableLayout) activity.findViewById(R.id.imagesTable);
		assertEquals(2, table.getChildCount());
		// The row views carry ids 1000 and 1001 and the first row's delete button carries 2000.
		// The first row, still unread, shows the new_spot picture and the read row shows none.
		ImageView newSpot = (ImageView) ((ViewGroup) activity.findViewById(1000)).getChildAt(0);
		assertEquals(R.drawable.new_spot, shadowOf(newSpot.getDrawable()).getCreatedFromResId());
		assertNull(((ImageView) ((ViewGroup) activity.findViewById(1001)).getChildAt(0)).getDrawable());

		// Deleting needs the confirmation, then settle() for the request and the rebuilt table.
		activity.findViewById(2000).performClick();
		pressPositiveButton();
		settle();
		assertEquals(1, table.getChildCount());
		assertEquals("Hi", Core.messageStreams[0].getText());
		// The server also keeps a single stream, not only the screen.
		comService.refreshUser();
		assertEquals(1, Core.messageStreams.length);
	}

	@Test
	public void ownerReadsTheStreamAndReplies() throws Exception {
		bobWritesToAlice("Hello");
		loginAgain("alice");
		MyMessages list = Robolectric.buildActivity(MyMessages.class).setup().get();
		assertNotNull(((ImageView) ((ViewGroup) list.findViewById(1000)).getChildAt(0)).getDrawable());
		// A tap on a row opens MessageStream for that stream.
		list.findViewById(1000).performClick();
		settle();
		assertEquals(MessageStream.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		MessageStream stream = Robolectric.buildActivity(MessageStream.class).setup().get();
		ViewGroup messages = (ViewGroup) stream.findViewById(R.id.messagesCanvas);
		assertEquals(1, messages.getChildCount());
		assertTrue(((TextView) messages.getChildAt(0)).getText().toString().startsWith("bob writes:"));
		assertTrue(((TextView) messages.getChildAt(0)).getText().toString().endsWith("\nHello"));
		// An empty reply is refused with an alert, and the canvas still holds one message.
		stream.sendReply(null);
		assertEquals(stream.getString(R.string.messageController_noTextError), lastAlert());
		((EditText) stream.findViewById(R.id.replyText)).setText("Thanks");
		stream.sendReply(null);
		settle();
		assertEquals(2, messages.getChildCount());

		loginAgain("bob");
		// The other side now sees the reply first, from the owner and marked new.
		assertEquals("Thanks", Core.messageStreams[0].getText());
		assertEquals("alice", Core.messageStreams[0].getSenderUsername());
		assertEquals("new", Core.messageStreams[0].getStatus());
	}
}
