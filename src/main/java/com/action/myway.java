/*
 * Shows MyWay transactions and the current balance after logging in with srno, a date of birth and
 * a password. onCreate either reuses details saved in shared preferences or asks for them in a
 * dialog, and then pullMyWay starts the pullStuff task. On a background thread that task calls
 * postLogin, which posts the login form and stores the response page in everthing. getHTMLTags
 * then fills titles, listOfTransactions, currentBal and number from the page's table cells. Back
 * on the UI thread the task binds those lists to the list view and writes the header.
 */
package com.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class myway extends Activity  {
	/**
	 * Date of birth split on '/', expected as day, month and year.
	 */
	String all[];
	String day, month, year, srno, pass;
	String everthing = "";
	/**
	 * Parallel lists: entry n of titles is the heading for entry n of listOfTransactions; both
	 * only grow and are never cleared.
	 */
	ArrayList<String> listOfTransactions = new ArrayList<String>();
	ArrayList<String> titles = new ArrayList<String>();
	String currentBal = "";
	ProgressDialog dialog;
	customRow adapter;
	ListView lview3;
	WebView webview;
	/**
	 * Row count shown in the header; it stays "10" when the page had 95 or more cells, since that
	 * branch does not set it.
	 */
	String number = "10";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater factory = LayoutInflater.from(this);
		
		final View textEntryView = factory.inflate(R.layout.dialog, null);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		alert.setTitle("Login to MyWay");
		alert.setView(textEntryView);
		alert.create();
		
		SharedPreferences settings = getSharedPreferences("gay", MODE_PRIVATE);
		
		boolean tick = settings.getBoolean("isTicked", false);
		
        // The saved dob is only stored after it splits into three parts, so indexes 0 to 2 exist
        // here.
        if (tick){
        	srno = settings.getString("srno", "");
        	all  = settings.getString("dob", "").split("\\/");
        	day  = all[0];
    		month = all[1];
    		year = all[2];
    		pass = settings.getString("pass", "");
        	 pullMyWay(srno, day, month, year, pass);
        }
        
        else {
		
		alert.setPositiveButton("Login",new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Getting all the form details
				EditText srno = (EditText) textEntryView.findViewById(R.id.username);
				myway.this.srno = srno.getText().toString();
				EditText all = (EditText) textEntryView.findViewById(R.id.dob);
				myway.this.all = all.getText().toString().split("\\/");
				SharedPreferences settings = getSharedPreferences("gay", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				EditText pass = (EditText) textEntryView.findViewById(R.id.password);
				myway.this.pass = pass.getText().toString();
				// If all the fields were entered properly. continue with the application
				if(	(myway.this.all.length ==  3) && (all.getText().toString().length() ==10)){
					 myway.this.day   = myway.this.all[0];
			    	 myway.this.month = myway.this.all[1];
					 myway.this.year  = myway.this.all[2];
					 // The fetch starts before the details are saved; commit writes them
					 // synchronously, so later launches take the saved-details branch and skip the
					 // dialog.
					 pullMyWay(srno.getText().toString() , myway.this.day, myway.this.month, myway.this.year, pass.getText().toString());
					 editor.putString("srno",srno.getText().toString());
					 editor.putString("dob",all.getText().toString());
					 editor.putString("pass",pass.getText().toString());
					 editor.putBoolean("isTicked", true);
					 editor.commit();
				}
			
			// Otherwise, tell users to enter their details properly
			
				else {
					myway.this.finish();
					Toast.makeText(getApplicationContext(), "Please enter details in full", Toast.LENGTH_SHORT).show();
				}
			} });		
		
		

		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			// Close the activity if the user cancels the dialog
			public void onClick(DialogInterface dialog, int whichButton)
			{
				myway.this.finish();
			} });
		alert.show();
		
        }
        
		// Runs in both branches; the task's onPostExecute looks up listView3 and header later on
		// the UI thread, after this layout is set.
		setContentView(R.layout.main);

		TextView title = (TextView) findViewById(R.id.title);
		TextView titletwo = (TextView) findViewById(R.id.titletwo);
		Typeface fontbold = Typeface.createFromAsset(getAssets(), "fonts/SegoeWP-Semibold.ttf");
		Typeface fontlight = Typeface.createFromAsset(getAssets(), "fonts/SegoeWP-Semilight.ttf");

		title.setTypeface(fontbold);
		titletwo.setTypeface(fontlight);

	}

	public void onHomeClick(View v) {

		this.finish();

	}

	/**
	 * postLogin sends the values held in the activity fields, which both callers assign before
	 * calling this.
	 */
	public void pullMyWay(String srno, String day, String month, String year, String pass) {
		RequestParams params = new RequestParams();

		params.put("srno", srno);
		params.put("day", day);
		params.put("month", month);
		params.put("year", year);
		params.put("pwrd", pass);
		new pullStuff().execute();
	}

	/**
	 * Keeps only digits and dots, e.g. "$12.50 cr" becomes "12.50"; null gives null and a string
	 * with no matches gives an empty string.
	 */
	public static String getOnlyNumerics(String str) {

		if (str == null) {
			return null;
		}

		StringBuffer strBuff = new StringBuffer();
		char c;

		for (int i = 0; i < str.length() ; i++) {

			c = str.charAt(i);

			if (Character.isDigit(c) || c=='.') {
				strBuff.append(c);
			}
		}

		return strBuff.toString(); 
	}

	/**
	 * Reads the second and last tables of the page as one list of td cells. Cell 3 holds the
	 * balance, and transaction rows start at cell 5, nine cells each, with time at offset 0, route
	 * at 3, stop at 4, amount at 5 and balance at 8.
	 */
	public void getHTMLTags() {
		Document doc = Jsoup.parse(everthing);

		Elements tables = doc.select("table");
		// Fewer than two tables, which includes the error text postLogin stores on failure, leads
		// to the Sorry entry.
		if (tables.size() > 1){
			String relevent = tables.get(1).toString() + tables.get(tables.size() - 1).toString();
			Elements inTables = Jsoup.parse(relevent).select("td");
			for (int i =0; i < 7 && i < inTables.size(); i ++){
				System.out.println(inTables.get(i));
			}
			currentBal = inTables.size() > 3 ? Jsoup.parse(inTables.get(3).html()).text() : "Unavailable";
			int counter = 0;
			if (inTables.size() < 95) {
				// Only whole rows are read: with 50 cells, rows start at 5, 14, 23, 32 and 41, and
				// 50 is skipped because 58 is out of range, giving number "5".
				for (int i = 5; i + 8 < inTables.size(); i+=9) {
					counter++;	
					String start = "";
					String title = "";
					title += "Time: " + Jsoup.parse(inTables.get(i).html()).text();
					start += "Bus Route: " + Jsoup.parse(inTables.get(i+3).html()).text() + "\n";
					start += "Bus Stop: " + Jsoup.parse(inTables.get(i+4).html()).text() + "\n";
					String deduct = Jsoup.parse(inTables.get(i+5).html()).text();
					System.out.println(deduct);
					// No dollar amount means nothing was deducted
					if (!deduct.contains("$"))
						deduct = "Nothing Deducted!";
					start += "Amount Deducted: " + deduct + "\n";
					start += "Balance : "  + Jsoup.parse(inTables.get(i+8).html()).text() + "\n";
					titles.add(title);
					listOfTransactions.add(start);
				}
				number = Integer.toString(counter);
			}
			if (inTables.size() > 94) {
				// At 95 or more cells exactly ten rows are read, starting at 5 through 86, and the
				// last of them ends at index 94.
				for (int i = 5; i < 95; i+=9) {
					String start = "";
					String title = "";
					title += "Time: " + Jsoup.parse(inTables.get(i).html()).text();
					start += "Bus Route: " + Jsoup.parse(inTables.get(i+3).html()).text() + "\n";
					start += "Bus Stop: " + Jsoup.parse(inTables.get(i+4).html()).text() + "\n";
					String deduct = Jsoup.parse(inTables.get(i+5).html()).text();
					System.out.println(deduct);
					// No dollar amount means nothing was deducted
					if (!deduct.contains("$"))
						deduct = "Nothing Deducted!";
					start += "Amount Deducted: " + deduct + "\n";
					start += "Balance : "  + Jsoup.parse(inTables.get(i+8).html()).text() + "\n";
					titles.add(title);
					listOfTransactions.add(start);
				}			
			}
		}
		else {
			titles.add("Sorry!");
			listOfTransactions.add("Either the MyWay service is down or you entered incorrect login details");
			currentBal = "Unavailable";
		}
	}


	// Posts the login form and stores the returned page in everthing
	public void postLogin(){
		System.out.println("Starting...");
		try{
			// String.valueOf turns a null field into the text "null"; each value is URL-encoded so
			// the body matches the form content type.
			String parameters = "SRNO=" + URLEncoder.encode(String.valueOf(srno), "UTF-8")
					+ "&day=" + URLEncoder.encode(String.valueOf(day), "UTF-8")
					+ "&month=" + URLEncoder.encode(String.valueOf(month), "UTF-8")
					+ "&year=" + URLEncoder.encode(String.valueOf(year), "UTF-8")
					+ "&pwrd=" + URLEncoder.encode(String.valueOf(pass), "UTF-8") + "&button=Submit";

			URL url = new URL("https://www.transport.act.gov.au/ARTS/use_Funcs.asp");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			System.out.println("Opened...");

			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestMethod("POST");
			connection.addRequestProperty("REFERER", "https://www.transport.act.gov.au/ARTS/getbalance.asp");

			// The body must be written and closed before getInputStream, which completes the
			// request and waits for the reply.
			OutputStreamWriter request = new OutputStreamWriter(connection.getOutputStream());
			request.write(parameters);
			request.flush();
			request.close();


			InputStreamReader isr = new InputStreamReader(connection.getInputStream());
			BufferedReader reader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();

			String line = null;

			while((line = reader.readLine()) != null){
				// readLine drops line ends, so one newline is added back per line.
				sb.append(line + "\n");
			}

			everthing = sb.toString();


			isr.close();
			reader.close();

		}catch(IOException e){
			// This message holds no table, so getHTMLTags reports the Sorry entry instead of
			// parsing.
			everthing = "It seems that you have either input the wrong details or the MyWay server is down!";
		}
	}

	/**
	 * Runs postLogin and getHTMLTags off the UI thread; the lists they fill are only read in
	 * onPostExecute, after doInBackground has finished.
	 */
	private class pullStuff extends AsyncTask< String, Void, String > {

		ProgressDialog dialog;

		@Override
		protected String doInBackground(String... params) {
			postLogin();
			getHTMLTags();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shown on the UI thread before the background work begins.
			this.dialog = new ProgressDialog(myway.this);

			this.dialog.setMessage("Loading, please wait...");

			this.dialog.show();

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			this.dialog.dismiss();
			lview3 = (ListView) findViewById(R.id.listView3);
			adapter = new customRow(myway.this, titles, listOfTransactions);

			lview3.setAdapter(adapter);
			TextView header = (TextView) findViewById(R.id.header);
			// currentBal is overwritten with the full header text, e.g. "Last 5 MyWay
			// Transactions" followed by "Current Balance: " and the parsed balance.
			currentBal = "Last " + number + " MyWay Transactions" + "\n" + "Current Balance: " + currentBal;
			header.setText(currentBal);
		}
	}
}
