package com.brivelia.textmymail;

/**
 * One SMS destination of an e-mail request, kept so that an SMS answering it can be forwarded
 * to the request's sender.
 */
public class ContactDetail {
	private String contactName;
	private String emailAddress;
	private String subject;
	private int numDestinations;
	private String userComment;
	private String fullNumber;

	public ContactDetail(String contactName, String emailAddress, String subject, int numDestinations, String userComment) {
		this.contactName = contactName;
		this.emailAddress = emailAddress;
		this.subject = subject;
		this.numDestinations = numDestinations;
		this.userComment = userComment;
	}

	public String getContactName() {
		return contactName;
	}
	public String getEmailAddress() {
		return emailAddress;
	}
	public String getSubject() {
		return subject;
	}
	public int getNumDestinations() {
		return numDestinations;
	}
	public String getUserComment() {
		return userComment;
	}
	public String getFullNumber() {
		return fullNumber;
	}
	public void setFullNumber(String fullNumber) {
		this.fullNumber = fullNumber;
	}
}
