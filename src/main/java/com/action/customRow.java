/*
 * Shows two parallel lists, titles and descriptions, as one row layout per position. The titles
 * list sets the row count, so the descriptions list must be at least as long.
 */
package com.action;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists MyWay trips: a title and a description a row.
 */
public class customRow extends BaseAdapter {
	private final Activity context;
	private final ArrayList<String> titles;
	private final ArrayList<String> descriptions;

	public customRow(Activity context, ArrayList<String> titles, ArrayList<String> descriptions) {
		this.context = context;
		this.titles = titles;
		this.descriptions = descriptions;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public String getItem(int position) {
		// Only the title is the item; the description is reachable only by position.
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is refilled rather than inflated again. Inflating with the parent but
		// attachToRoot false applies its layout params without adding the row to the parent.
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.row, parent, false);
		}
		((TextView) convertView.findViewById(R.id.txtViewTitle)).setText(titles.get(position));
		((TextView) convertView.findViewById(R.id.txtViewDescription)).setText(descriptions.get(position));
		return convertView;
	}
}
