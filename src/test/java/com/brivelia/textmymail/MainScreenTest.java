/*
 * Exercises the screens around MainActivity under Robolectric, with MainService bound by the base
 * class. It covers the launch state, the menu items and buttons that open other activities, and
 * the login form's checks. It also covers log-in with and without a kept account, disconnect and
 * reconnect, saving and cancelling settings, and resetting counters. Activities started for a
 * result are read from the shadow and built by hand. Where the main screen must act on their
 * results, those are fed back with receiveResult, and settings and accounts are then checked in
 * the service and the SQLite file after a relaunch.
 */
package com.brivelia.textmymail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class MainScreenTest extends AppTestBase {

	@Test
	public void launcherOpensWithServiceBoundAndShowsStatus() {
		launch();
		assertTrue(service.isReallyStarted());
		assertEquals("Logged out", text(R.id.textStatus));
		assertEquals("0", text(R.id.textTotMsgsSentVal));
		assertEquals("0", text(R.id.txtTotMailsWaitingVal));
		assertTrue(((CompoundButton) activity.findViewById(R.id.swtchListen)).isChecked());
		assertFalse(((CompoundButton) activity.findViewById(R.id.swtchSMSRx)).isChecked());
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		// with no kept account the service asks for the login form
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void screensOpenFromTheMenuAndButtons() {
		launch();
		// Consumes the login request made at launch, so the next request read belongs to the menu
		// click.
		shadowOf(activity).getNextStartedActivityForResult();
		menu(R.id.action_login);
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

		menu(R.id.action_settings);
		Intent settingsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The settings screen is built from the intent the main screen sent, so its checkboxes
		// show what the service passed in. Notification and conversation mode both start checked.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
		assertTrue(((CheckBox) settings.findViewById(R.id.chkNotifySend)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.chkUseConvMode)).isChecked());

		activity.onViewWaitingBtnClick(activity.findViewById(R.id.viewWaitingBtn));
		// Activities started without a result are read with getNextStartedActivity instead.
		ViewWaitingActivity waiting = Robolectric.buildActivity(ViewWaitingActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals(0, ((ListView) waiting.findViewById(android.R.id.list)).getCount());
		// With no SMS waiting, the remove button starts disabled.
		assertFalse(waiting.findViewById(R.id.btnRemoveSmsWaiting).isEnabled());
		waiting.findViewById(R.id.btnCloseWaiting).performClick();
		assertTrue(waiting.isFinishing());

		menu(R.id.helpAbout);
		HelpAboutActivity help = Robolectric.buildActivity(HelpAboutActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		help.findViewById(R.id.btnAboutExit).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void loginFormRefusesEmptyFieldsAndAddressesWithoutAt() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView email = login.findViewById(R.id.email);
		TextView password = login.findViewById(R.id.password);
		View signIn = login.findViewById(R.id.sign_in_button);

		email.setText(OWNER);
		// The checks come one at a time: a blank password first, then a blank address, then an
		// address lacking "@". The form stays open through all three.
		signIn.performClick();
		assertEquals("This field is required", password.getError().toString());
		password.setText(PASSWORD);
		email.setText("");
		signIn.performClick();
		assertEquals("This field is required", email.getError().toString());
		email.setText("owner");
		signIn.performClick();
		assertEquals("This e-mail address is invalid", email.getError().toString());
		assertFalse(login.isFinishing());

		email.setText(OWNER);
		((CheckBox) login.findViewById(R.id.chkKeepData)).setChecked(true);
		signIn.performClick();
		// Valid fields close the form with RESULT_OK and hand back the address, the password and
		// the keep flag as extras.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		Intent result = shadowOf(login).getResultIntent();
		assertEquals(OWNER, result.getStringExtra("LOGIN_NAME"));
		assertEquals(PASSWORD, result.getStringExtra("PASSWORD_NAME"));
		assertTrue(result.getBooleanExtra("KEEP_DATA", false));

		LoginActivity back = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Back returns RESULT_CANCELED, so the main screen gets no credentials.
		back.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
	}

	@Test
	public void wrongPasswordIsRefusedAndAGoodOneLogsIn() {
		launch();
		// A wrong password leaves the status showing the refusal rather than logging in.
		login(OWNER, "wrong", false);
		waitFor(() -> "User/password incorrect".equals(text(R.id.textStatus)), "log-in refused");
		// Reopens the form so the second log-in has a pending request to answer.
		menu(R.id.action_login);
		login(OWNER, PASSWORD, false);
		waitFor(() -> "Logged in".equals(text(R.id.textStatus)), "logged in");
		assertEquals(OWNER, text(R.id.textAcctName));
		assertTrue(service.getReportReply().contains("Logged in to e-mail account " + OWNER));
	}

	@Test
	public void keptAccountIsStoredEncryptedAndLogsInANewService() {
		launch();
		login(OWNER, PASSWORD, true);
		waitFor(() -> service.getSystemStatus() == MainService.eSTATUS.LOGGED_IN, "logged in");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("textmymail.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("select b, c1 from a", null);
		assertTrue(cursor.moveToFirst());
		assertEquals(OWNER, cursor.getString(0));
		// The blob must differ from the plain password bytes yet decrypt with the address as key,
		// which shows the password is stored encrypted.
		assertFalse(Arrays.equals(PASSWORD.getBytes(), cursor.getBlob(1)));
		assertEquals(PASSWORD, new TripleDES().decrypt(OWNER, cursor.getBlob(1)));
		cursor.close();
		db.close();

		relaunch();
		waitFor(() -> "Logged in".equals(text(R.id.textStatus)), "automatic log-in");
		// After the relaunch the kept account logs in by itself, and no login form is requested.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void disconnectLogsOutAndReconnectFollowsALostConnection() {
		launchLoggedIn();
		menu(R.id.disconnect);
		// idle runs the queued work so the status update is in place before it is read.
		idle();
		assertEquals("Logged out", text(R.id.textStatus));

		menu(R.id.action_login);
		login(OWNER, PASSWORD, false);
		waitFor(() -> "Logged in".equals(text(R.id.textStatus)), "logged in again");
		// The reconnect button is disabled while logged in and becomes enabled once the IMAP
		// server stops.
		assertFalse(activity.findViewById(R.id.reConBtn).isEnabled());
		imap.stop();
		waitFor(() -> "Lost network connection".equals(text(R.id.textStatus)), "lost connection");
		assertTrue(activity.findViewById(R.id.reConBtn).isEnabled());

		// startImap brings up a new IMAP server for the reconnect to reach.
		imap = startImap();
		activity.findViewById(R.id.reConBtn).performClick();
		waitFor(() -> "Logged in".equals(text(R.id.textStatus)), "reconnected");
	}

	@Test
	public void settingsSavedApplyToTheServiceAndSurviveARestart() {
		launch();
		// Drops the login request from launch.
		shadowOf(activity).getNextStartedActivityForResult();
		menu(R.id.action_settings);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup();
		SettingsActivity settings = controller.get();
		TextView entry = settings.findViewById(R.id.editEmailEntry);
		ListView list = settings.findViewById(android.R.id.list);

		settings.findViewById(R.id.chkEnableApproved).performClick();
		settings.findViewById(R.id.btnAddEmail).performClick();
		// Adding with an empty entry shows a toast and adds nothing.
		assertEquals("Please enter an e-mail address", ShadowToast.getTextOfLatestToast());
		entry.setText("bob");
		settings.findViewById(R.id.btnAddEmail).performClick();
		// An entry without "@" is refused, so the list stays empty.
		assertEquals(0, list.getCount());
		entry.setText(BOB);
		settings.findViewById(R.id.btnAddEmail).performClick();
		entry.setText("ann@example.com");
		settings.findViewById(R.id.btnAddEmail).performClick();
		settings.findViewById(R.id.btnRemoveEmail).performClick();
		// Two addresses are added and one is removed, leaving one. The check after the relaunch
		// shows the one kept is the second address added.
		assertEquals(1, list.getCount());
		((CheckBox) settings.findViewById(R.id.chkNotifySend)).setChecked(false);
		settings.findViewById(R.id.chkUseTotal).performClick();
		((TextView) settings.findViewById(R.id.editTotalNumber)).setText("abc");
		settings.findViewById(R.id.btnSaveSettings).performClick();
		// The letters abc are refused as a total number, so saving keeps the screen open.
		assertFalse(settings.isFinishing());
		((TextView) settings.findViewById(R.id.editTotalNumber)).setText("5551234");
		settings.findViewById(R.id.btnSaveSettings).performClick();
		assertTrue(settings.isFinishing());
		// Hands the settings result to the main screen as the system would, which is how the
		// values reach the service and get stored.
		shadowOf(activity).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

		// The relaunch shows the saved values outlive the restart.
		relaunch();
		assertTrue(service.isOnlyUseApprovedSenders());
		assertEquals(Arrays.asList("ann@example.com"), service.getApprovedSenders());
		assertFalse(service.isShowSMSNotifications());
		assertFalse(service.isSendAckEmails());
		assertTrue(service.isUseTotalMode());
		assertEquals("5551234", service.getTotalContact());

		// Back leaves the settings as they were
		shadowOf(activity).getNextStartedActivityForResult();
		menu(R.id.action_settings);
		request = shadowOf(activity).getNextStartedActivityForResult();
		// The approved list reaches the settings screen as a string array extra.
		assertArrayEquals(new String[] { "ann@example.com" }, request.intent.getStringArrayExtra("APPROVED_LIST"));
		settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
		settings.findViewById(R.id.chkUseTotal).performClick();
		// Back returns RESULT_CANCELED and no result is delivered, so the toggled total mode
		// switch never reaches the service.
		settings.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
		assertTrue(service.isUseTotalMode());
	}

	@Test
	public void resetCountersZeroesTheScreenAndTheDatabase() {
		launch();
		service.incrTotSmsRx();
		service.incrTotSmsRx();
		idle();
		// Two received SMS make this counter on the screen read 2.
		assertEquals("2", text(R.id.txtTotMailsSentVal));
		menu(R.id.resetCounters);
		idle();
		assertEquals("0", text(R.id.txtTotMailsSentVal));
		MailDataSource data = new MailDataSource(app);
		data.open();
		// A separate MailDataSource reads the stored settings, showing the reset wrote zero to the
		// database too.
		assertEquals(Integer.valueOf(0), data.getSettings().getTotalSMSRx());
		data.close();
	}
}
