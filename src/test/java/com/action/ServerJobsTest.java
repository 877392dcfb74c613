/*
 * Robolectric tests that drive the app's screens through work that needs the server, which
 * StubServer.spawn starts once before any test runs. They cover adding a card and reading its
 * balance and trips, dropping a card whose password is wrong, the recharge flow through the
 * amount, phone and success screens, the real-time bus table and stop search, the ad screen and
 * the older trips screen. Most tests seed the app's "gay" preferences file first, then check
 * views, toasts, dialogs and started intents. hud() reads the message of a progress dialog that is
 * still showing, so server notices can be waited for by their text.
 */
package com.action;

import static com.action.Jobs.item;
import static com.action.Jobs.next;
import static com.action.Jobs.printed;
import static com.action.Jobs.start;
import static com.action.Jobs.tapDialog;
import static com.action.Jobs.tapText;
import static com.action.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The jobs that talk to the stub server: MyWay, recharge, real time, the ad and the older myway screen. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Card number that the tests type into the add-card form or write straight into preferences;
     * the balance and trip counts asserted below are the server's replies for this number.
     */
    static final String CARD = "3085220012345678";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.spawn();
    }

    /**
     * Same file name and private mode (0) that the app reads, so the tests can seed a card and
     * later check what the app saved or removed.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("gay", 0);
    }

    /**
     * commit() writes synchronously, so the keys are in place before the next screen starts and
     * reads them; the birthday is stored day first, without padding, in the add screen's form.
     */
    private static void storeCard(String password) {
        prefs().edit().putString("srno", CARD).putString("dob", "7/3/1985").putString("pass", password).commit();
    }

    /**
     * Throws if the id is missing under the given view or if the view there is not a TextView,
     * which fails the calling test straight away.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns "" unless the latest dialog is a ProgressHUD that is still showing, so a dismissed
     * notice and a different kind of dialog both compare as not equal to any expected message.
     */
    private static String hud() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof ProgressHUD && latest.isShowing() ? text(latest.findViewById(android.R.id.content), R.id.message) : "";
    }

    @Test
    public void addedCardShowsItsBalanceAndTripsUntilLogout() {
        // setup() runs create, start and resume; the controller is kept so the same activity can
        // be paused and resumed below to trigger a fresh fetch.
        ActivityController<ByNumber> controller = Robolectric.buildActivity(ByNumber.class).setup();
        ByNumber main = controller.get();
        main.findViewById(R.id.addCard).performClick();
        AddMyWayCardScreen add = start(AddMyWayCardScreen.class, next(main, AddMyWayCardScreen.class));
        ((EditText) add.findViewById(R.id.mywayserial_et)).setText(CARD);
        ((EditText) add.findViewById(R.id.password_et)).setText("bluebus");
        // No birthday has been picked yet, so this first login tap must leave the add screen open
        // and show the missing-details toast.
        add.findViewById(R.id.login_tv).performClick();
        assertEquals("Please enter your card number, birthday and password", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        add.findViewById(R.id.birthday_btn).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1985, 2, 7);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        add.findViewById(R.id.login_tv).performClick();
        // With card number, password and birthday all set, the login tap finishes the add screen.
        assertTrue(add.isFinishing());
        assertEquals("7/3/1985", prefs().getString("dob", ""));

        ListView trips = (ListView) main.findViewById(R.id.listView3);
        // Pausing and resuming the main screen makes it fetch the stored card; the console output
        // is captured so the test can check that the request is logged and the password never
        // appears in it.
        String printed = printed(() -> {
            controller.pause().resume();
            waitFor(() -> trips.getAdapter() != null);
        });
        assertTrue(printed.contains("Calling myway"));
        assertFalse(printed.contains("bluebus"));
        assertEquals("Welcome, Jane Citizen", text(main.getWindow().getDecorView(), R.id.welcomename));
        assertEquals("$12.34", text(main.getWindow().getDecorView(), R.id.balanceamount));
        // The server returns three trips for this card, the first on route 300.
        assertEquals(3, trips.getAdapter().getCount());
        assertEquals("300", item(trips, 0));
        // A successful fetch sets isTicked, the same flag that the recharge test seeds by hand.
        assertTrue(prefs().getBoolean("isTicked", false));

        // Logout asks for confirmation; the positive button removes srno and the screen falls back
        // to the no-card holder.
        main.findViewById(R.id.logout_iv).performClick();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs().contains("srno"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.noattachedholder).getVisibility());
    }

    @Test
    public void cardWithWrongDetailsIsDropped() {
        // With the wrong password the fetch is refused and the app deletes srno, so the test waits
        // for that removal before it checks the card tab.
        storeCard("wrong");
        ByNumber main = start(ByNumber.class, null);
        waitFor(() -> !prefs().contains("srno"));
        main.findViewById(R.id.mywaytabbtn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.noattachedholder).getVisibility());
    }

    @Test
    public void rechargeReachesQuicklyPayIt() {
        ByNumber main = start(ByNumber.class, null);
        // No card is stored yet, so recharge shows only a HUD notice and starts no activity.
        main.findViewById(R.id.recharge_tv).performClick();
        assertEquals("First, please tap 'MyWay Balance' to set up your MyWay balance checking", hud());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once srno and isTicked are both set, the same tap opens the amount screen.
        prefs().edit().putString("srno", CARD).putBoolean("isTicked", true).commit();
        main.findViewById(R.id.recharge_tv).performClick();
        QPIChooseAmount amount = start(QPIChooseAmount.class, next(main, QPIChooseAmount.class));
        EditText amountBox = (EditText) amount.findViewById(R.id.amount_et);
        amountBox.setText("10");
        // $10 is below the $25 minimum, so the first Next only toasts; $50 then passes and the
        // server sends its quote.
        tapText(amount, "Next");
        assertEquals("Enter an amount between $25 and $200", ShadowToast.getTextOfLatestToast());
        amountBox.setText("50");
        tapText(amount, "Next");
        // The quote dialog is created only after the server replies, so the test polls for it
        // instead of reading it right away.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // For a $50 top-up the card is credited $48.75, so $1.25 of the payment does not reach the
        // card.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .endsWith("topped up with $50.00 worth of bus fares, which will appear on your card as $48.75"));
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // The phone screen's intent is kept because its qpiurl and qpisessionid extras are reused
        // by the two later checks.
        Intent phoneIntent = next(amount, QPIEnterPhoneNumber.class);

        QPIEnterPhoneNumber phone = start(QPIEnterPhoneNumber.class, phoneIntent);
        EditText phoneBox = (EditText) phone.findViewById(R.id.phonenumber_et);
        // "12345" is rejected with the mobile-number toast; the ten-digit "0412345678" is
        // accepted.
        phoneBox.setText("12345");
        tapText(phone, "Next");
        assertEquals("Please use your REAL and VALID Australian mobile number", ShadowToast.getTextOfLatestToast());
        phoneBox.setText("0412345678");
        tapText(phone, "Next");
        // The phone screen finishes only once the invoice request succeeds, and only then does the
        // success screen open.
        waitFor(phone::isFinishing);
        QPISuccess success = start(QPISuccess.class, next(phone, QPISuccess.class));
        tapText(success, "Open QuicklyPay.it");
        assertEquals("market://details?id=com.imagineteam.quicklypayit", shadowOf(success).getNextStartedActivity().getDataString());

        // The QPI session is used up: the same invoice is refused.
        start(QPIEnterPhoneNumber.class, phoneIntent).makeCall(phoneIntent.getStringExtra("qpiurl"),
                "{\"sessionid\":\"" + phoneIntent.getStringExtra("qpisessionid") + "\",\"amount\":50.0,\"invoicees\":[{\"phonenumber\":\"0412345678\"}]}");
        // Sending the already used session id again makes the server refuse it, and the screen
        // shows its expired notice in the HUD.
        waitFor(() -> hud().equals("This recharge has expired, please start again"));

        // A QPI server that can't be reached: its notice takes the place of the loading HUD.
        QPIEnterPhoneNumber offline = start(QPIEnterPhoneNumber.class,
                new Intent(phoneIntent).putExtra("qpiurl", "http://qpi.unreachable.example/invoice"));
        tapText(offline, "Next");
        // The dialog that shows right after Next is the loading HUD; keeping a reference lets the
        // test check that the error notice replaced it, closing it.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> hud().equals("Sorry, something went wrong"));
        assertFalse(loading.isShowing());
    }

    /**
     * Waits until loading has ended and either the table has an adapter or the nobuses view is
     * visible, so it works both for stops with buses and for stops without any.
     */
    private static ListView realTime(ByNumber main) {
        ListView table = (ListView) main.findViewById(R.id.realtimetable);
        waitFor(() -> !hud().equals("Loading..") && (table.getAdapter() != null || main.findViewById(R.id.nobuses).isShown()));
        return table;
    }

    @Test
    public void realTimeListsTheComingBusesSoonestFirst() throws Exception {
        ByNumber main = start(ByNumber.class, null);
        main.findViewById(R.id.realtimetabbtn).performClick();
        ListView table = realTime(main);
        assertEquals("City Interchange Platform 3", text(main.getWindow().getDecorView(), R.id.busstopname));
        assertTrue(table.getAdapter().getCount() >= 3);
        // Arrival times come as local ISO text without a zone; each row must not be earlier than
        // the previous one, so equal times are allowed.
        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        for (int i = 0; i < table.getAdapter().getCount(); i++) {
            @SuppressWarnings("unchecked")
            java.util.HashMap<String, String> bus = (java.util.HashMap<String, String>) item(table, i);
            if (i > 0) {
                @SuppressWarnings("unchecked")
                String before = ((java.util.HashMap<String, String>) item(table, i - 1)).get("aimedArrivalTime");
                assertFalse(iso.parse(bus.get("aimedArrivalTime")).before(iso.parse(before)));
            }
            View row = table.getAdapter().getView(i, null, table);
            // Arrival text takes only three forms: "just now", "1 minute from now" or a count of
            // minutes.
            assertTrue(text(row, R.id.realtimearrival).matches("Will arrive (just now|1 minute from now|\\d+ minutes from now)"));
            assertTrue(text(row, R.id.realtimebusnumber).matches("300|3|56"));
            // The stub's 300 runs two minutes late, the 3 on time and the 56 a minute early.
            String line = text(row, R.id.realtimebusnumber);
            assertEquals(line.equals("300") ? "2 minutes late" : line.equals("3") ? "On Time" : "1 minute early",
                    text(row, R.id.realtimeaccu));
        }
        // 121 minutes ahead reads as "2 hours", not as a count of minutes.
        assertEquals("Will arrive 2 hours from now", ((RealtimeRowAdapter) table.getAdapter())
                .getTimeAgo(System.currentTimeMillis() + 121 * 60000L, main));
        // The stop that is shown, 1723, is saved under busstopnum for the next visit.
        assertEquals("1723", prefs().getString("busstopnum", ""));
    }

    @Test
    public void stopSearchShowsThatStopOrSaysItIsUnknown() {
        // Stop 1724 has no buses in the server's data, so realTime returns on the nobuses view.
        prefs().edit().putString("busstopnum", "1724").commit();
        // A device in another zone: both requests give its time with its own offset.
        TimeZone canberra = TimeZone.getDefault();
        // The zone is set before the screen starts and restored in finally, so later tests keep
        // the original zone even if starting the screen throws.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        ByNumber main;
        String printed;
        try {
            main = start(ByNumber.class, null);
            printed = printed(() -> {
                main.findViewById(R.id.realtimetabbtn).performClick();
                realTime(main);
            });
        } finally {
            TimeZone.setDefault(canberra);
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.nobuses).getVisibility());
        // The group takes the last six characters of each request timestamp, its zone offset;
        // exactly four stamps must be printed, and each must end in "+09:00".
        Matcher stamp = Pattern.compile("<RequestTimestamp>[^<]+(.{6})</RequestTimestamp>").matcher(printed);
        int stamps = 0;
        for (; stamp.find(); stamps++) {
            assertEquals("+09:00", stamp.group(1));
        }
        assertEquals(4, stamps);

        main.findViewById(R.id.searchbtn).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("9999");
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // 9999 matches no stop, so the HUD shows the not-found notice and the table is left as it
        // was.
        assertEquals("Sorry, couldn't find a stop with that number!", hud());

        main.findViewById(R.id.searchbtn).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("2003");
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        ListView table = realTime(main);
        assertEquals("Belconnen Interchange", text(main.getWindow().getDecorView(), R.id.busstopname));
        assertEquals(View.GONE, main.findViewById(R.id.nobuses).getVisibility());
        assertEquals("Aranda", text(table.getAdapter().getView(0, null, table), R.id.realtimedest));
    }

    @Test
    public void adScreenShowsTheServersAd() {
        ByNumber main = start(ByNumber.class, null);
        // The ad is saved into its own "adcontent" preferences file; waiting for its title makes
        // sure the fetch has finished before Offers is tapped.
        SharedPreferences ad = RuntimeEnvironment.getApplication().getSharedPreferences("adcontent", 0);
        waitFor(() -> ad.contains("title"));
        tapText(main, "Offers");
        AdScreen screen = start(AdScreen.class, next(main, AdScreen.class));
        assertEquals("Recharge your MyWay card in seconds", text(screen.getWindow().getDecorView(), R.id.title_tv));
        assertTrue(text(screen.getWindow().getDecorView(), R.id.content_tv).startsWith("QuicklyPay.it sends an invoice"));
        ((View) screen.findViewById(R.id.title_tv).getParent()).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.imagineteam.quicklypayit",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }

    /**
     * Waits until the older screen has an adapter on its trips list, whether that list shows trips
     * or the "Sorry!" row.
     */
    private static ListView mywayTrips(myway screen) {
        ListView trips = (ListView) screen.findViewById(R.id.listView3);
        waitFor(() -> trips.getAdapter() != null);
        return trips;
    }

    @Test
    public void olderMyWayScreenListsTripsOrSaysSorry() {
        // With isTicked set, the older screen fetches at once using the stored details; its
        // birthday here is zero-padded.
        prefs().edit().putBoolean("isTicked", true).putString("srno", CARD).putString("dob", "07/03/1985")
                .putString("pass", "bluebus").commit();
        myway stored = start(myway.class, null);
        ListView trips = mywayTrips(stored);
        assertEquals(3, trips.getAdapter().getCount());
        assertEquals("Time: 2026-12-16 08:12", item(trips, 0));
        assertEquals("Last 3 MyWay Transactions\nCurrent Balance: $12.34", text(stored.getWindow().getDecorView(), R.id.header));

        // Clearing the preferences makes the older screen ask for login details in a dialog.
        prefs().edit().clear().commit();
        myway typed = start(myway.class, null);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.findViewById(R.id.username)).setText(CARD);
        ((EditText) login.findViewById(R.id.dob)).setText("07/03/1985");
        ((EditText) login.findViewById(R.id.password)).setText("redbus");
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // The wrong password gives a single "Sorry!" row, and the login dialog is dismissed.
        assertEquals("Sorry!", item(mywayTrips(typed), 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A page whose trip table ends in a short row lists only the whole trips; one with
        // fewer cells than a balance lists none.
        String trip = "<td>2026-12-16 08:12</td><td>Tag on</td><td>Bus</td><td>300</td><td>City</td><td>$2.25</td>"
                + "<td>$2.25</td><td>-</td><td>$12.34</td>";
        // getHTMLTags parses everthing directly, so the test sets the page text and calls it
        // without the server; titles is cleared first because parsing adds rows to it.
        typed.titles.clear();
        // The trip row has nine cells and becomes one title, while the two-cell Total row after it
        // is skipped.
        typed.everthing = "<table></table><table><tr><td>Card</td><td>1</td></tr><tr><td>Balance</td><td>$12.34</td>"
                + "<td>Jane</td></tr></table><table><tr>" + trip + "</tr><tr><td>Total</td><td>$2.25</td></tr></table>";
        typed.getHTMLTags();
        assertEquals(java.util.List.of("Time: 2026-12-16 08:12"), typed.titles);
        typed.titles.clear();
        // With a single cell in the second table, no balance can be read, so currentBal is
        // "Unavailable" and no trips are listed.
        typed.everthing = "<table></table><table><tr><td>Card</td></tr></table>";
        typed.getHTMLTags();
        assertEquals("Unavailable", typed.currentBal);
        assertTrue(typed.titles.isEmpty());
    }
}
