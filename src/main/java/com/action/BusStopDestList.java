/*
 * Lists the stops of one route that lie past the chosen boarding stop and sends the chosen stop on
 * to the timetable. onCreate reads the route and the boarding row id from the intent extras and
 * opens the read-only database. It queries the destinations rows whose _id is larger than that id
 * and binds the cursor to the list. While walking the same cursor it fills an id list in row
 * order, so a tapped position maps straight to a row id that is passed to BusTimes. The database
 * and cursor stay open for the activity's life and are closed in onDestroy.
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
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class BusStopDestList extends Activity {

	private ListView lv;
	private TextView tv;    
	/**
	 * Kept open after onCreate because the click handler queries it again; closed in onDestroy.
	 */
	SQLiteDatabase db ;

	Cursor cursor;
	Cursor cursor2;
	
	String routeid;
	String routename;
	String routestring;
	/**
	 * _id of the boarding row from the previous screen. It is joined into the selection text, so
	 * only rows with a larger _id are listed: with 12 the list starts after row 12 of this route.
	 */
	String source_id;
    
    public void onHomeClick(View v){                
	   	Intent home = new Intent(this, ByNumber.class);
	   	// CLEAR_TOP removes any activities above an existing ByNumber instance, and finish also
	   	// closes this screen.
	   	home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION);
	   	startActivity(home);
	   	finish();
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dest_list);
        
    	// Get the Google Analytics tracker.
    	Tracker tGA = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
    	tGA.setScreenName("Get Off Screen");
    	tGA.send(new HitBuilders.ScreenViewBuilder().build());
        
        //This code is used to retreive the routeid.
        routeid = getIntent().getExtras().getString("routeid");
        routename = getIntent().getExtras().getString("routename");
        routestring = getIntent().getExtras().getString("routestring");
        source_id = getIntent().getExtras().getString("source_id");

        IO.p("Start of Dest."); 
        db = SQLiteDatabase.openDatabase("/data/data/com.action/databases/updated.db", null, SQLiteDatabase.OPEN_READONLY);                
        cursor = db.query(false, "destinations",new String[] { "_id", "routeid", "destname" }, " routeid=? AND _id > " + source_id, new String[] { String.valueOf(routeid) },null, null, null, null);
        IO.p("The number of destinations returned is:" + cursor.getCount());            
        IO.p("SELECT oncreate was: " + "routeid='" + routeid  +"'");

        //According to the information imported, it generates/defines the list.
        if (cursor.getCount() > 0) {
        	cursor.moveToFirst();
        	// Holds each row's _id in cursor order, so index n matches list position n; a
        	// non-numeric _id makes parseInt throw.
        	final ArrayList<Integer> destids_array = new ArrayList<Integer>();
        	do {
             	destids_array.add(Integer.parseInt(cursor.getString(0)));
        		IO.p("\t" + " id=" + cursor.getString(0) + " routeid=" + cursor.getString(1) + " destname=" + cursor.getString(2));
        	}while (cursor.moveToNext());
            	// The loop left the cursor past its last row, so it is rewound before the adapter
            	// gets it.
            	cursor.moveToFirst();
            	lv = (ListView) findViewById(R.id.lvEntries);
            	final TextView tv = (TextView) findViewById(R.id.direction);
            	tv.setText("Where will you get off the bus?");
            	String[] from = new String[] {"destname"}; 
            	int[] to = new int[] {R.id.text1}; 
            	// Maps the destname column onto R.id.text1 of each notes_row item.
            	CursorRowAdapter adapter = new CursorRowAdapter(this, R.layout.notes_row, cursor, from, to); 
            	lv.setAdapter(adapter);
                        
            	AdapterView.OnItemClickListener newListener = new AdapterView.OnItemClickListener() {
            		   @Override
            		   public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
            			   // Position 0 gives the first row's _id and position 1 the second,
            			   // because the array was filled in the query's order.
            			   String chosendest_destid = destids_array.get(position).toString();
                        	IO.p("You hit dest with position=" + position + ". And this means stop: " + chosendest_destid);
            			   	cursor2 = db.query(false, "destinations",new String[] { "_id", "routeid", "destname" }, "_id='" + chosendest_destid  +"'", null,null, null, null, null);
            			   	cursor2.moveToFirst();                                               
            			   	if (cursor2.getCount() > 0) {
            			        do {
            			          cursor2.getString(2);
            			        }while (cursor2.moveToNext());
                           }	
            			   	cursor2.close();
            			   	// moveToFirst then move(position) leaves the shared cursor on the
            			   	// clicked row, e.g. position 3 lands on row index 3.
            			   	cursor.moveToFirst();
            				cursor.move(position);
                        					   
                       	     // BusTimes reads fromfavourite with getBoolean, which gives false
                       	     // when the extra is absent, so it uses these extras.
                       	     startActivity(new Intent(BusStopDestList.this, BusTimes.class).putExtra("routeid", routeid).putExtra("routestring", routestring).putExtra("source_id", source_id).putExtra("dest_id", chosendest_destid));    
                       }
            	};
           lv.setOnItemClickListener(newListener);
        } else {
        		IO.p("No sources!");
        }
        IO.p("End of Source.");    
    }
    
    public void onClickGoBack(View v) {
    	this.finish();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The cursor is closed before the database that produced it.
    	cursor.close();
    	db.close();
    }
}
