/*
 * Robolectric tests that drive the main screen the way a user would. Each starts from an empty
 * store, the local rate service with its shipped data and a launched AcMain. It then presses
 * keypad buttons, taps or swipes rows, pulls to refresh or opens the picker, and reads back row
 * text, toasts and stored settings. The helpers at the end turn labels into clicks, build gestures
 * from MotionEvents and lay a row out before reading it. AppHost.run follows each action so posted
 * work and network replies land before the assertions.
 */
package com.selderio.currencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selderio.currencyconverter.activities.AcCurrencyList;
import com.selderio.currencyconverter.activities.AcMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private AcMain main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Without this reset, settings such as a saved list order would carry from one test into
        // the next.
        AppHost.reset();
        AppHost.startService();
        main = AppHost.launch(AcMain.class);
        list = main.findViewById(R.id.recyclerView);
        // A short run lets the first load finish before any test reads rows.
        AppHost.run(100);
    }

    @Test
    public void ratesListPricesSavedCurrenciesAgainstTheBase() {
        // The shipped data gives twelve rows, with the base currency first at rate 1.
        assertEquals(12, list.getAdapter().getItemCount());
        assertRow(0, "EUR", "1", "Euro");
        assertRow(1, "USD", "1.085", "US Dollar");
        // The second line gives one unit of the base in this row's currency, rounded to three
        // decimals.
        assertEquals("1 EUR = 1.085 USD", text(1, R.id.txtUpdated));
        // Large values get thousands separators as well as three decimals.
        assertRow(11, "VND", "26,430.045", "Vietnamese Dong");
        assertNotNull(((android.widget.ImageView) row(1).findViewById(R.id.imgFlag)).getDrawable());
    }

    @Test
    public void keypadSetsTheBaseAmountAndCalculates() {
        press("1", "0", "0");
        // Typing sets the base row's amount, and with no formula yet its name line shows the typed
        // digits.
        assertRow(0, "EUR", "100", "100");
        // Other rows scale by the amount, and 108.542 for 100 shows the stored rate is 1.08542,
        // more digits than the three on screen.
        assertEquals("108.542", text(1, R.id.txtRate));

        press("+", "5", "0", "=");
        // After =, the result replaces the amount and the name line shows the formula with its
        // result.
        assertRow(0, "EUR", "150", "100+50 = 150");
        press("x", "2", "-", "1", "0", "=");
        // x continues from the last result: 150 × 2 = 300, and pressing - settles that step, so
        // the line shows only 300-10 = 290.
        assertRow(0, "EUR", "290", "300-10 = 290");

        press("C");
        // C empties the amount, the base row shows its name again, and the other rows' rates go
        // blank.
        assertRow(0, "EUR", "", "Euro");
        assertEquals("", text(1, R.id.txtRate));
    }

    @Test
    public void keypadErrorShowsToastClearsAndLogs() {
        // Dividing by zero takes the error path.
        press("5", "÷", "0", "=");
        // On that path a toast begins with "Error: ", the input clears and the analytics log gets
        // an event starting with "exception".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        assertRow(0, "EUR", "", "Euro");
        assertTrue(AppHost.logged("exception"));
    }

    @Test
    public void tappedRowBecomesBaseAndTheOrderSurvivesARestart() {
        press("1", "0", "0");
        // Tapping a row makes it the base and carries the typed amount: GBP takes 100, and EUR
        // becomes 100 × 1.17303 = 117.303.
        row(2).performClick();
        AppHost.run(50);
        assertRow(0, "GBP", "100", "British Pound");
        // The old base takes the tapped row's slot, so GBP and EUR swap places while the other
        // rows stay put.
        assertRow(2, "EUR", "117.303", "Euro");
        assertEquals("1 GBP = 1.173 EUR", text(2, R.id.txtUpdated));

        // A relaunch restores the order from the store but not the amount, so rates show per
        // single unit again.
        main = AppHost.launch(AcMain.class);
        list = main.findViewById(R.id.recyclerView);
        AppHost.run(100);
        assertRow(0, "GBP", "1", "British Pound");
        // USD is now priced against GBP: 1.173 EUR per GBP × 1.085 USD per EUR ≈ 1.273.
        assertRow(1, "USD", "1.273", "US Dollar");
        assertRow(2, "EUR", "1.173", "Euro");
    }

    @Test
    public void swipedRowIsDeletedByItsButton() {
        swipeLeftAndTapDelete(2);
        // Deleting row 2 moves the next row up, so AUD moves into position 2 and eleven rows
        // remain.
        assertEquals(11, list.getAdapter().getItemCount());
        assertRow(2, "AUD", "1.641", "Australian Dollar");

        // Deleting the base row makes the next row the base, so USD shows 1 and AUD is priced
        // against it.
        swipeLeftAndTapDelete(0);
        assertRow(0, "USD", "1", "US Dollar");
        assertEquals("1 USD = 1.512 AUD", text(1, R.id.txtUpdated));
        // The stored list is the codes joined by commas in display order, without the deleted
        // ones.
        assertEquals("USD,AUD,CAD,JPY,HKD,SGD,CNY,BTC,XAU,VND", AppHost.setting("_currencyListDefault"));
    }

    @Test
    public void lastRowCannotBeDeleted() {
        // A stored list holding one code gives a single row, and deleting it is refused with a
        // toast.
        AppHost.saveSetting("_currencyListDefault", "JPY");
        main = AppHost.launch(AcMain.class);
        list = main.findViewById(R.id.recyclerView);
        AppHost.run(100);
        swipeLeftAndTapDelete(0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.msg_remove_currency_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullToRefreshReplacesRatesWhenTheServiceHasNewerOnes() throws Exception {
        // With the service still holding the same data, a refresh reports that there are no newer
        // rates.
        pullToRefresh();
        assertEquals(main.getString(R.string.msg_rate_update_no), ShadowToast.getTextOfLatestToast());

        // The service restarts with new lines. The value on the first line is what the app stores
        // after the update, as the last assertion checks.
        AppHost.startService("USD,1765900000", "EUR,Euro,0.9", "USD,US Dollar,1", "GBP,British Pound,0.8");
        press("1", "0");
        pullToRefresh();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Rates updated "));
        assertRow(0, "EUR", "10", "10");
        // Rates are relative: USD is 1 and EUR is 0.9, so one euro buys 1 ÷ 0.9 = 1.1111 USD, and
        // 10 EUR shows 11.111.
        assertRow(1, "USD", "11.111", "US Dollar");
        // GBP per euro is 0.8 ÷ 0.9 ≈ 0.889.
        assertEquals("1 EUR = 0.889 GBP", text(2, R.id.txtUpdated));
        assertEquals("1765900000", AppHost.setting("_timestampRate"));
    }

    @Test
    public void pullToRefreshTellsWhenTheServiceFailsIsDownOrOffline() throws Exception {
        // An error status and a 200 reply that is not the expected JSON both end in the same error
        // toast.
        AppHost.startFailingService(500, "");
        pullToRefresh();
        assertEquals(main.getString(R.string.msg_rate_update_err), ShadowToast.getTextOfLatestToast());
        AppHost.startFailingService(200, "<html>Service unavailable</html>");
        pullToRefresh();
        assertEquals(main.getString(R.string.msg_rate_update_err), ShadowToast.getTextOfLatestToast());

        // With nothing listening the call fails, and the same toast shows.
        AppHost.stopService();
        pullToRefresh();
        assertEquals(main.getString(R.string.msg_rate_update_err), ShadowToast.getTextOfLatestToast());

        // Being offline is checked before any call and gets its own message.
        AppHost.setOnline(false);
        pullToRefresh();
        assertEquals(main.getString(R.string.msg_rate_update_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dollarKeySwitchesToACalculatorAndBackKeepingBothInputs() {
        press("7");
        // $ switches between the converter and a plain calculator, and the 7 typed so far stays
        // with the converter.
        press("$");
        assertEquals(main.getString(R.string.ac_title_main_calc), main.getTitle().toString());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linCalculator).getVisibility());
        // In calculator mode the add action is not in the menu, so looking it up gives null.
        assertEquals(null, main.findViewById(R.id.action_add));
        // Pull to refresh is switched off while the calculator shows.
        assertFalse(main.findViewById(R.id.swipRefresh).isEnabled());
        press("1", "2", "+", "3", "=");
        assertEquals("15", calc(R.id.txtCalcResult));
        assertEquals("12+3 = 15", calc(R.id.txtCalcFormula));

        press("$");
        assertEquals(main.getString(R.string.ac_title_main), main.getTitle().toString());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.action_add).getVisibility());
        press("8");
        // Back in converter mode the earlier 7 is still there, and 8 appends to it, giving 78.
        assertEquals("78", text(0, R.id.txtRate));
        press("$", "x", "2", "=");
        // The calculator kept its result of 15, so x 2 = continues from it and gives 30.
        assertEquals("30", calc(R.id.txtCalcResult));
    }

    @Test
    public void pickerAddsAndRemovesCurrenciesPricedAgainstTheBase() throws Exception {
        press("2");
        main.findViewById(R.id.action_add).performClick();
        // Peeking leaves the request queued, so follow can still open the picker while this copy
        // is kept to send the result back.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        AcCurrencyList picker = AppHost.follow(AcCurrencyList.class);
        ListView currencies = picker.findViewById(R.id.listViewCurrency);
        AppHost.run(50);
        // Clicking a box toggles it: CHF is added and USD is removed, so the list stays at twelve
        // rows.
        AppHost.checkBox(currencies, "CHF").performClick();
        AppHost.checkBox(currencies, "USD").performClick();
        picker.onBackPressed();
        // Back ends the picker with a result, which Robolectric does not deliver on its own, so
        // the test hands it to the main screen.
        shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.run(50);

        assertEquals(12, list.getAdapter().getItemCount());
        // GBP moves up into USD's old place, and CHF is appended at the end.
        assertRow(1, "GBP", "1.705", "British Pound");
        assertRow(11, "CHF", "1.917", "Swiss Franc");
        assertEquals("1 EUR = 0.958 CHF", text(11, R.id.txtUpdated));
        assertEquals("EUR,GBP,AUD,CAD,JPY,HKD,SGD,CNY,BTC,XAU,VND,CHF", AppHost.setting("_currencyListDefault"));

        // a refresh reprices the added row too
        AppHost.startService("USD,1765900000", "EUR,Euro,0.9", "CHF,Swiss Franc,0.9");
        pullToRefresh();
        // With EUR and CHF both at 0.9 against USD, one euro equals one franc.
        assertEquals("1 EUR = 1 CHF", text(11, R.id.txtUpdated));
    }

    @Test
    public void menuRateOpensTheStoreOrToastsWhenNothingCan() {
        shadowOf(main).clickMenuItem(R.id.action_rate);
        // The rate action starts a market intent for the app's own package.
        assertEquals("market://details?id=com.selderio.currencyconverter", shadowOf(main).getNextStartedActivity().getDataString());

        // With checkActivities on, starting an intent that no activity handles throws, so the app
        // falls back to a toast.
        shadowOf(main.getApplication()).checkActivities(true);
        shadowOf(main).clickMenuItem(R.id.action_rate);
        assertEquals(main.getString(R.string.open_google_play_err_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        // The first back press shows a snackbar and opens a two-second window.
        main.onBackPressed();
        AppHost.run(100);
        assertEquals(main.getString(R.string.msg_close_app), AppHost.snackbarText(main));
        assertFalse(main.isFinishing());
        // After 2100 ms the window has closed, so the next press only opens it again, and the
        // press after that closes the screen.
        AppHost.run(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }


    private String calc(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Pulls the list down; Robolectric draws no frames, so the spinner's settle animation, which
     *  calls the refresh listener when it ends, is stood in for by calling that listener. */
    private void pullToRefresh() throws Exception {
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipRefresh);
        // The pull only starts when the list is scrolled to its top.
        list.scrollToPosition(0);
        AppHost.run(50);
        float x = refresh.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        // The drag starts at y 20 and moves down in 60 px steps to 620, well past the distance
        // that triggers a refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int y = 80; y <= 620; y += 60) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 620, 0));
        assertTrue(refresh.isRefreshing());
        // mListener is private, so reflection is the only way to reach the refresh listener.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The loop ends once the app clears the spinner, which these tests rely on after success
        // and failure alike.
        AppHost.runUntil(() -> !refresh.isRefreshing(), 10000);
    }

    private void swipeLeftAndTapDelete(int position) {
        View row = row(position);
        float y = row.getTop() + row.getHeight() / 2f;
        // The drag starts 10 px from the right edge.
        float right = list.getWidth() - 10;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, right, y);
        // Each step moves left by 8 % of the width, 80 % in all, past ItemTouchHelper's default
        // half-width swipe threshold.
        for (int i = 1; i <= 10; i++) {
            touch(down, MotionEvent.ACTION_MOVE, right - i * list.getWidth() * 0.08f, y);
        }
        touch(down, MotionEvent.ACTION_UP, right - list.getWidth() * 0.8f, y);
        // A second of app time lets the swipe animation end and onSwiped park the row.
        AppHost.run(1000);
        // A frame on screen: the swiped row and its button are drawn.
        list.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(list.getWidth(), list.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        down = SystemClock.uptimeMillis();
        // The tap lands at the same spot near the right edge, inside the button's rectangle, so
        // both press and release hit it.
        touch(down, MotionEvent.ACTION_DOWN, right, y);
        touch(down, MotionEvent.ACTION_UP, right, y);
        AppHost.run(1000);
    }

    private void touch(long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        // Recycling returns the event to the pool once it has been dispatched.
        event.recycle();
        // Idling 10 ms after each event lets ItemTouchHelper see time pass between moves.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
    }

    private void press(String... labels) {
        View keypad = main.findViewById(R.id.linButton);
        for (String label : labels) {
            // A label the keypad does not show makes findButton return null, and the click then
            // throws.
            AppHost.findButton(keypad, label).performClick();
        }
        AppHost.run(50);
    }

    private void assertRow(int position, String code, String rate, String name) {
        assertEquals(code, text(position, R.id.txtCurrency));
        assertEquals(rate, text(position, R.id.txtRate));
        assertEquals(name, text(position, R.id.txtCountry));
    }

    private View row(int position) {
        // A row that is off screen has no holder, so scrolling to it and a short run lay it out
        // before it is read.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            AppHost.run(50);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }
}
