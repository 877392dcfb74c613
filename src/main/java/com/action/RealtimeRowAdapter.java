/*
 * Turns a list of realtime bus arrival records, each a map of string fields, into list rows
 * showing line, destination, time until arrival and how early or late the bus is running. getView
 * parses the timestamps and hands them to getTimeAgo for the arrival text and to timedifference
 * for the punctuality text. Row views are recycled through a ViewHolder stored as each view's tag.
 */
package com.action;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class RealtimeRowAdapter extends BaseAdapter{
    public Activity context;
    public LayoutInflater inflater;
    /**
     * Each map is read by the keys publishedLineName, destinationName, expectedArrivalTime and,
     * optionally, aimedArrivalTime.
     */
    ArrayList<HashMap<String, String>> realtimedata;

    public RealtimeRowAdapter(Activity context, ArrayList<HashMap<String, String>> realtimedata) {
        super();
        this.context = context;
        this.realtimedata = realtimedata;
        inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return realtimedata.size();
    }

    public HashMap<String, String> getItem(int position) {
        return realtimedata.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches a row's four TextViews so recycled views skip findViewById.
     */
    public static class ViewHolder {
        TextView realtimebusnumber, realtimearrival, realtimeaccu, realtimedest;
    }

	private static final int SECOND_MILLIS = 1000;
	private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
	private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
	/**
	 * 86,400,000 ms per day fits in an int; the comparisons below promote these to long.
	 */
	private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
	
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.realtime_row, null);
            holder.realtimebusnumber = (TextView)convertView.findViewById(R.id.realtimebusnumber);
            holder.realtimearrival = (TextView)convertView.findViewById(R.id.realtimearrival);
            holder.realtimeaccu = (TextView)convertView.findViewById(R.id.realtimeaccu);
            holder.realtimedest = (TextView)convertView.findViewById(R.id.realtimedest);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        HashMap<String, String> data = getItem(position);
        holder.realtimebusnumber.setText(data.get("publishedLineName"));
		holder.realtimedest.setText(data.get("destinationName"));
		// The "+10:00" suffix is stripped and no zone is set, so the wall-clock time is read in
		// the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		try {
			// With an aimed time, the arrival text comes from the aimed time and the accuracy
			// label compares expected to aimed. An empty expected value falls back to aimed, which
			// gives "On Time".
			if(data.containsKey("aimedArrivalTime")) {
				final Date aimedArrivalTime = sdf.parse(data.get("aimedArrivalTime").replace("+10:00", ""));
				Date expectedArrivalTime;
				if(data.get("expectedArrivalTime").isEmpty()) {
					IO.p("Empty date. Using aimed");
    				expectedArrivalTime = aimedArrivalTime;
				} else {
					expectedArrivalTime = sdf.parse(data.get("expectedArrivalTime").replace("+10:00", ""));
				}
				holder.realtimearrival.setText(getTimeAgo(aimedArrivalTime.getTime(), context));
				IO.p("Bus " + data.get("publishedLineName") + ", Aimed " + aimedArrivalTime + ", expected " + expectedArrivalTime);
				holder.realtimeaccu.setText(timedifference(expectedArrivalTime.getTime(), aimedArrivalTime.getTime()));
			}
			else {
                // Without an aimed time only the expected time is shown, and the accuracy label is
                // cleared, which also clears text left over in a recycled row.
                final Date expectedArrivalTime = sdf.parse(data.get("expectedArrivalTime").replace("+10:00", ""));
				holder.realtimearrival.setText(getTimeAgo(expectedArrivalTime.getTime(), context));
				holder.realtimeaccu.setText("");
			}       
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return convertView;
    }
    
	public String getTimeAgo(long time, Context ctx) {
	    // Values below 10^12 are taken as seconds; for example, 1,700,000,000 becomes
	    // 1,700,000,000,000 ms.
	    if (time < 1000000000000L) {
	        // if timestamp given in seconds, convert to millis
	        time *= 1000;
	    }

	    long now = System.currentTimeMillis();
	    // A positive diff means the time is in the future, and past times fall into the first
	    // branch. Buckets floor: 7.5 minutes reads "7 minutes", 50 to 90 minutes reads "1 hour",
	    // and 150 minutes reads "2 hours".
	    final long diff = time - now;
	    
	    if (diff < MINUTE_MILLIS) {
	    	return "Will arrive just now";
	    } else if (diff < 2 * MINUTE_MILLIS) {
	        return "Will arrive 1 minute from now";
	    } else if (diff < 50 * MINUTE_MILLIS) {
	        return "Will arrive " + (diff / MINUTE_MILLIS) + " minutes from now";
	    } else if (diff < 90 * MINUTE_MILLIS) {
	        return "Will arrive 1 hour from now";
	    } else if (diff < 24 * HOUR_MILLIS) {
	        return "Will arrive " + (diff / HOUR_MILLIS) + " hours from now";
	    } else if (diff < 48 * HOUR_MILLIS) {
	        return "Will arrive tomorrow";
	    } else {
	        return "Will arrive " + (diff / DAY_MILLIS) + " days from now";
	    }
	}
	
	public String timedifference(long expected, long aimed) {
		// A positive diff means late and a negative one early; within a minute either way is on
		// time. Minutes are floored, so 3.5 minutes early reads "3 minutes early" and 5 min 40 s
		// late reads "5 minutes late".
		long diff = expected - aimed;
		if (Math.abs(diff) < MINUTE_MILLIS) {
	    	return "On Time";
	    } else if (diff > -2 * MINUTE_MILLIS && diff < 0) {
	    	return "1 minute early";
	    } else if (diff < 0) {
	    	return (-diff / MINUTE_MILLIS) + " minutes early";
	    } else if (diff < 2  * MINUTE_MILLIS) {
	    	return "1 minute late";
	    } else if (diff >= 2  * MINUTE_MILLIS) {
	    	return (diff / MINUTE_MILLIS) + " minutes late";
	    }
		return "on Time";
	}

}
