/*
 * Starts the app through its launcher entry and logs in with the fixed member's phone and a
 * password. A successful login must open the home screen and keep the phone and the MD5 of the
 * password in the default shared preferences. An empty phone must be refused with a toast. A wrong
 * password must show the server's login error and keep no phone.
 */
package challenge.nse.com.nsechallenge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import challenge.nse.com.nsechallenge.common.CommonMethods;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends Screens {

    /** The app as a user starts it: the manifest's launcher. */
    private Activity launch() throws Exception {
        // The package manager's launch intent names the launcher activity, so the test opens
        // whatever class the manifest marks as launcher rather than a fixed one.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("challenge.nse.com.nsechallenge");
        return open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
    }

    @Test
    public void logInKeepsThePhoneAndPasswordAndOpensHome() throws Exception {
        Activity main = launch();
        type(main, R.id.loginCell, JANE);
        type(main, R.id.loginPassword, "secret1");
        click(main, R.id.btnLogin);

        started(HomeActivity.class);
        assertEquals(JANE, prefs().getString("phone", ""));
        // The password is kept as CommonMethods.md5 of what was typed, under the key "mobutu".
        assertEquals(CommonMethods.md5("secret1"), prefs().getString("mobutu", ""));
    }

    @Test
    public void emptyPhoneAsksForTheFields() throws Exception {
        Activity main = launch();
        type(main, R.id.loginPassword, "secret1");
        click(main, R.id.btnLogin);
        assertEquals("Enter appropriately all the required fields", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsTheLoginError() throws Exception {
        Activity main = launch();
        type(main, R.id.loginCell, JANE);
        type(main, R.id.loginPassword, "secret2");
        click(main, R.id.btnLogin);

        assertEquals("Error Logging In", message());
        // The empty default shows that the failed login stored no phone.
        assertEquals("", prefs().getString("phone", ""));
    }
}
