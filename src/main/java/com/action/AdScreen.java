/*
 * Fills the ad screen from the "adcontent" preferences, falling back to a string resource for each
 * missing key, so it shows something before any ad is stored. onCreate keeps the link for
 * onClickAd, which opens it with ACTION_VIEW.
 */
package com.action;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

/**
 * Shows the ad that ByNumber.checkAds stored in the "adcontent" preferences; a tap opens its link.
 */
public class AdScreen extends Activity {
	String link;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_screen);
		SharedPreferences ad = getSharedPreferences("adcontent", MODE_PRIVATE);
		((TextView) findViewById(R.id.title_tv)).setText(ad.getString("title", getString(R.string.qpiad_title)));
		((TextView) findViewById(R.id.content_tv)).setText(ad.getString("content", getString(R.string.qpiad_content)));
		// Ion fetches the image in the background and sets it into the view once it has loaded.
		Ion.with((ImageView) findViewById(R.id.ad_iv)).load(ad.getString("imageurl", getString(R.string.qpiad_imageurl)));
		link = ad.getString("link", getString(R.string.qpiad_link));
	}

	public void onClickAd(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}

	public void onClickGoBack(View v) {
		finish();
	}
}
