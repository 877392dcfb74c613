/*
 * Drives the main screen and its neighbours through Robolectric as a user would: the side menu,
 * tabs, map markers, rate and link buttons, the alarm-started chat head, the payment choice and
 * the location finder. Jobs supplies the start, intent-following, dialog-tapping and waiting
 * steps, while the private helpers here find the side menu, send real touch events and collect map
 * markers. Assertions read the views and what the app hands to the platform: started activities
 * and services, alarms, overlay views, toasts and location listeners. The two location tests swap
 * in LegacyGps so the satellite status calls work.
 */
package com.action;

import static com.action.Jobs.next;
import static com.action.Jobs.start;
import static com.action.Jobs.tapDialog;
import static com.action.Jobs.tapText;
import static com.action.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.special.ResideMenu.ResideMenu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** The main screen's furniture: side menu, map, links, the chat head, payment choice and myLocation. */
@RunWith(RobolectricTestRunner.class)
public class FurnitureTest {

    /**
     * The test application; system services come from it, and so does the shadow's record of
     * started activities and services.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Looks only at the decor view's direct children for the side menu, and fails the test when
     * none is there.
     */
    private static ResideMenu menu(ByNumber main) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ResideMenu) {
                return (ResideMenu) decor.getChildAt(i);
            }
        }
        throw new AssertionError("no side menu");
    }

    /**
     * The menu's first child holds the item views in order; the tests use 0 for settings, 1 for
     * the support mail and 2 for the website.
     */
    private static View menuItem(ByNumber main, int index) {
        return ((ViewGroup) menu(main).getChildAt(0)).getChildAt(index);
    }

    /**
     * Sends a down and an up at the view's centre through the activity's dispatchTouchEvent, so
     * whatever intercepts touches there gets a say, unlike with performClick. A view at (100, 200)
     * sized 80 by 40 is touched at (140, 220). Idling the main looper then runs the click that the
     * up posts.
     */
    private static void touch(ByNumber main, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sideMenuOpensItsItemsAndTouchesReachTheScreen() {
        ByNumber main = start(ByNumber.class, null);
        // Idle first so that layout has run and the tab has a size and a place to touch.
        shadowOf(Looper.getMainLooper()).idle();
        touch(main, main.findViewById(R.id.timetabletabbtn));
        assertEquals(View.VISIBLE, main.findViewById(R.id.timetablecontent).getVisibility());

        touch(main, main.findViewById(R.id.menuBtn));
        assertTrue(menu(main).isOpened());
        // With the menu open, a touch on another tab only closes the menu, so the timetable
        // content stays in front.
        touch(main, main.findViewById(R.id.mywaytabbtn));
        assertFalse(menu(main).isOpened());
        assertEquals(View.VISIBLE, main.findViewById(R.id.timetablecontent).getVisibility());

        main.findViewById(R.id.menuBtn).performClick();
        // Item 0 is touched rather than clicked, to show that a real touch reaches an item of the
        // open menu.
        touch(main, menuItem(main, 0));
        next(main, Settings.class);
        assertFalse(menu(main).isOpened());
        main.findViewById(R.id.menuBtn).performClick();
        menuItem(main, 1).performClick();
        assertEquals("mailto:support@vendor.example?subject=MyBus 2.0 Android Support Request",
                shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.menuBtn).performClick();
        menuItem(main, 2).performClick();
        assertEquals("http://vendor.example", shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.menuBtn).performClick();
        // The first back press closes the open menu without finishing; the second finishes the
        // screen.
        main.onBackPressed();
        assertFalse(menu(main).isOpened());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Each marker's snippet is its stop number, so this gives the stops marked on the map.
     */
    private static List<String> markedStops(GoogleMap map) {
        List<String> stops = new ArrayList<String>();
        for (Marker marker : map.getMarkers()) {
            stops.add(marker.getSnippet());
        }
        return stops;
    }

    @Test
    public void mapMarksTheStopsInViewAndOpensTheirRealTime() {
        ByNumber main = start(ByNumber.class, null);
        main.findViewById(R.id.realtimetabbtn).performClick();
        main.findViewById(R.id.mapbtn_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.map_rl).getVisibility());
        GoogleMap map = ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // With no location known, the camera starts at this latitude at zoom 14, and only stops
        // inside that view are marked: 1723 and 2008, but not 1724 or 2001.
        assertEquals(-35.2812211, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(14f, map.getCameraPosition().zoom, 0);
        List<String> stops = markedStops(map);
        assertTrue(stops.contains("1723") && stops.contains("2008"));
        assertFalse(stops.contains("1724") || stops.contains("2001"));

        Marker centre = map.getMarkers().get(stops.indexOf("2008"));
        // An info window tap before its marker is tapped does nothing. Once the marker shows its
        // window, the same tap closes the map and loads that stop's real time.
        map.tapInfoWindow(centre);
        assertEquals(View.VISIBLE, main.findViewById(R.id.map_rl).getVisibility());
        map.tapMarker(centre);
        assertTrue(centre.isInfoWindowShown());
        map.tapInfoWindow(centre);
        assertEquals(View.GONE, main.findViewById(R.id.map_rl).getVisibility());
        assertEquals("Canberra Centre", ((TextView) main.findViewById(R.id.busstopname)).getText().toString());

        main.findViewById(R.id.mapbtn_iv).performClick();
        // The map's back button brings the non-map layout back.
        main.findViewById(R.id.mapbackbtn_iv).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.map_rl).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.nonmap_rl).getVisibility());
    }

    private static Location at(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static LocationManager locations() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void mapStartsAtTheLastKnownLocation() {
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations()).simulateLocation(at(LocationManager.GPS_PROVIDER, -35.3450, 149.0866));
        ByNumber main = start(ByNumber.class, null);
        main.findViewById(R.id.mapbtn_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // The camera starts at the GPS fix instead, and only stop 2001 falls in that view.
        assertEquals(-35.3450, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(List.of("2001"), markedStops(map));
    }

    @Test
    public void rateAndLinksOpenTheirPages() {
        ByNumber main = start(ByNumber.class, null);
        tapText(main, "Rate");
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button opens the market page for the package com.action.
        assertEquals("market://details?id=com.action", shadowOf(main).getNextStartedActivity().getDataString());
        // The info icon opens the privacy policy page, and the Site text in Settings opens the
        // company site.
        main.findViewById(R.id.info).performClick();
        assertEquals("http://vendor.example/privacypolicy/", shadowOf(main).getNextStartedActivity().getDataString());
        Settings settings = start(Settings.class, null);
        tapText(settings, "Site");
        assertEquals("http://www.company.example", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void alarmShowsTheChatHeadWhichOpensTheAd() throws Exception {
        ActivityController<ByNumber> controller = Robolectric.buildActivity(ByNumber.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Starting the main screen schedules an alarm repeating every 12 hours, 43,200,000 ms;
        // sending its PendingIntent starts ChatHeadService.
        assertEquals(12 * 60 * 60 * 1000L, alarm.getIntervalMs());
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChatHeadService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        Robolectric.buildService(ChatHeadService.class).create();
        WindowManager windows = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        // The chat head is the overlay that the service added last to the window manager.
        View head = overlays.get(overlays.size() - 1);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) head.getLayoutParams();
        int startY = params.y;
        long now = SystemClock.uptimeMillis();
        // Dragging from (10, 10) to (60, 110) moves the head by the same offset: x goes from 0 to
        // 50 and y down by 100.
        head.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        head.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 110, 0));
        params = (WindowManager.LayoutParams) head.getLayoutParams();
        assertEquals(50, params.x);
        assertEquals(startY + 100, params.y);
        // Lifting the finger opens AdScreen and stops the chat head service.
        head.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 60, 110, 0));
        assertEquals(AdScreen.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ChatHeadService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        // Pausing the main screen stops the service as well.
        controller.pause();
        assertEquals(ChatHeadService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void paymentChoiceOpensCardOrBitcoinForAGoodAmount() {
        ChoosePaymentScreen choose = start(ChoosePaymentScreen.class, null);
        choose.findViewById(R.id.creditcardbtn).performClick();
        start(CreditCardScreen.class, next(choose, CreditCardScreen.class));

        // Both 10, below the range, and abc, not a number, are refused: no screen starts and a
        // toast explains why.
        for (String amount : new String[] {"10", "abc"}) {
            choose.findViewById(R.id.bitcoinbtn).performClick();
            AlertDialogs.edit(R.id.rechargeamount_et).setText(amount);
            tapDialog(DialogInterface.BUTTON_POSITIVE);
            assertNull(shadowOf(choose).getNextStartedActivity());
        }
        // showedToast checks every toast of the test; the latest toast is the one for abc.
        assertTrue(ShadowToast.showedToast("Please enter an amount between $25 and $200"));
        assertEquals("Please enter a valid amount, for example '25.00'", ShadowToast.getTextOfLatestToast());

        choose.findViewById(R.id.bitcoinbtn).performClick();
        AlertDialogs.edit(R.id.rechargeamount_et).setText("30");
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // A good amount reaches BitcoinRecharge, which formats 30 as US currency.
        BitcoinRecharge bitcoin = start(BitcoinRecharge.class, next(choose, BitcoinRecharge.class));
        assertEquals("$30.00", ((TextView) bitcoin.findViewById(R.id.rechargeamount)).getText().toString());
    }

    @Test
    @Config(shadows = LegacyGps.class)
    public void myLocationGivesTheBestLastKnownLocation() {
        // With no fix from any provider, there is no last known location.
        assertNull(myLocation.getLocation(app()));
        // With no location at all it gives up after a minute and stops listening.
        final boolean[] gaveUp = new boolean[1];
        new myLocation().init(app(), new myLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                gaveUp[0] = location == null;
            }
        });
        // Moving the looper clock on 61 seconds passes the one-minute limit.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertTrue(gaveUp[0]);
        // Giving up also removes every location listener.
        assertTrue(shadowOf(locations()).getLocationUpdateListeners().isEmpty());
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location network = at(LocationManager.NETWORK_PROVIDER, -35.28, 149.13);
        shadowOf(locations()).simulateLocation(network);
        // With GPS off and network on, the network fix is the one returned.
        assertEquals(-35.28, myLocation.getLocation(app()).getLatitude(), 1e-9);

        final Location[] reported = new Location[1];
        new myLocation().init(app(), new myLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                reported[0] = location;
            }
        });
        // init reports the network fix too, once the looper has run the callback.
        waitFor(() -> reported[0] != null);
        assertEquals(-35.28, reported[0].getLatitude(), 1e-9);
    }

    @Test
    @Config(shadows = LegacyGps.class)
    public void myLocationWithGpsWaitsForEnoughSatellites() {
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations()).simulateLocation(at(LocationManager.GPS_PROVIDER, -35.30, 149.10));
        final Location[] reported = new Location[1];
        myLocation finder = new myLocation();
        finder.init(app(), new myLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                reported[0] = location;
            }
        });
        // Five seconds with a GPS fix but no satellite status reports nothing.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertNull(reported[0]);
        android.location.GnssStatus.Builder sky = new android.location.GnssStatus.Builder();
        // Six GPS satellites, each with ephemeris and almanac and used in the fix, at signal 30,
        // elevation 45 and azimuth 90.
        for (int satellite = 1; satellite <= 6; satellite++) {
            sky.addSatellite(android.location.GnssStatus.CONSTELLATION_GPS, satellite, 30, 45, 90, true, true, true, false, 0, false, 0);
        }
        ((LegacyGps) Shadow.extract(locations())).showSky(sky.build());
        waitFor(() -> reported[0] != null);
        // Once the listeners hear of the sky, the GPS fix is reported.
        assertSame(LocationManager.GPS_PROVIDER, reported[0].getProvider());
    }
}
