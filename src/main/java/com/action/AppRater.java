/*
 * Builds and shows a three-button rating dialog. Rate opens the store page, Remind me later only
 * closes the dialog, and No, thanks records a dontshowagain flag through the caller's editor.
 */
package com.action;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app; the rate button opens the app's store page.
 */
public class AppRater {

	public static void showRateDialog(final Context ctx, final SharedPreferences.Editor editor) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("Rate " + ctx.getString(R.string.app_name))
				.setMessage("If you enjoy using " + ctx.getString(R.string.app_name) + ", please take a moment to rate it. Thanks for your support!");
		builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					// The market scheme needs a store app; without one, ActivityNotFoundException
					// sends the user to the same page on the web.
					ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName())));
				} catch (ActivityNotFoundException anfe) {
					ctx.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + ctx.getPackageName())));
				}
				dialog.dismiss();
			}
		});
		// A null listener means this button just dismisses the dialog and stores nothing.
		builder.setNeutralButton("Remind me later", null);
		builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// A null editor is allowed; declining then records nothing.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
			}
		});
		builder.show();
	}
}
