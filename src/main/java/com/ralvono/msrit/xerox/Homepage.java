/*
 * Shows the main screen as one activity that swaps fragments into the content area, picking the
 * admin or the student set of pages by Splash.SUPER_FLAG. The titles array serves as both the
 * options menu and the page index: each menu item's id is its position, and show maps that index
 * to a fragment and an action-bar title. SUPER_FLAG must already be set before onCreate runs, as
 * Splash does.
 */
package com.ralvono.msrit.xerox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

public class Homepage extends ActionBarActivity {
    String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Splash.SUPER_FLAG == 1) {
            titles = new String[]{"Copies", "Students' Credit", "Pending Copies"};
        } else {
            titles = new String[]{"Copies", "My Account", "My Orders"};
        }
        // Only on a fresh start; after recreation the fragment manager restores the fragment that
        // was shown, and adding page 0 here would replace it.
        if (savedInstanceState == null) {
            show(0);
        }
    }

    void show(int page) {
        Fragment f;
        if (page == 0) {
            f = new FilterFragment();
        } else if (Splash.SUPER_FLAG == 1) {
            // Index 1 gives the role's first page and any other index its second, so the menu
            // reaches only 0, 1 and 2.
            f = page == 1 ? new credit() : new pending_copies();
        } else {
            f = page == 1 ? new myAccount() : new myOrders();
        }
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f).commit();
        getSupportActionBar().setTitle(titles[page]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item's id equals its index, so onOptionsItemSelected can pass the id straight to
        // show.
        for (int i = 0; i < titles.length; i++) {
            menu.add(Menu.NONE, i, i, titles[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        show(item.getItemId());
        return true;
    }
}
