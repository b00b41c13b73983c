/*
 * A settings screen that is launched with the current options as intent extras and returns the
 * edited options in a result intent. onCreate copies the extras into fields and check boxes, and
 * fills the approved-sender list only when approved mode is on. onClick handles add, remove and
 * save, plus the two mode check boxes that enable or disable other controls. Save validates the
 * total-mode contact number, writes every option back under the same extra names, and finishes
 * with RESULT_OK. Leaving any other way finishes with RESULT_CANCELED and an empty result intent,
 * because extras are only added on a successful save.
 */
package com.brivelia.textmymail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends Activity {
	private boolean delOriginalEmail;
	private boolean showSMSNotifications;
	private boolean sendAckEmails;
	private boolean onlyUseApproved;
	private boolean useConversationMode;
	/**
	 * While this is set, the ack-email and delete-email boxes are disabled, and the total contact
	 * must pass getValidPhoneFrom on save.
	 */
	private boolean useTotalMode;
	private String totalContact;
	private Button btnAdd;
	private Button btnRemove;
	private ListView theList;

	private List<String> items = null; 
	private ArrayAdapter<String> adapter = null;

	private TextView emailEntry;
	private TextView totalContactEntry;
	
	private CheckBox  mChkNotifySMS;
	private CheckBox  mChkEmailReply;
	private CheckBox  mOnlyUseApprovedSenders;
	private CheckBox  mChkDelEmail;
	private CheckBox  mChkUseConvMode;
	private CheckBox  mChkUseTotalMode;
	
	private String[] appUserList;
	private boolean savePressed = false;
	private Intent rtnIntentData  = new Intent();
	private boolean blnApprovedSetOnEntry = false;
	private boolean blnUseTotalSetOnEntry = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		btnAdd = findViewById(R.id.btnAddEmail);
		btnRemove = findViewById(R.id.btnRemoveEmail);
		theList = findViewById(android.R.id.list);  
		emailEntry = findViewById(R.id.editEmailEntry);
		totalContactEntry = findViewById(R.id.editTotalNumber);

		if (items == null)
			items = new ArrayList<String>();
		
		Intent thisIntent = getIntent();
		
		onlyUseApproved =  thisIntent.getBooleanExtra("ONLY_USE_APPROVED", false);
		// Missing extras fall back to these defaults: notifications and ack replies are on, and
		// every other option is off.
		showSMSNotifications = thisIntent.getBooleanExtra("NOTIFY_SMS", true);
		sendAckEmails =  thisIntent.getBooleanExtra("ACK_REPLY", true);
		delOriginalEmail = thisIntent.getBooleanExtra("DEL_EMAIL", false);
		useConversationMode = thisIntent.getBooleanExtra("USE_CONV_MODE", false);
		useTotalMode = thisIntent.getBooleanExtra("USE_TOTAL_MODE", false);
		totalContact = thisIntent.getStringExtra("TOTAL_CONTACT");

		
		// The approved list is read only when approved mode is on, so a list passed while the mode
		// is off is not shown or edited.
		if (onlyUseApproved)
		{
			appUserList = thisIntent.getStringArrayExtra("APPROVED_LIST");
			blnApprovedSetOnEntry = true;
		}
		
		mOnlyUseApprovedSenders = findViewById(R.id.chkEnableApproved);
		mChkNotifySMS = findViewById(R.id.chkNotifySend);
		mChkEmailReply = findViewById(R.id.chkAckEmail);
		mChkDelEmail = findViewById(R.id.chkDelEmail);
		mChkUseConvMode = findViewById(R.id.chkUseConvMode);
		mChkUseTotalMode = findViewById(R.id.chkUseTotal);
		
		mOnlyUseApprovedSenders.setChecked(onlyUseApproved);
		mChkNotifySMS.setChecked(showSMSNotifications);
		mChkEmailReply.setChecked(sendAckEmails);
		mChkDelEmail.setChecked(delOriginalEmail);
		mChkUseConvMode.setChecked(useConversationMode);
		mChkUseTotalMode.setChecked(useTotalMode);
		blnUseTotalSetOnEntry = useTotalMode;

		items.clear();
		if (appUserList != null)
			for (String item : appUserList)
			{
				items.add(item);
			}
		
		mChkEmailReply.requestFocus();
		// Single-choice rows give Remove one checked position to act on.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, android.R.id.text1, items);
		theList.setAdapter(adapter);
		
		// Checking row 0 keeps one row selected, so Remove has a target whenever the list is
		// non-empty.
		if (items.size() > 0) {
			theList.setItemChecked(0, true);
		}
		
		btnRemove.setEnabled(items.size() > 0);	
		// The add controls follow the approved flag read above; the chkEnableApproved click
		// repeats this when the box changes.
		btnAdd.setEnabled(onlyUseApproved);
		emailEntry.setEnabled(onlyUseApproved);
		
		totalContactEntry.setEnabled(useTotalMode);
		mChkEmailReply.setEnabled(!useTotalMode);
		mChkDelEmail.setEnabled(!useTotalMode);
		
		if (useTotalMode)
			totalContactEntry.setText(totalContact);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		emailEntry.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// && binds tighter than ||, so the Done action adds the address even when event is
				// null, while a hardware Enter counts only on key-down.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_DONE)
				{
					addEmailAddress();
				}
				return handled;
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}
	
    /**
     * Dispatches on view id to the add, remove and save buttons and the two mode check boxes; any
     * other id does nothing.
     */
    public void onClick(View view) {
    	switch(view.getId())
    	{
    	case R.id.btnAddEmail:
    		// add the item to the listView
			addEmailAddress();
			break;
    	case R.id.btnRemoveEmail:
    		// remove highlighted item from the listView
    		String thisOne = (String) theList.getItemAtPosition(theList.getCheckedItemPosition());
    		items.remove(thisOne);
    		adapter.notifyDataSetChanged();
    		
    		// ensure a single entry is selected
    		if (items.size() > 0) {
    			theList.setItemChecked(0, true);
    		}
    		// disable if no entries remaining
    		btnRemove.setEnabled(items.size() > 0);
    		break;
    	case R.id.btnSaveSettings:
    		// Check box states are read only at save time, so the boxes as they stand are what is
    		// returned.
    		onlyUseApproved = mOnlyUseApprovedSenders.isChecked();
    		showSMSNotifications = mChkNotifySMS.isChecked();
    		sendAckEmails = mChkEmailReply.isChecked();
    		delOriginalEmail = mChkDelEmail.isChecked();
    		useConversationMode = mChkUseConvMode.isChecked();
    		useTotalMode = mChkUseTotalMode.isChecked();
    		totalContact = totalContactEntry.getText().toString();
    		// In total mode, an invalid contact number shows a toast and returns before anything
    		// is stored or the screen closes, so the user can correct it. The number is returned
    		// as typed; only the null test on the checked result is used.
    		if (useTotalMode)
    		{
    			String num = getValidPhoneFrom(totalContact);
    			if (num == null)
    			{
    				Toast toast = Toast.makeText(getApplicationContext(), R.string.invalidPhoneEntry, Toast.LENGTH_LONG);
    				toast.show();    		    
    				return;	
    			}
    		}
    		rtnIntentData.putExtra("ONLY_USE_APPROVED", onlyUseApproved);
    		rtnIntentData.putExtra("NOTIFY_SMS", showSMSNotifications);
    		rtnIntentData.putExtra("ACK_REPLY", sendAckEmails);
    		rtnIntentData.putExtra("DEL_EMAIL", delOriginalEmail);
    		rtnIntentData.putExtra("USE_CONV_MODE", useConversationMode);
    		rtnIntentData.putExtra("USE_TOTAL_MODE", useTotalMode);
    		rtnIntentData.putExtra("TOTAL_CONTACT", totalContact);
    		// The list is copied into a new array in display order and is returned only in
    		// approved mode. With the mode off, no APPROVED_LIST extra is sent.
    		if (onlyUseApproved)
    		{
    			int count = 0;
    			appUserList = new String[items.size()];
    			for (String item : items)
    			{
    				appUserList[count++] = item;
    			}
    			rtnIntentData.putExtra("APPROVED_LIST", appUserList); 
    		}  		
    		savePressed = true;
    		// finish() sees savePressed and returns RESULT_OK with the extras set above.
    		finish();

    		break;
    	case R.id.chkEnableApproved:
    		// enable/disable the entry fields and buttons
    		onlyUseApproved = mOnlyUseApprovedSenders.isChecked();
    		btnAdd.setEnabled(onlyUseApproved);
    		emailEntry.setEnabled(onlyUseApproved);
    		if (onlyUseApproved && !blnApprovedSetOnEntry)
    			emailEntry.requestFocus();
    		blnApprovedSetOnEntry = false;
    	    break;
    	case R.id.chkUseTotal:
    		// enable/disable the entry fields and buttons
    		useTotalMode = mChkUseTotalMode.isChecked();
    		totalContactEntry.setEnabled(useTotalMode);
    		mChkEmailReply.setEnabled(!useTotalMode);
    		mChkDelEmail.setEnabled(!useTotalMode);
    		mChkUseConvMode.setEnabled(!useTotalMode);
    		// Either toggle clears the three dependent fields. Turning the mode on also unchecks
    		// their boxes, while turning it off empties the contact entry instead. On save these
    		// fields are overwritten from the boxes anyway.
    		sendAckEmails = false;
    		delOriginalEmail = false;
    		useConversationMode = false;
    		if (useTotalMode)
    		{
    			mChkEmailReply.setChecked(false);
    			mChkDelEmail.setChecked(false);
    			mChkUseConvMode.setChecked(false);
    		}
    		else
    		{
    			totalContactEntry.setText("");
    		}    		
    		if (useTotalMode && !blnUseTotalSetOnEntry)
    			totalContactEntry.requestFocus();
    		blnUseTotalSetOnEntry = false;
    	    break;
    	}
    }
	private void addEmailAddress()
	{
		String newEmail = emailEntry.getText().toString();
		// An address is accepted when it is non-empty and has an @ after its first character. So
		// "a@b" passes, but "@b" and "ab" fail, and each kind of failure shows its own toast.
		if (newEmail.length() > 0)
    	{
			if (newEmail.indexOf("@") > 0)
			{
	    		// New entries go to the end of the list, but row 0 is checked again, so Remove
	    		// targets the first row.
	    		items.add(newEmail);
	    		adapter.notifyDataSetChanged();
	    		emailEntry.setText("");
	    		theList.setItemChecked(0, true);
	    		btnRemove.setEnabled(items.size() > 0);
			}
			else
			{
				Toast toast = Toast.makeText(getApplicationContext(), R.string.invalidEmailEntry, Toast.LENGTH_LONG);
	    		toast.show();    		    
			}
    	}
		else
		{
			Toast toast = Toast.makeText(getApplicationContext(), R.string.noEmailEntry, Toast.LENGTH_LONG);
    		toast.show();    		    
		}
	}
    @Override
    public void finish() {
        if(savePressed)
            setResult(RESULT_OK, rtnIntentData);
        else
            setResult(RESULT_CANCELED, rtnIntentData);
        super.finish();
    }

    /**
     * Returns the network portion of the input, or null unless two checks pass. Every character
     * left after removing spaces must be really dialable, and the whole input must be a
     * well-formed SMS address. Once any character fails, the dialable flag stays false, so one bad
     * character rejects the number.
     */
    private String getValidPhoneFrom(String inNumber)
    {
    	String rtn = null;
    	boolean dialable = true;
    	
    	String num = inNumber.replace(" ", "");
    	byte[] chars = num.getBytes();
    	for (byte c : chars)
    	{
    		if(dialable && PhoneNumberUtils.isReallyDialable((char)c))
    		{
    			dialable = true;
    		}
    		else
    		{
    			dialable = false;
    		}
    	}
    	String check = PhoneNumberUtils.extractNetworkPortion(inNumber);
    	if (dialable)
    	{
	    	if (PhoneNumberUtils.isWellFormedSmsAddress(inNumber))
	    	{
	    		rtn = check;
	    	}
    	}
    	return rtn;
    }
}
