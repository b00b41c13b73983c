/*
 * Holds one row of the waiting-message list: the message's identifier, send date, first contact
 * name and a body preview. toString gives the text the list adapter shows.
 */
package com.brivelia.textmymail;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class WaitingLineItem {
	
	/**
	 * Identifier passed to MainService.removeWaitingMsg when this row is removed.
	 */
	private Long primaryIdent;
	private Calendar sendDate;
	private String startBodyText;
	private String firstContactName;

	public WaitingLineItem(Long primaryIdent, Calendar sendDate, String firstContactName, String startBodyText){
		this.primaryIdent = primaryIdent;
		this.sendDate = sendDate;
		this.startBodyText = startBodyText;
		this.firstContactName = firstContactName;
	}
	
	public String getFirstContactName(){
		return this.firstContactName;
	}
	
	public void setFirstContactName(String firstContactName){
		this.firstContactName = firstContactName;
	}
	
	public Long getPrimaryIdent() {
		return primaryIdent;
	}

	public void setPrimaryIdent(Long primaryIdent) {
		this.primaryIdent = primaryIdent;
	}

	public Calendar getSendDate() {
		return sendDate;
	}
	
	public void setSendDate(Calendar sendDate) {
		this.sendDate = sendDate;
	}

	public String getStartBodyText() {
		return startBodyText;
	}

	public void setStartBodyText(String startBodyText) {
		this.startBodyText = startBodyText;
	}

	public String toString(){
		// Renders the date in the device locale's short date and time form, leaving it empty when
		// sendDate is null. A CRLF break follows, then the contact name and preview joined by " |
		// ".
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,  DateFormat.SHORT,  Locale.getDefault());
		String strDate = "";
		if (this.sendDate != null) strDate = df.format(this.sendDate.getTime());
		return strDate + " \r\n" + this.firstContactName + " | " + this.startBodyText;
	}
}
