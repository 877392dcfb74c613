/*
 * Stand-in for the MagicViews library's MagicTextView (not served by any registry): a plain
 * TextView, which is all that the app's layouts and code use of it.
 */
package com.ivankocijan.magicviews.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MagicTextView extends TextView {
    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
