/*
 * Tests three helpers on their own. It checks the MD5 formatting of CommonMethods, the row
 * colouring of SpecialAdapter, including a recycled view, and the empty reply of RegisterClass
 * when no server answers usefully.
 */
package challenge.nse.com.nsechallenge;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import challenge.nse.com.nsechallenge.common.CommonMethods;
import challenge.nse.com.nsechallenge.common.SpecialAdapter;
import challenge.nse.com.nsechallenge.login.RegisterClass;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HelpersTest extends Screens {

    @Test
    public void md5IsLowercaseHexWithLeadingZeros() {
        // The second byte of this digest is 0x01 and appears as "01", so bytes below 16 must keep
        // their leading zero.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonMethods.md5("abc"));
    }

    @Test
    public void specialAdapterPaintsOnlyTheSecondRowBlue() {
        Map<String, String> row = new HashMap<>();
        row.put("name", "x");
        List<Map<String, String>> rows = Collections.nCopies(3, row);
        SpecialAdapter adapter = new SpecialAdapter(RuntimeEnvironment.getApplication(), rows,
                R.layout.invite_list_item, new String[]{"name"}, new int[]{R.id.name});
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View second = adapter.getView(1, null, parent);
        assertEquals(Color.BLUE, ((ColorDrawable) second.getBackground()).getColor());
        assertEquals(null, adapter.getView(2, null, parent).getBackground());
        // Reusing the blue view for position 2 must clear its background rather than keep the
        // blue.
        assertEquals(null, adapter.getView(2, second, parent).getBackground());
    }

    @Test
    public void registerClassAnswersEmptyWhenTheServerFailsOrRefuses() throws Exception {
        assertEquals("", new RegisterClass().sendPostRequest("http://stand-in/no/such/path", new HashMap<String, String>()));
        int closed;
        // Port 0 picks a free port. Closing the socket at once leaves a port with nothing
        // listening, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The property redirects the request's host to that port, so the login ask gets "".
        System.setProperty("nsechallenge.server", "http://127.0.0.1:" + closed);
        assertEquals("", ask("login", "cell", JANE, "pass", CommonMethods.md5("secret1")));
    }
}
