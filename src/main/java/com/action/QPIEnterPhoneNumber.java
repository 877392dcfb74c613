/*
 * Second screen of the top-up flow: it receives the amount and payment-session fields from
 * QPIChooseAmount, asks for a mobile number, and posts an invoice request to the URL given by the
 * previous step. A valid number is saved to shared preferences so the field is filled in next
 * time. On a successful reply the screen waits briefly, then opens QPISuccess and finishes;
 * failures replace the loading HUD with a message. A help dialog explains why the number is needed
 * and can open the external payment app or its store page.
 */
package com.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

import org.apache.commons.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QPIEnterPhoneNumber extends Activity {
	ProgressHUD mProgressHUD;
	Double amount;

	/**
	 * Copied from the intent extras in onCreate and sent back to the server in the request body.
	 */
	String qpiurl, qpisessionid, qpidescription, qpibsb, qpiaccountnumber;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qpienterphonenumber);
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        mTracker.setScreenName("QPI Enter Phone Number");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Extras are expected as written by QPIChooseAmount; getDouble returns 0.0 if "amount" is
        // absent.
        Bundle extras = getIntent().getExtras();
        amount = extras.getDouble("amount");
        qpiurl = extras.getString("qpiurl");
        qpisessionid = extras.getString("qpisessionid");
        qpidescription = extras.getString("qpidescription");
        qpibsb = extras.getString("qpibsb");
        qpiaccountnumber = extras.getString("qpiaccountnumber");
        
        final SharedPreferences settings = getSharedPreferences("gay", MODE_PRIVATE);
	    // Fills in the number saved by an earlier valid onClickNext.
	    if(settings.contains("phonenumber")) {
	        final EditText phonenumber_et = (EditText) findViewById(R.id.phonenumber_et);
	        phonenumber_et.setText(settings.getString("phonenumber", ""));
	    }
	}
	
	public void onClickWhy(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(QPIEnterPhoneNumber.this);
		NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
		builder.setTitle("Why my mobile number?")
		       .setMessage("We process MyWay Credit Card payments through our free app, QuicklyPay.it\n\nNo spam, and QuicklyPay.it securely handles payments through Australian mobile numbers.");
		       builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		               dialog.cancel();
		           }
		       });
		builder.setNeutralButton("Info", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
               dialog.cancel();
               // Launches the payment app if it is installed; otherwise it tries the store's
               // market: link and, when no app can handle that, falls back to the web store page.
               Intent intent = getPackageManager().getLaunchIntentForPackage("com.imagineteam.quicklypayit");
           	   if(intent != null) {
       			   IO.p("Found app installed.");
       			   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       			   startActivity(intent);
                }
                else {
                	IO.p("App not installed, go to play store.");
                	try 
                	{
                		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.imagineteam.quicklypayit")));
                	}
                	catch (ActivityNotFoundException anfe) 
                	{
                		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.imagineteam.quicklypayit")));
                	}
                }
            }
        });
		    
		       AlertDialog dialog = builder.create();
		       dialog.show();
	}

	public void onClickNext(View view) {
		final EditText phonenumber_et = (EditText) findViewById(R.id.phonenumber_et);
		String phonenumber = phonenumber_et.getText().toString();
		
		// Accepts only 10-digit strings starting with 04, such as "0412345678"; spaces, a "+61"
		// prefix or 9 digits all fail and show the long toast.
		if(phonenumber.startsWith("04") && 10 == phonenumber.length() && phonenumber.matches("[0-9]+")) {
			SharedPreferences settings = getSharedPreferences("gay", MODE_PRIVATE);
				            
			try {
				JSONObject invoicee = new JSONObject();
				invoicee.put("phonenumber", phonenumber);
				// capitalizeFully lowercases and then capitalizes each word, so a stored "bus
				// RIDER" becomes "Bus Rider"; with no stored name the default is used.
				invoicee.put("name", WordUtils.capitalizeFully(settings.getString("name", "MyBus User")));
				JSONArray invoicees = new JSONArray();
				invoicees.put(invoicee);
				
				JSONObject paramJSON = new JSONObject();
				paramJSON.put("sessionid", qpisessionid);
				// The flow id joins the stored sessionid and the current time in milliseconds, so
				// each submission gets a different value unless two fall in the same millisecond.
				paramJSON.put("flowuid", settings.getString("sessionid", "") + "_" + System.currentTimeMillis());
				paramJSON.put("amount", amount);
				paramJSON.put("payingforself", false);
				paramJSON.put("description", qpidescription);
				paramJSON.put("bsb", qpibsb);
				paramJSON.put("accountnumber", qpiaccountnumber);
				paramJSON.put("invoicees", invoicees);
				
				// The number is saved before the request, so it is remembered even if the request
				// then fails; commit writes synchronously.
				settings.edit().putString("phonenumber", phonenumber).commit();
				makeCall(qpiurl, paramJSON.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
			IO.tl(QPIEnterPhoneNumber.this, "Please use your REAL and VALID Australian mobile number");
	}

	/**
	 * Shows the loading HUD, then posts details_param as the "details" form field with a 10-second
	 * timeout; the callback picks the next screen or message.
	 */
	public void makeCall(String url, String details_param) {
		mProgressHUD = ProgressHUD.show(this, "Loading...", false,
				false, null, 0);
		Builders.Any.B connection = Ion.with(getApplicationContext()).load(url);
		connection.setBodyParameter("details", details_param);
		connection.setTimeout(10000).asJsonObject().setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						IO.p("Result of QPI call was:" + result);
						if (result == null) {
							showProblem();
						} else if (!result.has("success")) {
							showProblem();
						} else if (result.get("success").getAsBoolean() == false) {
							mProgressHUD.dismiss();
							// A user-facing usererror message is shown in preference to the
							// generic error field.
							if(result.has("usererror"))
								mProgressHUD = ProgressHUD.show(QPIEnterPhoneNumber.this, result.get("usererror").getAsString(),
										false, true, null, 2);
							else
								mProgressHUD = ProgressHUD.show(QPIEnterPhoneNumber.this, result.get("error").getAsString(),
										false, true, null, 2);
						} else {
							final EditText phonenumber_et = (EditText) findViewById(R.id.phonenumber_et);
				            // Navigation waits 2.5 seconds with the loading HUD still showing,
				            // then opens QPISuccess; the HUD is dismissed after finish.
				            phonenumber_et.postDelayed(new Runnable() {
					            @Override
					            public void run() {
									Intent next = new Intent(QPIEnterPhoneNumber.this, QPISuccess.class);
									QPIEnterPhoneNumber.this.startActivity(next);
									QPIEnterPhoneNumber.this.finish();
									mProgressHUD.dismiss();
					            }
					        }, 2500);
						}
					}
				});
	}

	public void onClickGoBack(View v) {
		finish();
	}
	
	/**
	 * Replaces the current HUD with a generic error; it relies on mProgressHUD having been set by
	 * makeCall.
	 */
	public void showProblem() {
		mProgressHUD.dismiss();
		mProgressHUD = ProgressHUD.show(QPIEnterPhoneNumber.this, "Sorry, something went wrong",
				false, true, null, 2);
	}
	
}
