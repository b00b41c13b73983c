/*
 * Collects the account address and password from the form and, once they pass simple checks,
 * finishes with them and the keep-data choice as its result. The sign-in button is the only path
 * to attemptLogin, and a failed check leaves the activity open with an error on one field.
 */
package com.brivelia.textmymail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Asks for the mail account. Sign in returns RESULT_OK with LOGIN_NAME, PASSWORD_NAME and
 * KEEP_DATA, as MainActivity.onActivityResult reads them; Back leaves RESULT_CANCELED.
 */
public class LoginActivity extends Activity {
	private EditText mEmailView;
	private EditText mPasswordView;
	private CheckBox mChkKeepData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		mEmailView = findViewById(R.id.email);
		mPasswordView = findViewById(R.id.password);
		mChkKeepData = findViewById(R.id.chkKeepData);
		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});
	}

	private void attemptLogin() {
		mEmailView.setError(null);
		mPasswordView.setError(null);
		// The address is trimmed but the password is taken as typed, so leading or trailing spaces
		// count as part of it.
		String email = mEmailView.getText().toString().trim();
		String password = mPasswordView.getText().toString();

		// The password is checked before the address, so with both fields empty the error and
		// focus land on the password field.
		if (password.length() == 0) {
			mPasswordView.setError(getString(R.string.error_field_required));
			mPasswordView.requestFocus();
			return;
		}
		if (email.length() == 0) {
			mEmailView.setError(getString(R.string.error_field_required));
			mEmailView.requestFocus();
			return;
		}
		// The only format check is the "@": "bob" is rejected, while "@x" or "a@" pass.
		if (!email.contains("@")) {
			mEmailView.setError(getString(R.string.error_invalid_email));
			mEmailView.requestFocus();
			return;
		}

		Intent data = new Intent();
		data.putExtra("LOGIN_NAME", email);
		data.putExtra("PASSWORD_NAME", password);
		data.putExtra("KEEP_DATA", mChkKeepData.isChecked());
		setResult(RESULT_OK, data);
		finish();
	}
}
