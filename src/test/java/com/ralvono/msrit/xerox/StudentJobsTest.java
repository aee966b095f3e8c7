/*
 * Runs the student role end to end against the live Parse server: sign-up and its validation,
 * login, browsing copies by branch and semester, card details, reserving a copy, and the account
 * and orders pages. Tests seed tagged rows through the base helpers and act on the real screens.
 * They then check toasts, server rows, saved preferences, installation fields and the push log.
 */
package com.ralvono.msrit.xerox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StudentJobsTest extends AppTestBase {
    /**
     * Opens Sign Up from a Login with no saved login and fills every field; branch position 1 is
     * saved as ISE, as the sign-up test asserts.
     */
    private SignUp signUpScreen(String usn, String pass, String sem, String phone) {
        Login login = startApp(null, 0);
        click(login, "Sign Up");
        SignUp s = next();
        type(s, R.id.name_edit_text, "Asha");
        type(s, R.id.susn_edit_text, usn);
        type(s, R.id.spassword_edit_text, pass);
        type(s, R.id.sem_edit_text, sem);
        type(s, R.id.mobile_number_edit_text, phone);
        ((Spinner) s.findViewById(R.id.branch_edit_text)).setSelection(1);
        return s;
    }

    @Test
    public void signUpSavesTheStudentAndOpensHomepage() throws Exception {
        SignUp s = signUpScreen(tag, "password1", "4", "9876543210");
        click(s, "Sign Up");
        // SignUp finishes only after the server save, and by then Homepage has been started.
        awaitTrue(s::isFinishing);
        assertTrue(next() instanceof Homepage);
        ParseObject row = ParseQuery.getQuery("credentials").whereEqualTo("USN", tag).getFirst();
        // Sem is stored as a number, and a new student's Balance starts at 0.
        assertEquals(Arrays.asList("Asha", 4, "password1", "9876543210", "ISE", 0), Arrays.asList(row.get("Name"),
                row.get("Sem"), row.get("Password"), row.get("Phone"), row.get("Branch"), row.get("Balance")));
        assertEquals(tag, prefs().getString("usn", null));
        assertEquals(4, prefs().getInt("sem", 0));
        ParseInstallation pi = ParseInstallation.getCurrentInstallation();
        // Waits for the installation's background save before reading its fields.
        awaitTrue(() -> !pi.isDirty());
        assertEquals(Arrays.asList(4, tag, "ISE"), Arrays.asList(pi.get("Sem"), pi.get("USN"), pi.get("Branch")));
    }

    @Test
    public void signUpValidationMessages() {
        // Each case leaves one field invalid and the rest valid; e.g. semester 12 gets the
        // out-of-range message, and a five-digit phone gets the contact message.
        String[][] cases = {
                {"", "password1", "4", "9876543210", "Enter Valid USN"},
                {tag, "", "4", "9876543210", "Enter a password"},
                {tag, "short", "4", "9876543210", "Password must be atleast 8 letters"},
                {tag, "password1", "", "9876543210", "Enter Semester"},
                {tag, "password1", "12", "9876543210", "Enter Valid Semester"},
                {tag, "password1", "4", "98765", "Enter a Valid Contact number"},
        };
        SignUp s = signUpScreen(tag, "", "", "");
        for (String[] c : cases) {
            type(s, R.id.susn_edit_text, c[0]);
            type(s, R.id.spassword_edit_text, c[1]);
            type(s, R.id.sem_edit_text, c[2]);
            type(s, R.id.mobile_number_edit_text, c[3]);
            click(s, "Sign Up");
            // Validation gives its toast right away, so it is read just after the click without
            // waiting.
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // No case passes validation, so SignUp stays open.
        assertFalse(s.isFinishing());
    }

    @Test
    public void signUpWithARegisteredUsnIsRefused() throws Exception {
        // The existing row has the same USN; the count of 1 afterwards shows no second row was
        // saved.
        student(tag, 0);
        SignUp s = signUpScreen(tag, "password2", "4", "9876543210");
        click(s, "Sign Up");
        awaitToast("USN is already Registered");
        assertEquals(1, ParseQuery.getQuery("credentials").whereEqualTo("USN", tag).count());
        assertFalse(s.isFinishing());
    }

    private Login loginWith(String usn, String pass) {
        Login login = startApp(null, 0);
        type(login, R.id.usn_edit_text, usn);
        type(login, R.id.password_edit_text, pass);
        // Matches only the button labelled exactly "Login", not "Sign Up" or "Admin Login".
        click(login, "Login");
        return login;
    }

    @Test
    public void loginSavesTheStudentAndOpensHomepage() throws Exception {
        student(tag, 0);
        Login login = loginWith(tag, "password1");
        awaitTrue(login::isFinishing);
        assertTrue(next() instanceof Homepage);
        assertEquals(0, Splash.SUPER_FLAG);
        // Login copies the name, branch and semester of the row seeded by student into the
        // preferences.
        assertEquals(Arrays.asList(tag, tag + " name", "CSE", 3), Arrays.asList(prefs().getString("usn", null),
                prefs().getString("name", null), prefs().getString("branch", null), prefs().getInt("sem", 0)));
        ParseInstallation pi = ParseInstallation.getCurrentInstallation();
        awaitTrue(() -> !pi.isDirty());
        assertEquals(Arrays.asList(3, tag, "CSE"), Arrays.asList(pi.get("Sem"), pi.get("USN"), pi.get("Branch")));
    }

    @Test
    public void loginErrors() throws Exception {
        student(tag, 0);
        // Each call starts a new app at Login with empty preferences, so the cases do not affect
        // one another.
        loginWith("", "");
        awaitToast("Please Enter Valid details");
        loginWith(tag + "x", "password1");
        awaitToast("Login Error");
        Login login = loginWith(tag, "password2");
        awaitToast("Authentication Error");
        assertFalse(login.isFinishing());
    }

    @Test
    public void browseListsTheOfferedCopiesOfABranchAndSemester() throws Exception {
        // Only A is both offered and in ME semester 5; B has Xflag false, and C is in semester 6.
        card(tag + "A", "ME", 5, 30, true);
        card(tag + "B", "ME", 5, 30, false);
        card(tag + "C", "ME", 6, 30, true);
        cardsdisplay c = openCards(startApp(tag, 0), "ME", 5);
        View r = row(c, tag + "A");
        assertEquals(tag + "A subject", text(r, R.id.card_subject));
        assertEquals("Rs. 30", text(r, R.id.card_price));
        ImageView image = (ImageView) r.findViewById(R.id.card_image);
        awaitTrue(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        RecyclerView list = (RecyclerView) c.findViewById(R.id.list);
        // Rows from other runs may appear, so the check only excludes this test's B and C.
        assertTrue(rows(list).stream().allMatch(x -> text(x, R.id.card_name).equals(tag + "A") || !text(x, R.id.card_name).startsWith(tag)));
    }

    @Test
    public void noCopiesForABranchAndSemester() throws Exception {
        // Expects no offered card for CV semester 8 on the server, so the empty-list toast
        // appears.
        openCards(startApp(tag, 0), "CV", 8);
        awaitToast("No Copies Found. Come back Later");
    }

    @Test
    public void aCardsDetailsOfferAReservation() throws Exception {
        card(tag + "A", "ME", 5, 30, true);
        // superFlag 0 opens the student view of Details, with a green reserve button.
        Details d = details(tag, 0, tag + "A");
        assertEquals(Arrays.asList(tag + "A", "5", "30", tag + "A subject", "Reserve A Copy"), Arrays.asList(text(d, R.id.dname),
                text(d, R.id.dsem), text(d, R.id.dprice), text(d, R.id.dsubject), text(d, R.id.res_del_btn)));
        assertEquals(d.getResources().getColor(R.color.green), ((ColorDrawable) d.findViewById(R.id.res_del_btn).getBackground()).getColor());
        assertNotNull(((BitmapDrawable) ((ImageView) d.findViewById(R.id.dimage)).getDrawable()).getBitmap());
    }

    @Test
    public void reservingACopyPaysForItOrdersItAndTellsTheAdmins() throws Exception {
        ParseObject s = student(tag, 100);
        ParseObject card = card(tag + "A", "ME", 5, 30, true);
        Details d = details(tag, 0, tag + "A");
        // Sets Sem -1, as admin login does, and a tagged USN, so that the new-order push can be
        // found in the log for this installation.
        ParseInstallation admin = ParseInstallation.getCurrentInstallation();
        admin.put("Sem", -1);
        admin.put("USN", tag + "admin");
        admin.save();
        click(d, "Reserve A Copy");
        awaitToast("Your Copy has been Reserved");
        s.fetch();
        // 100 minus the card's price of 30.
        assertEquals(70, s.getInt("Balance"));
        ParseObject o = ParseQuery.getQuery("orders").whereEqualTo("by_usn", tag).getFirst();
        assertEquals(Arrays.asList(card.getObjectId(), tag + " name", true, false, true), Arrays.asList(o.get("Xid"),
                o.get("by_name"), o.get("active_flag"), o.get("ready_flag"), o.get("showuser_flag")));
        awaitPush("A new Order!", tag + "admin");
    }

    @Test
    public void twoReservationsAtOnceBothPay() throws Exception {
        ParseObject s = student(tag, 100);
        card(tag + "A", "ME", 5, 30, true);
        Details first = details(tag, 0, tag + "A");
        // Two Details screens on the same card, each with its own reserve button.
        Details second = details(tag, 0, tag + "A");
        click(first, "Reserve A Copy");
        click(second, "Reserve A Copy");
        Thread.sleep(1000); // both read the balance before either saves
        // One toast per reservation.
        awaitEquals(2, ShadowToast::shownToastCount);
        s.fetch();
        // 100 minus 30 twice gives 40, and two orders exist, so both charges are kept.
        assertEquals(40, s.getInt("Balance"));
        assertEquals(2, ParseQuery.getQuery("orders").whereEqualTo("by_usn", tag).count());
    }

    @Test
    public void tooLittleCreditReservesNothing() throws Exception {
        ParseObject s = student(tag, 20);
        card(tag + "A", "ME", 5, 30, true);
        click(details(tag, 0, tag + "A"), "Reserve A Copy");
        // A balance of 20 is below the price of 30, so nothing is charged or ordered.
        awaitToast("Not enough Credit in your account");
        s.fetch();
        assertEquals(20, s.getInt("Balance"));
        assertEquals(0, ParseQuery.getQuery("orders").whereEqualTo("by_usn", tag).count());
    }

    @Test
    public void myAccountShowsTheStudentAndTheBalance() throws Exception {
        student(tag, 55);
        Homepage home = startApp(tag, 0);
        page(home, 1);
        // The balance comes from the server and is awaited; the other fields match both the saved
        // preferences and the seeded row.
        awaitEquals("55", () -> text(home, R.id.my_balance));
        assertEquals(Arrays.asList(tag + " name", tag, "9876543210", "CSE", "3"), Arrays.asList(text(home, R.id.my_name),
                text(home, R.id.my_usn), text(home, R.id.my_phone), text(home, R.id.my_branch), text(home, R.id.my_sem)));
    }

    @Test
    public void myOrdersShowEachOrdersStatus() throws Exception {
        // Three visible orders, one for each status, plus one with showuser_flag false that must
        // not be listed.
        ParseObject card = card(tag + "A", "ME", 5, 30, true);
        String printing = order(tag, card, true, false, true).getObjectId();
        String ready = order(tag, card, true, true, true).getObjectId();
        String received = order(tag, card, false, true, true).getObjectId();
        order(tag, card, true, false, false);
        Homepage home = startApp(tag, 0);
        page(home, 2);
        ListView list = (ListView) home.findViewById(R.id.listview_orders);
        // Exactly 3 rows, since the query filters out the hidden order.
        awaitEquals(3, () -> listed(list).size());
        List<String> rows = listed(list, R.id.view1, R.id.view2, R.id.status);
        // Rows arrive in the order the card lookups finish, so both sides are sorted before
        // comparing.
        rows.sort(null);
        // Active and not ready shows "Printing..", active and ready "Ready!", and inactive
        // "Received.".
        List<String> expected = new ArrayList<String>(Arrays.asList(tag + "A|" + printing + "|Printing..|",
                tag + "A|" + ready + "|Ready!|", tag + "A|" + received + "|Received.|"));
        expected.sort(null);
        assertEquals(expected, rows);
    }
}
