/*
 * Drives MainActivity through Robolectric against the test server from AppTestBase. Each test logs
 * a user in, launches the app and lands on the main screen, then checks what the home page shows
 * or what a drawer row, toolbar button or dialog does. The assertions read the server's clock and
 * user records, the shared preferences, and Robolectric's records of toasts, dialogs and started
 * activities. A drawer row is reached by laying out the menu list, clicking the row view at a
 * MainActivity position constant, then idling the main looper so the work the click posts has run.
 */
package com.lanmebex.itbullsjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.lanmebex.itbullsjava.activities.IntroActivity;
import com.lanmebex.itbullsjava.activities.LoginActivity;
import com.lanmebex.itbullsjava.activities.MainActivity;
import com.lanmebex.itbullsjava.activities.MyAccountActivity;
import com.lanmebex.itbullsjava.fragments.HistoryFragment;
import com.lanmebex.itbullsjava.fragments.MainFragment;
import com.lanmebex.itbullsjava.fragments.OurAppsFragment;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen: counters, chart, daily bonus, drawer menu, other apps and the fingerprint offer.
 */
public class MainScreenTest extends AppTestBase {
    /**
     * Fixed instant for the server clock, so the daily bonus sees a known day and then exactly one
     * day later.
     */
    private static final Instant DAY_ONE = Instant.parse("2026-03-01T10:00:00Z");

    @Test
    public void homeShowsTheUsersCountersFromTheServerAndThePieChart() throws Exception {
        MainActivity main = openMain();
        PieChart chart = main.findViewById(R.id.chart1);
        // Waits for the chart to show before reading the counters, because the test takes its
        // visibility as the sign that the user data has loaded.
        waitFor(() -> chart.getVisibility() == View.VISIBLE);
        // Popularity is 10, the same value the daily-bonus test sees after the first day's bonus;
        // the other counters stay 0 for a user with no results.
        assertEquals("10", text(main, R.id.popularityNumber));
        assertEquals("0", text(main, R.id.correctNumber));
        assertEquals("0", text(main, R.id.failedNumber));
        assertEquals("0", text(main, R.id.coinsNumber));
        // With no test taken the chart shows one full green slice.
        assertEquals(1f, chart.getData().getDataSet().getEntries().get(0).getValue(), 0f);
        assertEquals(0f, chart.getData().getDataSet().getEntries().get(1).getValue(), 0f);
    }

    @Test
    public void dailyBonusGrowsWithTheLoginStreakOncePerDay() throws Exception {
        // Pins the server clock so that the first open counts as day one of the streak.
        server.setClock(Clock.fixed(DAY_ONE, ZoneOffset.UTC));
        openMain();
        waitForToast(R.string.login_bonus1);
        // Clears the recorded toast so that the same-day check below sees only toasts raised by
        // the second open.
        ShadowToast.reset();
        MainActivity sameDay = openMain();
        waitFor(() -> sameDay.findViewById(R.id.chart1).getVisibility() == View.VISIBLE);
        // A second open on the same day shows no bonus toast and leaves popularity at 10, so the
        // bonus is paid once per day.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(10, server.findUser("johnny").get("popularity").getAsInt());

        // Moving the clock on by one day makes the streak two days long: the second bonus toast
        // shows and popularity goes from 10 to 30, so this step adds 20.
        server.setClock(Clock.fixed(DAY_ONE.plus(1, ChronoUnit.DAYS), ZoneOffset.UTC));
        openMain();
        waitForToast(R.string.login_bonus2);
        assertEquals(30, server.findUser("johnny").get("popularity").getAsInt());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndTheCheckFollowsTheShownScreen() throws Exception {
        MainActivity main = openMain();
        RecyclerView menu = main.findViewById(R.id.list);
        // The drawer has eight rows, and the POS_ constants used below index into them.
        assertEquals(8, menu.getAdapter().getItemCount());

        selectMenuItem(main, MainActivity.POS_HISTORY);
        assertTrue(shownFragment(main) instanceof HistoryFragment);
        assertTrue(isChecked(main, MainActivity.POS_HISTORY));
        // Back from a drawer screen returns to the home fragment, and the check mark moves back to
        // home instead of staying on history.
        main.onBackPressed();
        idle();
        assertTrue(shownFragment(main) instanceof MainFragment);
        assertTrue(isChecked(main, MainActivity.POS_HOME));

        selectMenuItem(main, MainActivity.POS_OTHER_APPS);
        assertTrue(shownFragment(main) instanceof OurAppsFragment);
        selectMenuItem(main, MainActivity.POS_HOME);
        assertTrue(shownFragment(main) instanceof MainFragment);

        selectMenuItem(main, MainActivity.POS_MY_ACCOUNT);
        assertTrue(startedActivity(main, MyAccountActivity.class));
        // Pops the My account intent off Robolectric's started-activity queue, so the next read
        // returns the premium row's intent.
        shadowOf(main).getNextStartedActivity();
        selectMenuItem(main, MainActivity.POS_PREMIUM_APP);
        assertEquals("market://details?id=com.lanmebex.learnit.java", shadowOf(main).getNextStartedActivity().getDataString());
        selectMenuItem(main, MainActivity.POS_RATE_APP);
        // The premium and rate rows each start an activity whose data is a store page; the two
        // package names tell the paid app from the free one.
        assertEquals("market://details?id=com.lanmebex.learnit.java.free",
                shadowOf(main).getNextStartedActivity().getDataString());

        selectMenuItem(main, MainActivity.POS_INSTRUCTIONS);
        IntroActivity intro = next(main);
        // clickText returns false once no Next button is left, so the loop pages through however
        // many intro pages exist.
        while (clickText(intro, "Next")) {
            idle();
        }
        clickText(intro, "Done");
        // Opened from the drawer, the intro finishes on Done and starts no other activity.
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());

        // The main page's user refresh is answered before the logout.
        waitFor(() -> main.findViewById(R.id.pBar).getVisibility() == View.GONE);
        // Logout opens the login screen and removes the stored current user from userPrefs.
        selectMenuItem(main, MainActivity.POS_LOGOUT);
        assertTrue(startedActivity(main, LoginActivity.class));
        assertFalse(prefs("userPrefs").contains("currentUser"));
    }

    @Test
    public void bannerHidesWhileTheDrawerIsOpen() throws Exception {
        MainActivity main = openMain();
        View adView = main.findViewById(R.id.adView);
        // The first toggle opens the drawer and hides the banner; the second closes the drawer and
        // shows the banner again.
        toggleMenu(main);
        assertEquals(View.GONE, adView.getVisibility());
        toggleMenu(main);
        assertEquals(View.VISIBLE, adView.getVisibility());
    }

    @Test
    public void otherAppsComeFromTheServerOrTheDefaultListAndOpenTheirMarketPage() throws Exception {
        MainActivity main = openMain();
        selectMenuItem(main, MainActivity.POS_OTHER_APPS);
        ListView apps = main.findViewById(R.id.listViewApps);
        // Waits for the list to get an adapter before reading rows, because the apps are fetched
        // from the server.
        waitFor(() -> apps.getAdapter() != null);
        assertTrue(visibleTexts(apps).contains("Python Quiz"));
        // Builds the first row's view and clicks it; the intent it starts must point to a store
        // page.
        apps.getAdapter().getView(0, null, apps).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://details?id="));

        main.onBackPressed();
        // With no active network the server can't be reached, so reopening the screen must show
        // the built-in list, checked here by a title from the string resources.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        selectMenuItem(main, MainActivity.POS_OTHER_APPS);
        ListView defaultApps = main.findViewById(R.id.listViewApps);
        assertTrue(visibleTexts(defaultApps).contains(context.getString(R.string.betbulls_title)));
    }

    @Test
    public void fingerprintOfferShowsOnceAndNoKeepsFingerprintLoginOff() throws Exception {
        // Sets up the two conditions this test relies on for the offer: a scanner, and a stored
        // fingerprint account whose JSON has no flags yet.
        withFingerprintScanner();
        prefs("loginPreferencesKey").edit().putString(MainActivity.FINGERPRINT_LOGIN_ACCOUNT,
                "{\"email\":\"john@example.com\",\"password\":\"secret1\"}").commit();
        openMain();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // Answering No writes both flags into the stored account: fingerprint login stays off and
        // the offer is marked as shown.
        offer.findViewById(R.id.noButton).performClick();
        String account = prefs("loginPreferencesKey").getString(MainActivity.FINGERPRINT_LOGIN_ACCOUNT, "");
        assertTrue(account.contains("\"fingerprintLoginTurnedOn\":false"));
        assertTrue(account.contains("\"fingerprintDialogPopsUp\":true"));

        // Clears the dialog record, so null below means the second open showed no dialog at all.
        ShadowDialog.reset();
        openMain();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Each call logs in again and launches a fresh activity; the result is taken as MainActivity,
     * so the launch must land on the main screen.
     */
    private MainActivity openMain() throws Exception {
        logIn("johnny");
        return next(launchApp());
    }

    private void waitForToast(int messageId) {
        // Polls until the latest toast's text equals the given string; a toast raised earlier and
        // not reset also meets the condition.
        waitFor(() -> context.getString(messageId).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void selectMenuItem(MainActivity main, int position) {
        // Idling after the click lets the fragment swap or activity start it posts finish before
        // the caller asserts.
        menuItem(main, position).performClick();
        idle();
    }

    private boolean isChecked(MainActivity main, int position) {
        TextView title = menuItem(main, position).findViewById(R.id.title);
        // A row counts as checked when its title uses the accent colour, and that colour is the
        // only check mark this test reads.
        return title.getCurrentTextColor() == main.getResources().getColor(R.color.colorAccent);
    }

    private static View menuItem(MainActivity main, int position) {
        RecyclerView menu = main.findViewById(R.id.list);
        // A measure and layout pass binds the rows; without it findViewHolderForAdapterPosition
        // returns null and the itemView access throws.
        menu.measure(0, 0);
        menu.layout(0, 0, 600, 2000);
        return menu.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Fragment shownFragment(MainActivity main) {
        // The fragment now in the content frame, where home, history and other apps are swapped
        // in.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_placeholder);
    }

    private static void toggleMenu(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Clicks every ImageButton the toolbar holds, so the test relies on the drawer toggle
        // being the only one.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
