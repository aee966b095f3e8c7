/*
 * Registers a student. It checks the form on the device, confirms that no "credentials" row
 * already has the USN, then creates one with Balance 0. Once that save succeeds, it stores the
 * same details in the "Credentials" preferences, marks the session as non-super, tags the current
 * ParseInstallation with Sem, USN and Branch, and opens Homepage. Each network step starts only
 * from the previous step's callback, so preferences are written only for an account the server has
 * saved.
 */
package com.ralvono.msrit.xerox;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

public class SignUp extends ActionBarActivity {
    /**
     * Bound once in onCreate; subSignUp reads their current text on each press.
     */
    EditText ename,epassword, eusn, ephone, esem;
    Spinner ebranch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

         ename = (EditText) findViewById(R.id.name_edit_text);
         ephone = (EditText) findViewById(R.id.mobile_number_edit_text);
         eusn= (EditText) findViewById(R.id.susn_edit_text);
         epassword = (EditText) findViewById(R.id.spassword_edit_text);
         esem = (EditText) findViewById(R.id.sem_edit_text);
         ebranch = (Spinner)findViewById(R.id.branch_edit_text);


    }

    /**
     * The checks run in a fixed order, and only the first one that fails shows a toast; nothing is
     * sent to the server unless all of them pass.
     */
    public void subSignUp(View view) {
        final String name = ename.getText().toString();
        final String phone = ephone.getText().toString();
        final String sem = esem.getText().toString();
        final String usn = eusn.getText().toString();
        final String pass = epassword.getText().toString();
        final String branch = ebranch.getSelectedItem().toString();
        if(usn.length()==0){
            Toast.makeText(this,"Enter Valid USN",Toast.LENGTH_SHORT).show();
        }else if (pass.length()==0){
            Toast.makeText(this,"Enter a password",Toast.LENGTH_SHORT).show();
        }else if(pass.length() < 8){
            Toast.makeText(this,"Password must be atleast 8 letters",Toast.LENGTH_SHORT).show();
        }else if(sem.length()==0){
            Toast.makeText(this,"Enter Semester",Toast.LENGTH_SHORT).show();
        }else if(sem.length()>1){
            Toast.makeText(this,"Enter Valid Semester",Toast.LENGTH_SHORT).show();
        }else if(phone.length() == 10 && phone.length()!=0){
            // The branch comes from the spinner, so it is empty only when the selected item's text
            // is empty.
            if(branch.length()==0){
                Toast.makeText(this,"Enter the branch",Toast.LENGTH_SHORT).show();
                return;
            }
            // Worked example: "5" becomes 5 and is stored as Sem on both the account row and the
            // installation.
            final int semi = Integer.parseInt(sem);
            ParseQuery<ParseObject> query = ParseQuery.getQuery("credentials");

            query.whereEqualTo("USN",usn);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    // A null object means the USN lookup returned no row, so a new account is
                    // created; a failed query also lands here.
                    if (object == null) {
                        ParseObject user = new ParseObject("credentials");
                        user.put("Name", name);
                        user.put("Sem", semi);
                        user.put("USN",usn);
                        user.put("Password",pass);
                        user.put("Phone",phone);
                        user.put("Branch",branch);
                        // New accounts start with zero Balance, so the reserve check in Details
                        // fails until Balance is raised.
                        user.put("Balance",0);
                        user.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if(e==null){
                                    SharedPreferences credentialsSharedPref = getSharedPreferences("Credentials", MODE_PRIVATE);
                                    SharedPreferences.Editor credentialsEditor = credentialsSharedPref.edit();
                                    credentialsEditor.putString("usn", "" + usn);
                                    credentialsEditor.putString("password", "" + pass);
                                    credentialsEditor.putInt("sem", semi);
                                    credentialsEditor.putString("branch", branch);
                                    credentialsEditor.putString("phone",phone);
                                    credentialsEditor.putString("name",name);
                                    credentialsEditor.putInt("super_flag", 0);
                                    Splash.SUPER_FLAG = 0;
                                    // commit writes the preferences synchronously before Homepage
                                    // starts, unlike the apply used in Login.
                                    credentialsEditor.commit();
                                    // Tagging the installation with Sem, USN and Branch lets
                                    // pushes that query these fields reach this device.
                                    ParseInstallation pi = ParseInstallation.getCurrentInstallation();
                                    pi.put("Sem", semi);
                                    pi.put("USN","" + usn);
                                    pi.put("Branch",branch);
                                    pi.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {

                                        }
                                    });
                                    Intent i = new Intent(SignUp.this,Homepage.class);
                                    startActivity(i);
                                    // finish() keeps the sign-up form out of the back stack once
                                    // the account exists.
                                    finish();
                                }else{
                                    Toast.makeText(SignUp.this, "Network Error! Try again Later", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        // An existing row with this USN blocks the registration, and nothing is
                        // saved.
                        Toast.makeText(SignUp.this,"USN is already Registered",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else{
            Toast.makeText(this,"Enter a Valid Contact number",Toast.LENGTH_SHORT).show();
        }
    }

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
