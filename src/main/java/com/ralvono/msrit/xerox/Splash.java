/*
 * Routes the app start by the saved login. With no stored password it opens Login; otherwise it
 * copies the saved role into the static SUPER_FLAG and opens Homepage. In both cases it then
 * finishes itself, so Back does not return here.
 */
package com.ralvono.msrit.xerox;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class Splash extends Activity {
    /**
     * Process-wide role flag read by Homepage: 1 selects the admin pages and any other value the
     * student pages.
     */
    public static int SUPER_FLAG = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences credentialsSharedPref = getSharedPreferences(Login.PREFS_NAME, MODE_PRIVATE);
        if (credentialsSharedPref.getString("password", null) == null) {
            startActivity(new Intent(this, Login.class));
        } else {
            SUPER_FLAG = credentialsSharedPref.getInt("super_flag", 0);
            startActivity(new Intent(this, Homepage.class));
        }
        finish();
    }
}
