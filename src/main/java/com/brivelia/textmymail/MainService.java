/*
 * Ties the mail account to the phone's SMS for as long as the service is bound or started.
 * onCreate opens the datasource, loads settings, registers the SMS receiver, re-arms waiting
 * messages and starts a five-minute timer, then begins a login on its own thread. A successful
 * login passes the unseen mail and each later arrival to sendSMS, which texts every destination
 * and records the message in msgs for receipts and in conversationList for replies. Shared state
 * has one guard per structure: the concurrent maps guard themselves, waitingMessageList and
 * history are locked on themselves, and the counters and indexes use the instance lock.
 */
package com.brivelia.textmymail;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.telephony.SmsManager;

import com.sun.mail.iap.ProtocolException;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.IMAPProtocol;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.mail.Message;
import javax.mail.Store;
import javax.mail.event.MessageCountAdapter;
import javax.mail.event.MessageCountEvent;

/**
 * The background service. It keeps the mail connection and listens for new mail, carries out the
 * e-mail requests as SMS, keeps settings, counters, waiting messages and the history, and tells
 * the main screen of every change through local broadcasts.
 */
public class MainService extends Service {

	// enumeration of the service status shown on the main screen
	public enum eSTATUS {
		LOGGED_OUT,
		LOGGED_IN,
		CHECKING,
		LOGIN_FAILED,
		CONN_FAIL,
		LOGGING_IN,
		INITIALIZING
	}

	/**
	 * writeToHistory drops the oldest entry once the list passes this size, so the report lists at
	 * most 100 events.
	 */
	private static final int MAX_HISTORY = 100;
	/**
	 * 5 * 60000 ms is 300000 ms, five minutes; the timer runs its first check one period after
	 * onCreate, not at once.
	 */
	private static final long CHECK_PERIOD = 5 * 60000;
	/**
	 * A tracked message expires 30 minutes after sending, but expiry is only looked at on a
	 * periodic check, so its report goes out between 30 and 35 minutes after sending.
	 */
	private static final int ACK_TIMEOUT_MINS = 30;
	/**
	 * Every notification uses this id, so each new one replaces the one before it.
	 */
	private static final int NOTIFICATION_ID = 1;

	// the help document, in its order
	private static final int[] HELP_LINES = {
		R.string.MainService_APP_USAGE, R.string.MainService_APP_USAGE_Line_1, R.string.MainService_APP_USAGE_Line_1a,
		R.string.MainService_APP_USAGE_Line_2, R.string.MainService_APP_USAGE_Ex_1, R.string.MainService_APP_USAGE_Line_3,
		R.string.MainService_APP_USAGE_Line_4, R.string.MainService_APP_USAGE_Ex_2, R.string.MainService_APP_USAGE_Line_5,
		R.string.MainService_APP_USAGE_Line_6, R.string.MainService_APP_USAGE_Ex_3, R.string.MainService_APP_USAGE_Line_7,
		R.string.MainService_APP_USAGE_Line_8, R.string.MainService_APP_USAGE_Line_8a, R.string.MainService_APP_USAGE_Line_8b,
		R.string.MainService_APP_USAGE_Line_8c, R.string.MainService_APP_USAGE_Line_8d, R.string.MainService_APP_USAGE_Ex_4,
		R.string.MainService_APP_USAGE_Line_9, R.string.MainService_APP_USAGE_Line_10, R.string.MainService_APP_USAGE_Line_11,
		R.string.MainService_APP_HELP, R.string.MainService_APP_HELP_Line_1, R.string.MainService_APP_HELP_Line_2,
		R.string.MainService_APP_HELP_Line_3, R.string.MainService_APP_HELP_Ex_1,
		R.string.MainService_APP_CONTROLS, R.string.MainService_APP_CONTROLS_Line_1, R.string.MainService_APP_CONTROLS_Line_2,
		R.string.MainService_APP_SETTINGS_FORM, R.string.MainService_APP_SETTINGS_FORM_Line_1, R.string.MainService_APP_SETTINGS_FORM_Line_2,
		R.string.MainService_APP_SETTINGS_FORM_Line_3, R.string.MainService_APP_SETTINGS_FORM_Line_4, R.string.MainService_APP_SETTINGS_FORM_Line_5,
		R.string.MainService_APP_SETTINGS_FORM_Line_6, R.string.MainService_APP_SETTINGS_FORM_Line_7, R.string.MainService_APP_SETTINGS_FORM_Line_8,
		R.string.MainService_APP_SETTINGS_FORM_Line_9, R.string.MainService_APP_SETTINGS_FORM_Line_10, R.string.MainService_APP_SETTINGS_FORM_Ex_1,
		R.string.MainService_APP_ACTIVITY_REPORT, R.string.MainService_APP_ACTIVITY_REPORT_Line_1, R.string.MainService_APP_ACTIVITY_REPORT_Line_2,
		R.string.MainService_APP_ACTIVITY_REPORT_Line_3, R.string.MainService_APP_ACTIVITY_REPORT_Ex_1,
		R.string.MainService_APP_DISCLAIMER, R.string.MainService_APP_DISCLAIMER_Line_1, R.string.MainService_APP_DISCLAIMER_Line_2
	};

	private final IBinder mBinder = new LocalBinder();
	/**
	 * Volatile because the login, idle and timer threads write it while the main screen reads it.
	 */
	private volatile eSTATUS systemStatus = eSTATUS.INITIALIZING;
	/**
	 * Binding alone creates the service; this only turns true once onStartCommand has run.
	 */
	private boolean reallyStarted = false;
	private ConnectionUtility conUtil;
	private MailDataSource datasource;
	private ServiceBroadcastReceiver smsReceiver;
	private LocalBroadcastManager mLocalBroadcastManager;
	private Timer checkTimer;
	/**
	 * The IDLE loop keeps going only while this field points at its own thread; setting it to null
	 * stops the loop after the current idle call and keeps that thread from reporting its closing
	 * exception as a lost connection.
	 */
	private volatile Thread idleThread;
	/**
	 * Serialises settingUp, so two Login threads started close together cannot set up the
	 * connection at the same time.
	 */
	private final Object loginLock = new Object();
	/**
	 * The last credentials handed to beginLogin, which the parameterless beginLogin reuses.
	 */
	private String user;
	private String password;

	// settings
	private boolean pauseListening = false;
	private boolean enableSMSForwarding = false;
	private boolean showSMSNotifications = true;
	private boolean sendAckEmails = true;
	private boolean onlyUseApprovedSenders = false;
	private boolean delOriginalEmail = false;
	private boolean useConversationMode = true;
	private boolean useTotalMode = false;
	private String totalContact = "";
	private ArrayList<String> approvedSenders = new ArrayList<String>();

	// counters
	private int totSmsSent = 0;
	private int totSmsRx = 0;

	private final ArrayList<EventHistoryItem> history = new ArrayList<EventHistoryItem>();
	// messages sent and waiting for their receipts, by the msgIndex their receipts carry
	private final Map<Integer, Msg> msgs = new ConcurrentHashMap<Integer, Msg>();
	/**
	 * Incremented under the instance lock before use, so tracked messages get indexes from 1
	 * upward.
	 */
	private int lastMsgIndex = 0;
	/**
	 * Each receipt PendingIntent needs its own request code: with the same code and action,
	 * getBroadcast would return the earlier intent, extras and all, and every part's receipt would
	 * carry the first msgIndex and numIndex.
	 */
	private int lastRequestCode = 0;
	// destinations texted, by the first five characters of their stripped reversed number
	private final Map<String, ContactDetail> conversationList = new ConcurrentHashMap<String, ContactDetail>();
	/**
	 * ArrayMap is not thread-safe, so every access in this class locks the map itself; callers of
	 * getWaitingMessageList get the same object.
	 */
	private final ArrayMap<Long, Msg> waitingMessageList = new ArrayMap<Long, Msg>();

	public class LocalBinder extends Binder {
		MainService getService() {
			return MainService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		conUtil = ConnectionUtility.getInstance(this);
		datasource = new MailDataSource(getApplicationContext());
		// The datasource is opened before loadSettings, which reads from it and may write to it.
		datasource.open();
		loadSettings();

		smsReceiver = new ServiceBroadcastReceiver(this);
		// Besides incoming SMS, the filter takes the two actions that receiptIntent puts on the
		// sent and delivered receipts, so both come back to smsReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		filter.addAction("SMS_SENT");
		filter.addAction("SMS_DELIVERED");
		registerReceiver(smsReceiver, filter);

		setSystemStatus(eSTATUS.INITIALIZING);
		// messages that were waiting when the service stopped wait again, or go now if due
		ArrayMap<Long, Msg> waiting = datasource.getAllWaiting();
		if (waiting != null) {
			for (Msg one : waiting.values()) {
				synchronized (waitingMessageList) {
					waitingMessageList.put(one.getPrimaryIdent(), one);
				}
				// A send date already in the past gives a wait of zero or less, so such a message
				// is sent at once.
				createMessageDelay(one);
			}
		}

		// A daemon timer, so its thread does not keep the process alive on its own.
		checkTimer = new Timer("MailChecks", true);
		checkTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				doChecks();
			}
		}, CHECK_PERIOD, CHECK_PERIOD);

		// The login starts only after the settings, receiver and waiting list are ready, since a
		// successful login may start sending right away.
		beginLogin();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		reallyStarted = true;
		// START_STICKY asks the system to recreate the service if it is killed while started.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// The timer is cancelled first so that no check runs against a datasource that is being
		// closed.
		checkTimer.cancel();
		unregisterReceiver(smsReceiver);
		synchronized (waitingMessageList) {
			for (Msg one : waitingMessageList.values()) {
				// An interrupted delay thread returns before deleteWaiting, so its row stays in
				// the datasource and onCreate re-arms it on the next start.
				if (one.getDelayThread() != null) one.getDelayThread().interrupt();
			}
		}
		disconnect();
		datasource.close();
		super.onDestroy();
	}

	public boolean isReallyStarted() {
		return reallyStarted;
	}

	private void loadSettings() {
		SettingsHolder sets = datasource.getSettings();
		if (sets != null) {
			showSMSNotifications = sets.isShowSMSNotifications();
			sendAckEmails = sets.isSendAckEmails();
			// The stored flag is the reverse of this one: it records whether e-mails are
			// monitored.
			pauseListening = !sets.isMonitorEmails();
			enableSMSForwarding = sets.isMonitorSMS();
			onlyUseApprovedSenders = sets.isOnlyUseApprovedSenders();
			delOriginalEmail = sets.isDelOriginalEmail();
			useConversationMode = sets.isUseConvMode();
			useTotalMode = sets.isUseTotalMode();
			totalContact = sets.getTotalContact();
			// The counters are read from the same settings row that saveCounters updates.
			totSmsSent = sets.getTotalSMSSent();
			totSmsRx = sets.getTotalSMSRx();
		} else {
			// a first start writes the defaults, so the counters have a row to go to
			saveSettings();
		}
		approvedSenders = new ArrayList<String>(datasource.getApprovedSenders());
		conUtil.setApprovedUsers(approvedSenders);
		conUtil.setOnlyUseApprovedSenders(onlyUseApprovedSenders);
	}

	public void saveSettings() {
		try {
			// Settings and the approved-sender list are saved in separate try blocks, so a failure
			// in one still lets the other be saved; the counters are not written here but through
			// saveCounters.
			datasource.createSettings(showSMSNotifications, sendAckEmails, !pauseListening, enableSMSForwarding, onlyUseApprovedSenders,
					delOriginalEmail, useConversationMode, useTotalMode, totalContact);
		} catch (Exception e) {
			writeToHistory(getString(R.string.MainService_save_settings) + ": " + e.getMessage());
		}
		try {
			datasource.createApprovedSenderList(approvedSenders);
		} catch (Exception e) {
			writeToHistory(getString(R.string.MainService_approved_senders) + ": " + e.getMessage());
		}
	}

	// status and counters, as the main screen reads them

	public eSTATUS getSystemStatus() {
		return systemStatus;
	}

	private void setSystemStatus(eSTATUS status) {
		systemStatus = status;
		// The broadcast carries no extras; receivers read the new value through getSystemStatus.
		mLocalBroadcastManager.sendBroadcast(new Intent("ActionSystemState"));
	}

	public String getUserEmail() {
		return user;
	}

	public int getTotSmsSent() {
		return totSmsSent;
	}

	public int getTotSmsRx() {
		return totSmsRx;
	}

	public int getNumWaitingMsgs() {
		synchronized (waitingMessageList) {
			return waitingMessageList.size();
		}
	}

	/**
	 * Each change to a counter writes both counters and broadcasts them at once.
	 */
	public synchronized void incrTotSmsRx() {
		totSmsRx++;
		saveCounters();
	}

	private synchronized void incrTotSmsSent() {
		totSmsSent++;
		saveCounters();
	}

	public synchronized void resetCounters() {
		totSmsSent = 0;
		totSmsRx = 0;
		saveCounters();
	}

	/**
	 * The database update and the broadcast are independent: if the write fails, the broadcast
	 * still carries the in-memory counts.
	 */
	private void saveCounters() {
		try {
			datasource.updateSettingCounts(totSmsSent, totSmsRx);
		} catch (Exception e) {
			writeToHistory(getString(R.string.MainService_save_counters) + ": " + e.getMessage());
		}
		Intent intent = new Intent("ActionSendSMS");
		intent.putExtra("SMScnt", totSmsSent);
		intent.putExtra("SMSRx", totSmsRx);
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	private void broadcastWaitingCount() {
		Intent intent = new Intent("ActionSendSMS");
		// Uses the same action as the counter broadcast but carries only the SmsWaiting extra.
		intent.putExtra("SmsWaiting", getNumWaitingMsgs());
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	// settings

	public boolean isPauseListening() {
		return pauseListening;
	}

	public void setPauseChecking(boolean pauseListening) {
		this.pauseListening = pauseListening;
		// This setter and setEnableSMSForwarding save at once; from setShowSMSNotifications down,
		// the setters only change the field until saveSettings runs, and the approved-sender
		// setters do not save at all.
		saveSettings();
	}

	public boolean isEnableSMSForwarding() {
		return enableSMSForwarding;
	}

	public void setEnableSMSForwarding(boolean enableSMSForwarding) {
		this.enableSMSForwarding = enableSMSForwarding;
		saveSettings();
	}

	public ArrayList<String> getApprovedSenders() {
		return approvedSenders;
	}

	public void setApprovedSenders(ArrayList<String> approvedSenders) {
		// Keeps the given list object itself, and conUtil is handed that same object.
		this.approvedSenders = approvedSenders;
		conUtil.setApprovedUsers(approvedSenders);
	}

	public boolean isOnlyUseApprovedSenders() {
		return onlyUseApprovedSenders;
	}

	public void setOnlyUseApprovedSenders(boolean onlyUseApprovedSenders) {
		this.onlyUseApprovedSenders = onlyUseApprovedSenders;
		conUtil.setOnlyUseApprovedSenders(onlyUseApprovedSenders);
	}

	public boolean isShowSMSNotifications() {
		return showSMSNotifications;
	}

	public void setShowSMSNotifications(boolean showSMSNotifications) {
		this.showSMSNotifications = showSMSNotifications;
	}

	public boolean isSendAckEmails() {
		return sendAckEmails;
	}

	public void setSendAckEmails(boolean sendAckEmails) {
		this.sendAckEmails = sendAckEmails;
	}

	public boolean isDelOriginalEmail() {
		return delOriginalEmail;
	}

	public void setDelOriginalEmail(boolean delOriginalEmail) {
		this.delOriginalEmail = delOriginalEmail;
	}

	public boolean isUseConversationMode() {
		return useConversationMode;
	}

	public void setUseConversationMode(boolean useConversationMode) {
		this.useConversationMode = useConversationMode;
	}

	public boolean isUseTotalMode() {
		return useTotalMode;
	}

	public void setUseTotalMode(boolean useTotalMode) {
		this.useTotalMode = useTotalMode;
	}

	public String getTotalContact() {
		return totalContact;
	}

	public void setTotalContact(String totalContact) {
		this.totalContact = totalContact;
	}

	// logging in and listening for mail

	public ConnectionUtility getConUtil() {
		return conUtil;
	}

	/**
	 * Logs in again with the last credentials, else with the kept account; with neither, asks the
	 * main screen for the login form.
	 */
	public void beginLogin() {
		// Falls back to the first kept account only when no credentials are held yet in memory.
		if (user == null || password == null) {
			List<MailAcct> accts = datasource.getAllAccts();
			if (accts.size() > 0) {
				user = accts.get(0).getAcct();
				password = accts.get(0).getPassword();
			}
		}
		// With no account at all, status goes to LOGGED_OUT and the main screen is asked to show
		// the login form.
		if (user == null || password == null) {
			setSystemStatus(eSTATUS.LOGGED_OUT);
			mLocalBroadcastManager.sendBroadcast(new Intent("ActionUseLoginForm"));
		} else {
			beginLogin(user, password);
		}
	}

	public void beginLogin(final String user, final String password) {
		// The credentials are stored and LOGGING_IN is set on the calling thread; only the network
		// work runs on the Login thread.
		this.user = user;
		this.password = password;
		setSystemStatus(eSTATUS.LOGGING_IN);
		new Thread(new Runnable() {
			@Override
			public void run() {
				login(user, password);
			}
		}, "Login").start();
	}

	private void login(String user, String password) {
		synchronized (loginLock) {
			switch (conUtil.settingUp(user, password)) {
				// startListening runs before LOGGED_IN is set, so that status appears only after
				// the mail already waiting in the inbox has been handled and the idle thread
				// started.
				case CONNECTED:
					writeToHistory(getString(R.string.MainService_Logged_in_to_Email_account) + " " + user);
					startListening();
					setSystemStatus(eSTATUS.LOGGED_IN);
					break;
				case PASSWORD_ERR:
					setSystemStatus(eSTATUS.LOGIN_FAILED);
					break;
				default:
					// Any result other than CONNECTED or PASSWORD_ERR counts as a connection
					// failure.
					setSystemStatus(eSTATUS.CONN_FAIL);
					break;
			}
		}
	}

	/**
	 * Carries out the unseen mail already in the inbox, then keeps the inbox in IMAP IDLE on its
	 * own thread; each new message goes through the listener.
	 */
	private void startListening() {
		final IMAPFolder folder = conUtil.getInboxFolder();
		Message[] existing = conUtil.searchExistingMails();
		if (existing != null) {
			sendMsgs(conUtil.checkNewMails(existing));
		}
		// The listener is added only after the existing mail is handled, so each batch goes
		// through checkNewMails and sendMsgs.
		conUtil.countListener = new MessageCountAdapter() {
			@Override
			public void messagesAdded(MessageCountEvent e) {
				sendMsgs(conUtil.checkNewMails(e.getMessages()));
			}
		};
		folder.addMessageCountListener(conUtil.countListener);

		idleThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (idleThread == Thread.currentThread()) {
						// idle blocks until the server reports a change, and the listener runs
						// before it returns; the loop then enters idle again.
						folder.idle();
					}
				} catch (Exception e) {
					// a disconnect has already let go of this thread; anything else is a lost connection
					if (idleThread == Thread.currentThread()) {
						connectionLost(e);
					}
				}
			}
		}, "MailIdle");
		idleThread.start();
	}

	private void connectionLost(Exception e) {
		// Only marks the failure and reports it; nothing here reconnects, so another login has to
		// be started.
		idleThread = null;
		setSystemStatus(eSTATUS.CONN_FAIL);
		writeToHistory(getString(R.string.MainService_Connection_lost) + ": " + e.getMessage());
		if (showSMSNotifications) {
			showNotification(getString(R.string.MainService_Lost_Connection_to_Email_Acct));
		}
	}

	public void disconnect() {
		// Cleared before the folder closes, so the exception the idle thread gets from the close
		// is not taken for a lost connection.
		idleThread = null;
		final IMAPFolder folder = conUtil.getInboxFolder();
		final Store store = conUtil.getStore();
		// closing talks to the server, so it is kept off the main thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// close(false) closes the folder without expunging deleted messages.
					if (folder != null && folder.isOpen()) folder.close(false);
				} catch (Exception e) {
					e.getMessage();
				}
				try {
					if (store != null) store.close();
				} catch (Exception e) {
					e.getMessage();
				}
			}
		}, "Disconnect").start();
		// LOGGED_OUT is set at once, without waiting for the close thread to finish.
		setSystemStatus(eSTATUS.LOGGED_OUT);
	}

	/**
	 * The periodic check: keeps the connection alive with a NOOP, sends the held-up e-mails again
	 * and reports the messages whose receipts did not all arrive in time.
	 */
	void doChecks() {
		try {
			if (systemStatus == eSTATUS.LOGGED_IN) {
				// CHECKING is shown only while the NOOP is in progress; success returns to
				// LOGGED_IN.
				setSystemStatus(eSTATUS.CHECKING);
				try {
					conUtil.getInboxFolder().doCommand(new IMAPFolder.ProtocolCommand() {
						@Override
						public Object doCommand(IMAPProtocol protocol) throws ProtocolException {
							protocol.noop();
							return null;
						}
					});
					setSystemStatus(eSTATUS.LOGGED_IN);
				} catch (Exception e) {
					writeToHistory(getString(R.string.MainService_NO_OP_error) + ": " + e.getMessage());
					// A failed NOOP moves status to CONN_FAIL, so the test below skips the held-up
					// e-mails this round.
					connectionLost(e);
				}
			}
			if (systemStatus == eSTATUS.LOGGED_IN) {
				sendHeldUpEmails();
			}
			// Expired receipts are checked whatever the login state.
			sendExpiredMsgs();
		} catch (Exception e) {
			// Any other exception ends this round; the timer tries again one period later.
			writeToHistory(getString(R.string.MainService_do_checks_error) + ": " + e.getMessage());
		}
	}

	public void saveHeldUpEmail(EmailItem item) {
		try {
			datasource.addHeldUpEmail(item);
		} catch (Exception e) {
			writeToHistory(getString(R.string.MainService_save_held_up_emails) + ": " + e.getMessage());
		}
	}

	private void sendHeldUpEmails() {
		try {
			for (EmailItem item : datasource.getHeldUpEmails()) {
				// An e-mail is deleted only when sendReply returns true; otherwise it stays for
				// the next check.
				if (conUtil.sendReply(item.getDestination(), item.getTitle(), item.getContent(), true)) {
					datasource.deleteHeld(item.getId());
				}
			}
		} catch (Exception e) {
			writeToHistory(getString(R.string.MainService_held_up_error) + ": " + e.getMessage());
		}
	}

	private void sendExpiredMsgs() {
		Calendar now = Calendar.getInstance();
		// A ConcurrentHashMap allows removal while it is iterated, and receipts may change it at
		// the same time.
		for (Map.Entry<Integer, Msg> entry : msgs.entrySet()) {
			Msg msg = entry.getValue();
			// A message with no expiry time is never reported here.
			if (msg.getExpiryTime() != null && msg.getExpiryTime().before(now)) {
				try {
					// Removed before the reply is sent, so each expired message is reported on one
					// check only.
					msgs.remove(entry.getKey());
					conUtil.sendReply(msg.getFromEmail(), getString(R.string.MainService_Delivery_Report_for) + " " + msg.getSubject(),
							getValidReplyText(msg));
				} catch (Exception e) {
					writeToHistory(getString(R.string.MainService_send_expired_error) + ": " + e.getMessage());
				}
			}
		}
	}

	// sending SMS

	public Map<Integer, Msg> getMsgs() {
		return msgs;
	}

	public Map<String, ContactDetail> getConversationList() {
		return conversationList;
	}

	private void sendMsgs(ArrayList<Msg> list) {
		for (Msg one : list) {
			sendSMS(one);
		}
	}

	/**
	 * Sends the body to each destination. With ack replies on, each part carries a sent and a
	 * delivered receipt for ServiceBroadcastReceiver, which reports once all are in.
	 */
	private void sendSMS(Msg msg) {
		SmsManager smsManager = SmsManager.getDefault();
		// Every destination gets the same parts; for example a body that splits into three parts
		// gives each destination a total of three.
		ArrayList<String> parts = smsManager.divideMessage(msg.getMsgBody());
		// Read once, so a setting change during sending does not mix tracked and untracked
		// destinations within one message.
		boolean trackReceipts = sendAckEmails;
		int msgIndex = 0;
		if (trackReceipts) {
			synchronized (this) {
				msgIndex = ++lastMsgIndex;
			}
			Calendar expiry = Calendar.getInstance();
			expiry.add(Calendar.MINUTE, ACK_TIMEOUT_MINS);
			msg.setExpiryTime(expiry);
			// The message is put into msgs before any SMS goes out, so that its receipts can find
			// it.
			msgs.put(msgIndex, msg);
		}

		// numIndex is the destination's position in getSmsNumbers, which lets each receipt name
		// its destination.
		int numIndex = 0;
		for (SMSDest dest : msg.getSmsNumbers()) {
			dest.setPartsTotal(parts.size());
			ArrayList<PendingIntent> sentIntents = null;
			ArrayList<PendingIntent> deliveryIntents = null;
			if (trackReceipts) {
				sentIntents = new ArrayList<PendingIntent>();
				deliveryIntents = new ArrayList<PendingIntent>();
				// One sent and one delivered intent per part and destination: three parts to two
				// destinations make twelve PendingIntents, each with its own request code.
				for (int i = 0; i < parts.size(); i++) {
					sentIntents.add(receiptIntent("SMS_SENT", msgIndex, numIndex));
					deliveryIntents.add(receiptIntent("SMS_DELIVERED", msgIndex, numIndex));
				}
			}
			// With receipts untracked both lists are null, so no receipts come back.
			smsManager.sendMultipartTextMessage(dest.getPhoneNumber(), null, parts, sentIntents, deliveryIntents);

			if (useConversationMode) {
				ContactDetail contact = new ContactDetail(dest.getContactName(), msg.getFromEmail(), msg.getSubject(),
						msg.getSmsNumbers().size(), msg.getUserComment());
				contact.setFullNumber(dest.getPhoneNumber());
				// A later message to a number with the same key replaces the entry, so replies
				// from that number go to the latest requester.
				conversationList.put(ServiceBroadcastReceiver.conversationKey(dest.getPhoneNumber()), contact);
			}
			// The counter goes up once per destination, not once per part.
			incrTotSmsSent();
			writeToHistory(getString(R.string.MainService_SMS_sent_Destination) + " " + dest.getContactName() + " (" + dest.getPhoneNumber() + ")");
			if (showSMSNotifications) {
				showNotification(getString(R.string.MainService_An_SMS_has_been_sent));
			}
			numIndex++;
		}
	}

	private PendingIntent receiptIntent(String action, int msgIndex, int numIndex) {
		Intent intent = new Intent(action);
		intent.putExtra("msgIndex", msgIndex);
		intent.putExtra("numIndex", numIndex);
		int requestCode;
		synchronized (this) {
			requestCode = ++lastRequestCode;
		}
		return PendingIntent.getBroadcast(this, requestCode, intent, 0);
	}

	/**
	 * The delivery report for a message: each destination with its sending and delivery outcome.
	 */
	public String getValidReplyText(Msg msg) {
		StringBuilder rtnMsg = new StringBuilder();
		rtnMsg.append(getString(R.string.MainService_Report_Line1)).append("\r\n");
		rtnMsg.append(getString(R.string.MainService_This_is_an_automated_message_from_your_TextMyMail_App)).append("\r\n\r\n");
		rtnMsg.append(getString(R.string.MainService_Ack_The_following_SMS_message_was_sent)).append("\r\n\r\n");
		rtnMsg.append(msg.getMsgBody()).append("\r\n\r\n");
		rtnMsg.append(getString(R.string.MainService_Ack_Number_Contact_Sending_Delivery)).append("\r\n");
		for (SMSDest dest : msg.getSmsNumbers()) {
			String delivery;
			// Sent but with no delivery outcome reads as timed out; otherwise the delivery column
			// shows success or failure from the delivery flag.
			if (dest.isSentSuccess() && !dest.isDeliveredComplete()) {
				delivery = getString(R.string.MainService_Timed_out_waiting_for_delivery_report);
			} else {
				delivery = getString(dest.isDeliveredSuccess() ? R.string.SUCCESS : R.string.FAILED);
			}
			rtnMsg.append(dest.getPhoneNumber()).append(" | ").append(dest.getContactName()).append(" | ")
					.append(getString(dest.isSentSuccess() ? R.string.SUCCESS : R.string.FAILED)).append(" | ")
					.append(delivery).append("\r\n");
		}
		rtnMsg.append("\r\n").append(getString(R.string.MainService_Report_Regards)).append("\r\n");
		rtnMsg.append(getString(R.string.MainService_App_Team)).append("\r\n");
		return rtnMsg.toString();
	}

	// scheduled messages

	public ArrayMap<Long, Msg> getWaitingMessageList() {
		return waitingMessageList;
	}

	public void storeWaitingMsg(Msg msg) {
		try {
			// If the database write throws, the map is left unchanged; this method does not start
			// a delay, which is createMessageDelay's job.
			datasource.createWaiting(msg);
			synchronized (waitingMessageList) {
				waitingMessageList.put(msg.getPrimaryIdent(), msg);
			}
			broadcastWaitingCount();
		} catch (Exception e) {
			writeToHistory(getString(R.string.MainService_store_waiting) + ": " + e.getMessage());
		}
	}

	public void createMessageDelay(final Msg msg) {
		Thread delayThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The wait is worked out when the thread starts: a send date ten minutes ahead
					// sleeps 600000 ms.
					long wait = msg.getSendDate().getTimeInMillis() - System.currentTimeMillis();
					if (wait > 0) {
						Thread.sleep(wait);
					}
				} catch (InterruptedException e) {
					// removed from the waiting list before its time
					return;
				}
				sendSMS(msg);
				// The waiting entry is deleted only after sendSMS returns.
				deleteWaiting(msg.getPrimaryIdent());
			}
		}, "MsgDelay");
		msg.setDelayThread(delayThread);
		delayThread.start();
	}

	public void removeWaitingMsg(Long primaryIdent) {
		Msg msg;
		synchronized (waitingMessageList) {
			msg = waitingMessageList.get(primaryIdent);
		}
		if (msg != null && msg.getDelayThread() != null) {
			// The interrupt only stops a thread that is still sleeping; once it has woken, the
			// message is sent anyway.
			msg.getDelayThread().interrupt();
		}
		deleteWaiting(primaryIdent);
	}

	private void deleteWaiting(Long primaryIdent) {
		try {
			datasource.deleteWaiting(primaryIdent);
			synchronized (waitingMessageList) {
				waitingMessageList.remove(primaryIdent);
			}
			broadcastWaitingCount();
		} catch (Exception e) {
			writeToHistory(getString(R.string.MainService_remove_waiting) + ": " + e.getMessage());
		}
	}

	// contacts

	public String getNumberFromMainContacts(String name) {
		// Matches the display name exactly and returns the first number found, or null when there
		// is none.
		return firstValue(getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ?", new String[] { name }, null), null);
	}

	public String getNumberFromSIMContacts(String name) {
		String rtn = null;
		Cursor cursor = getContentResolver().query(Uri.parse("content://icc/adn"), null, null, null, null);
		if (cursor != null) {
			// The SIM list is scanned row by row, ignoring case, and the scan stops at the first
			// matching name.
			while (rtn == null && cursor.moveToNext()) {
				if (name.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("name")))) {
					rtn = cursor.getString(cursor.getColumnIndex("number"));
				}
			}
			cursor.close();
		}
		return rtn;
	}

	public String getNameFromMainContacts(String number) {
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		// When no contact matches, the number itself is returned in place of a name.
		return firstValue(getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null), number);
	}

	// the first column of the first row, or the fallback when there is none
	private static String firstValue(Cursor cursor, String fallback) {
		String rtn = fallback;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				rtn = cursor.getString(0);
			}
			cursor.close();
		}
		return rtn;
	}

	// history, report and help

	public void writeToHistory(String event) {
		synchronized (history) {
			history.add(new EventHistoryItem(event));
			if (history.size() > MAX_HISTORY) {
				// The list grows to 101 entries, then the oldest is removed, so it goes back to
				// 100.
				history.remove(0);
			}
		}
	}

	public String getReportReply() {
		StringBuilder rtnMsg = new StringBuilder();
		rtnMsg.append(getString(R.string.MainService_Report_Line1)).append("\r\n");
		rtnMsg.append(getString(R.string.MainService_Report_Line2)).append("\r\n");
		rtnMsg.append(getString(R.string.MainService_Report_Line3)).append("\r\n\r\n");
		rtnMsg.append(getString(R.string.msgsSentIntro)).append(" ").append(totSmsSent).append("\r\n");
		rtnMsg.append(getString(R.string.mailSentIntro)).append(" ").append(totSmsRx).append("\r\n");
		rtnMsg.append(getString(R.string.mailWaitingIntro)).append(" ").append(getNumWaitingMsgs()).append("\r\n\r\n");
		synchronized (history) {
			for (EventHistoryItem item : history) {
				rtnMsg.append(item.toString());
			}
		}
		rtnMsg.append("\r\n").append(getString(R.string.MainService_Report_Regards)).append("\r\n");
		rtnMsg.append(getString(R.string.MainService_App_Team)).append("\r\n");
		return rtnMsg.toString();
	}

	public String getHelpReply() {
		StringBuilder rtnMsg = new StringBuilder();
		// Each help string is followed by a blank line, in the order of HELP_LINES.
		for (int line : HELP_LINES) {
			rtnMsg.append(getString(line)).append("\r\n\r\n");
		}
		rtnMsg.append(getString(R.string.MainService_Report_Regards)).append("\r\n");
		rtnMsg.append(getString(R.string.MainService_App_Team)).append("\r\n");
		return rtnMsg.toString();
	}

	// notifications

	public void showNotification(String text) {
		// Tapping the notification opens the main screen, and auto-cancel removes the notification
		// on that tap.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.tx_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}

	/**
	 * Clears every notification this app has shown, not only the one with NOTIFICATION_ID.
	 */
	public void clearNotifications() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
	}
}
