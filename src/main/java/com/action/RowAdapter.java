/*
 * Binds timetable rows to the times_row layout for a ListView. Each row is a String array: the
 * first two entries are the depart and arrive times, shown with '.' turned into ':'. A third entry
 * of "TRUE" lets the wheelchair icon draw. The constructor keeps a reference to the caller's list
 * rather than copying it. Static helpers parse and reformat times in the 12-hour "hh:mmaa"
 * pattern, such as "07:45PM".
 */
package com.action;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RowAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Takes the constructor's firstValidTimePosition; the MAX_VALUE start only holds until the
	 * constructor overwrites it.
	 */
	Integer firstwhite = Integer.MAX_VALUE;
	Button btnRemove;
	private final Context context;
	ArrayList<String[]> values = new ArrayList<String[]>();
	 Calendar cal = Calendar.getInstance();
	 Integer pastTwelve;

	/* intilize the Adapter */
	public RowAdapter(Context context, ArrayList<String[]> values, Integer firstValidTimePosition) {
		this.context = context;
		this.values = values;

		this.firstwhite = firstValidTimePosition;
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Object getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
	
		// Index 0 is departure, 1 arrival and 2 the wheelchair flag. Index 3 is read too, so every
		// row needs at least four entries or this throws ArrayIndexOutOfBoundsException.
		String[] arow = values.get(position);
		// For example, "9.15" is shown as "9:15".
		String rawDepart = arow[0].replace('.', ':');
		String rawArrive = arow[1].replace('.', ':');
		String third = arow[3];
        // Inflates only when the list has no recycled row to reuse; a reused view just gets its
        // texts and fonts set again below.
        if (convertView == null) {  
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
	        		Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.times_row, null);
		}
        
        Typeface fontlight = Typeface.createFromAsset(this.context.getAssets(), "fonts/SegoeWP-Semilight.ttf");

		TextView tvDepart = (TextView) convertView.findViewById(R.id.textDepart);
 	    tvDepart.setText(rawDepart);
 	    tvDepart.setTypeface(fontlight);

		TextView tvArrive = (TextView) convertView.findViewById(R.id.textArrive);
 	    tvArrive.setText(rawArrive);
 	    tvArrive.setTypeface(fontlight);

		ImageView ivWheel = (ImageView) convertView.findViewById(R.id.imageWheel);

		TextView routeNo = (TextView) convertView.findViewById(R.id.routeNo);
		routeNo.setTypeface(fontlight);

		Calendar calendar = Calendar.getInstance();
	    Integer hour = calendar.get(Calendar.HOUR_OF_DAY);//returns hour (0-23)
	    Integer minute = calendar.get(Calendar.MINUTE);

	    
	    // Only the exact string "TRUE" lets the icon draw; "true" or any other value hides it, and
	    // a null in index 2 throws here.
	    if (arow[2].equals("TRUE")) {
	    	ivWheel.setWillNotDraw(false);
	    } else {
	    	ivWheel.setWillNotDraw(true);
	    }
		
		String colouredDepart = "<font color='#000000'>" + arow[0] + "</font>";
		String colouredArrive = "<font color='#000000'>" + arow[1] + "</font>";
	    ivWheel.setImageResource(R.drawable.wheelchair);
		return convertView;
	}

	
    /**
     * Returns the hour of day, 0-23, and also stores it in pastTwelve; for example, "07:45PM"
     * gives 19. A string that does not parse throws ParseException and leaves pastTwelve
     * unchanged.
     */
    public Integer amOrPm(String time) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mmaa");
        Date date = sdf.parse(time);
        pastTwelve = date.getHours();
	
    	return pastTwelve;
     }
    
	/**
	 * Round-trips the time through the pattern so it comes back in that form, for example "7:05PM"
	 * as "07:05PM". On a parse failure the stack trace is printed and the input is returned
	 * unchanged.
	 */
	public static String dateParsing(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mmaa");
		String newString = time;
			Date date;
			try {
				date = formatter.parse(time);
				newString = formatter.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		return newString;
	}
	/**
	 * Returns true when the time fails to parse with "hh:mmaa" (after logging "BadPARSE") and
	 * false when it parses.
	 */
	public static Boolean badParse(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mmaa");
			Date date;
			String newString = null;
			try {
				date = formatter.parse(time);
				newString = formatter.format(date);
				return false;
			} catch (ParseException e) {
				e.printStackTrace();
				IO.p("BadPARSE");
				return true;
			}
	}
	/**
	 * Returns the parsed Date itself; only time fields are read, so its date part is the
	 * formatter's default 1 January 1970. Failures propagate as ParseException.
	 */
	public static Date dateObject(String time) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mmaa");
		Date date = formatter.parse(time);
		return date;
	}

	@Override
	public void onClick(View v) {
		
	}
}
