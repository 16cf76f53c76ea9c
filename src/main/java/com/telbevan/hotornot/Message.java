/*
 * Plain value holder for one message as read from a server answer. Every field starts as an empty
 * string, so the no-argument constructor gives a blank message, as Core uses for replyMessage. The
 * seven-argument constructor takes the fields in the order readMessage passes them.
 */
package com.telbevan.hotornot;

/**
 * A message of a message stream; a stream is listed by its latest message.
 */
public class Message {
	private String streamID = "";
	private String senderID = "";
	private String senderUsername = "";
	private String recipientID = "";
	private String date = "";
	private String text = "";
	private String status = ""; // "new" while unread

	public Message() {
	}

	public Message(String streamID, String senderID, String senderUsername, String recipientID, String date, String text, String status) {
		this.streamID = streamID;
		this.senderID = senderID;
		this.senderUsername = senderUsername;
		this.recipientID = recipientID;
		this.date = date;
		this.text = text;
		this.status = status;
	}

	public String getStreamID() { return streamID; }
	/**
	 * Only the stream id and the recipient id can be changed after construction; the other fields
	 * are read-only.
	 */
	public void setStreamID(String streamID) { this.streamID = streamID; }
	public String getSenderID() { return senderID; }
	public String getSenderUsername() { return senderUsername; }
	public String getRecipientID() { return recipientID; }
	public void setRecipientID(String recipientID) { this.recipientID = recipientID; }
	public String getDate() { return date; }
	public String getText() { return text; }
	public String getStatus() { return status; }
}
