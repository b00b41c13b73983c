/*
 * Holds one destination number, with an optional contact name, and counts per-part sent and
 * delivered results for a multipart text against an expected part total. setPartsTotal has to be
 * called before the status checks mean anything, since each one compares counter sums to that
 * total.
 */
package com.brivelia.textmymail;

public class SMSDest
{
	private int partsTotal = 0;
	private int partDelSuccessCount = 0;
	private int partDelFailedCount = 0;
	private int partSentSuccessCount = 0;
	private int partSentFailedCount = 0;
	private String phoneNumber;
	private String contactName;
	
	public SMSDest(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}
	public SMSDest(String phoneNumber, String contactName)
	{		
		this.phoneNumber = phoneNumber;
		this.contactName = contactName;
	}
	
	public String getPhoneNumber()
	{
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}
	public String getContactName()
	{
		return contactName;
	}
	public void setContactName(String contactName)
	{
		this.contactName = contactName;
	}
	
	public boolean isDeliveredSuccess()
	{
		return partDelSuccessCount == partsTotal;
	}	
	public boolean isDeliveredComplete()
	{
		// Complete means every part has reported, whether it succeeded or failed. For example, a
		// total of 3 with 2 delivered and 1 failed is complete but is not a delivered success.
		return ((this.partDelSuccessCount + this.partDelFailedCount) == this.partsTotal);
	}
	public boolean isSentSuccess()
	{
		return partSentSuccessCount == partsTotal;
	}	
	public boolean isSentComplete()
	{
		return ((this.partSentSuccessCount + this.partSentFailedCount) == this.partsTotal);
	}
	
	public void setPartsTotal(int partsTotal)
	{
		this.partsTotal = partsTotal;
	}
	public void partDeliveredSuccess()
	{
		this.partDelSuccessCount++;
	}
	public void partDeliveredFailed()
	{
		this.partDelFailedCount++;
	}
	public void partSentSuccess()
	{
		this.partSentSuccessCount++;
	}
	public void partSentFailed()
	{
		this.partSentFailedCount++;
	}
}
