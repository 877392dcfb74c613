/*
 * Lists the bus numbers that serve one suburb and opens ChooseDirection for the tapped number,
 * passed as "searchstring". onCreate reads the suburb from the "name" extra and finds its row in
 * the suburbs table of the read-only books database. It splits that row's second column on '#'
 * into the list, closing the cursor and database before the list is shown.
 */
package com.action;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;

public class SuburbBus extends Activity {
	Cursor cursor;
	ListView lv;
	MyAdapter adapter;

	EditText filterText = null;

	
	 /**
	  * Reads the item through the adapter, so the position maps to whatever MyAdapter currently
	  * shows.
	  */
	 AdapterView.OnItemClickListener newListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Get the item that was clicked
		        String myText_str = adapter.getItem(position);
		        startActivity(new Intent(SuburbBus.this, com.action.ChooseDirection.class)
		        .putExtra("searchstring", myText_str));
			}
		    };

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.dayselect);
        Tracker t = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
        t.setScreenName("Suburb Bus Number Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        TextView title = (TextView) findViewById(R.id.title);
        TextView titletwo = (TextView) findViewById(R.id.titletwo);
        
        Typeface fontbold = Typeface.createFromAsset(getAssets(), "fonts/SegoeWP-Semibold.ttf");
        Typeface fontlight = Typeface.createFromAsset(getAssets(), "fonts/SegoeWP-Semilight.ttf");

        title.setTypeface(fontbold);
        titletwo.setTypeface(fontlight);
        TextView subtitle = (TextView) findViewById(R.id.direction);
        subtitle.setText("Select a bus number");
        lv = (ListView) findViewById(R.id.lvEntries);
      	// Opened read-only from a fixed path; openDatabase throws SQLiteException if the file
      	// cannot be opened.
      	SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.action/databases/books", null, SQLiteDatabase.OPEN_READONLY);
        Bundle extras = getIntent().getExtras();

        // getExtras returns null for an intent with no extras, which would throw here, so callers
        // must pass "name".
        String name = extras.getString("name");
      	// The one projection string "field1,field2" still yields two columns, so index 1 below is
      	// field2. LIKE with a name holding no wildcards matches the suburb exactly, apart from
      	// ASCII case.
      	cursor = db.query(false, "suburbs", new String[] {"field1,field2"}, "field1 LIKE ?",
             new String[] {name}, null, null, null, null);
	  	// Only the first matching row is used; with no match, moveToFirst returns false and
	  	// getString throws. For example, field2 "12#34#56" becomes the list [12, 34, 56].
	  	cursor.moveToFirst();
	  	String[] busNos = cursor.getString(1).split("#");
	  	ArrayList<String> busNos_array = new ArrayList<String>((Arrays.asList(busNos)));
	  	cursor.close();
	  	db.close();

	    adapter = new MyAdapter(SuburbBus.this, busNos_array);

        lv.setAdapter(adapter);
        
        lv.setOnItemClickListener(newListener);
   
        
    }

    public void onHomeClick(View view) {
    	Intent home = new Intent(this, ByNumber.class);
        startActivity(home);
        finish();
    }

    public void openSite(View view){
    	Uri uri = Uri.parse("http://www.company.example");
    	startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

}
