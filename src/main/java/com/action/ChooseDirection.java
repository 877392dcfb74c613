/*
 * Lists the routes whose filename contains the "searchstring" extra, turns each filename into a
 * readable label, and opens BusStopSourceList for the route the user taps. onCreate reads every
 * matching row from a read-only SQLite database into two parallel lists, one of labels and one of
 * route ids. It binds the labels to the list view and then closes the cursor and database. The
 * click listener depends on both lists sharing the same positions.
 */
package com.action;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ChooseDirection extends Activity
{
	private ListView lv;
	/**
	 * Display labels; element i describes the same row as routeids_array element i.
	 */
	ArrayList<String>lv_arr;
	/**
	 * Row _id values kept as strings, indexed in step with lv_arr.
	 */
	ArrayList<String>routeids_array;
	SQLiteDatabase db;
	Cursor routeCursor;
	
	public void onHomeClick(View view) {
    	Intent intent = new Intent(this, ByNumber.class);
    	// CLEAR_TOP removes any activities above an existing ByNumber in the task, so home returns
    	// to that instance instead of stacking a new copy.
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	ChooseDirection.this.startActivity(intent);
    	finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		 super.onCreate(savedInstanceState);
	     IO.p("Start of ChooseDirection");
	     setContentView(R.layout.directions);
	     Tracker tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
	     tracker.setScreenName("List of Routes Screen");
	     tracker.send(new HitBuilders.ScreenViewBuilder().build());
	     String searchstring;
	     Bundle extras = getIntent().getExtras();
	     searchstring = extras.getString("searchstring");
	     
	     lv_arr = (new ArrayList<String>());
	     routeids_array = (new ArrayList<String>());
	     
	// prepare the SQLite db.
	     db = SQLiteDatabase.openDatabase("/data/data/com.action/databases/updated.db",null,SQLiteDatabase.OPEN_READONLY);
	     // The column array holds one string that expands to three columns, so the cursor gives
	     // _id at 0, filename at 1 and day at 2. The search text goes through sanitise_sql and is
	     // wrapped in % so it can match anywhere in filename.
	     routeCursor = db.query(false,"routes",new String[] {"_id,filename,day"},"filename LIKE ?",new String[] {"%" + sanitise_sql(searchstring) + "%"},null,null,null,null);
	     IO.p("ChooseDirection: "+routeCursor.getCount() + " rows.");
	     
	     if (routeCursor.moveToFirst()) {
		     // Prepare the pretty print version of lv_array
	
	     do {
			     	String rawstring = "";
			     	String routename = "";
			     	String directionstring = "";
			     	rawstring = routeCursor.getString(1);
			     	IO.p("Rawstring: "+rawstring);
			     	// Stays 0 when no underscore is followed by a letter; an underscore at index 0
			     	// also leaves it at 0, so that filename is treated as having no direction.
			     	int matcherstart = 0;
			     	// The direction starts at the first '_' that is followed by a letter.
			     	for (int i=0; i < rawstring.length(); i++) {
			     		// The i <= length - 2 check keeps charAt(i + 1) inside the string.
			     		if (i <= rawstring.length() - 2 && rawstring.charAt(i) == '_' && Character.isLetter(rawstring.charAt(i + 1))){
			     			matcherstart = i;
			     			break;
			     		}
			     	}
			     	if (matcherstart == 0) {
			     		routename = rawstring;
			     	} else {
			     		// Example: "31_32_city_centre" splits at index 5, giving route "31/32" and
			     		// direction "city_centre", which becomes "City centre" below.
			     		routename = rawstring.substring(0, matcherstart).replace("_","/");
			     		directionstring = rawstring.substring(matcherstart+1, rawstring.length());
			     		directionstring = directionstring.replace("_"," ");
			     		directionstring = Character.toUpperCase(directionstring.charAt(0)) + directionstring.substring(1);
			     	}
			     	String day = routeCursor.getString(2);
			     	IO.p("Day = " + day);
			     	// Added for every row before its label, so ids and labels stay aligned
			     	// whichever branch runs.
			     	routeids_array.add(String.valueOf(routeCursor.getInt(0))); // _id 	
			     	// Day "1" is shown as Saturday and "2" as Sunday, and other values get no day
			     	// tag. A direction containing "Loop" shows only "Loop"; otherwise the label
			     	// reads, for example, "31/32 Towards City centre".
			     	if (day.equals("1") || day.equals("2")) {
			     		String daystring = (day.equals("1")) ? "Saturday": "Sunday";
			     		lv_arr.add(routename+" ("+daystring+") " + ((directionstring.contains("Loop")) ? "Loop" : "Towards " + directionstring));
			     	} else {
			     		lv_arr.add(routename+" "+ ((directionstring.contains("Loop")) ? "Loop" : "Towards " + directionstring));
			     	}
	     		} while(routeCursor.moveToNext());
	     }
	     		
	     lv = (ListView)findViewById(R.id.lvEntries);
	     MyAdapter adapter = new MyAdapter(this, lv_arr);
	     lv.setAdapter(adapter);
	 	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				String routestring = lv_arr.get(position);
				// The tapped position indexes both lists, and the route id and its label are
				// passed on as string extras.
				String routeid = routeids_array.get(position);	
				ChooseDirection.this.startActivity(new Intent(ChooseDirection.this, BusStopSourceList.class).putExtra("routeid",routeid).putExtra("routestring",routestring));
			}});
	 	// Closing here leaves the adapter and listener working, because they use only the lists
	 	// already filled from the cursor.
	 	routeCursor.close();
	 	db.close();
		IO.p("End of ChooseDirection's onCreate.");
	 }
	
	public void toastWeekdayVSWeekend(String searchstring){
		// Toast logic to detect what day it is, and to compare it with the bus route number
		// i.e. Any bus number that starts with 9 is a weekend bus.
		GregorianCalendar nowCal = new GregorianCalendar();
    	int day = nowCal.get(Calendar.DAY_OF_WEEK);
    	// DAY_OF_WEEK 7 and 1 are Calendar.SATURDAY and SUNDAY. Search strings of two characters
    	// or fewer trigger neither warning.
    	if (searchstring.startsWith("9") && searchstring.length() > 2 && !(day == 7 || day == 1)) {
    		IO.tl(getApplicationContext(), "You are choosing a bus that only runs on weekends, and it is a weekday!");
    	}
    	if (!(searchstring.startsWith("9")) && searchstring.length() > 2 && (day == 7 || day == 1)) {
    		IO.tl(getApplicationContext(),"You are choosing a bus that only runs on weekdays, and it is a weekend!");
    	} 
	}
	
	/**
	 * Replaces each hyphen, semicolon, single or double quote, backslash and equals sign with a
	 * space, so the length stays the same. For example, "a-b=c" becomes "a b c".
	 */
	static String sanitise_sql(String raw_string) { 
        String sanitised = raw_string;
        sanitised = sanitised.replace('-', ' ');
        sanitised = sanitised.replace(';', ' ');
        sanitised = sanitised.replace('\'', ' ');
        sanitised = sanitised.replace('"', ' ');
        sanitised = sanitised.replace('\\', ' ');
        sanitised = sanitised.replace('=', ' ');
        return sanitised;
	}	
	
	public void onClickGoBack(View view){
		finish();
	}
}
