/*
 * Checks that incoming SMS are forwarded by email. Raw GSM deliver PDUs are broadcast as the
 * platform's SMS_RECEIVED intent, and the test SMTP server shows what was mailed. An answer from a
 * number that a request texted goes back to that request's sender under a "Re:" subject. A text
 * from any other number goes to the owner, with the contact name and the number in the subject.
 * Nothing is forwarded while the switch is off.
 */
package com.brivelia.textmymail;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CompoundButton;

import com.android.internal.telephony.GsmAlphabet;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

import javax.mail.internet.MimeMessage;

public class SmsToEmailTest extends AppTestBase {

	/** An SMS arriving as the radio hands it on: one GSM deliver PDU per part. */
	void receiveSms(String from, String... parts) throws Exception {
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			ByteArrayOutputStream pdu = new ByteArrayOutputStream();
			pdu.write(0x00); // no service centre address
			pdu.write(parts.length > 1 ? 0x44 : 0x04); // SMS-DELIVER, with a user data header when in parts
			// The address length counts digits, not bytes: 7 for "5551234".
			pdu.write(from.length());
			pdu.write(0x81);
			// Digits are stored two per byte with each pair swapped, padded with F when odd:
			// "5551234F" gives 0x55, 0x15, 0x32, 0xF4.
			String digits = from.length() % 2 == 1 ? from + "F" : from;
			for (int d = 0; d < digits.length(); d += 2) {
				pdu.write(Integer.parseInt("" + digits.charAt(d + 1) + digits.charAt(d), 16));
			}
			pdu.write(0x00); // protocol
			pdu.write(0x00); // GSM 7-bit
			pdu.writeBytes(new byte[] { 0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00 });
			// The header is added only for multi-part texts; it carries the part count and the
			// 1-based index of this part, so the receiver can join the parts in order.
			byte[] header = parts.length > 1 ? new byte[] { 5, 0, 3, 7, (byte) parts.length, (byte) (i + 1) } : null;
			pdu.writeBytes(header == null ? GsmAlphabet.stringToGsm7BitPacked(parts[i]) : GsmAlphabet.stringToGsm7BitPackedWithHeader(parts[i], header));
			pdus[i] = pdu.toByteArray();
		}
		// The "3gpp" format makes the PDUs parse as GSM.
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", pdus);
		intent.putExtra("format", "3gpp");
		app.sendBroadcast(intent);
		// Runs the queued main-looper work so the receiver handles the broadcast before the test
		// goes on.
		idle();
	}

	/**
	 * Forwarding happens only while this switch is on.
	 */
	void forwardSms() {
		((CompoundButton) activity.findViewById(R.id.swtchSMSRx)).setChecked(true);
	}

	@Test
	public void answerToARequestGoesBackToItsSender() throws Exception {
		launchLoggedIn();
		forwardSms();
		mailFrom("Bob <" + BOB + ">", "SMS: 5551234 // dinner", "Dinner at eight?");
		waitFor(() -> service.getTotSmsSent() == 1, "SMS sent");

		// The SMS comes from the number the request texted, so the answer goes to the request's
		// sender and not to the owner.
		receiveSms("5551234", "Yes please");
		MimeMessage reply = waitForReply(BOB, "Re: SMS: 5551234 // dinner");
		assertEquals("Yes please", body(reply));
		waitFor(() -> "1".equals(text(R.id.txtTotMailsSentVal)), "forwarded count");
	}

	@Test
	public void smsFromAnotherNumberGoesToTheOwnerJoined() throws Exception {
		// The fake contacts map gives the number a name for the subject.
		FakeContacts.phone.put("Jane", "5559876");
		launchLoggedIn();
		forwardSms();
		receiveSms("5559876", "The first part and ", "the second part");
		MimeMessage reply = waitForReply(OWNER, "SMS-IN: Jane (5559876)");
		assertEquals("The first part and the second part", body(reply));
		waitFor(() -> "1".equals(text(R.id.txtTotMailsSentVal)), "forwarded count");

		// a short code has fewer digits than the conversation key
		receiveSms("1234", "Your code");
		assertEquals("Your code", body(waitForReply(OWNER, "(1234)")));
	}

	@Test
	public void nothingIsForwardedWhileTheSwitchIsOff() throws Exception {
		launchLoggedIn();
		receiveSms("5559876", "Hello");
		// Leaves time for a forward that should not happen before the mailbox is checked.
		Thread.sleep(1000);
		idle();
		assertEquals(0, smtp.getReceivedMessages().length);
		assertEquals("0", text(R.id.txtTotMailsSentVal));
	}
}
