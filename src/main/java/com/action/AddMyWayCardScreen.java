/*
 * Collects a card serial, a birthday picked from a date dialog and a password. It refuses to save
 * until all three are given, then commits them to the "gay" preferences and closes.
 */
package com.action;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Takes a MyWay card's serial number, its holder's birthday and its password, and stores them where
 * ByNumber.showMyWay reads them; back on ByNumber the balance is pulled.
 */
public class AddMyWayCardScreen extends Activity {
	/**
	 * Empty means no date has been picked yet, and onClickLogin tests for exactly that.
	 */
	String dob = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addmywaycard);
	}

	public void onClickBirthday(View v) {
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// The picker's month is zero-based, so 5 March comes as month 2 and gives
				// "5/3/1990", with no zero padding.
				dob = day + "/" + (month + 1) + "/" + year;
				((TextView) findViewById(R.id.birthday_btn)).setText(dob);
			}
		}, 1990, 0, 1).show();
	}

	public void onClickLogin(View v) {
		String srno = ((EditText) findViewById(R.id.mywayserial_et)).getText().toString().trim();
		// Only the serial is trimmed; the password is kept exactly as typed.
		String pass = ((EditText) findViewById(R.id.password_et)).getText().toString();
		if (srno.isEmpty() || dob.isEmpty() || pass.isEmpty()) {
			IO.ts(this, "Please enter your card number, birthday and password");
			return;
		}
		SharedPreferences.Editor editor = getSharedPreferences("gay", MODE_PRIVATE).edit();
		editor.putString("srno", srno);
		editor.putString("dob", dob);
		editor.putString("pass", pass);
		editor.commit();
		finish();
	}

	public void onClickGoBack(View v) {
		finish();
	}
}
