package com.ixvitra.kaedriver;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import fleetapi.FleetApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;

/** Runs each test against a fresh fleet API stand-in and a signed-out Firebase Auth. */
public abstract class AppTestBase {

    static FleetApiServer api;
    private static int port;

    @Before
    public void freshServer() throws Exception {
        if (api == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            System.setProperty("kaedriver.api", "http://127.0.0.1:" + port + "/");
            System.setProperty("kaedriver.push", "http://127.0.0.1:" + port + "/fcm/send");
        } else {
            api.stop();
        }
        api = new FleetApiServer(new FileReader("stubs/fleet-data.json"), port);
        setStatic(FirebaseAuth.class, "instance", null);
    }

    /** Opens the activity for the driver or owner with this user id, as the login leaves it. */
    static <T extends Activity> T open(Class<T> type, long userId) {
        return open(type, userId, null);
    }

    static <T extends Activity> T open(Class<T> type, long userId, Intent intent) {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserPref", 0).edit().putLong("USER_ID", userId).commit();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Runs the main looper, its clock going on, until the condition holds, for ten seconds at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        Shadows.shadowOf(getMainLooper()).idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            Shadows.shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper, its clock going on, for this many milliseconds. */
    static void runFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Whether a shown view of the activity's window, a bar included, has this text. */
    static boolean shows(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text) != null;
    }

    /** The shown text view (a button included) under this view that holds the text, or null. */
    static TextView withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
