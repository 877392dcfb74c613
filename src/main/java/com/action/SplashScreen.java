/*
 * Shows the splash layout, fades in its text holder and, when the fade-in ends, opens ByNumber and
 * closes itself. The activity is its own animation listener, so onAnimationEnd drives the move on;
 * the start and repeat callbacks do nothing.
 */
package com.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

public class SplashScreen extends Activity implements Animation.AnimationListener {
	Animation dialogIn;
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.splash);

        // The fade_in resource sets how long the splash stays, since its end triggers the move on.
        dialogIn = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_in);
        RelativeLayout logo = (RelativeLayout) findViewById(R.id.textholder);
        dialogIn.setAnimationListener(this);
        logo.startAnimation(dialogIn);
	    logo.setVisibility(View.VISIBLE);
    }

	@Override
	public void onAnimationEnd(Animation animation) {
		// The splash activity is finished, so Back from ByNumber does not return to it.
		startActivity(new Intent(SplashScreen.this, com.action.ByNumber.class));
		finish();
        
		
	}


	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}


	@Override
	public void onAnimationStart(Animation animation) {
		
	}
}
