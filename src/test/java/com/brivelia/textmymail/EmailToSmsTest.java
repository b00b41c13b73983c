/*
 * Drives whole SMS requests end to end. A mail is put in the owner's inbox, the running service
 * picks it up, and the shadow SmsManager records what was texted. Cases cover destinations from
 * the subject, contacts and attachments, replies about bad destinations, delivery reports built
 * from sent and delivered receipts, expiry of missing receipts, total mode forwarding and the
 * approved sender list. The service works in the background, so results are awaited with waitFor
 * or waitForReply rather than read at once.
 */
package com.brivelia.textmymail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailToSmsTest extends AppTestBase {

	/**
	 * The shadow keeps only the last multipart send, so a test that texts several numbers can
	 * check just the final destination.
	 */
	static ShadowSmsManager.TextMultipartParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
	}

	@Test
	public void smsRequestSendsTheBodyToNumbersAndContactNames() throws Exception {
		FakeContacts.phone.put("Jane", "5559876");
		FakeContacts.sim.put("Sam", "5554444");
		launchLoggedIn();
		// The subject lists a number, a phone contact and a SIM contact written in lower case. The
		// body's HTML tags and the quoted text from "On Monday ... wrote:" onward are expected to
		// be gone, leaving "Hello there\n".
		mailFrom("Bob <" + BOB + ">", "SMS: 5551234, Jane, sam // note", "<b>Hello</b> there\nOn Monday " + OWNER + " wrote:\n> old text");

		waitFor(() -> service.getTotSmsSent() == 3, "three SMS sent");
		// Destinations are texted in the order listed, so the last send goes to the third one, the
		// SIM contact.
		assertEquals("5554444", lastSms().getDestinationAddress());
		assertEquals(Arrays.asList("Hello there\n"), lastSms().getParts());
		Msg sent = service.getMsgs().values().iterator().next();
		assertEquals("5551234", sent.getSmsNumbers().get(0).getPhoneNumber());
		assertEquals("5559876", sent.getSmsNumbers().get(1).getPhoneNumber());
		assertEquals("Jane", sent.getSmsNumbers().get(1).getContactName());
		assertEquals("3", text(R.id.textTotMsgsSentVal));
	}

	@Test
	public void attachedLinesAddDestinations() throws Exception {
		FakeContacts.phone.put("Jane", "5559876");
		launchLoggedIn();
		MimeBodyPart text = new MimeBodyPart();
		text.setText("Meeting moved");
		MimeBodyPart list = new MimeBodyPart();
		list.setText("5553333\nJane\n");
		list.setFileName("numbers.txt");
		list.setDisposition(MimeBodyPart.ATTACHMENT);
		// The text part gives the message and each line of the attachment adds a destination. The
		// subject's number plus two lines makes three SMS.
		requestWithBody(new MimeMultipart(text, list));

		waitFor(() -> service.getTotSmsSent() == 3, "three SMS sent");
		assertEquals("5559876", lastSms().getDestinationAddress());
		assertEquals(Arrays.asList("Meeting moved\n"), lastSms().getParts());

		// an alternative body with a plain text part only
		MimeBodyPart plain = new MimeBodyPart();
		plain.setText("Plain only");
		// The counter goes from 3 to 4, so waiting for 4 isolates this second request.
		requestWithBody(new MimeMultipart("alternative", plain));
		waitFor(() -> service.getTotSmsSent() == 4, "plain alternative sent");
		assertEquals(Arrays.asList("Plain only\n"), lastSms().getParts());
	}

	private void requestWithBody(MimeMultipart body) throws Exception {
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
		message.setFrom(new InternetAddress(BOB));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress(OWNER));
		message.setSubject("SMS: 5551234");
		message.setContent(body);
		deliver(message);
	}

	@Test
	public void unrecognisedOrMissingDestinationsGetReplies() throws Exception {
		launchLoggedIn();
		mailFrom(BOB, "SMS: 5551234, Nobody", "Hi");
		// "Nobody" matches no contact, so a reply names it while 5551234 is still texted.
		MimeMessage reply = waitForReply(BOB, "was not recognised as a number");
		assertTrue(body(reply).contains("The destination not matched was:\r\n\r\nNobody\r\n"));
		waitFor(() -> service.getTotSmsSent() == 1, "the valid number still texted");

		// With no destination recognised, the whole request is refused and the counter stays at 1.
		mailFrom(BOB, "SMS: Nobody, Someone", "Hi");
		waitForReply(BOB, "the request in it was not valid");
		assertEquals(1, service.getTotSmsSent());
	}

	@Test
	public void deliveryReportFollowsEveryPartsReceipts() throws Exception {
		launchLoggedIn();
		// The 51 character sentence repeated four times and trimmed gives 203 characters, more
		// than one SMS holds. The send is therefore split into two parts, each with its own sent
		// and delivery intent.
		String longBody = "This message is long enough to need two SMS parts. ".repeat(4).trim();
		mailFrom(BOB, "SMS: 5551234", longBody);
		waitFor(() -> service.getTotSmsSent() == 1, "SMS sent");
		List<PendingIntent> sent = lastSms().getSentIntents();
		List<PendingIntent> delivered = lastSms().getDeliveryIntents();
		assertEquals(2, sent.size());

		receipt(sent.get(0), Activity.RESULT_OK);
		receipt(sent.get(1), Activity.RESULT_OK);
		receipt(delivered.get(0), Activity.RESULT_OK);
		// The message stays tracked until every part has a delivery receipt, so after three of the
		// four receipts it is still held.
		assertEquals(1, service.getMsgs().size());
		receipt(delivered.get(1), Activity.RESULT_CANCELED);

		MimeMessage report = waitForReply(BOB, "Delivery Report for SMS: 5551234");
		assertTrue(body(report).contains(longBody));
		// One failed part makes the delivery column read FAILED, even though the sent column reads
		// SUCCESS.
		assertTrue(body(report).contains("5551234 | 5551234 | SUCCESS | FAILED"));
		waitFor(() -> service.getMsgs().isEmpty(), "message dropped after its report");
	}

	private void receipt(PendingIntent pendingIntent, int resultCode) {
		// Replays the intent stored in the pending intent as an ordered broadcast carrying the
		// given result code, as the radio would. It then idles so the receivers run before the
		// test goes on.
		app.sendOrderedBroadcast(shadowOf(pendingIntent).getSavedIntent(), null, null, null, resultCode, null, null);
		idle();
	}

	@Test
	public void missingReceiptsAreReportedAsTimedOut() throws Exception {
		launchLoggedIn();
		mailFrom(BOB, "SMS: 5551234", "Hi");
		waitFor(() -> service.getTotSmsSent() == 1, "SMS sent");
		receipt(lastSms().getSentIntents().get(0), Activity.RESULT_OK);
		Calendar past = Calendar.getInstance();
		past.add(Calendar.MINUTE, -1);
		// Moving the expiry a minute into the past lets the next doChecks treat the missing
		// delivery receipt as timed out without waiting.
		service.getMsgs().values().iterator().next().setExpiryTime(past);

		service.doChecks();
		MimeMessage report = waitForReply(BOB, "Delivery Report for SMS: 5551234");
		assertTrue(body(report).contains("5551234 | 5551234 | SUCCESS | Timed out waiting for delivery report"));
		assertTrue(service.getMsgs().isEmpty());
	}

	@Test
	public void totalModeSendsEveryOutsideMailAsIntroAndParts() throws Exception {
		// both mails wait in the inbox before log-in: GreenMail's IDLE can drop a connection that gets two at once
		launch();
		// The settings go straight to the service before log-in, so both waiting mails are handled
		// under total mode.
		service.setSendAckEmails(false);
		service.setUseTotalMode(true);
		service.setTotalContact("5557777");
		mailFrom(OWNER, "Note to self", "Not for SMS");
		mailFrom("Bob <" + BOB + ">", "Lunch", "Lunch at noon?");
		login(OWNER, PASSWORD, false);

		// The owner's own mail is not forwarded. Bob's mail yields an intro SMS and one part,
		// which makes two sends.
		waitFor(() -> service.getTotSmsSent() == 2, "intro and one part sent");
		assertEquals("5557777", lastSms().getDestinationAddress());
		assertEquals("Part 1/1\r\nFrom: Bob <" + BOB + ">\r\nSubject: Lunch\r\nMessage:\r\nLunch at noon?", String.join("", lastSms().getParts()));
		// Total mode sends ask for no receipts, so nothing is tracked and the message list stays
		// empty.
		assertTrue(lastSms().getSentIntents() == null);
		assertTrue(service.getMsgs().isEmpty());
	}

	@Test
	public void onlyApprovedSendersAreServed() throws Exception {
		launchLoggedIn();
		service.setApprovedSenders(new ArrayList<>(Arrays.asList(BOB)));
		service.setOnlyUseApprovedSenders(true);
		mailFrom("eve@example.com", "SMS: 5551234", "Hi");
		waitForReply("eve@example.com", "Request from an unapproved sender");
		// the refusal is logged just after its reply goes out
		waitFor(() -> service.getReportReply().contains("SMS send request received from unapproved sender: eve@example.com"), "refusal logged");
		// an approved address in the display name approves nobody
		mailFrom("\"" + BOB + "\" <mallory@example.com>", "SMS: 5551234", "Hi");
		waitForReply("mallory@example.com", "Request from an unapproved sender");

		mailFrom(BOB, "SMS: 5551234", "Hi");
		// The counter reaching 1 only here shows that the two refused requests sent nothing.
		waitFor(() -> service.getTotSmsSent() == 1, "approved sender served");
	}
}
