/*
 * Handles three kinds of broadcast for MainService. When forwarding is enabled, an incoming SMS is
 * decoded from its PDUs and matched to a conversation by a key taken from the sender's number. It
 * is then emailed on a new thread, with a subject that depends on whether and how the sender was
 * known. SMS_SENT and SMS_DELIVERED reports carry msgIndex and numIndex extras, which select the
 * pending message and the destination whose part counter is bumped. Once a message has all its
 * reports, another thread emails a delivery report to its sender and removes the message. Each
 * failure is written to MainService's history with a numbered tag.
 */
package com.brivelia.textmymail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

public class ServiceBroadcastReceiver extends BroadcastReceiver{
	/**
	 * Owns the conversation list, the pending messages, the settings and the email helper; every
	 * path in this class reads from it or writes to it.
	 */
	MainService myService;
	
	public ServiceBroadcastReceiver(MainService ms) {
		this.myService = ms;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String strAction = null;

		try {          
		  strAction = intent.getAction(); 
		  
		  // Incoming texts are ignored entirely while forwarding is switched off in the service.
		  if (strAction.equals("android.provider.Telephony.SMS_RECEIVED") && myService.isEnableSMSForwarding())
		  {
			Bundle bundle = intent.getExtras();
			if (bundle == null)
				return;
						
			String msgContent = null;
			boolean unsolicited = false;
			boolean sentFromSelf = false;
			boolean multiSentSource = false;
			
			// Each entry in the pdus extra is the raw byte form of one message part, so a long
			// text arrives as several entries in one broadcast.
			Object[] pdus = (Object[]) bundle.get("pdus");
			SmsMessage[] msgs = new SmsMessage[pdus.length];
			
			for (int i = 0; i < msgs.length; i++)
			{
				msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
			}
			String msg_from = msgs[0].getOriginatingAddress();
			// The key uses the last five digits, so "+15551234567" and "5551234567" both map to
			// the same conversation.
			String minID = conversationKey(msg_from);
			
			ContactDetail contact = myService.getConversationList().get(minID);
			// An unknown sender gets a temporary contact addressed to getUserEmail(), and the email
			// is titled as unsolicited.
			if (contact == null)
			{
				unsolicited = true;
				String contactName = myService.getNameFromMainContacts(msg_from);				
				contact = new ContactDetail(contactName, myService.getUserEmail(), null, 0, "");
				contact.setFullNumber(msg_from);
			}
			else
			{
					// The multi-recipient flag is set when the stored conversation had more than
					// one destination. The sent-from-self flag is set when the contact's email
					// contains the user's own address. Both flags steer the email subject.
					if (contact.getNumDestinations() > 1)
						multiSentSource = true;
					if (contact.getEmailAddress().contains(myService.getUserEmail()))
						sentFromSelf = true;						
				}
			try {				
					// A single part, or a replace-type message, uses the first part's display
					// body. Otherwise the bodies of parts from the first part's sender are joined
					// in arrival order.
					if (msgs.length == 1 || msgs[0].isReplace())
					{
						msgContent = msgs[0].getDisplayMessageBody();
					}
					else
					{	
						StringBuilder bodyText = new StringBuilder();
						for (int i = 0; i < msgs.length; i++)
						{
							if (msg_from.equals(msgs[i].getOriginatingAddress()))
							{
								bodyText.append(msgs[i].getMessageBody());	
							}	
						}
						msgContent = bodyText.toString();
					}
					myService.writeToHistory(myService.getString(R.string.SerBroadRx_SMS_Received_Sender) + " " + contact.getContactName());
			  } catch (Exception ex) {
					myService.writeToHistory(myService.getString(R.string.SerBroadRx_Problem_has_occurred) + "6: " + ex.getMessage());
			  }	
			// ---start a separate thread to send the message.---
			Thread t = new Thread(new SendInBack(contact, msgContent, unsolicited, sentFromSelf, multiSentSource), "EmailForward");
			t.start();
			// ---end of sending---
		  }
		} catch (Exception ex) {
			myService.writeToHistory(myService.getString(R.string.SerBroadRx_Problem_has_occurred) + "7a: " + ex.getMessage());
		}	
		// next section is for all outgoing text messages
		try {
			if (strAction.equals("SMS_SENT"))
			{
				// -1 is the default when an extra is missing, and such a report is dropped.
				int numIndex = intent.getIntExtra("numIndex", -1);
				int msgIndex = intent.getIntExtra("msgIndex", -1);
				if (numIndex == -1 || msgIndex == -1)
					return;
				// A null entry means no pending message is held under that index, and the report
				// is ignored.
				if (myService.getMsgs().get(msgIndex) == null)
					return;
				
				// Only RESULT_OK counts as a sent part. Every error code, whether listed or not,
				// counts as a failed part, so each report adds to exactly one of the two counters.
				switch (getResultCode())
				{
					case Activity.RESULT_OK:
						myService.getMsgs().get(msgIndex).getSmsNumbers().get(numIndex).partSentSuccess();
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						 myService.getMsgs().get(msgIndex).getSmsNumbers().get(numIndex).partSentFailed();
						 break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						myService.getMsgs().get(msgIndex).getSmsNumbers().get(numIndex).partSentFailed();
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						myService.getMsgs().get(msgIndex).getSmsNumbers().get(numIndex).partSentFailed();
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						myService.getMsgs().get(msgIndex).getSmsNumbers().get(numIndex).partSentFailed();
						break;

					default:
							 myService.getMsgs().get(msgIndex).getSmsNumbers().get(numIndex).partSentFailed();
				}				
				// check here if all receipts have been received then send email
			    checkReceipts(msgIndex);
			}
		} catch (Exception ex) {
			myService.writeToHistory(myService.getString(R.string.SerBroadRx_Problem_has_occurred) + "7b: " + ex.getMessage());
		}	
		try {
			if (strAction.equals("SMS_DELIVERED"))
			{
				int numIndex = intent.getIntExtra("numIndex", -1);
				int msgIndex = intent.getIntExtra("msgIndex", -1);
				
				if (numIndex == -1 || msgIndex == -1)
					return;
				if (myService.getMsgs().get(msgIndex) == null)
					return;
				switch (getResultCode())
				{					
					case Activity.RESULT_OK:
						 myService.getMsgs().get(msgIndex).getSmsNumbers().get(numIndex).partDeliveredSuccess();
						 break;
					default:
						 myService.getMsgs().get(msgIndex).getSmsNumbers().get(numIndex).partDeliveredFailed();
						 break;
				}
				// Delivery reports are checked as well, because the last outstanding report for a
				// message may be a delivery result rather than a send result.
				checkReceipts(msgIndex);
			}
			
		} catch (Exception ex) {
			myService.writeToHistory(myService.getString(R.string.SerBroadRx_Problem_has_occurred) + "7c: " + ex.getMessage());
		}	
	}	
	/**
	 * The conversation key is the first five characters of the stripped number reversed.
	 * For example, "5551234567" gives "76543". MainService files each destination texted under it.
	 */
	static String conversationKey(String number)
	{
		String minID = PhoneNumberUtils.getStrippedReversed(number);
		if (minID == null || minID.length() == 0)
			minID = "000000";
		
		// A null or empty stripped number yields the key "00000". A stripped result shorter than
		// five characters, such as "321", is returned whole.
		return minID.substring(0, Math.min(5, minID.length()));
	}
	
	private void checkReceipts(int msgIndex)
	{
		try
		{
			Msg msg = myService.getMsgs().get(msgIndex);
			// Runs after every sent or delivered report. The report thread starts only once the
			// message says all its reports are accounted for.
			if (msg.areAllAccountedFor())
			{
				Thread t = new Thread(new SendInBack(msgIndex), "EmailReply");
				t.start();
			}
		}
		catch (Exception ex)
		{
			myService.writeToHistory(myService.getString(R.string.SerBroadRx_Problem_has_occurred) + "7d: " + ex.getMessage());
		}
	}
	
	/**
	 * One Runnable covers both kinds of email. The index constructor sets ackEmail for a delivery
	 * report. The contact constructor copies what it needs from the ContactDetail up front, so
	 * run() never touches the contact itself.
	 */
	private class SendInBack implements Runnable 
	{
		int idx;
		boolean ackEmail;
		
		String emailDest;
		String contactName;		
		String msgContent;
		boolean unsolicited;
		boolean sentFromSelf;
		boolean multiSentSource;
		String origSubject;
		String origNumberSentFrom;
		String userComment;
		
		public SendInBack(int msgIndex)
		{
			this.idx = msgIndex;
			ackEmail = true;
		}
		public SendInBack(ContactDetail contact, String msgContent, boolean unsolicited, boolean sentFromSelf, boolean multiSentSource)
		{
			this.emailDest = contact.getEmailAddress();
			this.contactName = contact.getContactName();
			this.msgContent = msgContent;
			this.unsolicited = unsolicited;
			this.sentFromSelf = sentFromSelf;
			this.multiSentSource = multiSentSource;
			this.origSubject = contact.getSubject();
			this.origNumberSentFrom = contact.getFullNumber();
			// The comment gets a leading space so it can be appended straight after the contact
			// name in the subject.
			if (contact.getUserComment() != null)
				this.userComment = " " + contact.getUserComment();
			else
				this.userComment = "";
			ackEmail = false;
		}
		
		@Override
		public void run() {
			String addOrigNum = "";
			try
			{
				if (origNumberSentFrom != null) 
					addOrigNum = " (" + origNumberSentFrom + ") ";
					
				if (!ackEmail)
				{
					// An unsolicited sender gets "SMS-IN: name (number) ". A self-sent contact
					// gets the SMS-IN form, and any other multi-recipient contact gets "Re: SMS:
					// name". Any other single-destination contact replies on the original subject,
					// adding "Re: " only when the subject does not already start with "Re:". So
					// "Hello" becomes "Re: Hello", while "Re: Hello" stays as it is.
					String emailTitle;
					if (!unsolicited)
					{
						if (multiSentSource)
							if (sentFromSelf)
								emailTitle = "SMS-IN: " + contactName + addOrigNum + userComment;
							else
								emailTitle = "Re: SMS: " + contactName + userComment;
						else
						{
							if (sentFromSelf)
								emailTitle = "SMS-IN: " + contactName + addOrigNum + userComment;
							else
								if (origSubject.indexOf("Re:") == 0)
									emailTitle = origSubject;
								else
									emailTitle = "Re: " + origSubject;									
						}
					}
					else
						emailTitle = "SMS-IN: " + contactName + addOrigNum;   
					
					// The received total grows only when sendReply reports success.
					if (myService.getConUtil().sendReply(emailDest, emailTitle, msgContent))
					{
						myService.incrTotSmsRx();
					}
				}				
				else
				{
					Msg msg = myService.getMsgs().get(idx);
					myService.getConUtil().sendReply(msg.getFromEmail(), 
							myService.getString(R.string.MainService_Delivery_Report_for) + " " + 
							msg.getSubject(), myService.getValidReplyText(msg));
					
					// The message is removed whether or not sendReply succeeded, and the history
					// entry names the original sender's email.
					myService.getMsgs().remove(Integer.valueOf(idx));					
					myService.writeToHistory(myService.getString(R.string.SerBroadRx_SMS_Received_Dest) + " " + msg.getFromEmail());
				}				
			}
			catch (Exception ex) {
				myService.writeToHistory(myService.getString(R.string.SerBroadRx_Problem_has_occurred) + "5: " + ex.getMessage());
			}
		}
	}	
}
