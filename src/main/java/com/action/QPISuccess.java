/*
 * Final screen of the top-up flow, reached after the payment request succeeds; it records a screen
 * view and offers to continue in the external payment app.
 */
package com.action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class QPISuccess extends Activity {
	ProgressHUD mProgressHUD;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qpisuccess);
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        mTracker.setScreenName("QPI Success");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void onClickNext(View view) {
		// Opens the payment app when its launch intent exists, adding FLAG_ACTIVITY_NEW_TASK;
		// otherwise it opens the store app through a market: link and, if no app handles that, the
		// web store page.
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

	/**
	 * The earlier flow screens finished themselves, so going back returns to whatever started the
	 * flow.
	 */
	public void onClickGoBack(View v) {
		finish();
	}
}
