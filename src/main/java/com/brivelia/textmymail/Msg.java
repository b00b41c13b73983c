/*
 * Holds one mail to be sent as SMS: sender, subject, body, timing and comment fields, a Thread
 * reference, and the list of destination numbers. The two checks at the end walk that destination
 * list, so smsNumbers must be set before either is called.
 */
package com.brivelia.textmymail;

import java.util.ArrayList;
import java.util.Calendar;

public class Msg {
	private Thread delayThread;
	private String fromEmail;
	private String subject;
	private Long primaryIdent;
	private Calendar sendDate;
	private int partSize;
	private String msgBody;
	private ArrayList<SMSDest> smsNumbers;
	private Calendar expiryTime;
	private String userComment;

	public Thread getDelayThread() {
		return delayThread;
	}
	public void setDelayThread(Thread delayThread) {
		this.delayThread = delayThread;
	}
	public String getFromEmail() {
		return fromEmail;
	}
	public void setFromEmail(String fromEmail) {
		this.fromEmail = fromEmail;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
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
	public int getPartSize() {
		return partSize;
	}
	public void setPartSize(int partSize) {
		this.partSize = partSize;
	}
	public String getMsgBody() {
		return msgBody;
	}
	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}
	public ArrayList<SMSDest> getSmsNumbers() {
		return smsNumbers;
	}
	public void setSmsNumbers(ArrayList<SMSDest> smsNumbers) {
		this.smsNumbers = smsNumbers;
	}
	public Calendar getExpiryTime() {
		return expiryTime;
	}
	public void setExpiryTime(Calendar expiryTime) {
		this.expiryTime = expiryTime;
	}
	public String getUserComment() {
		return userComment;
	}
	public void setUserComment(String userComment) {
		this.userComment = userComment;
	}
	
	/**
	 * True once every destination has finished sending and, where the send succeeded, also has a
	 * delivery result; a failed send counts as settled without delivery. For example, one
	 * destination that sent successfully and is still awaiting delivery makes this false. An empty
	 * list gives true.
	 */
	public boolean areAllAccountedFor(){
		boolean rtn = true;
		for (SMSDest one : smsNumbers){
			if (!one.isSentComplete() || (one.isSentSuccess() && !one.isDeliveredComplete())){
				rtn = false;
				break;
			}
		}
		return rtn;
	}
	
	/**
	 * True only if every destination reports successful delivery, and the loop stops at the first
	 * one that does not. An empty list gives true.
	 */
	public boolean areAllSuccessful(){
		boolean rtn = true;
		for (SMSDest one : smsNumbers){
			if (!one.isDeliveredSuccess()){
				rtn = false;
				break;
			}
		}
		return rtn;
	}
	
}
