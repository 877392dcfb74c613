/*
 * Lets the user choose how to pay for a recharge. The credit card path opens CreditCardScreen and
 * closes this screen. The bitcoin path shows a dialog, and an amount that parses and lies between
 * 25 and 200 is sent as a Double "chargeamount" extra to BitcoinRecharge while this screen stays
 * open.
 */
package com.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class ChoosePaymentScreen extends Activity {
	String rawchargeamount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.choose_payment_screen);
	}
	
	public void toCreditCard(View view){
		startActivity(new Intent(this, CreditCardScreen.class));
		finish();
	}
	public void toBitcoin(View view){
		// Held final so the Recharge listener can read the amount field from this view when the
		// button is pressed.
		final View textEntryView = LayoutInflater.from(this).inflate(R.layout.btcrechargeamountdialog, null);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Enter MyWay value recharge amount");
		alert.setView(textEntryView);
		alert.create();
		alert.setPositiveButton("Recharge", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		EditText chargeamount_et = (EditText) textEntryView.findViewById(R.id.rechargeamount_et);
		rawchargeamount = chargeamount_et.getText().toString();
		try {
			Double chargeamount = Double.parseDouble(rawchargeamount);
			// Both bounds are inclusive: "25" and "200" pass, while "24.99" shows the range
			// message.
			if (chargeamount == null || 25 > chargeamount || 200 < chargeamount) {
    			Toast.makeText(getApplicationContext(),
    				"Please enter an amount between $25 and $200", Toast.LENGTH_LONG).show();
    		} else {
    			Intent toBitcoinRecharge = new Intent(ChoosePaymentScreen.this, BitcoinRecharge.class);
    			toBitcoinRecharge.putExtra("chargeamount",chargeamount);
    			startActivity(toBitcoinRecharge);	
    		}
		} catch (Exception e) {
			IO.ts(getApplicationContext(), "Please enter a valid amount, for example '25.00'");
			e.printStackTrace();
			}
		}
		});
		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		// Canceled.
		dialog.dismiss();
		}
		});
		alert.show();
	}
}
