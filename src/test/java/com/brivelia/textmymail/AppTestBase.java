package com.brivelia.textmymail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * GreenMail stands in for the Gmail servers (IMAPS holds the owner's inbox, SMTPS takes the app's
 * replies) and the app starts as Android would start it: the launcher activity binds MainService,
 * which is created, connected and then started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String OWNER = "owner@gmail.com";
	static final String PASSWORD = "secret";
	static final String BOB = "bob@example.com";
	// distinct sent dates, since the app skips a sent date it has already handled
	private static long sentDate = 1000000000000L;

	Application app;
	GreenMail imap;
	GreenMail smtp;
	ServiceController<MainService> serviceController;
	MainService service;
	ActivityController<MainActivity> activityController;
	MainActivity activity;

	@Before
	public void startMailServers() {
		app = RuntimeEnvironment.getApplication();
		// the phone can send SMS
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder() : method.getReturnType() == int.class ? 1
						: method.getReturnType() == boolean.class ? false : null));
		imap = startImap();
		smtp = new GreenMail(new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
		smtp.start();
		smtp.setUser(OWNER, OWNER, PASSWORD);
		Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts");
		Robolectric.setupContentProvider(FakeContacts.class, "icc");
		FakeContacts.phone.clear();
		FakeContacts.sim.clear();
	}

	GreenMail startImap() {
		GreenMail server = new GreenMail(new ServerSetup(993, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS));
		server.start();
		server.setUser(OWNER, OWNER, PASSWORD);
		return server;
	}

	@After
	public void stopApp() {
		if (activityController != null) activityController.pause().stop().destroy();
		if (serviceController != null) serviceController.destroy();
		imap.stop();
		smtp.stop();
	}

	/** Launches the app from its launcher entry, as the manifest declares it. */
	void launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		serviceController = Robolectric.buildService(MainService.class);
		service = serviceController.get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.onBind(null));
		// the service is created once the activity has resumed, and connected after that
		activityController = Robolectric.buildActivity(MainActivity.class, launcher).create().start().postCreate(null).resume();
		activity = activityController.get();
		serviceController.create();
		activityController.visible();
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		if (started != null) serviceController.withIntent(started).startCommand(0, 1);
	}

	/** Restarts the service as after the process ended: a new instance with the same database. */
	void relaunch() {
		activityController.pause().stop().destroy();
		serviceController.destroy();
		launch();
	}

	/** Launches and logs in through the login form the service asks for. */
	void launchLoggedIn() {
		launch();
		login(OWNER, PASSWORD, false);
		waitFor(() -> service.getSystemStatus() == MainService.eSTATUS.LOGGED_IN, "logged in");
	}

	/** Fills and submits the login form the main screen opened, and hands its result back. */
	void login(String user, String password, boolean keep) {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		ActivityController<LoginActivity> form = Robolectric.buildActivity(LoginActivity.class, request.intent).setup();
		LoginActivity login = form.get();
		((TextView) login.findViewById(R.id.email)).setText(user);
		((TextView) login.findViewById(R.id.password)).setText(password);
		((android.widget.CheckBox) login.findViewById(R.id.chkKeepData)).setChecked(keep);
		login.findViewById(R.id.sign_in_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
	}

	void menu(int itemId) {
		activity.onOptionsItemSelected(new RoboMenuItem(itemId));
	}

	String text(int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Delivers posted work on the main thread until the condition holds, for up to 20 seconds. */
	static void waitFor(BooleanSupplier condition, String what) {
		waitFor(condition, what, 20000);
	}

	static void waitFor(BooleanSupplier condition, String what, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** A new e-mail in the owner's inbox. */
	void mailFrom(String from, String subject, String body) throws Exception {
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
		message.setFrom(new InternetAddress(from));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress(OWNER));
		message.setSubject(subject);
		message.setText(body);
		deliver(message);
	}

	void deliver(MimeMessage message) throws Exception {
		message.setSentDate(new Date(sentDate += 1000));
		imap.getUserManager().getUser(OWNER).deliver(message);
	}

	/** The first reply the app sent to that address whose subject or body holds the given text. */
	MimeMessage waitForReply(String to, String part) {
		MimeMessage[] found = new MimeMessage[1];
		waitFor(() -> {
			for (MimeMessage one : smtp.getReceivedMessages()) {
				try {
					if ((one.getSubject().contains(part) || body(one).contains(part)) && one.getAllRecipients()[0].toString().contains(to)) {
						found[0] = one;
						return true;
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			return false;
		}, "reply to " + to + " about " + part);
		return found[0];
	}

	static String body(MimeMessage message) throws Exception {
		return message.getContent().toString();
	}

	/** The phone's contacts provider and the SIM's adn list, by name. */
	public static class FakeContacts extends ContentProvider {
		static final Map<String, String> phone = new HashMap<>();
		static final Map<String, String> sim = new HashMap<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			if ("icc".equals(uri.getAuthority())) {
				MatrixCursor cursor = new MatrixCursor(new String[] { "name", "number" });
				for (Map.Entry<String, String> one : sim.entrySet()) cursor.addRow(new Object[] { one.getKey(), one.getValue() });
				return cursor;
			}
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.getPath().startsWith("/phone_lookup/")) {
				for (Map.Entry<String, String> one : phone.entrySet()) {
					if (one.getValue().equals(uri.getLastPathSegment())) cursor.addRow(new Object[] { one.getKey() });
				}
			} else if (phone.containsKey(selectionArgs[0])) {
				cursor.addRow(new Object[] { phone.get(selectionArgs[0]) });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
