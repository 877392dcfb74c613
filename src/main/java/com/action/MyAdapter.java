package com.action;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * A filterable list of texts, one direction_row each.
 */
public class MyAdapter extends ArrayAdapter<String> {

	public MyAdapter(Context context, ArrayList<String> items) {
		super(context, R.layout.direction_row, R.id.textDirection, items);
	}
}
