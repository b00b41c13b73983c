/*
 * Checks the mail commands that are answered by mail instead of by SMS. These are a report of
 * counters and history, the help document, answers while listening is paused, a reply held in the
 * database while SMTP is down and sent on a later check, and the notification for a sent SMS. The
 * same commands work in different letter case, as the mixed spellings show.
 */
package com.brivelia.textmymail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.CompoundButton;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import javax.mail.internet.MimeMessage;

public class ReportHelpTest extends AppTestBase {

	@Test
	public void reportMailsTheCountersAndHistory() throws Exception {
		launchLoggedIn();
		mailFrom(BOB, "SMS: 5551234", "Hi");
		waitFor(() -> service.getTotSmsSent() == 1, "SMS sent");
		mailFrom(BOB, "TextMyMail: Report", "");
		String report = body(waitForReply(BOB, "Text My Mail Report"));
		assertTrue(report, report.contains("SMS messages sent: 1\r\n"));
		// History lines start with a space and end with CRLF.
		assertTrue(report, report.contains(" Logged in to e-mail account " + OWNER + "\r\n"));
		assertTrue(report, report.contains(" SMS sent to 5551234 (5551234)\r\n"));
	}

	@Test
	public void helpMailsTheHelpDocument() throws Exception {
		launchLoggedIn();
		// A semicolon after the keyword works as well as a colon.
		mailFrom(BOB, "textmymail; help", "");
		MimeMessage help = waitForReply(BOB, "Text My Mail Help Document");
		assertTrue(body(help).startsWith(app.getString(R.string.MainService_APP_USAGE)));
		assertTrue(body(help).contains(app.getString(R.string.MainService_APP_DISCLAIMER_Line_2)));
	}

	@Test
	public void pauseStopsSmsRequestsButReportsAreAnswered() throws Exception {
		launch();
		((CompoundButton) activity.findViewById(R.id.swtchListen)).setChecked(false);
		assertTrue(service.isPauseListening());
		mailFrom(BOB, "SMS: 5551234", "Hi");
		mailFrom(BOB, "TEXTMYMAIL: REPORT", "");
		// Both mails wait in the inbox until log-in. The report is answered, but the SMS request
		// is not served while paused.
		login(OWNER, PASSWORD, false);
		waitForReply(BOB, "Text My Mail Report");
		assertEquals(0, service.getTotSmsSent());
	}

	@Test
	public void replyThatFailsIsHeldAndSentOnceTheServerIsBack() throws Exception {
		launchLoggedIn();
		// With SMTP stopped, the help reply cannot go out and is kept among the held-up mails.
		smtp.stop();
		mailFrom(BOB, "TEXTMYMAIL: HELP", "");
		MailDataSource data = new MailDataSource(app);
		data.open();
		waitFor(() -> data.getHeldUpEmails().size() == 1, "reply held up");

		// A new SMTPS server on port 465 of the local host, with the same user, gives the retry
		// somewhere to deliver.
		smtp = new GreenMail(new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
		smtp.start();
		smtp.setUser(OWNER, OWNER, PASSWORD);
		// doChecks retries the held mail, after which none is left held.
		service.doChecks();
		waitForReply(BOB, "Text My Mail Help Document");
		assertTrue(data.getHeldUpEmails().isEmpty());
		data.close();
	}

	@Test
	public void sentSmsIsNotifiedAndBindingTheMainScreenClearsIt() throws Exception {
		launchLoggedIn();
		mailFrom(BOB, "SMS: 5551234", "Hi");
		waitFor(() -> service.getTotSmsSent() == 1, "SMS sent");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// the notification is posted just after the count goes up
		waitFor(() -> shadowOf(notifications).size() == 1, "SMS notified");
		assertEquals("An SMS has been sent", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));

		// Building a second main screen clears the notification. It is torn down afterwards so it
		// does not outlive the test.
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		assertEquals(0, shadowOf(notifications).size());
		second.pause().stop().destroy();
	}
}
