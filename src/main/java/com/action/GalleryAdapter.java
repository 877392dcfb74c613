/*
 * Supplies list rows of favorite route names, each drawn as white text in a font loaded from the
 * app's assets. The constructor picks the row source once: the caller's list when it has entries,
 * otherwise a one-item list holding a prompt to add a favorite.
 */
package com.action;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
    private ArrayList<String> favorites;
    private final Context ctx;

    /**
     * A non-empty list is kept by reference, so later changes to the caller's list show up here.
     * An empty one is replaced by a single prompt row, so a new adapter built from an empty list
     * still shows one row.
     */
    public GalleryAdapter(Context ctx, ArrayList<String> favorites) {
        this.ctx = ctx;
        this.favorites = new ArrayList<String>();
        if(!favorites.isEmpty())
        	this.favorites = favorites;
        else
        	this.favorites.add("Please add a favorite route");
    }

    @Override
    public int getCount() {
        return favorites.size();
    }

    @Override
    public String getItem(int position) {
        return favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A recycled row is reused as is; only a missing view is inflated.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.gallery_item, null, false);
        } 
        TextView tv = (TextView) rowView.findViewById(R.id.gallerytext);
        Typeface font = Typeface.createFromAsset(ctx.getAssets(), "fonts/SegoeWP-Semilight.ttf");
        tv.setTypeface(font);
        tv.setText(favorites.get(position));
        tv.setTextColor(Color.WHITE);
        return rowView;
    }
}
