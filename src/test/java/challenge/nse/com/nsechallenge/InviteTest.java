/*
 * Drives the invite screen end to end. invite() logs in the fixed member, opens that member's list
 * of invites, opens the add dialog from the floating button, types one address and confirms. The
 * tests then read the toast, the result dialog and the server's own record. They cover a success,
 * a local refusal of an address with no domain ending, a refusal from the server and a reply that
 * carries no code.
 */
package challenge.nse.com.nsechallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import challenge.nse.com.nsechallenge.core.ShowMyInviteActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class InviteTest extends Screens {

    private Activity invite(String email) {
        logIn(JANE);
        Activity invites = open(ShowMyInviteActivity.class);
        click(invites, R.id.fab);
        fill(email);
        press(DialogInterface.BUTTON_POSITIVE);
        return invites;
    }

    @Test
    public void anInviteIsSentAndListed() {
        // This invite is made straight through the server before the screen opens, which is why
        // the list later holds two rows with the new invite at position 1.
        ask("inviteMember", "cell", JANE, "invEmail", "first@example.com");
        invite("friend@example.com");

        assertEquals("Invite sent to friend@example.com", ShadowToast.getTextOfLatestToast());
        assertEquals("Successful invite send to friend@example.com", message());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Closing the result dialog starts a fresh invite list, and follow opens it so the rows
        // are loaded again from the server.
        Activity invites = follow(ShowMyInviteActivity.class);
        assertEquals(2, rows(invites));
        // The date in the row comes from the server clock set in Screens.
        assertEquals("friend@example.com invited on 2026-12-16", text(row(invites, 1), R.id.name));
    }

    @Test
    public void anEmailWithoutADomainEndingIsRefused() {
        invite("friend@example");
        assertEquals("Error! Enter the email address appripriately", message());
        // "[]" from the server shows that the refused address was never stored as an invite.
        assertEquals("[]", ask("showInvites", "cell", JANE));
    }

    @Test
    public void aRefusedInviteShowsTheServersReason() {
        ask("inviteMember", "cell", JANE, "invEmail", "friend@example.com");
        invite("friend@example.com");
        assertEquals("friend@example.com was invited already", message());
    }

    @Test
    public void anInviteReplyWithoutACodeIsAFailure() throws Exception {
        replyWith("inviteMember", "{}");
        invite("friend@example.com");
        // A reply of "{}" leaves the dialog message empty, and no screen may be started after it.
        assertEquals("", message());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
