package com.action;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Shows the cursor's columns in the row layout's views, one row a record.
 */
public class CursorRowAdapter extends SimpleCursorAdapter {

	public CursorRowAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to, 0);
	}
}
