/*
 * Static helpers for console printing, long and short toasts, and cutting text down to a length.
 */
package com.action;

import android.content.Context;
import android.widget.Toast;

public class IO {
	public final static void p(String str) {
         System.out.println(str);
	 }
	
	/**
	 * Longer input is cut so the result is exactly maxlength characters including the three dots;
	 * for example, maxlength 10 turns a 12-character string into 7 characters plus "...".
	 */
	static final String truncate(int maxlength, String input) {
		 return (input.length() > maxlength) ? input.substring(0, maxlength-3) + "..." : input;
	 }
	
	static final void tl(Context ctx, String str)
	{
		Toast.makeText(ctx, str, Toast.LENGTH_LONG).show();
	}
	
	static final void ts(Context ctx, String str)
	{
		Toast.makeText(ctx, str, Toast.LENGTH_SHORT).show();
	}

}
