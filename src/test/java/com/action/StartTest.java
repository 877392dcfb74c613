/*
 * Robolectric tests of the app's start. One test checks that the splash screen opens ByNumber
 * after two seconds of looper time. The other checks that ByNumber's first setup shows its tabs
 * and the favourites placeholder, creates both database files and sends the stored session id with
 * its ads request.
 */
package com.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashFadesInThenOpensByNumber() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.textholder).getVisibility());
        // idleFor moves the main looper's clock two seconds ahead, which runs the splash's delayed
        // work and starts the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ByNumber.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void byNumberShowsItsTabsFavouritesAndDatabases() {
        // What the app prints as it asks getAds shows the details that it sends.
        ActivityController<ByNumber> controller = Robolectric.buildActivity(ByNumber.class);
        // setup runs inside printed so that the ads request logged during creation is captured.
        String printed = Jobs.printed(controller::setup);
        ByNumber main = controller.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mywaycontent).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.noattachedholder).getVisibility());
        assertTrue(main.findViewById(R.id.realtimetabbtn) != null && main.findViewById(R.id.timetabletabbtn) != null);
        Gallery gallery = (Gallery) main.findViewById(R.id.gallery);
        assertEquals("Add Favourites", gallery.getAdapter().getItem(0));
        assertTrue(new File("/data/data/com.action/databases/updated.db").exists());
        assertTrue(new File("/data/data/com.action/databases/books").exists());
        String sessionid = main.getSharedPreferences("gay", 0).getString("sessionid", "");
        // The stored session id must be 36 characters long and must be exactly the id that appears
        // in the logged getAds details.
        assertEquals(36, sessionid.length());
        assertTrue(printed.contains("Calling getAds with details = {\"sessionid\":\"" + sessionid + "\"}"));
    }
}
