/*
 * Shows a small draggable image in its own overlay window above other apps, and opens AdScreen
 * when a touch on it ends. onCreate builds the image, places it at the left edge a fifth of the
 * screen height from the top and adds it through the WindowManager. The touch listener moves that
 * window while dragging. Releasing starts AdScreen and stops this service, whose onDestroy removes
 * the overlay.
 */
package com.action;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class ChatHeadService extends Service {
	 private WindowManager windowManager;
	 private ImageView chatHead;
	 /**
	  * Returns null, so the service cannot be bound and runs only when started.
	  */
	 @Override public IBinder onBind(Intent intent) {
	 // Not used
	 return null;
	 }

	 @Override
	 public void onCreate()
	 {
		 IO.p("chatheadservice oncreate called.");
	     super.onCreate();
	     windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
	     chatHead = new ImageView(this);
	     chatHead.setImageResource(R.drawable.android_head_small);
	     final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
	            WindowManager.LayoutParams.WRAP_CONTENT,
	            WindowManager.LayoutParams.WRAP_CONTENT,
	            WindowManager.LayoutParams.TYPE_PHONE,
	            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
	            PixelFormat.TRANSLUCENT);
	    Display display = windowManager.getDefaultDisplay(); 
	    display.getWidth();
	    int height = display.getHeight();
	    params.gravity = Gravity.TOP | Gravity.LEFT;
	    params.x = 0;
	    // Integer division: a height of 1920 gives 1920 - 384*4 = 384, so the image starts a fifth
	    // of the way down.
	    params.y = height-(height/5)*4;
	    chatHead.setOnTouchListener(new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
	       initialX = params.x;
	       initialY = params.y;
	       initialTouchX = event.getRawX();
	       initialTouchY = event.getRawY();
	       return true;
	    // Any touch that ends here opens AdScreen, including one that followed a drag; NEW_TASK is
	    // needed to start an activity from a service context.
	    case MotionEvent.ACTION_UP:
	       // Launch the full activity //              
	       Intent toAdScreen= new Intent(getApplicationContext(),
	               AdScreen.class);
	       toAdScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	       startActivity(toAdScreen);
	       stopService(
	               new Intent(getApplicationContext(), ChatHeadService.class));
	      return true;
	    case MotionEvent.ACTION_MOVE:
	       // The new position is the window's position at ACTION_DOWN plus how far the finger has
	       // moved since then.
	       params.x = initialX
	                  + (int) (event.getRawX() - initialTouchX);
	       params.y = initialY
	                  + (int) (event.getRawY() - initialTouchY);
	       windowManager.updateViewLayout(chatHead, params);
	       return true;
	    }
	    return false;
	    }
	    private int initialX;
	    private int initialY;
	    private float initialTouchX;
	    private float initialTouchY;
	 });
	 windowManager.addView(chatHead, params);
	 IO.p("Added chathead view.");
	  }
	  @Override
	  public void onDestroy() {
	  super.onDestroy();
	  // Removing the view takes the overlay off the screen; without it, the window would stay
	  // after the service stops.
	  if (chatHead != null) windowManager.removeView(chatHead);
	  }
}
