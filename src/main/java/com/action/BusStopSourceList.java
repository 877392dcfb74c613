/*
 * Lists every stop of one route so the user can pick where to board, then opens the list of stops
 * for getting off. onCreate reads the route from the intent extras, queries all destinations rows
 * for that routeid in the read-only database, records their _id values in row order and binds the
 * cursor to the list. A tap maps its position to a row id. The route's last row is refused; any
 * other row starts BusStopDestList with that id as source_id. The database and cursor stay open
 * until onDestroy.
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
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class BusStopSourceList extends Activity {

	private ListView lv;
	private TextView tv;    
	/**
	 * Opened in onCreate and kept open because the click handler queries it; closed in onDestroy.
	 */
	SQLiteDatabase db ;
    
	Cursor cursor;
	Cursor cursor2;
	
	String routeid;
	String routename;
	String routestring;
	/**
	 * Static, so it is shared by all instances and keeps the last value written on a click.
	 */
	static String number_dests;
    
    public void onHomeClick(View v){                
	   	// CLEAR_TOP removes the activities above an existing ByNumber, and finish closes this one
	   	// too.
	   	Intent home = new Intent(this, ByNumber.class);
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
    	tGA.send(new HitBuilders.ScreenViewBuilder().build());

        //This code is used to retreive the routeid.
        routeid = getIntent().getExtras().getString("routeid");
        routename = getIntent().getExtras().getString("routename");
        routestring = getIntent().getExtras().getString("routestring");
        
        db = SQLiteDatabase.openDatabase("/data/data/com.action/databases/updated.db", null, SQLiteDatabase.OPEN_READONLY);                
        // routeid is bound as a selection argument, so every row of the route is returned, in the
        // order the query yields.
        cursor = db.query(false, "destinations",new String[] { "_id", "routeid", "destname" }, " routeid=?", new String[] { String.valueOf(routeid) },null, null, null, null);
        IO.p("The number of destinations returned is:" + cursor.getCount());            
        IO.p("SELECT oncreate was: " + "routeid='" + routeid  +"'");

        //According to the information imported, it generates/defines the list.
        if (cursor.getCount() > 0) {
        	cursor.moveToFirst();
        	// Row _id values in cursor order, so list position n indexes entry n; a non-numeric
        	// _id makes parseInt throw.
        	final ArrayList<Integer> destids_array = new ArrayList<Integer>();
        	do {
             	destids_array.add(Integer.parseInt(cursor.getString(0)));
        		IO.p("\t" + " id=" + cursor.getString(0) + " routeid=" + cursor.getString(1) + " destname=" + cursor.getString(2));
        	}while (cursor.moveToNext());
            	// Rewinds the cursor that the loop moved past its end before the adapter takes it.
            	cursor.moveToFirst();
            	lv = (ListView) findViewById(R.id.lvEntries);
            	final TextView tv = (TextView) findViewById(R.id.direction);
            	tv.setText("Where will you get on the bus?");
            	String[] from = new String[] {"destname"}; 
            	int[] to = new int[] {R.id.text1}; 
            	CursorRowAdapter adapter = new CursorRowAdapter(this, R.layout.notes_row, cursor, from, to); 
            	lv.setAdapter(adapter);
                        
            	AdapterView.OnItemClickListener newListener = new AdapterView.OnItemClickListener() {
            		   @Override
            		   public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
            			   String chosensource_destid = destids_array.get(position).toString();
            			   // Row count as a string, e.g. 7 rows gives "7". It is written on every
            			   // tap, whether or not the stop is accepted.
            			   number_dests = new Integer(	cursor.getCount()).toString();
                        	IO.p("You hit source with position=" + position + ". And this means stop: " + chosensource_destid);
							// The last row has no later stop to get off at: with 5 rows, position
							// 4 shows the two toasts and nothing is started.
							if(position == (cursor.getCount() - 1)){
								Toast.makeText( getApplicationContext(), "You can't get on the bus on it's final destination.", Toast.LENGTH_LONG).show();
								Toast.makeText( getApplicationContext(), "Perhaps you have chosen the wrong direction?", Toast.LENGTH_LONG).show();
							}
							else{
								cursor2 = db.query(false, "destinations",new String[] { "_id", "routeid", "destname" }, "_id='" + chosensource_destid  +"'", null,null, null, null, null);
								cursor2.moveToFirst();                                               
								if (cursor2.getCount() > 0) {
									do {
										cursor2.getString(2);
									}while (cursor2.moveToNext());
								}
								cursor2.close();
								// Leaves the shared cursor on the tapped row: moveToFirst then
								// move(2) lands on row index 2.
								cursor.moveToFirst();
								cursor.move(position);
							
								// The chosen _id becomes source_id, which BusStopDestList uses to
								// list only rows with a larger _id.
								startActivity(new Intent(BusStopSourceList.this, BusStopDestList.class).putExtra("routeid", routeid).putExtra("routestring", routestring).putExtra("source_id", chosensource_destid));    
							}
						}
            	};
           // Set only when rows exist; with none, the list stays empty and nothing reports it.
           lv.setOnItemClickListener(newListener);
        }
    }
    
    public void onClickGoBack(View v) {
    	this.finish();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The cursor is closed first, then the database it came from.
    	cursor.close();
    	db.close();
    }

}
