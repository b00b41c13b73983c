/*
 * Main screen that binds to MainService, shows its message counters and connection status, and
 * passes user choices back to it. Binding starts in onCreate, and mBoundService is only set once
 * onServiceConnected runs, so calls into the service are guarded by a null check. Live updates
 * arrive as local broadcasts that are registered in onResume and unregistered in onPause, so the
 * screen only refreshes while in front. The login and settings forms are started for a result, and
 * onActivityResult copies their extras into the service.
 */
package com.brivelia.textmymail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MainActivity extends Activity implements CompoundButton.OnCheckedChangeListener{
	
	private TextView mAcctView;
	private TextView mStatusView;
	private TextView mTextMsgSentView;
	private TextView mTextMailsSentView;
	private TextView mSmsWaitingView;
	private Button mReConBtn;
	private Button mViewWaitingBtn;
	private CompoundButton mSwitchMailListen;
	private CompoundButton mSwitchSMSListen;
	
	/**
	 * Set only from the login form's KEEP_DATA extra; it decides whether the entered credentials
	 * are stored through MailDataSource.
	 */
	private boolean blnKeepData;
	
	/**
	 * Request codes given to startActivityForResult so onActivityResult can tell which form
	 * returned.
	 */
	private final int LOGIN_FORM = 1;
	private final int SETTINGS_FORM = 2;
	
	/**
	 * Looked up in onCreate, then resumed, paused and destroyed along with the activity lifecycle.
	 */
	AdView mAdView = null;
	
	//Manage message broadcasts
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Created in onCreate, but registered only between onResume and onPause.
	 */
	private BroadcastReceiver broadcastReceiver;
	//
	//Bind to service
	private boolean mIsBound;
	/**
	 * Null until onServiceConnected runs and null again after onServiceDisconnected. mIsBound
	 * above records whether bindService succeeded, so doUnbindService only releases a binding that
	 * was made.
	 */
	private MainService mBoundService;
	//
	
	 /** Defining a Service Connection for binding activity to service */ 
    private ServiceConnection mConnection = new ServiceConnection() { 
  
        // A service created only by BIND_AUTO_CREATE lives only while bound, so startService is
        // called when the service reports it is not really started, which keeps it running after
        // this activity unbinds.
        @Override 
        public void onServiceConnected(ComponentName className, IBinder service) { 
            // This is called when the connection with the service has been established, 
            // giving us the service object we can use to interact with the service. 
        	mBoundService = ((MainService.LocalBinder)service).getService(); 
        	mBoundService.clearNotifications();
  
            if (!mBoundService.isReallyStarted()){
            	Intent serviceIntent = new Intent(getApplicationContext(), MainService.class);
            	getApplicationContext().startService(serviceIntent);
            }
            
            // The display is filled from the service here because the broadcast receiver only
            // reports changes after registration; the mails view shows the service's getTotSmsRx
            // total.
            mTextMsgSentView.setText(String.valueOf(mBoundService.getTotSmsSent()));
			mTextMailsSentView.setText(String.valueOf(mBoundService.getTotSmsRx()));
			mSmsWaitingView.setText(String.valueOf(mBoundService.getNumWaitingMsgs()));
			mViewWaitingBtn.setEnabled(mBoundService.getNumWaitingMsgs() > 0);
			// If this changes a switch's state, setChecked fires onCheckedChanged, which writes
			// the same value back into the service.
			mSwitchMailListen.setChecked(!mBoundService.isPauseListening());
			mSwitchSMSListen.setChecked(mBoundService.isEnableSMSForwarding());
            setStatusDisplay();
        } 
  
        // Clearing the reference makes the null guards skip service calls; no rebind is attempted
        // here.
        @Override 
        public void onServiceDisconnected(ComponentName className) { 
            // This is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.  
        	mBoundService = null; 

        } 
    }; 
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		mAcctView = findViewById(R.id.textAcctName);
		mStatusView = findViewById(R.id.textStatus);
		mTextMsgSentView = findViewById(R.id.textTotMsgsSentVal);
		mTextMailsSentView = findViewById(R.id.txtTotMailsSentVal);
		mSmsWaitingView = findViewById(R.id.txtTotMailsWaitingVal);
		mReConBtn = findViewById(R.id.reConBtn);
		mViewWaitingBtn = findViewById(R.id.viewWaitingBtn);
		// Each switch is wired only if the layout provides it, and both are handled by this
		// activity's onCheckedChanged.
		mSwitchSMSListen = findViewById(R.id.swtchSMSRx);
		if (mSwitchSMSListen != null){
			mSwitchSMSListen.setOnCheckedChangeListener(this);
		}
		mSwitchMailListen = findViewById(R.id.swtchListen);
		if (mSwitchMailListen != null){
			mSwitchMailListen.setOnCheckedChangeListener(this);
		}
		
		//Initialize broad cast handler
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		// Handles three actions. For ActionSendSMS each count extra defaults to -1 when absent, so
		// a broadcast can update any subset of the counters. For example, an intent carrying only
		// SmsWaiting=3 sets that view and enables the view-waiting button, and leaves the other
		// counts unchanged.
		broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	//Be sure is action we're looking for
                if(intent.getAction().equals("ActionSendSMS"))
                {
                   //Update display of SMS send & received
                	int SMScnt = intent.getIntExtra("SMScnt", -1);
                	if (SMScnt != -1){
                		mTextMsgSentView.setText(Integer.toString(SMScnt));
                	}
                	int mailsCnt = intent.getIntExtra("SMSRx", -1);
                	if (mailsCnt != -1){
                		mTextMailsSentView.setText(Integer.toString(mailsCnt));
                	}
                	int smsWaiting = intent.getIntExtra("SmsWaiting", -1);
                	if (smsWaiting != -1){
                		mSmsWaitingView.setText(Integer.toString(smsWaiting));
                		mViewWaitingBtn.setEnabled(smsWaiting > 0);
                	}
                }
                
                // State is read from the service rather than from the intent, so this broadcast is
                // ignored until the binding exists.
                if(intent.getAction().equals("ActionSystemState") && mBoundService != null)
                {
                	mSwitchMailListen.setChecked(!mBoundService.isPauseListening());
           			mSwitchSMSListen.setChecked(mBoundService.isEnableSMSForwarding());
                    setStatusDisplay();
                }
                
                // The login form's result is handled in onActivityResult under LOGIN_FORM.
                if(intent.getAction().equals("ActionUseLoginForm"))
                {
                	setStatusDisplay();

    		      	Intent myIntent = new Intent(getApplicationContext(), LoginActivity.class);
    		        startActivityForResult(myIntent, LOGIN_FORM);
                }
            }
        };
      //Bind Main to Service
		doBindService();
		
		//Admob stuff 
		mAdView = findViewById(R.id.adView);
		mAdView.loadAd(new AdRequest.Builder().build());
	}
	 
	 
	/**
	 * Broadcasts sent while the activity is paused are not replayed, so the display can lag until
	 * the next broadcast.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		//REGISTER FOR BROADCASTS 
		IntentFilter filter = new IntentFilter();
	    filter.addAction("ActionSendSMS");
	    filter.addAction("ActionSystemState");
	    filter.addAction("ActionUseLoginForm");
	    mLocalBroadcastManager.registerReceiver(broadcastReceiver, filter);
	    if (mAdView != null) {
	        mAdView.resume();
	    }
	
	}
	
	 @Override
	 protected void onPause() {
	     super.onPause();
	     mLocalBroadcastManager.unregisterReceiver(broadcastReceiver);
	     if (mAdView != null) {
	       mAdView.pause();
	     }
	 }
	 
	 /** Called when the user clicks the reconnect button */
	 public void onReConBtnClick(View view) {
		 if (view.getId() == R.id.reConBtn && mBoundService != null){
			 mBoundService.disconnect();
			 mBoundService.beginLogin();
		 }
	 }
	 
	 /** Called when the user clicks the view waiting messages button */
	 public void onViewWaitingBtnClick(View view) {
		 if (view.getId() == R.id.viewWaitingBtn){
			//Show the messages waiting to be sent
  			Intent myIntent = new Intent(getApplicationContext(), ViewWaitingActivity.class);
  			startActivity(myIntent); 
		 }
	 }

	 /**
	  * The listen switch is inverted: checked means listening, so turning it off calls
	  * setPauseChecking(true). Changes made before the service is bound are not passed on.
	  */
	 @Override
	 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	   	 // Pass the switch state on to the service
		 if (buttonView != null){
			switch (buttonView.getId()){
				case R.id.swtchListen:
					if (mBoundService != null){
						mBoundService.setPauseChecking(!isChecked);
					}
					break;
				case R.id.swtchSMSRx:
					if (mBoundService != null){
						mBoundService.setEnableSMSForwarding(isChecked);
					}
					break;
				default:
					break;
			}
		}
	 }

	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    // Credentials reach the service only when both are non-null and non-empty. If
		    // KEEP_DATA is set, they are first stored through MailDataSource, which is opened
		    // before createAcct and closed afterward.
		    if (requestCode == LOGIN_FORM && resultCode == RESULT_OK) {
		    	String user = data.getStringExtra("LOGIN_NAME");
		    	String password = data.getStringExtra("PASSWORD_NAME");
				if (user != null && password != null){
					if (user.length() > 0 && password.length() > 0){
						blnKeepData = data.getBooleanExtra("KEEP_DATA", false);
						if (blnKeepData){
							MailDataSource datasource = new MailDataSource(getApplicationContext());
							datasource.open();
							datasource.createAcct(user, password);
							datasource.close();
						}
						if (mBoundService != null){
							// The existing connection is dropped before logging in with the new
							// credentials.
							mBoundService.disconnect();
							mBoundService.beginLogin(user, password);
						}
					}
				}
		    }
		  /**Settings form done, accept returned values**/

		   if (requestCode == SETTINGS_FORM && resultCode == RESULT_OK && mBoundService != null) {
			   // Settings are applied only while the service is bound; a result that arrives with
			   // no service is dropped. The approved list is replaced only when the option is on,
			   // so turning it off leaves the service's list in place. saveSettings runs last,
			   // after every setter.
			   boolean onlyUseApproved = data.getBooleanExtra("ONLY_USE_APPROVED", false);
			   if (onlyUseApproved){
				   // The array is copied into an ArrayList because setApprovedSenders takes a
				   // list.
				   String[] appUserList = data.getStringArrayExtra("APPROVED_LIST");
				   ArrayList<String> userList = new ArrayList<String>();
				   for (String appUser : appUserList){
					   userList.add(appUser);
				   }
				   mBoundService.setApprovedSenders(userList);
			   }
			   mBoundService.setOnlyUseApprovedSenders(onlyUseApproved);
			   mBoundService.setShowSMSNotifications(data.getBooleanExtra("NOTIFY_SMS", true));
			   mBoundService.setSendAckEmails(data.getBooleanExtra("ACK_REPLY", true));
			   mBoundService.setDelOriginalEmail(data.getBooleanExtra("DEL_EMAIL", false));
			   mBoundService.setUseConversationMode(data.getBooleanExtra("USE_CONV_MODE", true));
			   mBoundService.setUseTotalMode(data.getBooleanExtra("USE_TOTAL_MODE", true));
			   mBoundService.setTotalContact(data.getStringExtra("TOTAL_CONTACT"));
			   mBoundService.saveSettings();
        }
	     
	 }
	 
	 /**
	  * Maps the service status to a label. The account name is shown only for LOGGED_IN and
	  * CHECKING, and the reconnect button is enabled only for CONN_FAIL. When the service is
	  * unbound, the display is left unchanged.
	  */
	 private void setStatusDisplay(){
		 if (mBoundService != null){
			 switch (mBoundService.getSystemStatus()){
				 case LOGGED_OUT:
				  		mStatusView.setText(getString(R.string.Main_Logged_Out));
				  		mAcctView.setText("");
				  		mReConBtn.setEnabled(false);
				  		break;
				 case LOGGED_IN:
				 		mStatusView.setText(getString(R.string.Main_Logged_In));
				 		mAcctView.setText(mBoundService.getUserEmail());
				 		mReConBtn.setEnabled(false);
				 		break;
				 case CHECKING:
				 		mStatusView.setText(getString(R.string.Main_Checking_connection)+ "...");
				  		mAcctView.setText(mBoundService.getUserEmail());
				  		mReConBtn.setEnabled(false);
				  		break;
				 case LOGIN_FAILED:
				  		mStatusView.setText(getString(R.string.Main_User_password_incorrect));
				  		mAcctView.setText("");
				  		mReConBtn.setEnabled(false);
				  		break;
				 case CONN_FAIL:
				 		mStatusView.setText(getString(R.string.Main_Lost_network_connection));
				 		mAcctView.setText("");
				 		mReConBtn.setEnabled(true);
				 		break;
				 case LOGGING_IN:
					    mStatusView.setText(getString(R.string.Main_Logging_in) + "...");
					    mAcctView.setText("");
					    mReConBtn.setEnabled(false);
					    break;
				 case INITIALIZING:
				 		mStatusView.setText(getString(R.string.Main_Initializing_please_wait) + "...");
				  		mAcctView.setText("");
				  		mReConBtn.setEnabled(false);
				  		break;
			 }
		 }
	 }

	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.main, menu);
	        return true;
	    }
	 
	 /**
	  * Returns true for every item handled here and defers any other item to the superclass.
	  */
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle item selection
	        boolean rtn = true;
			switch (item.getItemId()){
				case R.id.action_login:
					Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
					startActivityForResult(loginIntent, LOGIN_FORM);
					break;
				case R.id.action_settings:
					Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
					// The current settings are sent as extras so the form opens with them; when
					// unbound, the form gets none. APPROVED_LIST is included only when the option
					// is on, which matches onActivityResult reading it only in that case.
					if (mBoundService != null){
						boolean onlyUseApproved = mBoundService.isOnlyUseApprovedSenders();
						settingsIntent.putExtra("ONLY_USE_APPROVED", onlyUseApproved); 
						settingsIntent.putExtra("NOTIFY_SMS", mBoundService.isShowSMSNotifications()); 
						settingsIntent.putExtra("ACK_REPLY", mBoundService.isSendAckEmails());
						settingsIntent.putExtra("DEL_EMAIL", mBoundService.isDelOriginalEmail());
						settingsIntent.putExtra("USE_CONV_MODE", mBoundService.isUseConversationMode());
						settingsIntent.putExtra("USE_TOTAL_MODE", mBoundService.isUseTotalMode());
						settingsIntent.putExtra("TOTAL_CONTACT", mBoundService.getTotalContact());
						if (onlyUseApproved){
							ArrayList<String> approvedList = mBoundService.getApprovedSenders();
							// Copied into an array because the extra is read back with
							// getStringArrayExtra.
							String[] appUserList = new String[approvedList.size()];
							int i = 0;
							for (String user : approvedList){
								appUserList[i++] = user;
							}
							settingsIntent.putExtra("APPROVED_LIST", appUserList);
						}
					}
					startActivityForResult(settingsIntent, SETTINGS_FORM);
					break;
				case R.id.disconnect:
					if (mBoundService != null){
						mBoundService.disconnect();
					}
					break;
				case R.id.helpAbout:
					final Intent helpIntent = new Intent(getApplicationContext(), HelpAboutActivity.class);
	  				startActivity(helpIntent);
					break;
				case R.id.resetCounters:
					if (mBoundService != null){
						mBoundService.resetCounters();
					}
					break;
				default:
					rtn = super.onOptionsItemSelected(item);
					break;
			}
			return rtn;
	 }
	    
    /**
     * bindService only reports whether binding was started; the service object arrives later in
     * onServiceConnected.
     */
    void doBindService() {
	    // Establish a connection with the service. 
    	final Intent i = new Intent(getApplicationContext(), MainService.class); 
	    mIsBound = bindService (i, mConnection, Context.BIND_AUTO_CREATE); 
	}
   
	/**
	 * Guarded by mIsBound so unbinding happens at most once and only after a successful bind.
	 */
	void doUnbindService() { 
	   if (mIsBound){
		   // Detach our existing connection. 
		   unbindService(mConnection); 
		   mIsBound = false;
	   }
	}
	   
	 /**
	  * Unbinding here pairs with the bind in onCreate; a service that was also started with
	  * startService keeps running afterward.
	  */
	 @Override
	 protected void onDestroy() {
	        super.onDestroy();
	        if (mAdView != null) {
	            mAdView.destroy();
	        }
	        doUnbindService();
	 }

}
