package com.brivelia.textmymail;

/**
 * A reply e-mail that could not be sent, held until it can be sent again.
 */
public class EmailItem {
	private int id;
	private String destination;
	private String title;
	private String content;

	public EmailItem(int id, String destination, String title, String content) {
		this.id = id;
		this.destination = destination;
		this.title = title;
		this.content = content;
	}

	public EmailItem(String destination, String title, String content) {
		this.destination = destination;
		this.title = title;
		this.content = content;
	}

	public int getId() {
		return id;
	}
	public String getDestination() {
		return destination;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
}
