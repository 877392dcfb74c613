package com.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Shows the timetable between two stops by pairing the boarding stop's rows with the getting-off
 * stop's rows by index.
 */
public class BusTimes extends Activity {

	private ListView lvTimes; // The listview that shows the available bus times
	                          
	// Database variables for the SQL queries
	SQLiteDatabase db;
	Cursor arrivalCursor;
	Cursor departCursor;

	// The route currently being displayed
	String routeid, routestring, routename, source_id, dest_id;

	private TextView savefavourite_tv; // The save fav button located on Bustime screen
	
	String routeNickName_str;
	    
    public void onHomeClick(View v){                
	   	Intent home = new Intent(this, ByNumber.class);
	   	home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION);
	   	startActivity(home);
	   	finish();
	}
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        IO.p("Start of Times."); 

    	// Get the Google Analytics tracker.
    	Tracker tGA = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
    	tGA.setScreenName("Timetable Screen");
    	tGA.send(new HitBuilders.ScreenViewBuilder().build());
    	
		setContentView(R.layout.bus_stops);

		savefavourite_tv = (TextView) findViewById(R.id.savefavourite_tv);
		TextView departsView = (TextView) findViewById(R.id.departs);
		TextView reachesView = (TextView) findViewById(R.id.reaches);
		TextView accessView = (TextView) findViewById(R.id.access);
		lvTimes = (ListView) findViewById(R.id.lvTimes);		
		
		// getBoolean gives false when the extra is absent, so the stop-list screens need not set
		// it.
		Boolean fromfavourite = getIntent().getExtras().getBoolean("fromfavourite");
		
		// From a favourite, the stop ids come from prefs and routeid, routename and routestring
		// stay null. An empty key leaves its id as the saved state gave it, else null.
		if (fromfavourite){ // Load route from favourite

			savefavourite_tv.setVisibility(View.GONE);
			  
			String saved_values;
			SharedPreferences settings = getSharedPreferences("savedRoute", MODE_PRIVATE);
		    
			// Each key is read once and then cleared, so a second favourite launch finds nothing
			// unless it is written again; a recreated screen gets the ids from its saved state.
			if (savedInstanceState != null) {
				source_id = savedInstanceState.getString("source_id");
				dest_id = savedInstanceState.getString("dest_id");
			}
			saved_values = settings.getString("dest", "");
			if (saved_values.length() > 0){
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("dest", ""); // clear after use
				editor.commit();
				dest_id = saved_values;
			}

			// "arrival" holds the boarding stop and goes into source_id.
			saved_values = settings.getString("arrival", "");
			if (saved_values.length() > 0){
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("arrival", ""); // clear after use
				editor.commit();
				source_id = saved_values;
			}
		}
		else{
			// get the routeid from the activity
			routeid = getIntent().getExtras().getString("routeid");
			routename = getIntent().getExtras().getString("routename");
			routestring = getIntent().getExtras().getString("routestring");
			source_id = getIntent().getExtras().getString("source_id");
			dest_id = getIntent().getExtras().getString("dest_id");
			
		}

		// get a connection to the database
		db = SQLiteDatabase.openDatabase("/data/data/com.action/databases/updated.db", null, SQLiteDatabase.OPEN_READONLY);
		
        // Query the arriving times
        arrivalCursor = db.query(
        		false, 
				"stops", 
				new String[] { "_id", "destid", "time", "customroutename", "customroutedesc", "wheelchair" }, 
				" destid=?",
				new String[] { String.valueOf(dest_id) },
				null, 
				null, 
				null, 
				null);

        // Query the departing times
        departCursor = db.query(
        		false, 
				"stops", 
				new String[] { "_id", "destid", "time", "customroutename", "customroutedesc", "wheelchair" }, 
				" destid=?",
				new String[] { String.valueOf(source_id) },
				null, 
				null, 
				null, 
				null);
        
        arrivalCursor.moveToFirst();
        departCursor.moveToFirst();
        final ArrayList<String[]> values = new ArrayList<String[]>();
        
        // Define the display for STOPS
        if (arrivalCursor.getCount() > 0){
    		// Rows are paired by position, so both stops need the same number of times; otherwise
    		// values stays empty and the list shows no rows.
    		if (arrivalCursor.getCount() == departCursor.getCount()){
		        do{	       
		        	// Get each string from cursor and premnipulate them accordingly
		        	String time_depart = departCursor.getString(2).replace(" ", "");
		        	String time_arrive = arrivalCursor.getString(2).replace(" ", "");
		 	         String wheelchair = departCursor.getString(5);
		        	// route_desc holds customroutename (column 3), with its spaces removed.
		        	String route_desc = departCursor.getString(3).replace(" ", "");
		        	
		        	// Add the times to a string[] length 4
		        	values.add(new String[] { time_depart,time_arrive, wheelchair, route_desc });		        	
	        	} while (arrivalCursor.moveToNext() && departCursor.moveToNext());
	        	IO.p("Finished building array.");  
    		}
	        else
	        	IO.p("\ns2 and s size doesn't match\n"); 
        	IO.p("The number of s FINAL TIMES returned is:" + arrivalCursor.getCount());            
        	IO.p("The number of departCursor FINAL TIMES returned is:" + departCursor.getCount()); 
        	IO.p("values array size is =" + values.size()); 

	        arrivalCursor.moveToFirst();
		    departCursor.moveToFirst();

			if (arrivalCursor.getCount() > 0) {
				// Attach and notify the adapter
				Integer firstvalidtimeposition = findFirstValidTime(values);
				RowAdapter thetimes = new RowAdapter(this, values ,firstvalidtimeposition);
				thetimes.notifyDataSetChanged();			
				lvTimes.setAdapter(thetimes);
				
				if (thetimes.getCount() > 0)
					IO.p("#### Scroll to " + Math.max(firstvalidtimeposition-1,0) + " with firstwhite=" + firstvalidtimeposition);
			}
	
			arrivalCursor.close();
			departCursor.close();
			db.close();
        } else {
        	IO.p("No times found.");
        	arrivalCursor.close();
        	departCursor.close();
        	db.close();
        	Toast.makeText(getApplicationContext(), "No bus times found.", Toast.LENGTH_SHORT).show();
        }
        IO.p("End of Times.");
	}

	/**
	 * Returns the index of the first row whose departure has not yet passed, allowing 5 minutes of
	 * grace, or Integer.MAX_VALUE if none does. Rows containing "..." are skipped.
	 */
	Integer findFirstValidTime(ArrayList<String[]> values){
		Integer firstwhite = Integer.MAX_VALUE, i = 0;
		for (i=0;i<values.size();i++){ 
			String[] arow = values.get(i);
			// '.' is mapped to ':' so that "7.15am" parses as "hh:mmaa".
			String rawDepart = arow[0].replace('.', ':');
			String rawArrive = arow[1].replace('.', ':');
			// The clock is read again for every row, so a search running across a minute boundary
			// can mix two readings.
			Calendar calendar = Calendar.getInstance();
          	Integer nowHour = calendar.get(Calendar.HOUR_OF_DAY);
          	int nowMinute = calendar.get(Calendar.MINUTE);
          	
          	try {
				IO.p("Firstwhite is" + firstwhite + "And time is:" + arow[0] + " to " + arow[1]);
			
		       	if (!arow[0].contains("...") && !arow[1].contains("...")) // Is it '...'?
		       		if (arow[0].contains("am") || arow[0].contains("pm") || badParse(rawDepart) || badParse(rawArrive)) // Has am/pm or does not parse as hh:mmaa
		       			if (nowHour <= getHours(rawDepart)) { // It's still in the future
		       				// A later hour qualifies at once. For example, at 14:40 the departure
		       				// "3:10pm" gives hour 15, which is above 14.
		       				if (nowHour != getHours(rawDepart)) {// Dont color in though if minutes is less than 5 
		       					firstwhite = i;
		       					break;
		       				} else {
       				            SimpleDateFormat formatter = new SimpleDateFormat("hh:mmaa");		       					
		       				 	Date dt = formatter.parse(rawDepart); // Parse the time
						    	// In the same hour, departures up to 5 minutes past still count.
						    	// At 14:47, "2:43pm" qualifies because 47 <= 48.
						    	if (nowMinute <= dt.getMinutes()+5) {
		       						firstwhite = i;
		       						break;
						    	}
		       				}
		       			}
			} catch (ParseException e) {
	          	e.printStackTrace();
			}
		}
		return firstwhite;
	}
	
	 /**
	  * Returns the hour of day, 0 to 23. "2:43pm" gives 14 and "12:05am" gives 0. Throws
	  * ParseException when the text does not match "hh:mmaa".
	  */
	 public Integer getHours(String time) throws ParseException {
		 Integer pastTwelve = 0;
	        SimpleDateFormat sdf = new SimpleDateFormat("hh:mmaa");
	        Date date = sdf.parse(time);
	        // 00:00 would, with a 12-hour clock, be 12:00 a.m.
	        pastTwelve = date.getHours();
	        return pastTwelve;
	    }
	 
		/**
		 * Rewrites a time into "hh:mmaa" form, for example "7:05am" becomes "07:05AM" in an
		 * English locale. Input that does not parse is returned unchanged.
		 */
		public static String dateParsing(String time){ // 12:00 would, with a 12-hour clock, be 12:00 a.m.
			SimpleDateFormat formatter = new SimpleDateFormat("hh:mmaa");	
			String returnDate = "";
	        try { 
	        	Date dt = formatter.parse(time); // Parse the time
			    returnDate = formatter.format(dt); // Translate back to String
			} catch (ParseException e) {
	            	e.printStackTrace();
	            	returnDate = time;
			}		    
		    return returnDate;
		}

		/**
		 * Returns true only when the text fails to parse as "hh:mmaa".
		 */
		public static Boolean badParse(String time){
			SimpleDateFormat formatter = new SimpleDateFormat("hh:mmaa");	
			Boolean badParse = false;
	        try { 
	        	Date dt = formatter.parse(time); // Parse the time
			    formatter.format(dt); // Translate back to String
			} catch (ParseException e) {
	            	e.printStackTrace();
	        	badParse = true;
			}
		    
		    return badParse;
		}
		
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("source_id", source_id);
		outState.putString("dest_id", dest_id);
	}

	public void onClickGoBack(View v){
		this.finish();		
	}
	
	/**
	 * Unlike onHomeClick, no flags are set and this activity is left open beneath ByNumber.
	 */
	public void onClickGoHome(View v) {
        Intent gohome = new Intent(this,ByNumber.class);
        startActivity(gohome);
    }
	
	public void onClickSaveRoute(View v){
		LayoutInflater factory = LayoutInflater.from(BusTimes.this);
		
		final View textEntryView = factory.inflate(R.layout.save_route, null);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(BusTimes.this);
		alert.setTitle("Save Route As:");
		alert.setView(textEntryView);
			
		alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int whichButton) {
	    		EditText routeNickName;
	    		routeNickName = (EditText) textEntryView.findViewById(R.id.routeNickName);
	    		// Get value and save it on the fields
	    		routeNickName_str = routeNickName.getText().toString().replace('!',' ').replace(',',' ').replace('#',' ');
	    		if (routeNickName_str.equals(""))
	    			Toast.makeText( BusTimes.this, "Route not saved, please enter a nickname for the route!", Toast.LENGTH_SHORT ).show();
	    		else{	    		
		    		Toast.makeText( getApplicationContext(), "Bus route: '" + routeNickName_str + "' saved", Toast.LENGTH_LONG).show();
				 	
		 			SharedPreferences settings = getSharedPreferences("savedRoute", MODE_PRIVATE);		    		
		 			String saved = settings.getString("savedRoute", "");
		 			    		
		 			SharedPreferences.Editor editor = settings.edit();
		 			// Entries are joined with '!', and each one is "nickname,source#dest", for
		 			// example "Work,12#15!Home,20#23". The first entry has no leading '!'.
		 			if (saved.length() > 0)
		 				editor.putString("savedRoute", saved + "!" + routeNickName_str + "," + source_id + "#" + dest_id );
		 			else		 				
		 				editor.putString("savedRoute", routeNickName_str + "," + source_id + "#" + dest_id );
		 			editor.commit();
	    		}
		  	}
		});
		
		alert.setNegativeButton("Cancel",
		  	new DialogInterface.OnClickListener() {
		  		public void onClick(DialogInterface dialog, int whichButton) {
		  			// Canceled.
		  		}
		  	});		
		alert.show();			
	}	
}
