/*
 * Tests the bond screens through their UI: buying from ShowAllBondActivity and selling from
 * ShowMyBondsActivity. It also checks the refusals for a value under 1, for replies missing fields
 * and for a short sell reason. Each test logs in as JANE, opens a screen, taps a row, fills the
 * dialog's two fields and presses its positive button. It then checks the toast, the dialog
 * message, the activity started and the holdings read back with ask.
 */
package challenge.nse.com.nsechallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import challenge.nse.com.nsechallenge.core.ShowAllBondActivity;
import challenge.nse.com.nsechallenge.core.ShowMyBondsActivity;
import challenge.nse.com.nsechallenge.core.ShowMyCounterActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BondsTest extends Screens {

    /**
     * Reads value_bought of the bond at the given position from the showMyBond reply for JANE.
     */
    private String heldValue(int position) throws Exception {
        return new JSONArray(ask("showMyBond", "cell", JANE)).getJSONObject(position).getString("value_bought");
    }

    @Test
    public void buyingABondTakesTheCashAndTheBondsValue() throws Exception {
        logIn(JANE);
        Activity bonds = open(ShowAllBondActivity.class);
        assertEquals(2, rows(bonds));

        tapRow(bonds, 0);
        assertTrue(message(), message().startsWith(
                "Are you sure you would like to purchase Bond Name: Treasury Bond 2034 (Type:Fixed Available value is KES.50000000.00)"));
        fill("10000", "Safe income");
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Bought KES.10000.00 of Treasury Bond 2034", ShadowToast.getTextOfLatestToast());
        assertEquals("Success in Buying Bond.", message());
        started(ShowMyBondsActivity.class);
        assertEquals("10000.00", heldValue(0));
        // The bond offered 50000000.00, and buying 10000 leaves 50000000.00 - 10000.00 =
        // 49990000.00 available.
        assertEquals("49990000.00", new JSONArray(ask("showAllBonds", "cell", JANE)).getJSONObject(0).getString("available_value"));
    }

    @Test
    public void aBondWorthLessThanOneCannotBeBought() throws Exception {
        // With this data set the first bond's value is below 1, so tapping it shows the refusal
        // instead of the purchase question.
        useData("src/test/resources/market-data.txt");
        logIn(JANE);
        Activity bonds = open(ShowAllBondActivity.class);
        tapRow(bonds, 0);
        assertEquals("Bond value less than 1.0 hence cannot be purchased", message());
    }

    @Test
    public void bondsWithoutTheirValuesOrReplyCodesNeitherCrashNorTrade() throws Exception {
        // The first bond has no available_value, and the buy and sell replies carry no errCode, so
        // each path must fail without a crash.
        replyWith("showAllBonds", "[{\"bond_code\":\"FXD9\",\"bond_name\":\"Unpriced Bond\"},"
                        + "{\"bond_code\":\"FXD1\",\"bond_name\":\"Priced Bond\",\"available_value\":\"5000\"}]",
                "showMyBond", "[{\"bond_code\":\"FXD9\",\"bond_name\":\"Unpriced Bond\"}]", "buyBond", "{}", "sellBond", "{}");
        logIn(JANE);
        Activity bonds = open(ShowAllBondActivity.class);
        tapRow(bonds, 0);
        // A missing value is refused like one below 1.
        assertEquals("Bond value less than 1.0 hence cannot be purchased", message());
        tapRow(bonds, 1);
        fill("100", "Safe income");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());

        Activity mine = open(ShowMyBondsActivity.class);
        // With no value on the held bond, the total shows 0.0.
        assertEquals("0.0", text(mine, R.id.tot1));
        tapRow(mine, 0);
        fill("100", "Need cash");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Error in Selling Shares", message());
        // None of the failed paths may start another activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void heldBondsShowTotalsAndSell() throws Exception {
        // Holdings are set up by asking buyBond directly, so the list opens with two bonds: 10000
        // + 5000 = 15000.0 in tot1.
        ask("buyBond", "cell", JANE, "amt", "10000", "bond_code", "FXD1/2024/10", "q", "Safe income");
        ask("buyBond", "cell", JANE, "amt", "5000", "bond_code", "IFB1/2023/17", "q", "Safe income");
        logIn(JANE);
        Activity mine = open(ShowMyBondsActivity.class);
        assertEquals(2, rows(mine));
        assertEquals("15000.0", text(mine, R.id.tot1));

        tapRow(mine, 0);
        assertTrue(message(), message().contains("Treasury Bond 2034 (Type:Fixed Available value is KES.10000.00)"));
        fill("4000", "Need cash");
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Sold KES.4000.00 of Treasury Bond 2034", ShadowToast.getTextOfLatestToast());
        assertEquals("Sell Bond was successful", message());
        started(ShowMyCounterActivity.class);
        // 10000.00 held minus 4000 sold leaves 6000.00.
        assertEquals("6000.00", heldValue(0));
    }

    @Test
    public void sellingABondNeedsAReasonOfFiveCharacters() throws Exception {
        ask("buyBond", "cell", JANE, "amt", "10000", "bond_code", "FXD1/2024/10", "q", "Safe income");
        logIn(JANE);
        Activity mine = open(ShowMyBondsActivity.class);
        tapRow(mine, 0);
        // "cash" has four characters and is refused, so the held value stays at 10000.00.
        fill("4000", "cash");
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("fill appropriately all fields", ShadowToast.getTextOfLatestToast());
        assertEquals("10000.00", heldValue(0));
    }
}
