/*
 * Shared harness that runs the app under Robolectric against a running Parse server. Tests seed
 * server rows with card, student and order, all keyed by the per-instance tag. They drive the app
 * through startApp, next, page, openCards and details, which follow how the screens hand off
 * through intents and menu items. Parse answers on background threads and posts its callbacks to
 * the main looper, so every check of an asynchronous result goes through await, which advances the
 * looper between sleeps. cleanUp deletes all tagged rows and resets the static role flag and the
 * Parse client, so that tests do not leak into one another.
 */
package com.ralvono.msrit.xerox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseFile;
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

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
            // The grant must come before super.onCreate, where App initializes Parse.
            shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
            super.onCreate();
        }
    }

    /** Every USN, name and card of a test starts with this, so that tests share no rows. */
    final String tag = "T" + Long.toString(System.nanoTime(), 36);

    @After
    public void cleanUp() throws Exception {
        // SUPER_FLAG is static, so without this reset it would carry into the next test.
        Splash.SUPER_FLAG = 0;
        delete("credentials", "USN");
        delete("orders", "by_usn");
        delete("Cards", "Xname");
        delete("Clients", "name");
        // The deletes run first, while the Parse client is still initialized; reset then tears the
        // client down.
        ParseReset.reset();
    }

    private void delete(String table, String key) throws Exception {
        // Finds rows whose key starts with tag, up to 1000 per table, and deletes each with its
        // own blocking call.
        for (ParseObject o : ParseQuery.getQuery(table).whereStartsWith(key, tag).setLimit(1000).find()) {
            o.delete();
        }
    }

    /** Saves the login as Login does and starts the app at Splash; returns the screen it opens. */
    static <T extends Activity> T startApp(String usn, int superFlag) {
        // With a null usn the preferences stay empty, so Splash opens Login. Otherwise the saved
        // password makes Splash read super_flag and open Homepage.
        if (usn != null) {
            prefs().edit()
                    .putString("usn", usn).putString("password", "password1").putString("name", usn + " name")
                    .putString("phone", "9876543210").putString("branch", "CSE").putInt("sem", 3)
                    .putInt("super_flag", superFlag).commit();
        }
        // setup runs Splash's onCreate, which starts the next activity and finishes; next then
        // builds that started intent.
        Robolectric.buildActivity(Splash.class).setup();
        return next();
    }

    /** Opens the activity that the app last asked for, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next() {
        // Consumes the next recorded started intent, so each call returns a different screen.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            // The unchecked cast leaves the type check to the caller's assignment, which fails
            // there with ClassCastException on a mismatch.
            Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
            // Built with the same intent, so its extras arrive as they would on a device.
            return Robolectric.buildActivity(c, i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, where Parse's callbacks come, until the condition holds (10 s at most). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms of looper time plus a 50 ms sleep. It returns early once the
        // condition holds; otherwise it just stops and leaves the assertion to the caller.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
    }

    static void awaitTrue(BooleanSupplier condition) throws InterruptedException {
        await(condition);
        // Evaluates the condition once more, so a timeout fails with the message "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void awaitEquals(Object expected, Supplier<?> actual) throws InterruptedException {
        await(() -> expected.equals(actual.get()));
        assertEquals(expected, actual.get());
    }

    static void awaitToast(String text) throws InterruptedException {
        // Compares only with the latest toast, so an earlier toast with the same text no longer
        // counts once another is shown.
        awaitEquals(text, ShadowToast::getTextOfLatestToast);
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks the view that shows this text, as a user would. */
    static void click(Activity a, String label) {
        // Searches the whole window depth first and clicks the first TextView whose text equals
        // label exactly; buttons are TextViews, so labelled buttons are found.
        View v = find(a.getWindow().getDecorView(), label);
        assertTrue("no " + label, v != null);
        v.performClick();
    }

    private static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Saves a Cards row; the browse test shows that a card with Xflag false is not listed.
     */
    static ParseObject card(String name, String branch, int sem, int price, boolean flag) throws Exception {
        // Reads the image from stubs/parse-server/seed.png relative to the working directory and
        // uploads it before the card refers to it.
        ParseFile image = new ParseFile("card.png", Files.readAllBytes(Paths.get("stubs/parse-server/seed.png")));
        image.save();
        ParseObject c = new ParseObject("Cards");
        c.put("Xname", name);
        c.put("Xsubject", name + " subject");
        c.put("Xsem", sem);
        c.put("Xbranch", branch);
        c.put("Xprice", price);
        c.put("Xflag", flag);
        c.put("Ximage", image);
        c.save();
        return c;
    }

    /**
     * Uses the same name, password, phone, branch and semester that startApp saves, so a saved
     * login and the row agree.
     */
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
        // Polls the log file that the server writes under stubs/parse-server/run; while the file
        // cannot be read, the answer is "not yet".
        awaitTrue(() -> {
            try {
                List<String> lines = Files.readAllLines(Paths.get("stubs/parse-server/run/pushes.log"));
                // The alert text and the target USN must both appear on the same line, i.e. in one
                // push record.
                return lines.stream().anyMatch(l -> l.contains("\"alert\":\"" + alert + "\"") && l.contains("\"USN\":\"" + usn + "\""));
            } catch (IOException e) {
                return false;
            }
        });
    }

    static SharedPreferences prefs() {
        // Must name the same file as Login.PREFS_NAME, or Splash would not see what startApp
        // writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Credentials", Context.MODE_PRIVATE);
    }

    /** Switches Homepage to one of its fragments, as its options menu does. */
    static Fragment page(Homepage home, int item) {
        // Clicks the menu item whose id is the page index, as Homepage builds its menu, then idles
        // the looper so the fragment transaction commits before the lookup.
        shadowOf(home).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** From the student's or admin's Homepage, picks a branch and a semester as FilterFragment offers. */
    static cardsdisplay openCards(Homepage home, String branch, int sem) {
        Spinner s = (Spinner) home.findViewById(R.id.branchfilter);
        // Selects by the branch's index in the branches array; a branch missing from it gives -1.
        s.setSelection(Arrays.asList(home.getResources().getStringArray(R.array.branches)).indexOf(branch));
        // Clicking the button labelled "Semester N" starts cardsdisplay, which next builds.
        click(home, "Semester " + sem);
        return next();
    }

    /**
     * Only the attached child views, i.e. the rows currently laid out, not the adapter's whole
     * list.
     */
    static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static View row(cardsdisplay c, String name) throws InterruptedException {
        RecyclerView list = (RecyclerView) c.findViewById(R.id.list);
        // Waits until a row with exactly this name is laid out, then returns the first such row.
        awaitTrue(() -> rows(list).stream().anyMatch(r -> name.equals(text(r, R.id.card_name))));
        return rows(list).stream().filter(r -> name.equals(text(r, R.id.card_name))).findFirst().get();
    }

    static Details details(String usn, int superFlag, String card) throws Exception {
        cardsdisplay c = openCards(startApp(usn, superFlag), "ME", 5);
        View r = row(c, card);
        // Waits for the row's image to load before tapping, because the Details checks expect an
        // image there too.
        awaitTrue(() -> ((BitmapDrawable) ((ImageView) r.findViewById(R.id.card_image)).getDrawable()).getBitmap() != null);
        r.performClick();
        return next();
    }

    /**
     * active, ready and show map to active_flag, ready_flag and showuser_flag; myOrders lists only
     * rows whose show is true.
     */
    static ParseObject order(String usn, ParseObject card, boolean active, boolean ready, boolean show) throws Exception {
        ParseObject o = new ParseObject("orders");
        o.put("Xid", card.getObjectId());
        o.put("by_name", usn + " name");
        o.put("by_usn", usn);
        o.put("active_flag", active);
        o.put("ready_flag", ready);
        o.put("showuser_flag", show);
        o.save();
        return o;
    }

    static List<String> listed(ListView list, int... ids) {
        List<String> rows = new ArrayList<String>();
        // Has the adapter build every row afresh instead of reading laid-out children, so rows off
        // screen count too; with no adapter yet, the result is empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View r = list.getAdapter().getView(i, null, list);
            StringBuilder b = new StringBuilder();
            for (int id : ids) {
                // Each text is followed by |, so ids showing A and B read as "A|B|"; with no ids,
                // every row is the empty string, which still gives the row count.
                b.append(text(r, id)).append('|');
            }
            rows.add(b.toString());
        }
        return rows;
    }
}
