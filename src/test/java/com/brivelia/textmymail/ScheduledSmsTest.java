/*
 * Checks requests whose subject adds AT and a time after the number: the service holds such a
 * request as waiting, shows it on the main screen and the waiting screen, stores it through
 * MailDataSource, and sends it once its time comes. Removing it on the waiting screen ends its
 * delay thread without a send. A newly started service loads waiting records from the database and
 * sends them. A past or unreadable time gets a reply and nothing is queued.
 */
package com.brivelia.textmymail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class ScheduledSmsTest extends AppTestBase {

	/** A time as the app reads it after AT (the locale's short date and time). */
	static String at(Date date) {
		// The no-argument SimpleDateFormat uses the default locale's short pattern, which has no
		// seconds, so any time written here is read back at the minute.
		return " AT " + new SimpleDateFormat().format(date);
	}

	/**
	 * Each call opens a new data source on the app context; only the direct writes in the third
	 * test close theirs.
	 */
	MailDataSource openData() {
		MailDataSource data = new MailDataSource(app);
		data.open();
		return data;
	}

	@Test
	public void scheduledRequestWaitsThenIsSentAtItsTime() throws Exception {
		launchLoggedIn();
		// the time has minutes only: the next whole minute, with a few seconds to spare
		Calendar when = Calendar.getInstance();
		// Example: at 12:00:50, adding 65 s gives 12:01:55, and zeroing the seconds gives
		// 12:01:00, ten seconds ahead. The target always lands between just over 5 and 65 seconds
		// away, inside the 90 s wait below.
		when.add(Calendar.SECOND, 65);
		when.set(Calendar.SECOND, 0);
		when.set(Calendar.MILLISECOND, 0);
		mailFrom(BOB, "SMS: 5551234" + at(when.getTime()), "Happy birthday to you");

		waitFor(() -> "1".equals(text(R.id.txtTotMailsWaitingVal)), "listed as waiting");
		activity.findViewById(R.id.viewWaitingBtn).performClick();
		// The click only records the started intent on the Robolectric shadow, so the waiting
		// screen is built from that intent by hand.
		ActivityController<ViewWaitingActivity> screen = Robolectric.buildActivity(ViewWaitingActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		String line = ((ListView) screen.get().findViewById(android.R.id.list)).getItemAtPosition(0).toString();
		// The row ends with the number and the body cut to ten characters plus "...".
		assertTrue(line, line.endsWith("\r\n5551234 | Happy birt..."));
		assertEquals(0, service.getTotSmsSent());
		screen.get().findViewById(R.id.btnCloseWaiting).performClick();
		// The screen is torn down before the send, so its adapter below still holds the stale row.
		screen.pause().stop().destroy();

		waitFor(() -> service.getTotSmsSent() == 1, "sent at its time", 90000);
		// Proves the send did not come before the requested minute.
		assertTrue(System.currentTimeMillis() >= when.getTimeInMillis());
		waitFor(() -> "0".equals(text(R.id.txtTotMailsWaitingVal)), "gone from the list");
		assertTrue(openData().getAllWaiting().isEmpty());
		// the closed screen no longer follows the service
		assertEquals(1, screen.get().getListAdapter().getCount());
	}

	@Test
	public void waitingMessageRemovedFromTheScreenIsNeverSent() throws Exception {
		launchLoggedIn();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		mailFrom(BOB, "SMS: 5551234" + at(tomorrow.getTime()), "Later");
		waitFor(() -> service.getNumWaitingMsgs() == 1, "waiting");
		// The delay thread is taken before removal so the test can see it end afterwards.
		Thread delay = service.getWaitingMessageList().valueAt(0).getDelayThread();

		activity.findViewById(R.id.viewWaitingBtn).performClick();
		ViewWaitingActivity waiting = Robolectric.buildActivity(ViewWaitingActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		waiting.findViewById(R.id.btnRemoveSmsWaiting).performClick();
		// With only one row, removal empties both the list and the database table.
		assertEquals(0, ((ListView) waiting.findViewById(android.R.id.list)).getCount());
		assertTrue(openData().getAllWaiting().isEmpty());
		waitFor(() -> !delay.isAlive(), "delay stopped");
		assertEquals(0, service.getTotSmsSent());
	}

	@Test
	public void waitingMessagesInTheDatabaseAreSentByANewService() {
		// One record is due in 2 s and one fell due an hour ago; both are written before any
		// service runs, so the service can only learn of them from the database.
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.SECOND, 2);
		Calendar passed = Calendar.getInstance();
		passed.add(Calendar.HOUR, -1);
		MailDataSource data = openData();
		data.createWaiting(waitingMsg(1L, soon, "5551234"));
		data.createWaiting(waitingMsg(2L, passed, "5552222"));
		data.close();

		launch();
		waitFor(() -> service.getTotSmsSent() == 1, "the missed one sent at once");
		// The overdue record is sent at once, ahead of the one still pending.
		assertEquals("5552222", EmailToSmsTest.lastSms().getDestinationAddress());
		waitFor(() -> service.getTotSmsSent() == 2, "the other sent once due");
		waitFor(() -> service.getNumWaitingMsgs() == 0, "list emptied");
		assertTrue(openData().getAllWaiting().isEmpty());
	}

	/**
	 * Builds a stored waiting message by hand; each record needs its own ident.
	 */
	static Msg waitingMsg(long ident, Calendar sendDate, String number) {
		Msg msg = new Msg();
		msg.setPrimaryIdent(ident);
		msg.setSendDate(sendDate);
		msg.setFromEmail(BOB);
		msg.setSubject("SMS: " + number);
		msg.setMsgBody("Hi");
		msg.setSmsNumbers(new ArrayList<>(Arrays.asList(new SMSDest(number, number))));
		return msg;
	}

	@Test
	public void pastOrUnreadableTimesGetRepliesAndNothingIsSent() throws Exception {
		launchLoggedIn();
		Calendar past = Calendar.getInstance();
		past.add(Calendar.HOUR, -2);
		mailFrom(BOB, "SMS: 5551234" + at(past.getTime()), "Too late");
		waitForReply(BOB, "at a time that has already passed");
		// "teatime" is not a date, so parsing the AT part fails.
		mailFrom(BOB, "SMS: 5551234 AT teatime", "When?");
		waitForReply(BOB, "the date and time after AT could not be read");
		// Neither rejected request is queued or sent.
		assertEquals(0, service.getTotSmsSent());
		assertEquals(0, service.getNumWaitingMsgs());
	}
}
