/*
 * Base class for the screen tests. Before each test it starts a ChallengeServer on a data file
 * with a fixed clock and publishes its address in the nsechallenge.server system property. It also
 * routes every AsyncTask to one background thread while counting the tasks in flight. The helpers
 * open activities, click, type into dialogs and read lists, and each UI action ends in settle(),
 * which idles the main looper until that count is zero, so assertions see finished server calls.
 * replyWith swaps in a bare HTTP server that records request bodies for posted(), and stopServer
 * tears both down after each test.
 */
package challenge.nse.com.nsechallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import challenge.nse.com.nsechallenge.login.RegisterClass;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.ChallengeServer;

/**
 * Runs each test against the stand-in server, started on a free port with its clock on a
 * Wednesday at 10:00 in Nairobi (the market open), and drives the screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
    /**
     * Phone number used as the logged-in member's cell across the tests.
     */
    static final String JANE = "0712345678";

    protected ChallengeServer server;
    private HttpServer bare;
    /**
     * Holds the last raw request body for each call name. It is written by the replyWith server's
     * handler thread, hence the concurrent map.
     */
    private final Map<String, String> posts = new ConcurrentHashMap<>();
    /**
     * Counts AsyncTasks handed to the background executor that have not yet finished; settle()
     * waits for it to reach zero.
     */
    private final AtomicInteger running = new AtomicInteger();
    private ExecutorService background;

    @Before
    public void startServer() throws Exception {
        useData("stubs/challenge-data.txt");
        background = Executors.newSingleThreadExecutor();
        // Every AsyncTask goes through this executor. The count is raised before the task is
        // queued, so settle() cannot see zero between queueing and running. The finally lowers it
        // even when the task throws.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            background.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    /** Restarts the stand-in on another data file. */
    protected void useData(String file) throws Exception {
        // The previous server is stopped before a new one starts on another free port.
        if (server != null) server.stop();
        server = new ChallengeServer(Paths.get(file));
        server.setClock("2026-12-16T10:00");
        // start(0) asks for any free port, and its result is the port put into the address.
        System.setProperty("nsechallenge.server", "http://127.0.0.1:" + server.start(0));
    }

    /** Puts in the stand-in's place a server that gives these bodies by call name, and an empty reply to any other call. */
    protected void replyWith(String... callsAndBodies) throws IOException {
        HashMap<String, String> bodies = new HashMap<>();
        // Names and bodies come in pairs; with an odd count, the last index reads past the end and
        // throws.
        for (int i = 0; i < callsAndBodies.length; i += 2) bodies.put(callsAndBodies[i], callsAndBodies[i + 1]);
        // The ChallengeServer keeps running, but the property set below points at this server
        // instead, so later app calls reach it.
        bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String call = path.substring(path.lastIndexOf('/') + 1);
            // Each request overwrites the body stored for its call, so posted() sees only the
            // latest one.
            posts.put(call, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = bodies.getOrDefault(call, "").getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, which is how a call not named in
            // replyWith gets an empty reply.
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bare.start();
        System.setProperty("nsechallenge.server", "http://127.0.0.1:" + bare.getAddress().getPort());
    }

    /** The fields of the last request of this call that the replyWith server took. */
    protected Map<String, String> posted(String call) throws Exception {
        Map<String, String> fields = new HashMap<>();
        // A call this server never received gives null here and a NullPointerException. A pair
        // without "=" has no value part, so reading index 1 throws.
        for (String pair : posts.get(call).split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            // Both parts are form-decoded, so "+" and percent escapes come back as the typed text.
            fields.put(URLDecoder.decode(nameAndValue[0], "UTF-8"), URLDecoder.decode(nameAndValue[1], "UTF-8"));
        }
        return fields;
    }

    @After
    public void stopServer() {
        server.stop();
        if (bare != null) bare.stop(0);
        // shutdownNow drops queued tasks and interrupts any task still running.
        background.shutdownNow();
        System.clearProperty("nsechallenge.server");
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    protected void logIn(String cell) {
        // commit writes synchronously, so the screen opened next reads the phone.
        prefs().edit().putString("phone", cell).commit();
    }

    /** Runs the main looper until every server call has come back and its result is shown. */
    protected void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Allows twenty seconds of wall time; past that the test fails instead of hanging.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            main.idle();
            // isIdle catches a result that a finished task posted after idle() ran, so the loop
            // idles again before returning.
            if (running.get() == 0 && main.isIdle()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("the server calls did not finish");
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume, and settle() then waits for the loads those steps
        // started.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** The next screen that the app started; fails when it is another one. */
    protected Intent started(Class<? extends Activity> screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Each call takes one intent off the application's queue of started activities. If there
        // is none, null is compared with the expected name and the assertion fails.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /** Opens the next screen that the app started, as the user sees it next. */
    protected <T extends Activity> T follow(Class<T> screen) {
        // Reopening with the app's own intent carries its extras over to the new screen.
        return open(screen, started(screen));
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(View view) {
        view.performClick();
        settle();
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Clicks the button that bears this word. */
    protected void click(Activity activity, String word) {
        for (View v : views(activity.getWindow().getDecorView())) {
            // views() walks the tree parent-first, so the first matching button in that order is
            // clicked; contentEquals compares its text with the word.
            if (v instanceof Button && word.contentEquals(((Button) v).getText())) {
                click(v);
                return;
            }
        }
        fail("no button " + word);
    }

    protected static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            // Each parent is listed before its children, in child order.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return all;
    }

    protected AlertDialog dialog() {
        // Only the most recent dialog is seen, so the helpers act on whichever dialog opened last.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Types into the dialog's text fields, in order. */
    protected void fill(String... texts) {
        int i = 0;
        for (View v : views(dialog().getWindow().getDecorView())) {
            // Text fields are filled in tree order. Extra texts are ignored, and fields beyond the
            // last text keep their contents.
            if (v instanceof EditText && i < texts.length) ((EditText) v).setText(texts[i++]);
        }
    }

    protected void press(int button) {
        click(dialog().getButton(button));
    }

    protected View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listt);
        // A null convert view makes the adapter build a fresh row, independent of what the list
        // has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    protected int rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.listt)).getAdapter().getCount();
    }

    protected void tapRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listt);
        // The position is passed as the item id as well.
        list.performItemClick(row(activity, position), position, position);
        settle();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Asks the stand-in directly, the way the app does. */
    protected String ask(String call, String... namesAndValues) {
        HashMap<String, String> data = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) data.put(namesAndValues[i], namesAndValues[i + 1]);
        // The call is sent with the same RegisterClass the app uses, with the pairs as the posted
        // fields.
        return new RegisterClass().sendPostRequest("http://stand-in/nsechallenge/api/" + call, data);
    }
}
