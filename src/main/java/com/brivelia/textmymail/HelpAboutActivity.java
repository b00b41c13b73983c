package com.brivelia.textmymail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Shows the help texts and the version; the exit button closes it.
 */
public class HelpAboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_about);
	}

	public void onClick(View view) {
		if (view.getId() == R.id.btnAboutExit) {
			finish();
		}
	}
}
