/*
 * Robolectric tests of the offline timetable screens: looking up a route from the main screen,
 * choosing a direction, picking boarding and alighting stops, listing their paired times, and
 * saving, opening and deleting favourites. Favourites are kept as one string under "savedRoute",
 * with entries joined by '!' and each entry written as nickname,sourceId#destId; tests seed that
 * string and compare it after each step. Most steps open the next screen from the intent that the
 * previous one started, checking both what was shown and where it led.
 */
package com.action;

import static com.action.Jobs.item;
import static com.action.Jobs.next;
import static com.action.Jobs.start;
import static com.action.Jobs.tapDialog;
import static com.action.Jobs.tapItem;
import static com.action.Jobs.tapText;
import static com.action.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

    /**
     * Returns the intent that the lookup started, or null when none was started, as with an
     * unknown or empty route.
     */
    private static Intent lookup(ByNumber main, String route) {
        main.findViewById(R.id.timetabletabbtn).performClick();
        ((EditText) main.findViewById(R.id.routenumber_et)).setText(route);
        main.findViewById(R.id.timetablelookup_tv).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static ListView list(android.app.Activity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    @Test
    public void routeLookupOpensDirectionsStopsOrSaysWhy() {
        ByNumber main = start(ByNumber.class, null);
        // Route 900 has two directions, so the direction chooser opens, while 56 has one and goes
        // straight to its stop list with routename set.
        Intent several = lookup(main, "900");
        assertEquals(View.VISIBLE, main.findViewById(R.id.timetablecontent).getVisibility());
        assertEquals(ChooseDirection.class.getName(), several.getComponent().getClassName());
        ListView directions = list(start(ChooseDirection.class, several), R.id.lvEntries);
        assertEquals("900 (Saturday) Loop", item(directions, 0));
        assertEquals("900 (Sunday) Loop", item(directions, 1));

        Intent one = lookup(main, "56");
        assertEquals(BusStopSourceList.class.getName(), one.getComponent().getClassName());
        assertEquals("56", one.getStringExtra("routename"));

        assertNull(lookup(main, "999"));
        assertEquals("Bus route not found.", ShadowToast.getTextOfLatestToast());
        // An empty route starts nothing and gives the example-route hint instead of the not-found
        // toast.
        assertNull(lookup(main, ""));
        assertEquals("Type in a bus route number.\n For example: 300", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void directionNamesComeFromTheFilenames() {
        // A search for "4" lists both directions of the combined 3/4 route.
        ListView directions = list(start(ChooseDirection.class, new Intent().putExtra("searchstring", "4")), R.id.lvEntries);
        assertEquals("3/4 Towards North", item(directions, 0));
        assertEquals("3/4 Towards South", item(directions, 1));
        ChooseDirection loop = start(ChooseDirection.class, new Intent().putExtra("searchstring", "56"));
        assertEquals("56 Loop", item(list(loop, R.id.lvEntries), 0));
        // Home restarts the main screen with CLEAR_TOP and finishes this one.
        tapText(loop, "Home");
        Intent home = next(loop, ByNumber.class);
        // The mask keeps only the CLEAR_TOP bit, so other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(loop.isFinishing());
    }

    @Test
    public void suburbSearchLeadsToTheSuburbsBuses() {
        Suburbs suburbs = start(Suburbs.class, null);
        ListView all = list(suburbs, R.id.listFilter);
        // Nine suburbs are listed before filtering; "bel" narrows the list to one, and the filter
        // can update after setText returns, so the count is polled.
        assertEquals(9, all.getAdapter().getCount());
        ((EditText) suburbs.findViewById(R.id.search_box)).setText("bel");
        waitFor(() -> all.getAdapter().getCount() == 1);
        tapItem(all, 0);
        Intent suburb = next(suburbs, SuburbBus.class);
        assertEquals("Belconnen", suburb.getStringExtra("name"));

        SuburbBus buses = start(SuburbBus.class, suburb);
        ListView numbers = list(buses, R.id.lvEntries);
        // The suburb's routes are 56 and 900 in that order; tapping 900 passes it on as
        // searchstring.
        assertEquals("56", item(numbers, 0));
        assertEquals("900", item(numbers, 1));
        tapItem(numbers, 1);
        assertEquals("900", next(buses, ChooseDirection.class).getStringExtra("searchstring"));
    }

    @Test
    public void boardingStopLeadsToTheLaterStopsButNotFromTheLast() {
        ChooseDirection directions = start(ChooseDirection.class, new Intent().putExtra("searchstring", "56"));
        tapItem(list(directions, R.id.lvEntries), 0);
        BusStopSourceList source = start(BusStopSourceList.class, next(directions, BusStopSourceList.class));
        ListView stops = list(source, R.id.lvEntries);
        // Route 56's loop has four stops; tapping the last one (index 3) only toasts, since there
        // is no later stop to get off at.
        assertEquals(4, stops.getAdapter().getCount());

        tapItem(stops, 3);
        assertTrue(ShadowToast.showedToast("You can't get on the bus on it's final destination."));
        assertNull(shadowOf(source).getNextStartedActivity());

        // The stop at index 1 has id 20; the destination list then holds the two stops after it,
        // and its first entry, id 21, goes to BusTimes with the source.
        tapItem(stops, 1);
        Intent dest = next(source, BusStopDestList.class);
        assertEquals("20", dest.getStringExtra("source_id"));
        BusStopDestList later = start(BusStopDestList.class, dest);
        ListView off = list(later, R.id.lvEntries);
        assertEquals(2, off.getAdapter().getCount());
        tapItem(off, 0);
        Intent times = next(later, BusTimes.class);
        assertEquals("20", times.getStringExtra("source_id"));
        assertEquals("21", times.getStringExtra("dest_id"));
    }

    /**
     * Route id is fixed at 7; only the two stop ids vary between callers.
     */
    private static BusTimes times(String source, String dest) {
        return start(BusTimes.class, new Intent().putExtra("routeid", "7").putExtra("source_id", source).putExtra("dest_id", dest));
    }

    @Test
    public void busTimesPairsTheTwoStopsTimesAndMarksWheelchairAccess() {
        // From stop 19 to 21 there are five trips; the first departs 6:30am and arrives 6:54am,
        // and its wheelchair image draws while the second row's does not.
        BusTimes times = times("19", "21");
        ListView rows = list(times, R.id.lvTimes);
        assertEquals(5, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("6:30am", ((TextView) first.findViewById(R.id.textDepart)).getText().toString());
        assertEquals("6:54am", ((TextView) first.findViewById(R.id.textArrive)).getText().toString());
        assertFalse(first.findViewById(R.id.imageWheel).willNotDraw());
        assertTrue(rows.getAdapter().getView(1, null, rows).findViewById(R.id.imageWheel).willNotDraw());
    }

    @Test
    public void firstComingTimeIsTheFirstNotYetGone() {
        // findFirstValidTime is called on a BusTimes that was never started; each row holds
        // departure, arrival, a TRUE/FALSE flag and an empty field.
        BusTimes times = new BusTimes();
        java.util.ArrayList<String[]> values = new java.util.ArrayList<String[]>();
        values.add(new String[] {"12:01am", "12:05am", "TRUE", ""});
        values.add(new String[] {"11:58pm", "11:59pm", "TRUE", ""});
        java.util.Calendar now = java.util.Calendar.getInstance();
        // Only from 00:00 to 00:06 does the 12:01am row still count; at 10:00, for example, it has
        // gone and index 1, the 11:58pm row, is expected.
        int expected = now.get(java.util.Calendar.HOUR_OF_DAY) == 0 && now.get(java.util.Calendar.MINUTE) <= 6 ? 0 : 1;
        assertEquals(Integer.valueOf(expected), times.findFirstValidTime(values));
        values.remove(1);
        values.add(new String[] {"...", "...", "FALSE", ""});
        // With the late row replaced by a FALSE row of "...", nothing is left after the
        // early-morning window, and the result is Integer.MAX_VALUE.
        assertEquals(expected == 0 ? Integer.valueOf(0) : Integer.valueOf(Integer.MAX_VALUE), times.findFirstValidTime(values));
    }

    /**
     * Taps save, types the nickname into the dialog field and confirms with the positive button.
     */
    private static void save(BusTimes times, String nickname) {
        times.findViewById(R.id.savefavourite_tv).performClick();
        AlertDialogs.edit(R.id.routeNickName).setText(nickname);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
    }

    private static SharedPreferences saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("savedRoute", 0);
    }

    @Test
    public void savedRouteIsAFavouriteThatOpensItsTimes() {
        // An empty nickname is refused with a toast, and nothing is stored.
        save(times("19", "21"), "");
        assertEquals("Route not saved, please enter a nickname for the route!", ShadowToast.getTextOfLatestToast());
        assertEquals("", saved().getString("savedRoute", ""));
        save(times("19", "21"), "Work");
        save(times("20", "22"), "Home");
        // Each save appends an entry, and the stored string has no trailing '!'.
        assertEquals("Work,19#21!Home,20#22", saved().getString("savedRoute", ""));

        ByNumber main = start(ByNumber.class, null);
        Gallery gallery = (Gallery) main.findViewById(R.id.gallery);
        // Position 1 of the gallery holds "Home", the later save, and tapping it opens its times
        // directly.
        assertEquals("Home", gallery.getAdapter().getItem(1));
        gallery.performItemClick(null, 1, 1);
        Intent fromGallery = next(main, BusTimes.class);
        assertEquals(5, list(start(BusTimes.class, fromGallery), R.id.lvTimes).getAdapter().getCount());
        assertEquals("", saved().getString("dest", ""));

        SavedRoutes routes = start(SavedRoutes.class, null);
        ListView favourites = list(routes, R.id.favouritelist);
        assertEquals("Work", item(favourites, 0));
        tapItem(favourites, 0);
        // Built through a controller so that recreate() can be called at the end to imitate a
        // rotation.
        ActivityController<BusTimes> shown = Robolectric.buildActivity(BusTimes.class, next(routes, BusTimes.class)).setup();
        BusTimes fromList = shown.get();
        // Opened from the favourites list, the times screen hides its save button.
        assertEquals(View.GONE, fromList.findViewById(R.id.savefavourite_tv).getVisibility());
        View row = list(fromList, R.id.lvTimes).getAdapter().getView(0, null, null);
        assertEquals("6:54am", ((TextView) row.findViewById(R.id.textArrive)).getText().toString());
        // Turned, the screen is made again and still shows the favourite's times.
        assertEquals(5, list(shown.recreate().get(), R.id.lvTimes).getAdapter().getCount());
    }

    @Test
    public void favouritesAreDeletedOneOrAllAtATime() {
        saved().edit().putString("savedRoute", "Work,19#21!Home,20#22!Shops,19#20").commit();
        SavedRoutes routes = start(SavedRoutes.class, null);
        ListView favourites = list(routes, R.id.favouritelist);
        // Long-pressing the second entry and confirming deletes only "Home" and opens nothing.
        Jobs.longPress(favourites, 1);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(routes).getNextStartedActivity());
        assertEquals("Work,19#21!Shops,19#20", saved().getString("savedRoute", ""));
        assertEquals(2, favourites.getAdapter().getCount());

        Settings settings = start(Settings.class, null);
        ListView editable = list(settings, R.id.favouritelist);
        tapItem(editable, 1);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // Deleting through Settings leaves a trailing '!', "Work,19#21!", unlike the string the
        // favourites list writes.
        assertEquals("Work,19#21!", saved().getString("savedRoute", ""));
        assertEquals(1, list(settings, R.id.favouritelist).getAdapter().getCount());
        // Clear all empties the stored string, and the Settings list then shows its "Add
        // Favourites" placeholder.
        tapText(settings, "Clear all");
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", saved().getString("savedRoute", ""));
        assertEquals("Add Favourites", item(list(settings, R.id.favouritelist), 0));

        saved().edit().putString("savedRoute", "Work,19#21").commit();
        routes = start(SavedRoutes.class, null);
        tapText(routes, "Clear all");
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", saved().getString("savedRoute", ""));
        assertEquals("To add a favourite route, first Search for a bus route.", item(list(routes, R.id.favouritelist), 0));
        ListView placeholder = list(start(SavedRoutes.class, null), R.id.favouritelist);
        // Clearing the dialog record first means the null check proves that the long press on the
        // placeholder opened no dialog.
        ShadowAlertDialog.reset();
        placeholder.getOnItemLongClickListener().onItemLongClick(placeholder, null, 0, 0);
        assertEquals("Please select a bus route using the 'Full Bus Timetable' feature!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A saved entry without its stops: the gallery shows its own placeholder, and a tap only hints.
        saved().edit().putString("savedRoute", "Work").commit();
        Gallery gallery = (Gallery) start(ByNumber.class, null).findViewById(R.id.gallery);
        // An entry with no comma or stops, such as "Work", makes the gallery show its own
        // placeholder instead of the nickname.
        assertEquals("Please add a favorite route", gallery.getAdapter().getItem(0));
        gallery.performItemClick(null, 0, 0);
        assertEquals("To add a favourite route, first Search for a bus route.", ShadowToast.getTextOfLatestToast());
    }
}
