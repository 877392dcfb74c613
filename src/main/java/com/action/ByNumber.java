/*
 * Runs the main screen: it switches between three tab layouts (card balance, real-time departures
 * for one stop, and timetable search), shows a map of nearby stops, a gallery of saved favourites
 * and a left side menu. Route and stop data come from a read-only SQLite file opened in onCreate,
 * while the last stop, start time, session id and card details live in the "gay" preferences file.
 * showRealTime posts an XML stop-monitoring request and fills the shared realtimedata list for a
 * RealtimeRowAdapter. pullMyWay posts stored card details and fills the balance and trip list.
 * onCreate must run first, because the query methods use the db field it opens.
 */
package com.action;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.ivankocijan.magicviews.views.MagicTextView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.loopj.android.http.RequestParams;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import java.io.IOException;
import java.io.StringReader;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.text.WordUtils;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ByNumber extends FragmentActivity implements Animation.AnimationListener, View.OnClickListener {

	/**
	 * Base address for the ad request in checkAds and the card request in pullMyWay; each call
	 * appends its own endpoint name.
	 */
	private static final String BASE_URL = "http://api.vendor.example:8080/MyBusMyWayThree/";
	/**
	 * Read-only handle to updated.db, opened in onCreate and queried by showRealTime,
	 * onClickTimetableLookup and searchRealtime.
	 */
	SQLiteDatabase db;
	/**
	 * Cursor field reassigned by several methods; each closes it after reading, so no method may
	 * rely on a cursor left open by another.
	 */
	Cursor cursor;
	/**
	 * Stop id sent as MonitoringRef in the real-time request; set from preferences, a map info
	 * window or the search dialog, and written back to preferences only when the stop name lookup
	 * finds exactly one row.
	 */
	String busstopnum;
	/**
	 * One map per vehicle journey, with keys destinationName, publishedLineName, aimedArrivalTime
	 * and expectedArrivalTime; each reply clears and refills it before it reaches the list
	 * adapter.
	 */
	ArrayList<HashMap<String, String>> realtimedata;
	/**
	 * Overlay, menu panel, menu button, the two animations and the screen holder are what
	 * onAnimationEnd switches between.
	 */
	RelativeLayout closemenu;
	RelativeLayout menu;
	ImageView menubutton_iv;
	Animation zoomout,zoomin;
	ViewGroup mainscreenholder;
	ProgressDialog loadingDialog;
	/**
	 * Balance text without its "$ " prefix, or "Not Available" after a request that returned
	 * nothing.
	 */
	String currentBal;
	private ResideMenu resideMenu;
	private ResideMenuItem itemAbout;
	private ResideMenuItem itemContact;
	private ResideMenuItem itemSettings;
	TextView balance;
	/**
	 * Random UUID created once and kept in preferences, so it stays the same across launches.
	 */
	String sessionid;
	/**
	 * Single progress overlay shared by every request; each show replaces the field, so a delayed
	 * dismiss closes whichever overlay is current when it fires.
	 */
	ProgressHUD mProgressHUD;
	
	// Stuff for the favourites gallery.
	ArrayList<String> nicknames = new ArrayList<String>();
    /**
     * Filled together with nicknames from the saved routes, each entry an "arrival#dest" text; it
     * stays empty when nothing is saved, while nicknames then holds only the "Add Favourites"
     * placeholder.
     */
    ArrayList<String> values = new ArrayList<String>();

    /**
     * Set in goMap; addItemsToMap and the map listeners use it, so they only work after goMap has
     * run.
     */
    private GoogleMap googleMap;
    
	/**
	 * Builds the databases, shows the card tab, opens the read-only stop data, loads favourites
	 * and saved state, schedules the alarm, fetches ads and attaches the side menu.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_timetables);
		
		Tracker tracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
		tracker.setScreenName("Main Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		// Create/connect to our database for timetables and stops.
		ActionDB actiondb = new ActionDB(this);
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		try {
			// Both databases are created before anything opens them; an IOException here is turned
			// into an Error, so the activity does not start without its data.
			myDbHelper.createDataBase();
			actiondb.createDB();
		} catch (IOException ioe) {
			throw new Error("Unable to create database: " + ioe.toString());
		}
		try {
			myDbHelper.openDataBase();
		} 
		catch (SQLException sqle) 
		{
			throw sqle;
		}	
		
		// The card tab uses only preferences and the network, not db, so it can be shown before db
		// is opened below.
		showMyWay(null);

		// Opened read-only; every query in this class reads and none writes.
		db = SQLiteDatabase.openDatabase("/data/data/com.action/databases/updated.db",null,SQLiteDatabase.OPEN_READONLY); // Open the database
		
		// This query only logs the route count and is closed straight away.
		cursor = db.query(true,"routes", new String[]{"_id,busnumber"}, null, null, null, null, null, null);
		
		IO.p("Size of total routes tables is:" + cursor.getCount() + ".");
		cursor.close();
		
		realtimedata = new ArrayList<HashMap<String,String>>();	
		
		// Gallery based code for Favourites.
		setupFavourites();
		
		// The same preferences file also holds the start time, session id and card details; "1723"
		// is the stop used until one has been saved.
		SharedPreferences settings = getSharedPreferences("gay", MODE_PRIVATE); // To keep track of last viewed bus stop.
		busstopnum = settings.getString("busstopnum", "1723");
		
		// Repeating alarm every 12 hours.
		AlarmManager am =( AlarmManager ) getSystemService( Context.ALARM_SERVICE );
		Intent intent = new Intent(this, AlarmManagerBroadcastReceiver.class );
		IO.p("STARTED");
		// Request code 0 and an identical intent give the same PendingIntent on each launch, so
		// setRepeating replaces the earlier alarm instead of adding another one; the first
		// broadcast fires at once.
		PendingIntent pi = PendingIntent.getBroadcast( this, 0, intent, 0 );
		am.setRepeating(AlarmManager.RTC_WAKEUP , System.currentTimeMillis(), AlarmManager.INTERVAL_HALF_DAY, pi);
		
		// The default of -1 means "never written", so the first launch time is stored once and
		// later launches keep it.
		Long startdatemillis = settings.getLong("startdatemillis", -1);
		if (startdatemillis.compareTo((long) 0) < 0) {
			IO.p("Writing :" + startdatemillis);
			Editor editor = settings.edit();
			editor.putLong("startdatemillis",System.currentTimeMillis());
			editor.commit();
		}
		
		// Generated only when missing and committed before checkAds, which reads the id back from
		// preferences.
		sessionid = settings.getString("sessionid", "");
        if (sessionid.isEmpty()) {
            String generated_sessionid = UUID.randomUUID().toString();
            Editor editor = settings.edit();
            editor.putString("sessionid", generated_sessionid);
            editor.commit();
            sessionid = generated_sessionid;
        }
        // Runs after the session id is committed, because checkAds reads it from preferences
        // rather than from the field.
        checkAds();
        
        // attach to current activity;
        resideMenu = new ResideMenu(this);
        // Attaching wraps the activity's content, so it must come before menu items and listeners
        // are added.
        resideMenu.attachToActivity(this);

        resideMenu.setShadowVisible(true);

        // create menu items;
        itemSettings = new ResideMenuItem(this, R.drawable.icon_settings, "Settings");
        itemContact  = new ResideMenuItem(this, R.drawable.icon_contactus, "Contact");
        itemAbout  = new ResideMenuItem(this, R.drawable.icon_about, "About");
        resideMenu.setMenuListener(menuListener);
        resideMenu.setScaleValue(0.6f);
        itemSettings .setOnClickListener(this);
        itemContact .setOnClickListener(this);
        itemAbout .setOnClickListener(this);
        resideMenu.addMenuItem(itemSettings, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemContact, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemAbout, ResideMenu.DIRECTION_LEFT);
        
        // Both swipe directions are disabled, so the menu opens only through openMenu.
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
	}  

	/**
	 * Closes the menu first, then matches the clicked view by identity against the three menu
	 * items; any other view does nothing more.
	 */
	@Override
	public void onClick(View view) {
		resideMenu.closeMenu();
        if (view == itemSettings) {
        	Intent intent = new Intent(this, Settings.class);
        	startActivity(intent);
        } else if (view == itemContact){
        	// email
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// mailto URI with the subject as a query parameter; if no app handles ACTION_VIEW,
			// startActivity throws ActivityNotFoundException, which is not caught here.
			Uri data = Uri.parse("mailto:support@vendor.example?subject=" + "MyBus 2.0 Android Support Request");
			intent.setData(data);
			
			startActivity(intent);
        } else if (view == itemAbout){	
            Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri data = Uri.parse("http://vendor.example");
			intent.setData(data);
			startActivity(intent);
        }
    }

    /**
     * Both callbacks are empty; the listener is registered so ResideMenu has one to call.
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {
        }  

        @Override
        public void closeMenu() {
        }
    };
    
    /**
     * Every touch goes through ResideMenu, which decides whether to pass it on to the activity's
     * views; without this the menu would not react to touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return resideMenu.dispatchTouchEvent(ev);
    }

    /**
     * Back closes an open menu instead of leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (resideMenu.isOpened())
        	resideMenu.closeMenu();
        else
            super.onBackPressed();
    }
    
    /**
     * Takes a View so it can be used as a layout click handler.
     */
    public void openMenu(View v){  
    	resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
    }
	
	/**
	 * Refreshes the card balance only when the card tab is showing; the other tabs keep their
	 * state.
	 */
	@Override
    public void onResume() {
        super.onResume();
	
	RelativeLayout mywaycontent = (RelativeLayout) findViewById(R.id.mywaycontent);
	if (mywaycontent.getVisibility() == View.VISIBLE) {
		IO.p("IN HERE");
		showMyWay(null); // Only pull balance if already in MyWay content page.
	}
	}
	/**
	 * Opens AdScreen, which can show the content checkAds stored.
	 */
	public void toAd(View v) {
		Intent adIntent = new Intent(this, AdScreen.class);
        startActivity(adIntent);
	}

    // Gets advertising content from the server and stores it in the "adcontent" preferences.
    public void checkAds() {
        try {

            // The details object carries sessionid only when one is stored; otherwise it is sent
            // with no fields.
            JSONObject paramJSON = new JSONObject();

            SharedPreferences settings = getSharedPreferences("gay",MODE_PRIVATE);

            String maybesessionid = settings.getString("sessionid", "");
            if (maybesessionid.isEmpty() == false) {
                paramJSON.put("sessionid", maybesessionid);
            }

            IO.p("Calling getAds with details = " + paramJSON.toString());
            // The JSON text is URL-encoded into a single query parameter, and the request times
            // out after 10 seconds.
            String url = BASE_URL + "getAds?details=" + Uri.encode(paramJSON.toString());
            Builders.Any.B b = Ion.with(getApplicationContext())
                    .load(url);
            b.setTimeout(10000).asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {


                            // Starts from the built-in string resources, so the preferences always
                            // get a full set when the reply is null, lacks "success" or reports
                            // false.
                            String title = getString(R.string.qpiad_title);
                            String imageurl = getString(R.string.qpiad_imageurl);
                            String content = getString(R.string.qpiad_content);
                            String link = getString(R.string.qpiad_link);

                            if (result == null) {
                                IO.p("getAds response null.");
                            } else if (result.has("success") == false) {
                                IO.p("getAds response missing success parameter.");
                            } else if (result.get("success").getAsBoolean() == false) {
                                IO.p("getAds response success was false.");
                            } else {
                                // On success title, imageurl, content and link must all be
                                // present; a missing key makes get return null and getAsString
                                // throw inside the callback.
                                title = result.get("title").getAsString();
                                IO.p("Ads response: title=" + title);

                                imageurl = result.get("imageurl").getAsString();
                                content = result.get("content").getAsString();
                                link = result.get("link").getAsString();

                            }

                            // Written to the separate "adcontent" file whatever the outcome.
                            SharedPreferences settings = getSharedPreferences("adcontent", MODE_PRIVATE);
                            Editor editor = settings.edit();

                            editor.putString("title", title);
                            editor.putString("imageurl", imageurl);
                            editor.putString("content", content);
                            editor.putString("link", link);
                            editor.commit();

                            IO.p("Reached end of service, opening chathead.");
                        }
                    });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


	/**
	 * Switches to the card tab and, when a card is stored, shows the cached name and balance at
	 * once, then asks pullMyWay for fresh values without a dialog.
	 */
	public void showMyWay(View v) {
		RelativeLayout mywaycontent = (RelativeLayout) findViewById(R.id.mywaycontent);
		RelativeLayout realtimecontent = (RelativeLayout) findViewById(R.id.realtimecontent);
		RelativeLayout timetablecontent = (RelativeLayout) findViewById(R.id.timetablecontent);
		
		final TextView view = (TextView) findViewById(R.id.disabledrecharge_tv);
		
		mywaycontent.setVisibility(View.VISIBLE);
		timetablecontent.setVisibility(View.GONE);
		realtimecontent.setVisibility(View.GONE);
		
		ImageView mywaytabbtnind = (ImageView) findViewById(R.id.mywaytabbtnind);
		ImageView realtimetabbtnind = (ImageView) findViewById(R.id.realtimetabbtnind);
		ImageView timetabletabbtnind = (ImageView) findViewById(R.id.timetabletabbtnind);	
		mywaytabbtnind.setVisibility(View.VISIBLE);
		realtimetabbtnind.setVisibility(View.GONE);
		timetabletabbtnind.setVisibility(View.GONE);
		
		ImageView mywaytabbtn = (ImageView) findViewById(R.id.mywaytabbtn);
		ImageView realtimetabbtn = (ImageView) findViewById(R.id.realtimetabbtn);
		ImageView timetabletabbtn = (ImageView) findViewById(R.id.timetabletabbtn);
		mywaytabbtn.setImageResource(R.drawable.selectedmenuitem);
		realtimetabbtn.setImageResource(R.drawable.unselectedmenubtn);
		timetabletabbtn.setImageResource(R.drawable.unselectedmenubtn);
		
		RelativeLayout noattachedholder = (RelativeLayout) findViewById(R.id.noattachedholder);
		RelativeLayout mywayattachedholder = (RelativeLayout) findViewById(R.id.mywayattachedholder);
		SharedPreferences settings = getSharedPreferences("gay", MODE_PRIVATE);
		// The presence of "srno" alone decides whether a card is treated as attached.
		if (settings.contains("srno")) {
			noattachedholder.setVisibility(View.GONE);
			mywayattachedholder.setVisibility(View.VISIBLE);
			TextView welcomename = (TextView) findViewById(R.id.welcomename);
			TextView balanceamount = (TextView) findViewById(R.id.balanceamount);
			welcomename.setText("Welcome, " + WordUtils.capitalizeFully(settings.getString("name", "")));
			try {
				// Example: "$ 12.5" becomes "12.5" and is shown as "$12.50"; an empty or
				// non-numeric balance makes parseFloat throw, and the label keeps its previous
				// text.
				currentBal = settings.getString("balance", "");
				currentBal = currentBal.replace("$ ", "");
				IO.p("here");
				balanceamount.setText("$" + String.format("%.02f", Float.parseFloat(currentBal)));
			} catch (Exception e) {
				
			}
			IO.p("Myway details set, pulling balance.");
			
			final SharedPreferences myWaysettings = getSharedPreferences("gay", MODE_PRIVATE);
			String srno = myWaysettings.getString("srno", "");
			// pullMyWay stores dob as "day/month/year" without padding, such as "5/3/1990"; fewer
			// than three parts would throw on all[1] or all[2].
			String[] all = myWaysettings.getString("dob", "").split("\\/");
			String day = all[0];
			String month = all[1];
			String year = all[2];
			String pass = myWaysettings.getString("pass", "");
			// false keeps the overlay hidden, so only the small loading bar shows during the
			// refresh.
			pullMyWay(srno, day, month, year, pass,false);
		}
		else {
			noattachedholder.setVisibility(View.VISIBLE);
			mywayattachedholder.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Swaps to the map layout, centres the camera on the last known position or a fixed fallback,
	 * and installs listeners that keep stop markers in step with the view.
	 */
	public void goMap(View v) {	
		findViewById(R.id.tripholder).setVisibility(View.GONE);
		RelativeLayout maprl = (RelativeLayout) findViewById(R.id.map_rl);
		RelativeLayout nonmaprl = (RelativeLayout) findViewById(R.id.nonmap_rl);
		
		ImageView realtimetabbtnind = (ImageView) findViewById(R.id.realtimetabbtnind);
		realtimetabbtnind.setVisibility(View.GONE);
		maprl.setVisibility(View.VISIBLE);
		nonmaprl.setVisibility(View.GONE);

		googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
                R.id.map)).getMap();
		googleMap.setBuildingsEnabled(true);
		
		// An empty Criteria lets any enabled provider be chosen.
		Criteria cri = new Criteria();
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		String provider =locationManager.getBestProvider(cri,true);
		// With no enabled provider or no stored fix, getLastKnownLocation throws or returns null;
		// in either case the exception lands in the catch below.
		try{
		Location  myLocation = locationManager.getLastKnownLocation(provider);
		double lat = myLocation.getLatitude();
		double longitude = myLocation.getLongitude();
		LatLng ll = new LatLng(lat, longitude);
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 14));
		}
		catch(Exception e)
		{
			 // Fixed fallback centre, used at the same zoom 14 as a real fix.
			 LatLng canberra = new LatLng(-35.2812211,149.1291486);
			 googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(canberra, 14));
		}
		googleMap.setMyLocationEnabled(true);
		
		// Each camera change rebuilds the markers for the new visible area.
		googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			
			@Override
			public void onCameraChange(CameraPosition arg0) {
				addItemsToMap();
				
			}
		});
		// The snippet holds the stop_id set in addItemsToMap, so tapping an info window opens
		// real-time data for that stop.
		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
		
			@Override
			public void onInfoWindowClick(Marker clickedMarker) {
				IO.p("The tapped marker was:" + clickedMarker.getSnippet());
				busstopnum = clickedMarker.getSnippet();
				showRealTime(null);
			}
		});
		// Returning true consumes the click, so the map's default marker handling does not run;
		// the info window is shown explicitly instead.
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker arg0) {
				arg0.showInfoWindow();
				IO.p("Doing nothing.");
				
				return true;
			}
		});
	}
	
	
	
	/**
	 * Clears every marker, then, only above zoom 13, scans the whole StopID table and adds markers
	 * for the stops inside the visible bounds; at zoom 14 markers appear, and at 13 or less the
	 * map stays empty.
	 */
	public void addItemsToMap() {
		googleMap.clear();
		
		if(googleMap.getCameraPosition().zoom > 13) {
		// Opens a local handle closed below and leaves the db field alone, but reuses the cursor
		// field.
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.action/databases/updated.db",null,SQLiteDatabase.OPEN_READONLY); 
		cursor = db.query(false, "StopID", new String[] {"stop_id,stop_name,stop_lat,stop_lon"},null,null, null, null,null,null);
	
		LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
		while(cursor.moveToNext()) {
			// Column indexes follow the projection: 0 stop_id, 1 stop_name, 2 stop_lat, 3
			// stop_lon.
			double lat = cursor.getDouble(2);
			double longi = cursor.getDouble(3);
			LatLng pinll = new LatLng(lat,longi);
			MarkerOptions marker = new MarkerOptions().position(pinll).title(cursor.getString(1)).snippet(cursor.getString(0));

			if(bounds.contains(pinll))
				googleMap.addMarker(marker);
		}
		cursor.close();
		db.close();
		}
		
	}
	
	/**
	 * Reverses goMap: hides the map, shows the list layout and restores the real-time tab
	 * indicator.
	 */
	public void goBackFromMap(View v) {	
		findViewById(R.id.tripholder).setVisibility(View.GONE);
		RelativeLayout maprl = (RelativeLayout) findViewById(R.id.map_rl);
		RelativeLayout nonmaprl = (RelativeLayout) findViewById(R.id.nonmap_rl);
		
		ImageView realtimetabbtnind = (ImageView) findViewById(R.id.realtimetabbtnind);
		realtimetabbtnind.setVisibility(View.VISIBLE);
		maprl.setVisibility(View.GONE);
		nonmaprl.setVisibility(View.VISIBLE);
	}

	/**
	 * The "Z" pattern formats with the formatter's default zone, not the calendar's GMT, so the
	 * result is the device offset; for example "+1000" becomes "+10" + ":" + "00" = "+10:00". It
	 * assumes the five-character form.
	 */
	public static String timeZone() {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
		SimpleDateFormat currentTimeZone = new SimpleDateFormat("Z");
		String timeZone = currentTimeZone.format(cal.getTime());
	    return timeZone.substring(0, 3) + ":" + timeZone.substring(3, 5);
	}
	
	public void showRealTime(View v) {
		findViewById(R.id.tripholder).setVisibility(View.GONE);
		SharedPreferences settings = getSharedPreferences("gay", MODE_PRIVATE);
		
		Long startdatemillis = settings.getLong("startdatemillis",0);
		Boolean hasApp = false;
		Long twoweeks = startdatemillis + 1209600000;
		IO.p("time expired." + System.currentTimeMillis() + " is larger than " + twoweeks);
		if (Long.valueOf(System.currentTimeMillis()).compareTo(twoweeks) > 0) {
			Intent intent = getPackageManager().getLaunchIntentForPackage("com.imagineteam.quicklypayit");
			if (intent != null) {
				IO.p("Found app installed.");
				hasApp = true;
			}	
		}
		else {
			hasApp = true;
		}
		hasApp = true; // Real-time information is always available.
		if (hasApp == false) {
			 
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
			 
			builder.setTitle("MyBus 2.0 with QuicklyPay.it")
			        .setMessage("To continue using the free MyBus Real-time infomation, please install the free QuicklyPay.it app.\n\nUseful for MyWay Recharges and other mobile payments!");
			        builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			            //Hit install, so open google play store.
			           dialog.cancel();
			           try {
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=com.imagineteam.quicklypayit")));
			            }
			            catch (ActivityNotFoundException anfe) {
			            	startActivity(new Intent(Intent.ACTION_VIEW,
				            		Uri.parse("http://play.google.com/store/apps/details?id=com.imagineteam.quicklypayit")));
		                }				    
			        }
			 });
			 builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			            dialog.cancel();
			        }
			 });
			
			 AlertDialog dialog = builder.create();
			 dialog.show();
			 
		} else {
			// Besides switching tabs, this also hides the map, so it works when called from the
			// map's info window.
			RelativeLayout mywaycontent = (RelativeLayout) findViewById(R.id.mywaycontent);
			RelativeLayout realtimecontent = (RelativeLayout) findViewById(R.id.realtimecontent);
			RelativeLayout timetablecontent = (RelativeLayout) findViewById(R.id.timetablecontent);
			RelativeLayout maprl = (RelativeLayout) findViewById(R.id.map_rl);
			RelativeLayout nonmaprl = (RelativeLayout) findViewById(R.id.nonmap_rl);
			
			maprl.setVisibility(View.GONE);
			nonmaprl.setVisibility(View.VISIBLE);
			mywaycontent.setVisibility(View.GONE);
			timetablecontent.setVisibility(View.GONE);
			realtimecontent.setVisibility(View.VISIBLE);
			
			ImageView mywaytabbtnind = (ImageView) findViewById(R.id.mywaytabbtnind);
			ImageView realtimetabbtnind = (ImageView) findViewById(R.id.realtimetabbtnind);
			ImageView timetabletabbtnind = (ImageView) findViewById(R.id.timetabletabbtnind);	
			mywaytabbtnind.setVisibility(View.GONE);
			realtimetabbtnind.setVisibility(View.VISIBLE);
			timetabletabbtnind.setVisibility(View.GONE);
			
			ImageView mywaytabbtn = (ImageView) findViewById(R.id.mywaytabbtn);
			ImageView realtimetabbtn = (ImageView) findViewById(R.id.realtimetabbtn);
			ImageView timetabletabbtn = (ImageView) findViewById(R.id.timetabletabbtn);
			mywaytabbtn.setImageResource(R.drawable.unselectedmenubtn);
			realtimetabbtn.setImageResource(R.drawable.selectedmenuitem);
			timetabletabbtn.setImageResource(R.drawable.unselectedmenubtn);
			
			// Looks up the stop name for busstopnum; the name and the saved stop change only when
			// exactly one row matches.
			cursor = db.query(false, "StopID", new String[] {"stop_name"}, 
					"stop_id = ?", new String[] {String.valueOf(busstopnum)}, null, null, null,null);
			
			TextView busstopname = (TextView) findViewById(R.id.busstopname);
			
			if(cursor.getCount()==1)
			{
				cursor.moveToFirst();
					busstopname.setText(cursor.getString(0));
					settings.edit().putString("busstopnum", busstopnum).commit();
				}
			cursor.close();
			try
			{
				// The overlay stays up until the reply callback dismisses or replaces it.
				mProgressHUD = ProgressHUD.show(this,"Loading..", false, false, null,0);
				// Local time without a zone; timeZone() is appended to make a timestamp with an
				// offset such as "+10:00".
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.getDefault());
				String gmt = timeZone();
				// SIRI 2.0 ServiceRequest with a StopMonitoringRequest for busstopnum, looking 30
				// minutes ahead (PT30M), with at most 10 stop visits and texts up to 160
				// characters.
				String requeststring = "<Siri version='2.0' xmlns:ns2='http://www.ifopt.org.uk/acsb' xmlns='http://www.siri.org.uk/siri' xmlns:ns4='http://datex2.eu/schema/2_0RC1/2_0' xmlns:ns3='http://www.ifopt.org.uk/ifopt'><ServiceRequest> " +
		                "<RequestTimestamp>" + sdf.format(new java.util.Date()) + gmt + "</RequestTimestamp>" +
		                "<RequestorRef>#####</RequestorRef>" +
		                "<StopMonitoringRequest version='2.0'>" +
		                "<RequestTimestamp>" + sdf.format(new java.util.Date()) + gmt + "</RequestTimestamp>" +
		                "<PreviewInterval>PT30M</PreviewInterval>" +
		                "<MonitoringRef>" + busstopnum + "</MonitoringRef>" +
		                "<MaximumStopVisits>10</MaximumStopVisits>" +
		                "<MaximumTextLength>160</MaximumTextLength>" +
		                "</StopMonitoringRequest>" +
		                "</ServiceRequest></Siri>";
				String url = "http://siri.nxtbus.act.gov.au:11000/API_KEY/sm/service.xml";
				IO.p("FromSiri:" + requeststring);
				// Sent as the request body with a 10-second timeout; the reply is handled
				// asynchronously in the callback.
				Builders.Any.B b = Ion.with(getApplicationContext()).load(url);
				b.setStringBody(requeststring);
				b.setTimeout(10000);
				b.asString().setCallback(new FutureCallback<String>() {
				    @Override
				    public void onCompleted(Exception e, String result) {
				    	// A null or empty reply, as after a timeout, shows a cancellable internet
				    	// message that is not dismissed automatically.
				    	if (result != null && result.length() > 0) {
					    	// If parsing fails, doc is null, so nl and e2 are null and getValue
					    	// returns "", the Status check fails and the "Sorry" branch runs.
					    	Document doc = getDomElement(result); 
					        NodeList nl = doc == null ? null : doc.getElementsByTagName("ServiceDelivery");
				
						        Element e2 = nl == null ? null : (Element) nl.item(0);
						        IO.p(getValue(e2, "Status"));
						        if (getValue(e2,"Status").contains("true")) {
						        	
							        // Each MonitoredVehicleJourney becomes one row, and its first
							        // nested MonitoredCall supplies the two arrival times.
							        nl = doc.getElementsByTagName("MonitoredVehicleJourney"); 
							        realtimedata.clear();
							        for (int i = 0; i < nl.getLength(); i++) {
							            Element journey = (Element) nl.item(i);
							            String publishedLineName = getValue(journey, "PublishedLineName");
							            String destinationName = getValue(journey, "DestinationName");
							            
							            NodeList insidenl = journey.getElementsByTagName("MonitoredCall");
							            Element e3 = (Element) insidenl.item(0);
							            String aimedArrivalTime = getValue(e3, "AimedArrivalTime");
							            String expectedArrivalTime = getValue(e3, "ExpectedArrivalTime");
							            HashMap<String, String> realTimeDictionary = new HashMap<String, String>();
							            realTimeDictionary.put("destinationName", destinationName);
							            realTimeDictionary.put("publishedLineName", publishedLineName);
							            if (aimedArrivalTime != null)
							            	realTimeDictionary.put("aimedArrivalTime", aimedArrivalTime);
							            realTimeDictionary.put("expectedArrivalTime", expectedArrivalTime);
							            realtimedata.add(realTimeDictionary);
							            
							        }
							        final ListView realTimeTable = (ListView) findViewById(R.id.realtimetable);
							        
					            	if(realtimedata.size()>0)
				        			{
					        			MagicTextView nobuses = (MagicTextView) findViewById(R.id.nobuses);
	        				    		nobuses.setVisibility(View.GONE);	 
				        	    	    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.getDefault());
				        	    	    
				        	    	    // Sorts by aimed arrival time, earliest first; "+10:00" is
				        	    	    // removed before parsing with the zone-less pattern. Rows
				        	    	    // without the key, or whose times fail to parse, compare
				        	    	    // as equal and keep their order, since Collections.sort is
				        	    	    // stable.
				        	    	    Collections.sort(realtimedata, new Comparator<HashMap<String,String>>() {
				        	  				@Override
				        	  				public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
				        	  					int result = 0;
				        	  					if(object1.containsKey("aimedArrivalTime") && object2.containsKey("aimedArrivalTime")) {
				        	  						try {
				        		                    	  Date compareone = sdf.parse(object1.get("aimedArrivalTime").replace("+10:00", ""));
				        		                    	  Date comparetwo = sdf.parse(object2.get("aimedArrivalTime").replace("+10:00", ""));
				        		                    	  result = compareone.compareTo(comparetwo);
				        		        			} catch (Exception e) {
				        		        				
				        		        			}
				        	  					}

				        	  					return result;
				        	  				}     
				        	    	    
				        	  			});
				        	    	    
				        	    		// A new adapter is built over the shared list on each
				        	    		// reply.
				        	    		RealtimeRowAdapter adapter = new RealtimeRowAdapter(ByNumber.this, realtimedata);
					            		realTimeTable.setAdapter(adapter);
			            		   	 	adapter.notifyDataSetChanged();
				        			}
				        			else
				        			{
				        				MagicTextView nobuses = (MagicTextView) findViewById(R.id.nobuses);
				        				nobuses.setVisibility(View.VISIBLE);
				        			}
						         // After the first reply is shown, the overlay is replaced and the
						         // same request is built again with a fresh timestamp; its reply
						         // rebuilds realtimedata and the list without sorting.
						         mProgressHUD.dismiss();
					                	 mProgressHUD = ProgressHUD.show(ByNumber.this,"Loading..", false, false, null,0);
							             SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.getDefault());
							             String requeststring = "<Siri version='2.0' xmlns:ns2='http://www.ifopt.org.uk/acsb' xmlns='http://www.siri.org.uk/siri' xmlns:ns4='http://datex2.eu/schema/2_0RC1/2_0' xmlns:ns3='http://www.ifopt.org.uk/ifopt'><ServiceRequest> " +
							                     "<RequestTimestamp>" + sdf.format(new java.util.Date()) + timeZone() + "</RequestTimestamp>" +
							                     "<RequestorRef>#####</RequestorRef>" +
							                     "<StopMonitoringRequest version='2.0'>" +
							                     "<RequestTimestamp>" + sdf.format(new java.util.Date()) + timeZone() + "</RequestTimestamp>" +
							                     "<PreviewInterval>PT30M</PreviewInterval>" +
							                     "<MonitoringRef>" + busstopnum + "</MonitoringRef>" +
							                     "<MaximumStopVisits>10</MaximumStopVisits>" +
							                     "<MaximumTextLength>160</MaximumTextLength>" +
							                     "</StopMonitoringRequest>" +
							                     "</ServiceRequest></Siri>";
							            		String url = "http://siri.nxtbus.act.gov.au:11000/API_KEY/sm/service.xml";
							            		IO.p("FromSiri:" + requeststring);
							                Builders.Any.B b = Ion.with(getApplicationContext()).load(url);
							                b.setStringBody(requeststring);
							                b.setTimeout(10000);
							                b.asString().setCallback(new FutureCallback<String>() {
							                        @Override
							                        public void onCompleted(Exception e, String result) {
							                        	// Here a null reply goes straight to the "Sorry"
							                        	// message, not the internet message.
							                        	Document doc = result == null ? null : getDomElement(result); 
				        								NodeList nl = doc == null ? null : doc.getElementsByTagName("ServiceDelivery");
						        							Element e2 = nl == null ? null : (Element) nl.item(0);
						        							System.out.println(getValue(e2, "Status"));
						        							if (getValue(e2,"Status").contains("true")) {
						        							
						        								nl = doc.getElementsByTagName("MonitoredVehicleJourney"); 
						        								realtimedata.clear();
						        								for (int i = 0; i < nl.getLength(); i++) {
						        									Element journey = (Element) nl.item(i);
						        									String publishedLineName = getValue(journey, "PublishedLineName");
						        									String destinationName = getValue(journey, "DestinationName");
						        							            
						        									NodeList insidenl = journey.getElementsByTagName("MonitoredCall");
						        									Element e3 = (Element) insidenl.item(0);
						        									String aimedArrivalTime = getValue(e3, "AimedArrivalTime");
						        									String expectedArrivalTime = getValue(e3, "ExpectedArrivalTime");
						        									HashMap<String, String> realTimeDictionary = new HashMap<String, String>();
						        									realTimeDictionary.put("destinationName", destinationName);
						        									realTimeDictionary.put("publishedLineName", publishedLineName);
						        									if (aimedArrivalTime != null)
						        										realTimeDictionary.put("aimedArrivalTime", aimedArrivalTime);
						        									realTimeDictionary.put("expectedArrivalTime", expectedArrivalTime);
						        									realtimedata.add(realTimeDictionary);
						        									
						        								}
						        								ListView realTimeTable = (ListView) findViewById(R.id.realtimetable);
						        									if(realtimedata.size()>0)
						        									{
						        									MagicTextView nobuses = (MagicTextView) findViewById(R.id.nobuses);
						        				    				nobuses.setVisibility(View.GONE);	        						    		
						        									RealtimeRowAdapter adapter = new RealtimeRowAdapter(ByNumber.this, realtimedata);
						        									realTimeTable.setAdapter(adapter);
						        									adapter.notifyDataSetChanged();
						        									}
						        									else
						        									{
						        										MagicTextView nobuses = (MagicTextView) findViewById(R.id.nobuses);
						        										nobuses.setVisibility(View.VISIBLE);
						        									}
						        									// The return skips the failure overlay below.
						        									mProgressHUD.dismiss();
						        									return;
						        							}
						        							mProgressHUD.dismiss();
						        							mProgressHUD = ProgressHUD.show(ByNumber.this,"Sorry, something went wrong", false, false, null,2);
    								                    	    // The failure overlay is dismissed after one second;
    								                    	    // posting through a view runs the dismiss on the UI
    								                    	    // thread.
    								                    	    mywaycontent.postDelayed(new Runnable() {
    								                        public void run() {
    								                            mProgressHUD.dismiss();
    								                        }
    								                    }, 1000);
    								                }
						        					         
							         });
							                // Returning here keeps the outer failure overlay from
							                // showing after the second request is sent.
							                return;
				        			}
					        		
					        		// Reached when Status does not contain "true".
					        		mProgressHUD.dismiss();
			                    	mProgressHUD = ProgressHUD.show(ByNumber.this,"Sorry, something went wrong", false, false, null,2);
			                    	mywaycontent.postDelayed(new Runnable() {
		                            public void run() {
		                                mProgressHUD.dismiss();
		                            }
		                        }, 1000);
				    	}
				    	else {
				    		mProgressHUD.dismiss();
				    		mProgressHUD = ProgressHUD.show(ByNumber.this,"Are you sure you have an active internet connection?", false, true, null,2);
				    	}
				    }
				    
				});
			    
			    
			}
			catch (Exception E)
			{
				// Only covers building and sending the request; failures inside the callbacks are
				// not caught here.
				E.printStackTrace();
			}
		}
	}
	
	/**
	 * Parses the whole string into a DOM; any configuration, SAX or IO exception is logged and
	 * turns into null, which the callers treat as a failed reply.
	 */
	public Document getDomElement(String xml){
	        Document doc = null;
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	 
	        try {
	 
	            DocumentBuilder db = dbf.newDocumentBuilder();
	            InputSource is = new InputSource();
	            is.setCharacterStream(new StringReader(xml));
	            doc = db.parse(is); 
	 
	        } catch (ParserConfigurationException e) {
	        	IO.p(e.getMessage());
	            return null;
	        } catch (SAXException e) {
	        	IO.p(e.getMessage());
	            return null;
	        } catch (IOException e) {
	        	IO.p(e.getMessage());
	            return null;
	        }
	       
	        return doc;
	    }
	    
	    // Getting node value
	    public String getValue(Element item, String str) {		
	        // Takes the first element with that tag at any depth below item; returns "" when item
	        // is null or no such element exists, because getElementValue handles the null from
	        // item(0).
	        if (item == null) return "";
	        NodeList n = item.getElementsByTagName(str);	        
	        return this.getElementValue(n.item(0));
	    }
	 	    
	    /**
	     * Returns the value of the first direct text child; gives "" for null, childless nodes or
	     * nodes with no text child, and ignores text inside nested elements.
	     */
	    public final String getElementValue( Node elem ) {
	             Node child;
	             if( elem != null){
	                 if (elem.hasChildNodes()){
	                     for( child = elem.getFirstChild(); child != null; child = child.getNextSibling() ){
	                         if( child.getNodeType() == Node.TEXT_NODE  ){
	                             return child.getNodeValue();
	                         }
	                     }
	                 }
	             }
	             return "";
	    }
	
	/**
	 * Shows the timetable tab and its indicator, hides the other two and the trip list.
	 */
	public void onClickShowTimeTable(View v) {
		RelativeLayout mywaycontent = (RelativeLayout) findViewById(R.id.mywaycontent);
		RelativeLayout realtimecontent = (RelativeLayout) findViewById(R.id.realtimecontent);
		RelativeLayout timetablecontent = (RelativeLayout) findViewById(R.id.timetablecontent);

		findViewById(R.id.tripholder).setVisibility(View.GONE);
		mywaycontent.setVisibility(View.GONE);
		timetablecontent.setVisibility(View.VISIBLE);
		realtimecontent.setVisibility(View.GONE);
		
		ImageView mywaytabbtnind = (ImageView) findViewById(R.id.mywaytabbtnind);
		ImageView realtimetabbtnind = (ImageView) findViewById(R.id.realtimetabbtnind);
		ImageView timetabletabbtnind = (ImageView) findViewById(R.id.timetabletabbtnind);	
		mywaytabbtnind.setVisibility(View.GONE);
		realtimetabbtnind.setVisibility(View.GONE);
		timetabletabbtnind.setVisibility(View.VISIBLE);
		
		ImageView mywaytabbtn = (ImageView) findViewById(R.id.mywaytabbtn);
		ImageView realtimetabbtn = (ImageView) findViewById(R.id.realtimetabbtn);
		ImageView timetabletabbtn = (ImageView) findViewById(R.id.timetabletabbtn);
		mywaytabbtn.setImageResource(R.drawable.unselectedmenubtn);
		realtimetabbtn.setImageResource(R.drawable.unselectedmenubtn);
		timetabletabbtn.setImageResource(R.drawable.selectedmenuitem);
	}
	
	/**
	 * Looks up routes whose filename contains the typed text: one match opens its stop list,
	 * several open the direction chooser, none clears the field.
	 */
	public void onClickTimetableLookup(View v) {
		findViewById(R.id.tripholder).setVisibility(View.GONE);
		
		final EditText routenumber_et = (EditText) findViewById(R.id.routenumber_et); // Get the text of the searchbox
		String searchstring = routenumber_et.getText().toString();
		if(searchstring.equals("")) {			
			IO.ts(getApplicationContext(), "Type in a bus route number.\n For example: 300");
			return;
		}
		else {
			Tracker tracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
			tracker.send(new HitBuilders.EventBuilder()
				    .setCategory("ui_action")
				    .setAction("search_bus")
				    .setLabel(searchstring)
				    .build());
			// The typed text goes into a LIKE pattern after sanitise_sql replaces some characters,
			// so it matches anywhere in the filename.
			cursor = db.query(false, "routes", new String[] {"_id,filename,day"}, 
					"filename LIKE '%" + sanitise_sql(searchstring) + "%'", null, null, null, null,null);
			// Positions on the first row so the single-match branch can read it.
			cursor.moveToFirst();

			
			if(1 == cursor.getCount()) // If the query returned exactly 1 response, hence a full unique route name
			{
				// Build the route name from the filename.
				String rawstring = cursor.getString(1);
				String routename;
				
				// Example: "300_301_Weekday" has '_' at 3 followed by '3' and at 7 followed by
				// 'W', so matcherstart is 7 and the route name is "300_301" with underscores
				// turned to slashes: "300/301".
				int matcherstart = 0;
				
				for (int i = 0; i < rawstring.length(); i++) {
					// The first check keeps i + 1 inside the string.
					if (i <= rawstring.length() - 2 && '_' == rawstring.charAt(i) && 
							Character.isLetter(rawstring.charAt(i+1))) {
						matcherstart = i;
						break;
					}
				}

				// 0 also means "not found", so a name whose first character is an underscore is
				// kept whole.
				if (matcherstart == 0) {
					routename = rawstring;
				}
				else {
					routename = rawstring.substring(0,matcherstart).replace("_", "/");
				}
				// The cursor is read before it is closed on the next line.
				startActivity(
						new Intent(ByNumber.this,BusStopSourceList.class)
						.putExtra("routeid", String.valueOf(cursor.getInt(0)))
						.putExtra("routename", routename)); 
				cursor.close();
			}
			else if(cursor.getCount() > 0)
			{
				// Several matches hand the original search text, not a route id, to
				// ChooseDirection.
				IO.p("ByNumber: " + cursor.getCount() + " rows.");
				cursor.close();
				startActivity(new Intent(this,ChooseDirection.class)
						.putExtra("searchstring", searchstring));
			}
			else
			{
				cursor.close();
				// No match clears the field before the toast.
				routenumber_et.setText("");
			
				IO.ts(getApplicationContext(), "Bus route not found.");
			}
	    }		
	}
	
	/**
	 * Asks for a stop number in a dialog and opens real-time data only when the number matches
	 * exactly one stop.
	 */
	public void searchRealtime(View v) {
			findViewById(R.id.tripholder).setVisibility(View.GONE);  	
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle("Enter the bus stop number");

        	final EditText input = new EditText(this);
        	// Numeric keyboard only, so the text is digits or empty.
        	input.setInputType(InputType.TYPE_CLASS_NUMBER);
        	builder.setView(input);

        	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        	    @Override
        	    public void onClick(DialogInterface dialog, int which) {
        	    	// Exact match on stop_id; anything other than a single row counts as not
        	    	// found.
        	    	cursor = db.query(false, "StopID", new String[] {"stop_name"}, 
        					"stop_id = ?", new String[] {input.getText().toString()}, null, null, null,null);
        			
        			TextView busstopname = (TextView) findViewById(R.id.busstopname);
        			if(cursor.getCount()==1)
        			{
        				cursor.moveToFirst();
        				// Closed before showRealTime, which reassigns the cursor field.
        				cursor.close();
        				busstopnum = input.getText().toString();
        				showRealTime(null);
        			}
        			else
        			{
        				cursor.close();
        		         mProgressHUD = ProgressHUD.show(ByNumber.this,"Sorry, couldn't find a stop with that number!", false, true, null,2);
           	    // The not-found overlay is dismissed after 1.5 seconds.
           	    busstopname.postDelayed(new Runnable() {
                    public void run() {
                        mProgressHUD.dismiss();
                    }
                }, 1500);
        			}
        	    }
        	}); 
        	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        	    @Override
        	    public void onClick(DialogInterface dialog, int which) {
        	        dialog.cancel();
        	    }
        	});
        	builder.show();
	}
	
	@Override
	public void onPause() {
		// Hides the trip list and stops ChatHeadService whenever the screen leaves the foreground.
		super.onPause();
		findViewById(R.id.tripholder).setVisibility(View.GONE);
		stopService(new Intent(getApplicationContext(),ChatHeadService.class));
	}
	
	// =-=-=-=-=-=-=-=-=-=-=-= //
	// Handle the gallery for favourites. //
	  // =-=-=-=-=-=-=-=-=-=-=-= //
	private void setupFavourites() {
		 SharedPreferences savedRoutes = getSharedPreferences("savedRoute", MODE_PRIVATE);
		 String saved = savedRoutes.getString("savedRoute", "");
		 final Gallery gallery = (Gallery) findViewById(R.id.gallery);
		IO.p("All of saved: " + saved);
	     if (saved.length() > 0) {
	    	 	// Saved routes are stored as nickname,arrival#dest and separated by a !
	    	 	// so we can have multiple routes and their aliases. 
			 	String[] row = saved.split("!");
			 	// Example: "Home,A#B!Work,C#D" gives nicknames [Home, Work] and values [A#B, C#D];
			 	// a segment without exactly one comma is logged and skipped in both lists, so the
			 	// indexes stay aligned.
			 	for (String s : row) {
			 		 String[] nick = s.split(",");
			             if (2 == nick.length) {
			             nicknames.add(nick[0]);
			             values.add(nick[1]);
			             }
			             else {
			            	 IO.p("Error in parsing saved routes. nick.length != 2");
			             }
			 	}
		 }
		 else {
			 // With nothing saved, only this placeholder is shown and values stays empty.
			 nicknames.add("Add Favourites");
		 }
		 
		   GalleryAdapter favourites_ga = new GalleryAdapter(getApplicationContext(),nicknames);
		   gallery.setAdapter(favourites_ga);
		   gallery.refreshDrawableState();

		   gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		    @Override
		    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
		      long arg3) {
		    	   // Either an empty values list or the placeholder text means there is no
		    	   // favourite to open.
		    	   if (values.isEmpty() || gallery.getAdapter().getItem(position).toString().equalsIgnoreCase("Add Favourites")) {
		    		   Toast.makeText(getApplicationContext(),"To add a favourite route, first Search for a bus route.", Toast.LENGTH_LONG).show();
		    	   }
		    	   else {
		    		   SharedPreferences settings = getSharedPreferences("savedRoute", MODE_PRIVATE);
		    		   // position indexes values directly, which relies on both lists staying
		    		   // aligned; val must contain '#', or vals[1] throws.
		    		   String val = values.get(position);
		    		   String[] vals = val.split("#");
		    		   Editor editor = settings.edit();
		    		   editor.putString("arrival", vals[0]);
		    		   editor.putString("dest", vals[1]);
		    		   IO.p("Values of arrival + dest in full: " + val);
		    		   System.out.println("val1: " + vals[0] + " val2: " + vals[1]);
		    		   editor.commit();  
		    			 // The arrival and dest pair is committed before BusTimes starts with the
		    			 // fromfavourite extra.
		    			 startActivity(new Intent(ByNumber.this, BusTimes.class)
		    			 .putExtra("fromfavourite", true));
		    	   }
		     }
		   });
	}

	/**
	 * Sends the card number, date of birth and password, then on success shows name, balance and
	 * trips and saves the details; on an error reply it forgets the card. showdialog decides
	 * whether progress and result overlays appear.
	 */
	public void pullMyWay(final String srno, String day, String month, String year, String pass, final Boolean showdialog) {
		IO.p("PULLING 1");
		final String day_fixed;
		// Day and month are padded to two digits, so "5" becomes "05" while "12" is unchanged.
		if (day.length() == 1) {
			day_fixed = "0" + day;
		}
		else {
			day_fixed = day;
		}
		final String month_fixed;
		if (month.length() == 1) {
			month_fixed = "0" + month;
		}
		else {
			month_fixed = month;
		}
		
		 RequestParams params = new RequestParams();
		 params.put("sessionid", sessionid);
         params.put("srno", srno);
         params.put("day", day_fixed);
         params.put("month", month_fixed);
         params.put("year", year);
         params.put("pwrd", pass);
		
		final ProgressBar loadingmyway = (ProgressBar) findViewById(R.id.loadingmyway);
		loadingmyway.setVisibility(View.VISIBLE);
		if (showdialog) {
			mProgressHUD = ProgressHUD.show(this,"Loading..", false, true, null,0);
		}
		IO.p("Calling myway");
		// Sent as form body fields srno, day, month, year and pwrd; no timeout is set here.
		Builders.Any.U b = Ion.with(getApplicationContext()).load(BASE_URL + "MyWay")
                .setBodyParameter("srno", srno)
                .setBodyParameter("day", day_fixed)
                .setBodyParameter("month", month_fixed)
                .setBodyParameter("year", year)
                .setBodyParameter("pwrd", pass);

		b.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
		    @Override
		    public void onCompleted(Exception e, JsonObject response) {
        loadingmyway.setVisibility(View.GONE);

		    	IO.p("Finished");
		    	
		    	// A null response, as after a network failure, leaves the labels unchanged and
		    	// sets the balance text to "Not Available".
		    	if (response == null) {
		    		loadingmyway.setVisibility(View.GONE);
		    		if (showdialog) {
			    		mProgressHUD.dismiss();
				    	mProgressHUD = ProgressHUD.show(ByNumber.this, "No Internet", false, true, null,2);
		    		}
				    	currentBal = "Not Available";
		    	}
		    	else {
			    	// A reply without an "error" key counts as success and must contain balance
			    	// and name.
			    	if (response.has("error")==false) {
			    		
			    		currentBal = response.get("balance").getAsString();
			    		IO.p(currentBal);
					    RelativeLayout noattachedholder = (RelativeLayout) findViewById(R.id.noattachedholder);
					    RelativeLayout mywayattachedholder = (RelativeLayout) findViewById(R.id.mywayattachedholder);
					    noattachedholder.setVisibility(View.GONE);
						mywayattachedholder.setVisibility(View.VISIBLE);
						TextView welcomename = (TextView) findViewById(R.id.welcomename);
						TextView balanceamount = (TextView) findViewById (R.id.balanceamount);
						welcomename.setText("Welcome, " + WordUtils.capitalizeFully(response.get("name").getAsString()));
			    		currentBal = currentBal.replace("$ ", "");
			    		// Same formatting as in showMyWay: "$ 7.4" is shown as "$7.40".
			    		balanceamount.setText("$" + String.format("%.02f", Float.parseFloat(currentBal)));
			    		if (showdialog) {
			    			mProgressHUD.dismiss();
				    		mProgressHUD = ProgressHUD.show(ByNumber.this, "Success!", false, true, null,1);
			    		}
			    	    // Keeps the "Success!" overlay visible for one second.
			    	    mywayattachedholder.postDelayed(new Runnable() {
			                public void run() {
			                	if (showdialog) {
			                		mProgressHUD.dismiss();
			                	}
			                }
			            }, 1000);
			    		
			    	    SharedPreferences settings = getSharedPreferences("gay", MODE_PRIVATE);
			    	    Editor editor = settings.edit();
			    	    editor.putString("srno", srno);
			    	    editor.putString("balance", response.get("balance").getAsString());
			    	    editor.putString("name", response.get("name").getAsString());
			    	    // Stores the unpadded values, which showMyWay later splits on "/".
			    	    editor.putString("dob", day + "/" + month + "/" + year);
			    	    editor.putString("pass", pass);
			    		// isTicked is what onClickRecharge checks before allowing a recharge.
			    		editor.putBoolean("isTicked", true);
			    		editor.commit();  
			            ListView lview3 = (ListView)findViewById(R.id.listView3);

			           ArrayList<String> titles=new ArrayList<String>();
			           ArrayList<String> listOfTransactions=new ArrayList<String>();
			               // busesCaught, costs and times are read by the same index i, so costs
			               // and times need at least as many entries. Titles keep only letters and
			               // digits, costs also keep "$", "." and "-", and any other character in
			               // times becomes a space.
			               for(int i=0;i<response.get("busesCaught").getAsJsonArray().size();i++){
			            	   titles.add(response.get("busesCaught").getAsJsonArray().get(i).getAsString().replaceAll("[^a-zA-Z0-9]", ""));
			            	   listOfTransactions.add(response.get("costs").getAsJsonArray().get(i).getAsString().replaceAll("[^a-zA-Z0-9$.\\-]", "") + " on " + response.get("times").getAsJsonArray().get(i).getAsString().replaceAll("[^a-zA-Z:0-9]", " ")    );
			            	   
			           }
			        	customRow adapter = new customRow(ByNumber.this, titles,listOfTransactions);	       
			            lview3.setAdapter(adapter);
			            
			            // The trip list is shown only after a successful reply.
			            findViewById(R.id.tripholder).setVisibility(View.VISIBLE);
			            System.out.println("HERE");
			    	}
			    	else {
			    		// On an error reply isTicked is cleared and srno removed, so the next
			    		// showMyWay shows the not-attached layout.
			    		final SharedPreferences myWaysettings = getSharedPreferences("gay", MODE_PRIVATE);
			    		Editor editor = myWaysettings.edit();
			    		editor.putBoolean("isTicked", false);
			    		editor.remove("srno");
			    		editor.commit();  
			    		if (showdialog) {
			    			mProgressHUD.dismiss();
			        		mProgressHUD = ProgressHUD.show(ByNumber.this, "Incorrect Details", false, true, null,2);
			    		}
			        }
		    	}
		    }
		});
	}
	
	public void onClickMenuPress(View v)
	{
		
	}
	
	/**
	 * Walks the view tree depth-first, setting enabled on every descendant, not only direct
	 * children.
	 */
	private void disableEnableControls(boolean enable, ViewGroup vg){
	    for (int i = 0; i < vg.getChildCount(); i++){
	        View child = vg.getChildAt(i);
	        child.setEnabled(enable);
	        if (child instanceof ViewGroup){
	            disableEnableControls(enable, (ViewGroup)child);
	        }
	    } 
	}
	/**
	 * At the end of zoomout the close overlay is raised so a touch on it plays zoomin; at the end
	 * of zoomin the overlay and menu hide and the menu button works again.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if(animation == zoomout)
		{
			closemenu.setVisibility(View.VISIBLE);
			closemenu.bringToFront();
			menu.bringToFront();
			closemenu.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
							// The listener is set again on each zoomout; returning false lets the
							// touch carry on to other handlers.
							zoomin.setAnimationListener(ByNumber.this);
							mainscreenholder.bringToFront();
							mainscreenholder.startAnimation(zoomin);
							return false;
					}
				});
		}
		else if(animation == zoomin)
		{
			closemenu.setVisibility(View.GONE);
			menu.setVisibility(View.GONE);
			menubutton_iv.setClickable(true);
			// Removing the listener stops a later touch from replaying zoomin.
			closemenu.setOnTouchListener(null);
		}
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	/**
	 * Keeps only digits and dots, so "$ 12.50" becomes "12.50"; repeated dots are kept, and null
	 * gives null.
	 */
	public static String getOnlyNumerics(String str) {
	    if (str == null)
	        return null;

	    StringBuffer strBuff = new StringBuffer();
	    for (int i = 0; i < str.length(); i++) {
	        char c = str.charAt(i);

	        if (Character.isDigit(c) || c == '.') {
	            strBuff.append(c);
	        }
	    }

	    return strBuff.toString();
	}
	
	/**
	 * True only when an active network exists and is connected or connecting.
	 */
	public boolean isOnline()
	{
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	public void onClickSuburbs(View v)
	{
		Intent intent = new Intent(this, Suburbs.class);
    	startActivity(intent);
	}
	public void onClickSettings(View v)
	{
		Intent intent = new Intent(this, Settings.class);
    	startActivity(intent);
	}
	
	/**
	 * Opens the recharge amount screen only after a successful balance check has set isTicked;
	 * otherwise a hint is shown for three seconds.
	 */
	public void onClickRecharge(View v)
	{
		IO.p("Hit recharge.");
        boolean tick = getSharedPreferences("gay", MODE_PRIVATE).getBoolean("isTicked", false);
        if (tick == false) {
        	// Uses a local overlay rather than the field, so its delayed dismiss closes only this
        	// one.
        	final ProgressHUD mProgressHUD = ProgressHUD.show(ByNumber.this, "First, please tap 'MyWay Balance' to set up your MyWay balance checking", false, true, null,2);
        	final EditText routenumber_et = (EditText) findViewById(R.id.routenumber_et);
    	    routenumber_et.postDelayed(new Runnable() {
                public void run() {
                    mProgressHUD.dismiss();
                }
            }, 3000);
        } else {
        	// Bring up the QPI screen.  
        	Intent intent = new Intent(this, QPIChooseAmount.class);
        	startActivity(intent);
        }
	}
	public void onClickAddCard(View v)
	{
		Intent intent = new Intent(this, AddMyWayCardScreen.class);
    	startActivity(intent);
	}
	
	/**
	 * After confirmation, removes every stored card key and redraws the card tab.
	 */
	public void onClickLogoutMyWay(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 
		builder.setTitle("MyWay Card")
		        .setMessage("Log out of this MyWay card?");
		        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	// Remove the stored card details.
		        	SharedPreferences settings = getSharedPreferences("gay", MODE_PRIVATE);
		    		Editor editor = settings.edit();
		    	    editor.remove("srno");
		    	    editor.remove("balance");
		    	    editor.remove("name");
		    	    editor.remove("dob");
		    	    editor.remove("pass");
		    		editor.remove("isTicked");
		    		editor.commit();  
		    		// showMyWay now finds no "srno" and shows the not-attached layout.
		    		showMyWay(null);
		    		findViewById(R.id.tripholder).setVisibility(View.GONE);
		    	    return;
		        }
		 });
		 builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		       dialog.cancel();
		    }
		 });
		
		 AlertDialog dialog = builder.create();
		 dialog.show();
		
	}
	public void onClickPrivacy(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/privacypolicy/"));
		startActivity(intent);
	}
	
	public void onClickRate(View v) {
		AppRater.showRateDialog(this, null);
	}
	
	/**
	 * Replaces each "-", ";", "'", "\"", "\\" and "=" with a space and leaves everything else as
	 * it is; for example "300';x" becomes "300  x".
	 */
	static String sanitise_sql(String input)
	{
		input = input.replace('-',' ');
		input = input.replace(';',' ');
		input = input.replace('\'',' ');
		input = input.replace('"', ' ');
		input = input.replace('\\',' ');
		input = input.replace('=',' ');
		return input;
	}
}
