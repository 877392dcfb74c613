/*
 * Stand-in for the ResideMenu library's menu item (not served by any registry): an icon and a
 * title in a row; the activity listens for its clicks.
 */
package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {
    public ResideMenuItem(Context context, int icon, String title) {
        super(context);
        setPadding(24, 24, 24, 24);
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        addView(iconView, new LayoutParams(48, 48));
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(24, 0, 0, 0);
        addView(titleView);
    }
}
