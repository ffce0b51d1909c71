/*
 * Exercises the trading screens against the test server. The tests buy from the list of all
 * counters, read the member's own holdings with their totals and colours, and sell from the
 * sellable list. They also check that the loading dialog closes when a screen is destroyed
 * mid-load, and that trade replies without a code count as failures. Cash and volumes are read
 * back after each trade through the server calls showMyAvailableBal, showAllCounters and
 * sellableShare.
 */
package challenge.nse.com.nsechallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import challenge.nse.com.nsechallenge.core.SellSharesActivity;
import challenge.nse.com.nsechallenge.core.ShowAllCountersActivity;
import challenge.nse.com.nsechallenge.core.ShowMyCounterActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class SharesTest extends Screens {

    private String balance() throws Exception {
        // The available balance is taken from the first object of the array the server returns for
        // the member.
        return new JSONArray(ask("showMyAvailableBal", "cell", JANE)).getJSONObject(0).getString("available_balance");
    }

    @Test
    public void buyingSharesTakesTheCashAndTheMarketVolume() throws Exception {
        logIn(JANE);
        Activity counters = open(ShowAllCountersActivity.class);
        assertEquals(3, rows(counters));
        assertEquals("Equity Group", text(row(counters, 1), R.id.counter));

        tapRow(counters, 1);
        // Tapping a row opens the buy dialog, whose message quotes the counter's available volume
        // and price.
        assertTrue(message(), message().startsWith("Are you sure you would like to Buy Equity Group (Available Volume is 500000) at KES.42.75"));
        fill("100");
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Bought 100 shares of Equity Group", ShadowToast.getTextOfLatestToast());
        assertEquals("Success in Buying Shares.", message());
        started(ShowMyCounterActivity.class);
        // 975000.00 before the trade, less 100 x 42.75 = 4275.00, leaves 970725.00; the 975000 is
        // 1,000,000 less 1000 shares at 25.00, as the sell test's sum shows.
        assertEquals("970725.00", balance());
        // 500000 - 100 = 499900 shares are left on the market.
        assertEquals("499900", new JSONArray(ask("showAllCounters", "cell", JANE)).getJSONObject(1).getString("volume"));
    }

    @Test
    public void myCountersShowTotalsAndANowPriceBelowTheBuyPriceInRed() throws Exception {
        // A separate data file sets the holdings and prices used for the totals below.
        useData("src/test/resources/market-data.txt");
        logIn(JANE);
        Activity mine = open(ShowMyCounterActivity.class);
        assertEquals(2, rows(mine));
        View scom = row(mine, 0), eqty = row(mine, 1);
        assertEquals("Safaricom - SCOM", text(scom, R.id.counter));
        assertEquals("30.00", text(scom, R.id.avg_price));
        // The first counter is 25.50 now against 30.00 paid, so it shows red; the second is 42.75
        // against 40.00, so it shows green.
        assertEquals(Color.RED, ((TextView) scom.findViewById(R.id.now_price)).getCurrentTextColor());
        assertEquals(Color.GREEN, ((TextView) eqty.findViewById(R.id.now_price)).getCurrentTextColor());
        // 100 x 25.50 + 200 x 42.75 now, against 100 x 30.00 + 200 x 40.00 paid.
        assertEquals("11100.0", text(mine, R.id.vol_valuet));
        assertEquals("11000.0", text(mine, R.id.returnvaluet));
    }

    @Test
    public void sellingSharesPaysThePriceOfToday() throws Exception {
        // These extra shares give the sellable list its second row.
        ask("buyShare", "cell", JANE, "amt", "100", "code", "EQTY");
        logIn(JANE);
        Activity sell = open(SellSharesActivity.class);
        assertEquals(2, rows(sell));
        assertEquals("1000", text(row(sell, 0), R.id.volume));

        tapRow(sell, 0);
        fill("400", "Taking profit");
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Sold 400 shares of Safaricom", ShadowToast.getTextOfLatestToast());
        started(ShowMyCounterActivity.class);
        // 1000 - 400 = 600 shares remain sellable.
        assertEquals("600", new JSONArray(ask("sellableShare", "cell", JANE)).getJSONObject(0).getString("volume"));
        // 1,000,000 - 1000 x 25.00 - 100 x 42.75 + 400 x 25.50
        assertEquals("980925.00", balance());
    }

    @Test
    public void myCountersCloseTheirLoadingDialogWhenTheScreenGoes() {
        // A no-op executor keeps the load from ever finishing, so the loading dialog is still up
        // when the screen is destroyed. settle() is not used here, because the task count never
        // rises.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ActivityController<ShowMyCounterActivity> mine = Robolectric.buildActivity(ShowMyCounterActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        mine.destroy();
        assertFalse(loading.isShowing());
    }

    @Test
    public void tradesWhoseReplyHasNoCodeAreShownAsFailures() throws Exception {
        logIn(JANE);
        Activity buy = open(ShowAllCountersActivity.class);
        Activity sell = open(SellSharesActivity.class);
        // Both screens have already loaded their lists from the test server; only the trades reach
        // the recording server.
        replyWith("buyShare", "{}", "sellShare", "{}");
        tapRow(buy, 0);
        fill("10");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes sure the next "Error" comes from the sale alone.
        ShadowToast.reset();
        tapRow(sell, 0);
        fill("10", "Taking profit");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void sellingNeedsAReasonOfFiveCharacters() throws Exception {
        logIn(JANE);
        Activity sell = open(SellSharesActivity.class);
        tapRow(sell, 0);
        // "abcd" has four characters, one short of the five a reason needs.
        fill("400", "abcd");
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Enter all required fields appropriately", ShadowToast.getTextOfLatestToast());
        // The volume stays at 1000, showing that the refused sale was not made.
        assertEquals("1000", new JSONArray(ask("sellableShare", "cell", JANE)).getJSONObject(0).getString("volume"));
    }
}
