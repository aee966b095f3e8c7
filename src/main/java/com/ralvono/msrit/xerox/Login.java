/*
 * Signs in either a student, against the Parse "credentials" class by USN, or a super user,
 * against the "Clients" class by name, by comparing the typed password with the stored Password
 * field. On success it writes the user's details to the "Credentials" shared preferences and sets
 * Splash.SUPER_FLAG. It also tags the current ParseInstallation with Sem, USN and Branch so pushes
 * can target the device, then opens Homepage and finishes. super_login and student_login swap
 * between the two form layouts inside this one activity, so each form's handler finds its
 * EditTexts only while its layout is shown.
 */
package com.ralvono.msrit.xerox;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

public class Login extends ActionBarActivity {
    Button loginButton;
    /**
     * Same name as the "Credentials" literal passed to getSharedPreferences here, in SignUp and in
     * Details, so all three use one preferences file.
     */
    public static final String PREFS_NAME = "Credentials";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Looked up once, from the student layout loaded here.
        loginButton = (Button) findViewById(R.id.login_button);
    }

    public void signUp(View v){
        Log.i("Login", "Sign up button clicked");
        Intent i1 = new Intent(this, SignUp.class);
        startActivity(i1);
    }

    public void super_login_btn(View view){
        // These ids belong to the super_login layout, so this handler works only after super_login
        // has swapped that layout in.
        final EditText sname = (EditText) findViewById(R.id.super_name_edit_text);
        final EditText spass = (EditText) findViewById(R.id.super_password_edit_text);
        final String s1 = sname.getText().toString();
        final String s2 = spass.getText().toString();
        // An empty name or password is rejected on the device before any network call.
        if (s1.length() != 0 && s2.length() != 0) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Clients");
            query.whereEqualTo("name", s1);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    // getFirstInBackground passes a null object both when no row matches and when
                    // the query fails, so both show the same Login Error.
                    if (object == null) {
                        Toast.makeText(Login.this,"Login Error",Toast.LENGTH_SHORT).show();
                    } else {

                            String userpassword = object.getString("Password");
                            // Exact string comparison with the stored Password, so a difference in
                            // case or a trailing space fails.
                            if(userpassword.equals(s2)){
                                SharedPreferences credentialsSharedPref = getSharedPreferences("Credentials", MODE_PRIVATE);
                                SharedPreferences.Editor credentialsEditor = credentialsSharedPref.edit();
                                credentialsEditor.putString("name", "" + s1);
                                credentialsEditor.putString("password", "" + s2);
                                // super_flag is stored together with the in-memory
                                // Splash.SUPER_FLAG, which Details reads to choose between remove
                                // and reserve.
                                credentialsEditor.putInt("super_flag", 1);
                                Splash.SUPER_FLAG = 1;
                                credentialsEditor.apply();
                                ParseInstallation pi = ParseInstallation.getCurrentInstallation();
                                pi.put("Sem", -1); //This will help me in sending messages only to the super_admins
                                // USN and Branch get the fixed value "super", so these
                                // installations do not carry any student's values.
                                pi.put("USN","super");
                                pi.put("Branch","super");
                                pi.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if(e!=null){
                                            Toast.makeText(Login.this,"ERROR!!",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                // Homepage starts without waiting for the installation save, whose
                                // failure only shows a toast; finish() removes Login from the back
                                // stack.
                                Intent i1 = new Intent(Login.this, Homepage.class);
                                startActivity(i1);
                                finish();
                            }else{
                                Toast.makeText(Login.this,"Authentication Error",Toast.LENGTH_SHORT).show();
                            }

                    }
                }
            });
        }else{
            Toast.makeText(this,"Please Enter Valid details",Toast.LENGTH_SHORT).show();
        }
    }

    public void login(View v){
        final EditText usn = (EditText) findViewById(R.id.usn_edit_text);
        final EditText pass = (EditText) findViewById(R.id.password_edit_text);
        final String s1 = usn.getText().toString();
        final String s2 = pass.getText().toString();
        if (s1.length() != 0 && s2.length() != 0) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("credentials");
            query.whereEqualTo("USN", s1);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    if (object == null) {
                       Toast.makeText(Login.this,"Login Error",Toast.LENGTH_SHORT).show();
                    } else {

                            String userpassword = object.getString("Password");
                            if (userpassword.equals(s2)) {
                                // Sem is read as an int and used for both the preferences and the
                                // installation tag, so push queries by semester reach this device.
                                int Sem = object.getInt("Sem");
                                SharedPreferences credentialsSharedPref = getSharedPreferences("Credentials", MODE_PRIVATE);
                                SharedPreferences.Editor credentialsEditor = credentialsSharedPref.edit();
                                credentialsEditor.putString("usn", "" + s1);
                                credentialsEditor.putString("password", "" + s2);
                                credentialsEditor.putString("name", "" + object.get("Name").toString());
                                credentialsEditor.putString("phone",object.getString("Phone"));
                                credentialsEditor.putInt("sem", Sem);
                                credentialsEditor.putString("branch", object.getString("Branch"));
                                // A student login clears the super role in both places, so a
                                // device last used by a super user switches back.
                                credentialsEditor.putInt("super_flag", 0);
                                Splash.SUPER_FLAG = 0;
                                credentialsEditor.apply();
                                ParseInstallation pi = ParseInstallation.getCurrentInstallation();
                                pi.put("Sem", Sem);
                                pi.put("USN","" + s1);
                                pi.put("Branch", object.getString("Branch"));
                                pi.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e != null) {
                                            Toast.makeText(Login.this,"Error!",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                Intent i = new Intent(Login.this,Homepage.class);
                                startActivity(i);
                                finish();
                            } else {
                                Toast.makeText(Login.this,"Authentication Error",Toast.LENGTH_SHORT).show();
                            }

                    }
                }
            });
        }else{
            Toast.makeText(this,"Please Enter Valid details",Toast.LENGTH_SHORT).show();
        }



    }

    /**
     * Replaces the whole content view instead of starting an activity, so anything typed on the
     * other form is lost.
     */
    public void super_login(View view) {
       setContentView(R.layout.super_login);
    }

    public void student_login(View view) {
        setContentView(R.layout.activity_login);
    }


    /**
     * Returns true without inflating any menu, so no items are added to the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
