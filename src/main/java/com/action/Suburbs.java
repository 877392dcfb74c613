/*
 * Shows every suburb name from the suburbs table, filtered as the user types, and opens SuburbBus
 * for the tapped suburb with the name in the "name" extra. onCreate copies column 0 of all rows
 * into an array, closes the cursor and database, and gives MyAdapter a list built from that array.
 * Two text watchers on the search box each pass the typed text to the adapter's filter, and the
 * one kept in a field is removed in onDestroy. Taps read through the adapter, so they pick from
 * the filtered rows.
 */
package com.action;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;

public class Suburbs extends Activity {
	Cursor cursor;
	ListView lv;
	MyAdapter adapter;
	String[] listOfSuburbs;
	EditText filterText = null;

	 AdapterView.OnItemClickListener newListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Get the item that was clicked
				String myText_str = adapter.getItem(position);
				Intent intent=new Intent(Suburbs.this, com.action.SuburbBus.class);
				intent.putExtra("name",myText_str);
				startActivityForResult(intent, 1);	
				
			}
		    };

	/**
	 * Kept in a field so onDestroy can remove this same instance; the cast throws
	 * ClassCastException unless the list's adapter is Filterable.
	 */
	private final TextWatcher filterTextWatcher = new TextWatcher() {

	    public void afterTextChanged(Editable s) {
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count,
	            int after) {
	    }

	    public void onTextChanged(CharSequence s, int start, int before,
	            int count) {

	        ((Filterable) lv.getAdapter()).getFilter().filter(s);

	    }

	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.suburb);
        Tracker t = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
        t.setScreenName("Suburb List Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        TextView title = (TextView) findViewById(R.id.title);
        TextView titletwo = (TextView) findViewById(R.id.titletwo);
        
        Typeface fontbold = Typeface.createFromAsset(getAssets(), "fonts/SegoeWP-Semibold.ttf");
        Typeface fontlight = Typeface.createFromAsset(getAssets(), "fonts/SegoeWP-Semilight.ttf");

        title.setTypeface(fontbold);
        titletwo.setTypeface(fontlight);
        lv = (ListView) findViewById(R.id.listFilter);
      	SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.action/databases/books", null, SQLiteDatabase.OPEN_READONLY);

        // A null projection returns all columns, and column 0 is taken as the suburb name; with no
        // ORDER BY, rows keep the order the query returns.
        cursor = db.query("suburbs", null, null,
                 null, null, null, null);
		  // The array is sized from getCount, and counter advances once per row, so it fills
		  // exactly.
		  listOfSuburbs = new String[cursor.getCount()];
		  int counter=0;
		  while(cursor.moveToNext()){
			  listOfSuburbs[counter]=cursor.getString(0);
			  counter++;
		  } 
		  cursor.close();
		  db.close();
		  
		    filterText = (EditText) findViewById(R.id.search_box);
		    // Wrapping Arrays.asList in a new ArrayList gives the adapter a resizable list instead
		    // of a fixed-size view of the array.
		    adapter = new MyAdapter(Suburbs.this, new ArrayList<String>(Arrays.asList(listOfSuburbs)));
	        lv.setAdapter(adapter);
	        filterText.addTextChangedListener(filterTextWatcher);
	        filterText.setTypeface(fontlight);

	        // Every keystroke reaches both this watcher and filterTextWatcher, and both filter on
	        // the same text.
	        filterText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					Suburbs.this.adapter.getFilter().filter(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
	        
	        lv.setOnItemClickListener(newListener);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        filterText.removeTextChangedListener(filterTextWatcher);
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
