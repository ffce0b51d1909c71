/*
 * Tests HomeActivity as JANE sees it after login. It covers the dashboard figures, the drawer's
 * account, balance, rank, password, help and logout items, the buttons that open each screen, and
 * the refusal of trading when the market is closed. Drawer items are fired through the
 * NavigationView's menu, followed by settle before each check. Outcomes are read from the dialog
 * message, toasts, the started activity and the default preferences.
 */
package challenge.nse.com.nsechallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import challenge.nse.com.nsechallenge.common.CommonMethods;
import challenge.nse.com.nsechallenge.core.BuyBondActivity;
import challenge.nse.com.nsechallenge.core.FixedDepositActivity;
import challenge.nse.com.nsechallenge.core.HeadlineActivity;
import challenge.nse.com.nsechallenge.core.LoanActivity;
import challenge.nse.com.nsechallenge.core.MyAccountActivity;
import challenge.nse.com.nsechallenge.core.SellBondActivity;
import challenge.nse.com.nsechallenge.core.SellSharesActivity;
import challenge.nse.com.nsechallenge.core.ShareIndexActivity;
import challenge.nse.com.nsechallenge.core.ShowAllBondActivity;
import challenge.nse.com.nsechallenge.core.ShowAllCountersActivity;
import challenge.nse.com.nsechallenge.core.ShowMyBondsActivity;
import challenge.nse.com.nsechallenge.core.ShowMyCounterActivity;
import challenge.nse.com.nsechallenge.core.ShowMyInviteActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends Screens {

    /**
     * Every test here starts from a home screen opened after JANE logs in.
     */
    private HomeActivity home() {
        logIn(JANE);
        return open(HomeActivity.class);
    }

    private void drawer(HomeActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle();
    }

    @Test
    public void dashboardShowsTheMarketStateAndSixFigures() {
        HomeActivity home = home();
        // bis_status 0 is stored when the market is open. closedMarketRefusesTrading expects 1,
        // and a status reply of {} leaves 2.
        assertEquals(0, prefs().getInt("bis_status", -1));
        // 1000 Safaricom shares bought at 25.00 from 1,000,000; the price is now 25.50.
        assertEquals("25500.00", text(home, R.id.equities));
        // 1000 × 25.00 = 25000.00 spent from 1000000.00 leaves 975000.00 in cash.
        assertEquals("975000.00", text(home, R.id.balance));
        assertEquals("0.00", text(home, R.id.bonds));
        assertEquals("0.00", text(home, R.id.loans));
        assertEquals("0.00", text(home, R.id.fixeddeposits));
        // 975000.00 cash + 25500.00 equities + 0.00 bonds, loans and deposits = 1000500.00.
        assertEquals("1000500.00", text(home, R.id.portifoliovalue));
    }

    @Test
    public void drawerShowsAccountBalanceAndRank() {
        HomeActivity home = home();
        drawer(home, R.id.nav_account);
        Activity account = follow(MyAccountActivity.class);
        assertEquals("Jane Wanjiru", text(account, R.id.name));
        assertEquals("University of Nairobi", text(account, R.id.university));
        assertEquals(JANE, text(account, R.id.username));

        drawer(home, R.id.nav_my_cash_balance);
        assertEquals("Your Current Balance is KES.975000.00 and your team is Bulls", message());

        drawer(home, R.id.nav_my_ranking);
        assertEquals("TEAM: Bulls\nRANK:1\nCURRENT VALUE: KES.1000500.00\nAT TIME:2026-12-16 10:00:00", message());
    }

    @Test
    public void drawerChangesThePassword() throws Exception {
        HomeActivity home = home();
        drawer(home, R.id.nav_all_universities);
        // The fields take the old and then the new password, and the negative button confirms, as
        // the asserted message shows.
        fill("secret1", "newsecret");
        press(DialogInterface.BUTTON_NEGATIVE);

        assertEquals("Change of password was successful", message());
        // The stored hash follows the new password, and a login with it then returns errCode "0".
        assertEquals(CommonMethods.md5("newsecret"), prefs().getString("mobutu", ""));
        assertEquals("0", new JSONObject(ask("login", "cell", JANE, "pass", CommonMethods.md5("newsecret"))).getString("errCode"));
    }

    @Test
    public void repliesWithoutTheirFiguresAreShownAsFailures() throws Exception {
        // The status and setPass replies lack their codes, the balance is empty and the rank lacks
        // its value, so each drawer action must report a failure rather than crash.
        replyWith("showIsBusinessDay", "{}", "showMyAvailableBal", "[{\"team\":\"Bulls\",\"available_balance\":\"\"}]",
                "showMyRank", "[{\"team\":\"Bulls\",\"rank\":\"1\",\"attime\":\"2026-12-16 10:00:00\"}]", "setPass", "{}");
        HomeActivity home = home();
        assertEquals(2, prefs().getInt("bis_status", -1));
        drawer(home, R.id.nav_my_cash_balance);
        assertTrue(ShadowToast.showedToast("Balance Enquiry Unsuccessful"));
        drawer(home, R.id.nav_my_ranking);
        assertTrue(ShadowToast.showedToast("Rank Enquiry Unsuccessful"));
        drawer(home, R.id.nav_all_universities);
        fill("secret1", "newsecret");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Error in changing password", message());
    }

    @Test
    public void drawerOpensScreensHelpAndLogsOut() {
        HomeActivity home = home();
        drawer(home, R.id.nav_invite);
        started(ShowMyInviteActivity.class);
        drawer(home, R.id.nav_all_counter);
        started(ShowAllCountersActivity.class);
        drawer(home, R.id.nav_help);
        press(DialogInterface.BUTTON_NEGATIVE);
        // The help dialog's negative button opens an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        drawer(home, R.id.nav_my_counter);
        started(ShowMyCounterActivity.class);

        // The hash is written first so that logout can be seen to clear it to "".
        prefs().edit().putString("mobutu", CommonMethods.md5("secret1")).commit();
        drawer(home, R.id.nav_logout);
        started(MainActivity.class);
        assertEquals("", prefs().getString("mobutu", null));
    }

    @Test
    public void homeButtonsAndFiguresOpenTheirScreens() {
        HomeActivity home = home();
        // Each pair holds a view id and the activity its click must start.
        Object[][] buttons = {
                {R.id.main_btn_buy_shares, ShowAllCountersActivity.class}, {R.id.main_btn_sell_shares, SellSharesActivity.class},
                {R.id.main_btn_buy_bonds, ShowAllBondActivity.class}, {R.id.main_btn_sell_bonds, ShowMyBondsActivity.class},
                {R.id.main_btn_fixed, FixedDepositActivity.class}, {R.id.main_btn_loan, LoanActivity.class},
                {R.id.headline, HeadlineActivity.class}, {R.id.index, ShareIndexActivity.class},
                {R.id.equities, ShowMyCounterActivity.class}, {R.id.bonds, ShowMyBondsActivity.class},
                {R.id.loans, LoanActivity.class}, {R.id.fixeddeposits, FixedDepositActivity.class}};
        for (Object[] button : buttons) {
            click(home, (Integer) button[0]);
            started((Class<? extends Activity>) button[1]);
        }
        click(home, R.id.blog);
        // The blog link asks first, and its negative button opens the forum page.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("http://stockgame.example/GenForum2019/",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        click(home, R.id.research);
        // Research only asks, so the check stops at the question.
        assertEquals("Would You like to be redirected to our Market Research?", message());
    }

    @Test
    public void closedMarketRefusesTrading() {
        // The clock is moved to a time when the market is closed, so the home screen stores
        // bis_status 1.
        server.setClock("2026-12-19T10:00");
        HomeActivity home = home();
        assertEquals(1, prefs().getInt("bis_status", -1));
        click(home, R.id.main_btn_buy_bonds);
        assertEquals("Trading Options Not Available Market is Open Between 9:00-15:00 weekdays", message());
        // The buy-bonds button starts nothing while the market is closed.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void staticScreensGoHome() {
        for (Class<? extends Activity> screen : new Class[]{FixedDepositActivity.class, HeadlineActivity.class,
                ShareIndexActivity.class, BuyBondActivity.class, SellBondActivity.class}) {
            Activity activity = open(screen);
            // The button is found by its text, Home, on each screen, and the flag check confirms
            // the FLAG_ACTIVITY_CLEAR_TOP set by navigatetoHomeActivity.
            click(activity, "Home");
            assertTrue(screen.getName(), (started(HomeActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }
}
