/*
 * Stand-in for the ResideMenu library (not served by any registry): a side menu laid over the
 * activity's window. Closed, it is gone and hands every touch on to the activity's window; open,
 * it takes the touches, and a touch beside its items closes it.
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ResideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    private final LinearLayout leftMenu;
    private Activity activity;
    private OnMenuListener menuListener;
    private boolean opened;

    public ResideMenu(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        setVisibility(GONE);
        leftMenu = new LinearLayout(context);
        leftMenu.setOrientation(LinearLayout.VERTICAL);
        leftMenu.setBackgroundColor(Color.rgb(0x1d, 0x3c, 0x6e));
        leftMenu.setClickable(true);
        addView(leftMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShadowVisible(boolean visible) {
    }

    public void setScaleValue(float scale) {
    }

    public void setSwipeDirectionDisable(int direction) {
    }

    public void setMenuListener(OnMenuListener listener) {
        menuListener = listener;
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        if (direction == DIRECTION_LEFT) {
            leftMenu.addView(item);
        }
    }

    public void openMenu(int direction) {
        opened = true;
        setVisibility(VISIBLE);
        bringToFront();
        if (menuListener != null) menuListener.openMenu();
    }

    public void closeMenu() {
        if (!opened) return;
        opened = false;
        setVisibility(GONE);
        if (menuListener != null) menuListener.closeMenu();
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (opened) return super.dispatchTouchEvent(ev);
        return activity.getWindow().superDispatchTouchEvent(ev);
    }
}
