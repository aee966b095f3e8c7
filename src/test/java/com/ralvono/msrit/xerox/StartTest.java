/*
 * Checks Splash's routing: no saved login opens Login, and a saved login with super_flag 0 or 1
 * opens Homepage, with that role's three pages in menu order.
 */
package com.ralvono.msrit.xerox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void withNoSavedLoginSplashOpensLogin() {
        assertTrue(startApp(null, 0) instanceof Login);
    }

    /** A saved login opens Homepage in its role, whose menu switches between that role's pages. */
    private void assertHomepage(int superFlag, Class<?>... pages) {
        // startApp writes super_flag, which Splash copies into the static flag that Homepage
        // reads.
        Homepage home = startApp(tag, superFlag);
        assertEquals(superFlag, Splash.SUPER_FLAG);
        for (int i = 0; i < pages.length; i++) {
            // Each index is opened through the menu, so the expected classes must follow the order
            // of Homepage's titles.
            assertEquals(pages[i], page(home, i).getClass());
        }
    }

    @Test
    public void aSavedStudentLoginOpensTheStudentsHomepage() {
        assertHomepage(0, FilterFragment.class, myAccount.class, myOrders.class);
    }

    @Test
    public void aSavedAdminLoginOpensTheAdminsHomepage() {
        assertHomepage(1, FilterFragment.class, credit.class, pending_copies.class);
    }
}
