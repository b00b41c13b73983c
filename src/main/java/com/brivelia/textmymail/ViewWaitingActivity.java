/*
 * Shows the messages that MainService holds as waiting in a single-choice list and lets the user
 * remove the selected one. loadItems rebuilds the shared items list from the service. Every
 * refresh path (start-up, the ActionSendSMS broadcast, a removal) then checks row 0 and enables
 * the remove button only when rows exist; the broadcast and removal paths also call
 * notifyDataSetChanged first. The receiver is registered in onResume and unregistered in onPause,
 * so updates arrive only while the activity is in the foreground.
 */
package com.brivelia.textmymail;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ViewWaitingActivity extends ListActivity{

	private ListView theList;
	private List<WaitingLineItem> items = null;
	private ArrayAdapter<WaitingLineItem> adapter = null;
	private Button btnRemove;
	
    private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver broadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_view_waiting);
			
			this.btnRemove = this.findViewById(R.id.btnRemoveSmsWaiting);
			
			theList = findViewById(android.R.id.list);

			// The same list object is handed to the adapter below, so loadItems must refill it in
			// place rather than replace it.
			if(items == null) items = new ArrayList<WaitingLineItem>();
			loadItems();
			
			adapter = new ArrayAdapter<WaitingLineItem>(this, android.R.layout.simple_list_item_single_choice, android.R.id.text1, items);
			setListAdapter(adapter);
			
			theList.setItemChecked(0, true);
			this.btnRemove.setEnabled(items.size() > 0);
			
		    mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		    broadcastReceiver = new BroadcastReceiver(){

				@Override
				public void onReceive(Context context, Intent intent) {
					
					if (intent.getAction().equals("ActionSendSMS")){
						
						int smsWaiting = intent.getIntExtra("SmsWaiting", -1);
						
						// Only broadcasts carrying a SmsWaiting extra trigger a reload; -1 is the
						// default returned when the extra is absent.
						if (smsWaiting != -1){

							loadItems();
							adapter.notifyDataSetChanged();
							theList.setItemChecked(0, true);
							btnRemove.setEnabled(items.size() > 0);	
						}
					}
				}
		    };
	
		}
		catch(Exception e){
			e.getMessage();
		}
	}
	
	private void loadItems(){
		
		MainService main = ConnectionUtility.getMainService();

		// If the service or its list is null the old rows are kept, since the list is cleared only
		// inside this check.
		if (main != null){
			if (main.getWaitingMessageList() != null){
				items.clear();
				for (Msg thisOne : main.getWaitingMessageList().values()){

					String msgBody = "";
					
					if (thisOne.getMsgBody() != null) msgBody = thisOne.getMsgBody();
					
					String addEllipsis = "";
					if (msgBody.length() > 10) addEllipsis = "...";
					// Body preview: a 15-character body becomes its first 10 characters plus ...,
					// while a body of 10 or fewer characters is shown whole with no ellipsis.
					int i = (msgBody.length() < 10) ? msgBody.length() : 10;
					
					// Each waiting message needs at least one SMS number, because the first one's
					// contact name labels the row.
					WaitingLineItem lineItem = new WaitingLineItem(thisOne.getPrimaryIdent(), thisOne.getSendDate(),
							thisOne.getSmsNumbers().get(0).getContactName(), msgBody.substring(0, i) + addEllipsis);
					items.add(lineItem);
								
				}
			}
		}
		
	}
	
	public void onClick(View view){
		
		switch (view.getId()){
		
			case R.id.btnCloseWaiting:
				this.finish();
				break;
				
			case R.id.btnRemoveSmsWaiting:
				
				try{
					
					WaitingLineItem thisOne = (WaitingLineItem)theList.getItemAtPosition(theList.getCheckedItemPosition());
					
					if (thisOne != null && thisOne.getPrimaryIdent() != null){
						MainService main = ConnectionUtility.getMainService();
						if (main != null) main.removeWaitingMsg(thisOne.getPrimaryIdent());
									
						loadItems();
						adapter.notifyDataSetChanged();
						theList.setItemChecked(0, true);
						view.setEnabled(items.size() > 0);					
					}
				}
				catch(SQLException e){
					e.getMessage();
				}
				
				break;
			
		}

	}
	
	protected void onResume(){
		super.onResume();
		
		 IntentFilter filter = new IntentFilter();
		 filter.addAction("ActionSendSMS");
		 mLocalBroadcastManager.registerReceiver(broadcastReceiver, filter);
	}

	protected void onPause(){
		super.onPause();
		mLocalBroadcastManager.unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Closing through finish, as the close button does, reports RESULT_OK with an empty Intent to
	 * the caller.
	 */
	public void finish() {
		   Intent data = new Intent();
		   // Activity finished ok, return the data
		   setResult(RESULT_OK, data);
		   super.finish();        
		}
	
}
