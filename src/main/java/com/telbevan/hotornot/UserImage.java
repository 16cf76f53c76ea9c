/*
 * Holds one photo's data as plain strings. The no-argument constructor leaves every field as "",
 * so its getters return "" rather than null. Votes and rating stay text, such as "2" and "7.5".
 */
package com.telbevan.hotornot;

/**
 * A photo of a user, as the server describes it.
 */
public class UserImage {
	private String imageID = "";
	private String username = "";
	private String city = "";
	private String country = "";
	private String statement = "";
	private String votes = "";
	private String rating = "";

	public UserImage() {
	}

	public UserImage(String imageID, String username, String city, String country, String statement, String votes, String rating) {
		this.imageID = imageID;
		this.username = username;
		this.city = city;
		this.country = country;
		this.statement = statement;
		this.votes = votes;
		this.rating = rating;
	}

	public String getImageID() { return imageID; }
	/**
	 * imageID is the only field that can change after construction.
	 */
	public void setImageID(String imageID) { this.imageID = imageID; }
	public String getUsername() { return username; }
	public String getCity() { return city; }
	public String getCountry() { return country; }
	public String getStatement() { return statement; }
	public String getVotes() { return votes; }
	public String getRating() { return rating; }
}
