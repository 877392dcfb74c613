/*
 * Edit screen for the same favourites stored under "savedRoute". It parses the '!'-separated
 * "nickname,value" entries into nicknames and values and shows the nicknames through MyAdapter. A
 * tap asks before deleting that entry; deleting rewrites the stored string without it, clears both
 * lists and reloads. deleteAll empties the string and leaves one "Add Favourites" row, which the
 * tap handler recognises and answers with a toast. Each opening also sends a screen view to Google
 * Analytics.
 */
package com.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class Settings extends Activity {
	
	   ArrayList<String> nicknames = new ArrayList<String>();
	   ArrayList<String> values = new ArrayList<String>();
	   private ListView lv;
	   
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favourite_routes);
		setupListView();
		
	      // Each onCreate builds a new tracker and records one screen view under this name.
	      Tracker t = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
	      t.setScreenName("Edit Favourites Screen");
	      t.send(new HitBuilders.ScreenViewBuilder().build());
	      
	      lv.refreshDrawableState();
	      lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,
						long rowid) {
					// Only the first row's text is checked; while the hint row is in place, any
					// tap shows the toast instead of a dialog.
					if (nicknames.get(0).contains("Add Favourites")) {
						Toast.makeText(getApplicationContext(), "Please select a bus route using the 'Full Bus Timetable' feature!", Toast.LENGTH_SHORT).show(); 
					} else {
						final int finalposition = position;
						
						AlertDialog.Builder clearalertbox = new AlertDialog.Builder(Settings.this);  
						// The same position indexes nicknames for the prompt and the raw stored
						// entries in the delete below.
						clearalertbox.setMessage("Are you sure you want to clear the favourited route '" + nicknames.get(position) + "' ?");  
						clearalertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {  
						public void onClick(DialogInterface clearalertbox, int which) {
							SharedPreferences settings = getSharedPreferences("savedRoute",
									Activity.MODE_PRIVATE);
							String initialstring=settings.getString("savedRoute", "");
							String finalstring = new String("");
							// For example, "A,1#2!B,3#4" with position 0: i=0 is skipped, and i=1
							// adds "B,3#4" with no '!' because it is the last, giving "B,3#4".
							String[] routes = initialstring.split("!");
							for(int i=0 ; i < routes.length ; i++){
								if (finalposition != i){
									finalstring += routes[i];
									if ((routes.length - 1) != i) {
										finalstring+="!";
									}
								}
							}
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("savedRoute", finalstring);
							editor.commit();
							// Cleared first because setupListView appends to both lists.
							nicknames.clear();
							values.clear();
							setupListView();
							 } });
						clearalertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {  
							public void onClick(DialogInterface clearalertbox, int which) {  
								
									clearalertbox.cancel();  
							}  
							});  
						  
							clearalertbox.show();  
					}
				}

			});
	    }
	
	/**
	 * Parses like the favourites list, but the empty case adds "Add Favourites", and the rows go
	 * through MyAdapter. lv is looked up again on each call.
	 */
	private void setupListView(){
		SharedPreferences settings = getSharedPreferences("savedRoute",
				Activity.MODE_PRIVATE);
		String StringAll = settings.getString("savedRoute", "");
		IO.p("All of saved: " + StringAll);
		if (StringAll.length() > 0) {

			String[] theStringArray = StringAll.split("!");
			for(String s : theStringArray) {
				String[] nick = s.split(",");
				if (2 == nick.length) {
					nicknames.add(nick[0]);
					values.add(nick[1]);
				} else {
					IO.p("Error in parsing saved routes. nick.length != 2");
				}
			}
		} else {
			nicknames.add("Add Favourites");
		}
		lv = (ListView) findViewById(R.id.favouritelist);
		MyAdapter my = new MyAdapter(this, nicknames);
		lv.setAdapter(my);
	    }
	
	public void deleteAll (View view) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(Settings.this);  
		alertbox.setMessage("Are you sure you want to clear all routes?");  
		alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface arg0, int arg1) {
				SharedPreferences settings = getSharedPreferences("savedRoute",
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("savedRoute", "");
				editor.commit();
				// A fresh nicknames list replaces the field, and the tap listener reads the field,
				// so later taps see the hint row.
				nicknames = new ArrayList<String>();
				nicknames.add("Add Favourites");
				MyAdapter my = new MyAdapter(Settings.this, nicknames);
				lv = (ListView) findViewById(R.id.favouritelist);
				lv.setAdapter(my);
				lv.refreshDrawableState();
			} });
	alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {  
		public void onClick(DialogInterface arg0, int arg1) {  
			arg0.cancel();  
		}  
		});  
	alertbox.show();  
	}
	
	 /**
	  * True only when an active network exists and is connected or connecting; with no active
	  * network the info is null and the result is false.
	  */
	 public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	 
	 
	 /**
	  * Starts ByNumber with no intent flags, then finishes this screen.
	  */
	 public void onHomeClick(View view) {

			Intent home = new Intent(this, ByNumber.class);

	        startActivity(home);
	        finish();
	    }
		public void onClickGoBack(View view){
			this.finish();
		}
		public void openSite(View view){
			Uri uri = Uri.parse("http://www.company.example");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
}
