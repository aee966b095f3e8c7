package com.ralvono.msrit.xerox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.Test;

public class StartTest extends AppTestBase {
    private static Fragment page(Homepage home, int item) {
        shadowOf(home).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void withNoSavedLoginSplashOpensLogin() {
        assertTrue(startApp(null, 0) instanceof Login);
    }

    @Test
    public void aSavedStudentLoginOpensTheStudentsHomepage() {
        Homepage home = startApp(tag, 0);
        assertEquals(0, Splash.SUPER_FLAG);
        assertTrue(page(home, 0) instanceof FilterFragment);
        assertTrue(page(home, 1) instanceof myAccount);
        assertTrue(page(home, 2) instanceof myOrders);
    }

    @Test
    public void aSavedAdminLoginOpensTheAdminsHomepage() {
        Homepage home = startApp(tag, 1);
        assertEquals(1, Splash.SUPER_FLAG);
        assertTrue(page(home, 0) instanceof FilterFragment);
        assertTrue(page(home, 1) instanceof credit);
        assertTrue(page(home, 2) instanceof pending_copies);
    }
}
