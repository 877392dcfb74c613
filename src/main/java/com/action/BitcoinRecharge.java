package com.action;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Shows the bitcoin recharge of the amount that ChoosePaymentScreen passes. Bitcoin payments are a
 * billing service that is not rebuilt here: this screen takes no payment.
 */
public class BitcoinRecharge extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bitcoin_recharge_screen);
		double amount = getIntent().getDoubleExtra("chargeamount", 0);
		((TextView) findViewById(R.id.rechargeamount)).setText(NumberFormat.getCurrencyInstance(Locale.US).format(amount));
	}

	public void onClickGoBack(View v) {
		finish();
	}
}
