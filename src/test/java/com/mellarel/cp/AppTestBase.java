package com.mellarel.cp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the backend replacement once per JVM and drives the real screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static {
        // A static block runs once per JVM. If the property is already set, no backend is started
        // and that endpoint is used.
        if (System.getProperty("prettyme.api") == null) {
            try {
                // the backend replacement lives in the default package: reached by reflection
                HttpServer server = (HttpServer) Class.forName("PrettyMeBackend")
                        .getMethod("start", int.class, String.class).invoke(null, 0, "stubs/backend/seed.json");
                // Port 0 asks for any free port; the one actually bound is read back.
                int port = server.getAddress().getPort();
                System.setProperty("prettyme.api", "http://127.0.0.1:" + port);
                // Geocoding is served by the same backend.
                System.setProperty("prettyme.geocode", "http://127.0.0.1:" + port);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Points the app at a gateway that answers every call with a 502 page; returns the endpoint it replaced. */
    public static String badGateway() throws IOException {
        // Port 0 again: a free port, so it never clashes with the backend.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", ex -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes();
            ex.sendResponseHeaders(502, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        gateway.start();
        // setProperty returns the previous value, which the caller restores in a finally block.
        return System.setProperty("prettyme.api", "http://127.0.0.1:" + gateway.getAddress().getPort());
    }

    /** Runs the main looper (and its clock) until the condition holds: the server's answers arrive on it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds. Each advances the looper clock 100 ms and sleeps 20 ms of real time:
        // 50 s of simulated time and at least 10 s real before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            // Real time passes so the server threads can answer.
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    /** Waits until the activity starts another one, then builds and shows that one. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        return started(from, expected).get();
    }

    /** As next, for a test that goes on to pause or resume the screen. */
    public static <T extends Activity> ActivityController<T> started(final Activity from, Class<T> expected) throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so each started screen is seen only once.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails at once if a different screen was opened.
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup();
    }

    /** Waits for a dialog showing the message and returns it. */
    public static Dialog dialog(final String message) throws Exception {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a dialog that is showing, with the standard message view, can match.
            TextView text = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
            return text != null && message.equals(text.getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens Home's side menu and taps the row with this text. */
    public static void menu(Activity home, String item) throws Exception {
        click(home, R.id.menu);
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerView);
        final TextView[] row = new TextView[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = (TextView) list.getChildAt(i).findViewById(R.id.rowText);
                // The last matching row seen is kept; it stays set across scroll rounds.
                if (t != null && item.equals(t.getText().toString())) row[0] = t;
            }
            list.scrollBy(0, 100); // the lower rows come into view as the drawer scrolls
            return row[0] != null;
        });
        row[0].performClick();
    }

    public static <T extends Activity> T menu(Activity home, String item, Class<T> expected) throws Exception {
        menu(home, item);
        return next(home, expected);
    }
}
