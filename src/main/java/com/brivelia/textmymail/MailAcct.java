package com.brivelia.textmymail;

/**
 * The mail account kept by MailDataSource; the password is held decrypted.
 */
public class MailAcct {
	private long id;
	private String acct;
	private String password;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getAcct() {
		return acct;
	}
	public void setAcct(String acct) {
		this.acct = acct;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
