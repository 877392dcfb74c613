package com.action;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The credit card recharge screen. Card payments are a billing service that is not rebuilt here:
 * this screen takes no payment.
 */
public class CreditCardScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_card_screen);
	}

	public void onClickGoBack(View v) {
		finish();
	}
}
