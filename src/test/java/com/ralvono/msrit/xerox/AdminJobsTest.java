/*
 * Runs the admin role end to end under Robolectric against the live Parse server: admin login and
 * its errors, removing a card, crediting students, and moving pending orders through ready and
 * delivered. Each test seeds its own rows prefixed with tag and enters through Splash. It waits
 * for Parse callbacks with the base class's await helpers, then checks the screens, the stored
 * rows and the push log.
 */
package com.ralvono.msrit.xerox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class AdminJobsTest extends AppTestBase {
    /**
     * Seeds a Clients row named tag with the password secret123, then starts with no saved login.
     * The first Admin Login click brings up the admin fields, which are filled in before the same
     * button submits them. The caller checks the outcome.
     */
    private Login adminLogin(String name, String pass) throws Exception {
        ParseObject admin = new ParseObject("Clients");
        admin.put("name", tag);
        admin.put("Password", "secret123");
        admin.save();
        Login login = startApp(null, 0);
        click(login, "Admin Login");
        type(login, R.id.super_name_edit_text, name);
        type(login, R.id.super_password_edit_text, pass);
        click(login, "Admin Login");
        return login;
    }

    @Test
    public void adminLoginOpensTheAdminsHomepage() throws Exception {
        Login login = adminLogin(tag, "secret123");
        // Login finishes only after the background check succeeds, so the test waits for that
        // before building the started Homepage.
        awaitTrue(login::isFinishing);
        Homepage home = next();
        assertEquals(1, Splash.SUPER_FLAG);
        assertEquals(1, prefs().getInt("super_flag", 0));
        // Page 2 is pending_copies only in the admin page set, which shows the role reached
        // Homepage.
        assertTrue(page(home, 2) instanceof pending_copies);
        ParseInstallation pi = ParseInstallation.getCurrentInstallation();
        // The installation is saved in the background; once it is no longer dirty, it holds the
        // Sem -1 and USN super that this login writes.
        awaitTrue(() -> !pi.isDirty());
        assertEquals(Arrays.asList(-1, "super"), Arrays.asList(pi.get("Sem"), pi.get("USN")));
    }

    @Test
    public void adminLoginErrorsAndTheWayBackToStudentLogin() throws Exception {
        // Empty fields fail first, then an unknown name and a wrong password each give their own
        // toast. Each adminLogin starts a new Login, so every case begins on a fresh screen.
        adminLogin("", "");
        awaitToast("Please Enter Valid details");
        adminLogin(tag + "x", "secret123");
        awaitToast("Login Error");
        Login login = adminLogin(tag, "secret124");
        awaitToast("Authentication Error");
        // A failed login leaves Login open, and Student Login brings back the student USN field.
        assertFalse(login.isFinishing());
        click(login, "Student Login");
        assertNotNull(login.findViewById(R.id.usn_edit_text));
    }

    @Test
    public void removingACardTakesItOffTheList() throws Exception {
        ParseObject card = card(tag + "A", "ME", 5, 30, true);
        // A superFlag of 1 opens Details in admin mode, where the action button is red and removes
        // the card instead of reserving it.
        Details d = details(tag + "admin", 1, tag + "A");
        assertEquals(d.getResources().getColor(R.color.red), ((ColorDrawable) d.findViewById(R.id.res_del_btn).getBackground()).getColor());
        click(d, "Remove Card from List");
        awaitToast("Removed succesfully");
        // Removal clears Xflag on the server instead of deleting the row.
        card.fetch();
        assertFalse(card.getBoolean("Xflag"));
        // After removal the app starts Homepage, which next() builds; the ME semester 5 list is
        // then opened again from it.
        RecyclerView list = (RecyclerView) openCards(next(), "ME", 5).findViewById(R.id.list);
        // Waits until rows are laid out or the empty-list toast appears, since with no other ME 5
        // cards on the server the list may stay empty.
        awaitTrue(() -> list.getChildCount() > 0 || "No Copies Found. Come back Later".equals(ShadowToast.getTextOfLatestToast()));
        // Cards from other runs may share the list, so only the absence of this test's card is
        // checked.
        assertTrue(rows(list).stream().noneMatch(r -> text(r, R.id.card_name).equals(tag + "A")));
    }

    /**
     * Opens the admin credit page, waits for the student's row with name, USN and balance, clicks
     * it, and returns addmoney once it shows the balance. Callers must seed the student with a
     * balance of 40.
     */
    private addmoney openAddMoney(String usn) throws Exception {
        Homepage home = startApp(tag + "admin", 1);
        ListView list = (ListView) page(home, 1).getView().findViewById(R.id.listview);
        String row = usn + " name|" + usn + "|Rs. 40|";
        awaitTrue(() -> listed(list, R.id.list_student_textview, R.id.list_student_usn_textview, R.id.list_balance_textview1).contains(row));
        // Each field ends with |, so "T1|" matches the USN T1 but not T12.
        int position = listed(list, R.id.list_student_usn_textview).indexOf(usn + "|");
        list.performItemClick(null, position, position);
        addmoney a = next();
        awaitEquals("40", () -> text(a, R.id.my_balance));
        return a;
    }

    @Test
    public void creditListsTheStudentsAndOpensAddMoney() throws Exception {
        student(tag, 40);
        addmoney a = openAddMoney(tag);
        assertEquals(Arrays.asList(tag + " name", tag), Arrays.asList(text(a, R.id.a_name), text(a, R.id.a_usn)));
    }

    @Test
    public void creditListsEveryStudent() throws Exception {
        // 101 rows exceed Parse's default limit of 100 results, so the page must fetch beyond it.
        for (int i = 0; i < 101; i++) {
            ParseObject s = new ParseObject("credentials");
            s.put("USN", tag + i);
            s.save();
        }
        // The expected count covers every credentials row on the server, not only this test's,
        // because the page lists all students.
        int count = ParseQuery.getQuery("credentials").count();
        ListView list = (ListView) page(startApp(tag + "admin", 1), 1).getView().findViewById(R.id.listview);
        awaitEquals(count, () -> listed(list).size());
    }

    @Test
    public void addingMoneyCreditsTheStudentAndTellsThem() throws Exception {
        ParseObject s = student(tag, 40);
        // Registers this device's installation under the student's USN so that the credit push can
        // be matched in the log.
        ParseInstallation pi = ParseInstallation.getCurrentInstallation();
        pi.put("USN", tag);
        pi.save();
        addmoney a = openAddMoney(tag);
        // Raised on the server after the screen loaded 40. The final 52 (50 stored plus 2) shows
        // the credit is applied to the stored balance, not to the 40 on screen.
        s.increment("Balance", 10);
        s.save();
        // The amount starts at 0: three + and one - give 2.
        click(a, "+");
        click(a, "+");
        click(a, "+");
        click(a, "-");
        assertEquals("2", text(a, R.id.add_edit));
        click(a, "Add");
        awaitToast("Succesfully Updated");
        awaitEquals("52", () -> text(a, R.id.my_balance));
        s.fetch();
        assertEquals(52, s.getInt("Balance"));
        awaitPush("Rs. 2 has been credited to your Account", tag);
    }

    @Test
    public void amountZeroAddsNothing() throws Exception {
        ParseObject s = student(tag, 40);
        addmoney a = openAddMoney(tag);
        // A - at 0 leaves 0.
        click(a, "-");
        assertEquals("0", text(a, R.id.add_edit));
        click(a, "Add");
        // An amount of 0 does nothing: no toast, and the balance stays 40.
        assertNull(ShadowToast.getTextOfLatestToast());
        s.fetch();
        assertEquals(40, s.getInt("Balance"));
    }

    @Test
    public void addBeforeTheStudentIsLoadedAddsNothing() throws Exception {
        // Starts addmoney directly with the USN in EXTRA_TEXT. No student row exists for tag, so
        // loading fails with a toast, and Add must leave the typed amount in place.
        addmoney a = Robolectric.buildActivity(addmoney.class, new Intent().putExtra(Intent.EXTRA_TEXT, tag)).setup().get();
        awaitToast("Something went wrong!Try again Later");
        type(a, R.id.add_edit, "5");
        click(a, "Add");
        assertEquals("5", text(a, R.id.add_edit));
    }

    /**
     * Clicks the order's row to open its action dialog, then the option at its dialog position:
     * Copy Ready 0, Copy Delivered 1, Cancel 2.
     */
    private static void choose(ListView list, String orderId, String option) {
        int position = listed(list, R.id.sview2).indexOf(orderId + "|");
        list.performItemClick(null, position, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int item = Arrays.asList("Copy Ready", "Copy Delivered", "Cancel").indexOf(option);
        dialog.getListView().performItemClick(null, item, item);
    }

    @Test
    public void pendingCopiesAreMadeReadyThenDelivered() throws Exception {
        // An active, not ready, user-visible order, which the pending page lists with the status
        // Print.
        ParseObject order = order(tag, card(tag + "A", "ME", 5, 30, true), true, false, true);
        String id = order.getObjectId();
        ParseInstallation pi = ParseInstallation.getCurrentInstallation();
        pi.put("USN", tag);
        pi.save();
        Homepage home = startApp(tag + "admin", 1);
        ListView list = (ListView) page(home, 2).getView().findViewById(R.id.listview_super_order);
        String row = tag + "A|" + id + "|";
        awaitTrue(() -> listed(list, R.id.sview1, R.id.sview2, R.id.sstatus).contains(row + "Print|"));

        // Cancel only dismisses the dialog and changes nothing.
        choose(list, id, "Cancel");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        choose(list, id, "Copy Ready");
        // Each action pushes to the ordering student's installation and updates the order's flags.
        awaitPush("Photocopy with id " + id + " is Ready", tag);
        order.fetch();
        assertTrue(order.getBoolean("ready_flag"));
        assertTrue(listed(list, R.id.sview1, R.id.sview2, R.id.sstatus).contains(row + "Ready|"));

        choose(list, id, "Copy Delivered");
        awaitPush("Photocopy with id " + id + " has been Collected", tag);
        order.fetch();
        assertFalse(order.getBoolean("active_flag"));
        // Once delivered, the order is no longer active and leaves the pending list.
        List<String> rows = listed(list, R.id.sview2);
        assertFalse(rows.contains(id + "|"));
    }
}
