/*
 * Lists the user's favourite routes, stored under the "savedRoute" key of the "savedRoute"
 * preferences, and lets the user open one, delete one or clear all. The stored string holds
 * entries separated by '!', each "nickname,value", where value is "arrival#dest". setupListView
 * fills the parallel nicknames and values lists from it. A tap copies the chosen arrival and dest
 * into the same preferences and opens BusTimes with fromfavourite set; a long press, once
 * confirmed, rewrites the stored string without that entry and reloads the list. When nothing is
 * saved, a single hint row is shown, which both handlers recognise by its text.
 */
package com.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class SavedRoutes extends Activity{
	/**
	 * Holds the activity so the dialog builder inside the long-click listener has a Context.
	 */
	Context stored_context;
	private ListView lv;
	   /**
	    * Filled in step by setupListView, so index i in each list refers to the same stored entry.
	    */
	   ArrayList<String> nicknames = new ArrayList<String>();
	   ArrayList<String> values = new ArrayList<String>();
    static int localoffset;
	static String destid;
	static int destnumber;
	/**
	 * If ByNumber is already in the task, CLEAR_TOP closes the screens above it; NO_ANIMATION
	 * skips the transition.
	 */
	public void onHomeClick(View view) {
		Intent home = new Intent(this, ByNumber.class);
		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(home);
        finish();

    }

	public void openSite(View view){
		Uri uri = Uri.parse("http://www.company.example");
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	/**
	 * Appends to the existing lists rather than replacing them. For example,
	 * "Home,12#34!Work,56#78" gives nicknames [Home, Work] and values [12#34, 56#78]; an entry
	 * without exactly one comma is logged and skipped.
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
			// Only the hint row is added, so values stays empty, and the tap handler uses that
			// emptiness to spot the hint.
			nicknames.add("To add a favourite route, first Search for a bus route.");
		}
		lv = (ListView) findViewById(R.id.favouritelist);
		lv.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, nicknames));
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favourite_routes);
        stored_context = this;
        setupListView();
		lv.refreshDrawableState();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long rowid) {
				// The placeholder row has no saved route behind it
				if (values.isEmpty() || nicknames.get(0).contains("To add a favourite route, first Search for a bus route.")) {
					Toast.makeText(getApplicationContext(), "Please select a bus route using the 'Full Bus Timetable' feature!", Toast.LENGTH_SHORT).show(); 
				} else {
					SharedPreferences settings = getSharedPreferences("savedRoute",
							Activity.MODE_PRIVATE);
					// With "12#34", arrival becomes "12" and dest "34"; a value without '#' throws
					// at vals[1].
					String val = values.get(position);
					String[] vals = val.split("#");
					// Writting data to SharedPreferences
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("arrival", vals[0]);
					editor.putString("dest", vals[1]);
					IO.p("Values of arrival + dest in full: " + val);
					IO.p("val1: " + vals[0] + " val2: " + vals[1]);
					// commit writes synchronously, so both keys are stored before BusTimes is
					// started.
					editor.commit();
					Intent times = new Intent(SavedRoutes.this, BusTimes.class).putExtra("fromfavourite", true);
					startActivity(times);
				}
			}

		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long rowid) {
				if (nicknames.get(0).contains("To add a favourite route, first Search for a bus route.")) {
					Toast.makeText(getApplicationContext(), "Please select a bus route using the 'Full Bus Timetable' feature!", Toast.LENGTH_SHORT).show(); 
				} else {
					// Copied into a final local so the anonymous dialog listener can read it.
					final int finalposition = position;
					
					AlertDialog.Builder clearalertbox = new AlertDialog.Builder(stored_context);  
					clearalertbox.setMessage("Are you sure you want to clear the favourited route '" + nicknames.get(position) + "' ?");  
					clearalertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface clearalertbox, int which) {
						SharedPreferences settings = getSharedPreferences("savedRoute",
								Activity.MODE_PRIVATE);
						// Rebuilds the string from the stored entries, skipping the one at the
						// row's index. For example, "A,1#2!B,3#4!C,5#6" at position 1 gives
						// "A,1#2!C,5#6", while removing the last of "A,1#2!B,3#4" gives "A,1#2!",
						// whose trailing empty piece split drops on the next read.
						String initialstring=settings.getString("savedRoute", "");
						String finalstring = new String("");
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
						// Both lists are emptied first because setupListView appends to them.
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
				// Returning true consumes the long press.
				return true;
			}

		});
		Toast.makeText(getApplicationContext(), "Long press on a saved route to delete it", Toast.LENGTH_LONG).show(); 
	}
	/**
	 * Asks for confirmation, then empties the stored string and shows a new list that holds only
	 * the hint row.
	 */
	public void deleteAll(View view) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(SavedRoutes.this);  
		alertbox.setMessage("Are you sure you want to clear all routes?");  
		alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {  
		public void onClick(DialogInterface arg0, int arg1) {
			SharedPreferences settings = getSharedPreferences("savedRoute",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("savedRoute", "");
			editor.commit();
			// values keeps its old entries here, but the tap handler still shows the toast because
			// it also checks the first nickname's text.
			nicknames = new ArrayList<String>();
			nicknames.add("To add a favourite route, first Search for a bus route.");
			lv.setAdapter(new ArrayAdapter<String>(stored_context,
					android.R.layout.simple_list_item_1, nicknames));
			lv.refreshDrawableState();
			} });
		alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface arg0, int arg1) {  
				arg0.cancel();  
			}  
		});  
		alertbox.show();  
	}
}
