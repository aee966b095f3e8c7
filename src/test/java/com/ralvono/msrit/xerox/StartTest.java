package com.ralvono.msrit.xerox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTestBase {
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
