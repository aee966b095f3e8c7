package com.ralvono.msrit.xerox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseReset;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Runs the app under Robolectric against the local Parse server (stubs/parse-server must be running). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestBase.TestApp.class)
public abstract class AppTestBase {
    /** The app's own Application, with the permissions that Parse asks for granted. */
    public static class TestApp extends App {
        @Override
        public void onCreate() {
            shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
            super.onCreate();
        }
    }

    /** Every USN, name and card of a test starts with this, so that tests share no rows. */
    final String tag = "T" + Long.toString(System.nanoTime(), 36);

    @After
    public void cleanUp() throws Exception {
        Splash.SUPER_FLAG = 0;
        delete("credentials", "USN");
        delete("orders", "by_usn");
        delete("Cards", "Xname");
        ParseReset.reset();
    }

    private void delete(String table, String key) throws Exception {
        ParseObject.deleteAll(ParseQuery.getQuery(table).whereStartsWith(key, tag).find());
    }

    /** Saves the login as Login does and starts the app at Splash; returns the screen it opens. */
    <T extends Activity> T startApp(String usn, int superFlag) {
        if (usn != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("Credentials", 0).edit()
                    .putString("usn", usn).putString("password", "password1").putString("name", usn + " name")
                    .putString("phone", "9876543210").putString("branch", "CSE").putInt("sem", 3)
                    .putInt("super_flag", superFlag).commit();
        }
        Robolectric.buildActivity(Splash.class).setup();
        return next();
    }

    /** Opens the activity that the app last asked for, as Android would. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T next() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
            return Robolectric.buildActivity(c, i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, where Parse's callbacks come, until the condition holds (10 s at most). */
    static void awaitTrue(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void awaitEquals(Object expected, Supplier<?> actual) throws InterruptedException {
        try {
            awaitTrue(() -> expected.equals(actual.get()));
        } catch (AssertionError e) {
            assertEquals(expected, actual.get());
        }
    }

    static void awaitToast(String text) throws InterruptedException {
        awaitEquals(text, ShadowToast::getTextOfLatestToast);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static ParseObject student(String usn, int balance) throws Exception {
        ParseObject s = new ParseObject("credentials");
        s.put("Name", usn + " name");
        s.put("Sem", 3);
        s.put("USN", usn);
        s.put("Password", "password1");
        s.put("Phone", "9876543210");
        s.put("Branch", "CSE");
        s.put("Balance", balance);
        s.save();
        return s;
    }

    /** Waits for the push stand-in's record of a push with this text that reached an installation of this USN. */
    static void awaitPush(String alert, String usn) throws InterruptedException {
        awaitTrue(() -> {
            try {
                List<String> lines = Files.readAllLines(Paths.get("stubs/parse-server/run/pushes.log"));
                return lines.stream().anyMatch(l -> l.contains("\"alert\":\"" + alert + "\"") && l.contains("\"USN\":\"" + usn + "\""));
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }
}
