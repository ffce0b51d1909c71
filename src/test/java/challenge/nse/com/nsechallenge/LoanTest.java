/*
 * Checks the loan screen against the test server. A loan is taken through its dialog and listed
 * with its interest, then a repayment made through a second dialog is spread across the loans
 * starting with the oldest, as the server's showMyLoan records confirm. A second test covers the
 * local refusal of an empty repayment, and the "Error" shown when either call gets a reply without
 * a code.
 */
package challenge.nse.com.nsechallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import challenge.nse.com.nsechallenge.core.LoanActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoanTest extends Screens {

    @Test
    public void loansAreTakenListedAndRepaidOldestFirst() throws Exception {
        // Seeds one older loan of 1000, so the repayment later has two loans to spread over.
        ask("takeLoan", "cell", JANE, "amt", "1000", "q", "First loan");
        logIn(JANE);
        Activity loans = open(LoanActivity.class);
        assertEquals(1, rows(loans));

        click(loans, R.id.dialogButtonOK);
        fill("5000", "Buy more shares");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Loan of KES.5000.00 granted", ShadowToast.getTextOfLatestToast());
        assertEquals("Successful Request", message());
        press(DialogInterface.BUTTON_NEGATIVE);

        loans = follow(LoanActivity.class);
        assertEquals(2, rows(loans));
        // The interest here is 10% of the amount: 5000 gives 500.00, and the row balance is 5000 +
        // 500 = 5500.00.
        assertEquals("500.00", text(row(loans, 1), R.id.interest));
        assertEquals("5500.00", text(row(loans, 1), R.id.balance));

        click(loans, R.id.dialogButtonOKy);
        fill("2000");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Repaid KES.2000.00", ShadowToast.getTextOfLatestToast());
        press(DialogInterface.BUTTON_NEGATIVE);
        started(LoanActivity.class);
        // 1100 of the first loan is owed, so 900 goes to the second.
        JSONArray held = new JSONArray(ask("showMyLoan", "cell", JANE));
        // Index 0 is the 1000 loan, cleared by the first 1100 of the payment; index 1 keeps 5500 -
        // 900 = 4600.00.
        assertEquals("0.00", held.getJSONObject(0).getString("loans_balance"));
        assertEquals("4600.00", held.getJSONObject(1).getString("loans_balance"));
    }

    @Test
    public void anEmptyRepaymentAndRepliesWithoutACodeAreRefused() throws Exception {
        logIn(JANE);
        Activity loans = open(LoanActivity.class);
        click(loans, R.id.dialogButtonOKy);
        // Confirming with no amount typed must be refused with a toast.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter all required fields appropriately", ShadowToast.getTextOfLatestToast());

        // From here every call gets a reply without a code. A failed takeLoan shows as a toast,
        // while a failed repayLoan shows in the dialog message.
        replyWith("takeLoan", "{}", "repayLoan", "{}");
        click(loans, R.id.dialogButtonOK);
        fill("5000", "Buy more shares");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        click(loans, R.id.dialogButtonOKy);
        fill("2000");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Error", message());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
