/*
 * A plain data object for the app's stored options and counters. It holds an id, two monitoring
 * switches, the received and sent SMS totals, and the same option flags and total-mode contact
 * that SettingsActivity edits. It has no logic, and each private field is read and written only
 * through its getter and setter.
 */
package com.brivelia.textmymail;

/**
 * This class holds the app settings
 */
public class SettingsHolder
{
	private long id;
	private boolean monitorEmails;
	private boolean monitorSMS;
	
	/**
	 * The totals are boxed Integers that start out null rather than 0. Unboxing one before it has
	 * been set throws a NullPointerException.
	 */
	private Integer totalSMSRx;
	private Integer totalSMSSent;
	private boolean showSMSNotifications;
	private boolean sendAckEmails;
	private boolean onlyUseApprovedSenders;
	private boolean useConvMode;
	private boolean useTotalMode;
	private boolean delOriginalEmail;
	
	/**
	 * Used with useTotalMode. SettingsActivity validates it as a phone number before saving while
	 * that mode is on.
	 */
	private String totalContact;
			
	public boolean isDelOriginalEmail()
	{
		return delOriginalEmail;
	}

	public void setDelOriginalEmail(boolean delOriginalEmail)
	{
		this.delOriginalEmail = delOriginalEmail;
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}
	
	public boolean isShowSMSNotifications()
	{
		return showSMSNotifications;
	}

	public void setShowSMSNotifications(boolean showSMSNotifications)
	{
		this.showSMSNotifications = showSMSNotifications;
	}

	public boolean isSendAckEmails()
	{
		return sendAckEmails;
	}

	public void setSendAckEmails(boolean sendAckEmails)
	{
		this.sendAckEmails = sendAckEmails;
	}

	public Integer getTotalSMSSent()
	{
		return totalSMSSent;
	}

	public void setTotalSMSSent(Integer totalSMSSent)
	{
		this.totalSMSSent = totalSMSSent;
	}

	public boolean isMonitorEmails()
	{
		return monitorEmails;
	}

	public void setMonitorEmails(boolean monitorEmails)
	{
		this.monitorEmails = monitorEmails;
	}

	public boolean isMonitorSMS()
	{
		return monitorSMS;
	}

	public void setMonitorSMS(boolean monitorSMS)
	{
		this.monitorSMS = monitorSMS;
	}

	public Integer getTotalSMSRx()
	{
		return totalSMSRx;
	}

	public void setTotalSMSRx(Integer totalSMSRx)
	{
		this.totalSMSRx = totalSMSRx;
	}

	public boolean isOnlyUseApprovedSenders()
	{
		return onlyUseApprovedSenders;
	}

	public void setOnlyUseApprovedSenders(boolean onlyUseApprovedSenders)
	{
		this.onlyUseApprovedSenders = onlyUseApprovedSenders;
	}

	public boolean isUseConvMode()
	{
		return useConvMode;
	}

	public void setUseConvMode(boolean useConvMode)
	{
		this.useConvMode = useConvMode;
	}

	public boolean isUseTotalMode()
	{
		return useTotalMode;
	}

	public void setUseTotalMode(boolean useTotalMode)
	{
		this.useTotalMode = useTotalMode;
	}

	public String getTotalContact()
	{
		return totalContact;
	}

	public void setTotalContact(String totalContact)
	{
		this.totalContact = totalContact;
	}
}
