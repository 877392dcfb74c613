/*
 * First screen of a card top-up flow: the user enters an amount, the code checks that it is
 * between 25 and 200, and posts it with the stored srno to a server that replies with a deposit
 * amount. After the user confirms in a dialog, and if the reply allows going on, the reply's
 * session and account fields go as intent extras to QPIEnterPhoneNumber and this screen finishes.
 * A progress HUD in mProgressHUD is shown during the request and is replaced by a message on
 * failure.
 */
package com.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

public class QPIChooseAmount extends Activity {
	/**
	 * Holds whichever HUD is showing, so the network callback can dismiss the loading one before
	 * showing another.
	 */
	ProgressHUD mProgressHUD;

	public void onClickNext(View view) {
		final EditText amount_et = (EditText) findViewById(R.id.amount_et);
		String raw_amount = amount_et.getText().toString();
		
		// Stays false unless the amount parses and is in range. For example, "20" or "abc" end
		// with the range toast, while "30" starts the request.
		Boolean amountsuccess = false;
		// A NumberFormatException from parsing and a JSONException from put are both caught below;
		// the latter comes after amountsuccess is set, so it gives no toast.
		try {
			final Double amount = Double.valueOf(raw_amount);
			if(amount >= 25 && amount <= 200) {
				amountsuccess = true;
				final JSONObject paramJSON = new JSONObject();
				final SharedPreferences settings = getSharedPreferences("gay", MODE_PRIVATE);
				String srno = settings.getString("srno", "");

				paramJSON.put("srno", srno);
				paramJSON.put("chargeamount", amount);
				String url = "http://server.example:8080/MyBusMyWayThree/getDepositAmount";
				Builders.Any.B connection = Ion.with(getApplicationContext()).load(url);
				mProgressHUD = ProgressHUD.show(this, "Loading...", false,
						false, null, 0);
				connection.setBodyParameter("details", paramJSON.toString());
				// The timeout is 10 seconds; Ion calls back with a null result and the exception
				// when the request fails.
				connection.setTimeout(10000).asJsonObject()
						.setCallback(new FutureCallback<JsonObject>() {
							@Override
							public void onCompleted(Exception e, JsonObject result) {
								// The loading HUD is dismissed first on every path, before any
								// message HUD takes its place.
								mProgressHUD.dismiss();
								if(result == null) {
									e.printStackTrace();
									mProgressHUD = ProgressHUD.show(QPIChooseAmount.this, "Error: Please try again later", false,
											true, null, 2);
								}
								else if(!result.has("success")) {
									mProgressHUD = ProgressHUD.show(QPIChooseAmount.this, "Error: Please try again later", false,
											true, null, 2);
								}
								else if(result.get("success").getAsBoolean() == false) {
									// A reply with success false is expected to carry an error
									// string, which is shown to the user unchanged.
									mProgressHUD = ProgressHUD.show(QPIChooseAmount.this, result.get("error").getAsString(), false,
											true, null, 2);
								}
								else {
									AlertDialog.Builder builder = new AlertDialog.Builder(QPIChooseAmount.this);
									// The US currency format renders 30.0 as "$30.00";
									// depositamount arrives as a string and is parsed before
									// formatting.
									NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
									builder.setTitle("Please confirm")
									       .setMessage("Your MyWay card will be topped up with " + format.format(amount)
									    		   + " worth of bus fares, which will appear on your card as " + format.format(Double.parseDouble(result.get("depositamount").getAsString())));
									       builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									           public void onClick(DialogInterface dialog, int id) {
									               IO.p("Result of getDepositAmount is:" + result.toString());
									               // A missing or false goqpi flag stops the flow here,
									               // even though the amount was accepted.
									               if(!result.has("goqpi") || result.get("goqpi").getAsBoolean() == false) {
														mProgressHUD = ProgressHUD.show(QPIChooseAmount.this, "Sorry, we're currently down for maintenance", false,
																true, null, 2);
									               }
									               else {
									            	   Intent next = new Intent(QPIChooseAmount.this, QPIEnterPhoneNumber.class);
									            	   next.putExtra("amount", amount);
									            	   next.putExtra("qpiurl", result.get("qpiurl").getAsString());
									            	   next.putExtra("qpisessionid", result.get("qpisessionid").getAsString());
									            	   next.putExtra("qpidescription", result.get("qpidescription").getAsString());
									            	   next.putExtra("qpibsb", result.get("qpibsb").getAsString());
									            	   next.putExtra("qpiaccountnumber", result.get("qpiaccountnumber").getAsString());
									            	   QPIChooseAmount.this.startActivity(next);
													   // Finishing removes this screen, so going back from
													   // the next one does not return to the amount step.
													   QPIChooseAmount.this.finish();
									               }
									           }
									       });
								    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface dialog, int id) {
								               dialog.cancel();
							           }
								       });
								       AlertDialog dialog = builder.create();
								       dialog.show();
								}
							}
						});
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if(!amountsuccess)
			IO.ts(QPIChooseAmount.this, "Enter an amount between $25 and $200");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qpichooseamount);
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        mTracker.setScreenName("QPI Choose Amount");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void onClickGoBack(View v) {
		finish();
	}
}
