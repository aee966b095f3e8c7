/*
 * Lets the operator top up one student's balance. The student's USN arrives in the EXTRA_TEXT
 * extra. update_balance fetches that student's credentials row into student_credentials and shows
 * the name, USN and balance. The plus and minus buttons step the amount typed in add_e. add_money
 * adds that amount to the stored Balance, saves it, pushes a credit message to the student's
 * devices and then reloads the balance. add_money does nothing until update_balance has returned
 * the row.
 */
package com.ralvono.msrit.xerox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

public class addmoney extends ActionBarActivity {
    /**
     * Amount last parsed from add_e; every button handler re-reads the field into it first, so
     * typed edits are always picked up.
     */
    int x=0;
    EditText add_e;
    TextView aname,ausn;
    TextView abal;
    String usn;
    /**
     * Row loaded by update_balance; it stays null until the query succeeds, which keeps add_money
     * from saving.
     */
    ParseObject student_credentials;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addmoney);
        getSupportActionBar().setTitle("Add Money");
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(Intent.EXTRA_TEXT)) {
                this.usn = intent.getStringExtra(Intent.EXTRA_TEXT);
            }
        }

        add_e=(EditText)findViewById(R.id.add_edit);
        aname=(TextView)findViewById(R.id.a_name);
        ausn=(TextView)findViewById(R.id.a_usn);
        abal=(TextView)findViewById(R.id.my_balance);
        update_balance();
    }
    public void update_balance(){
        ParseQuery<ParseObject> query=ParseQuery.getQuery("credentials");
        // this.usn is null when the activity was started without the EXTRA_TEXT extra.
        query.whereEqualTo("USN", this.usn);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
                                       @Override
                                       public void done(ParseObject ob, ParseException e) {
                                           if (e == null) {
                                               // Keep the fetched row so add_money can increment
                                               // and save this same object.
                                               student_credentials = ob;
                                               abal.setText("" + ob.getInt("Balance"));
                                               aname.setText(ob.getString("Name"));
                                               ausn.setText(ob.getString("USN"));
                                           } else {
                                               Toast.makeText(addmoney.this, "Something went wrong!Try again Later", Toast.LENGTH_SHORT).show();
                                           }
                                       }
                                   }
        );
    }
    public void plus(View view){
        // An empty field counts as 0, so pressing plus on an empty field shows 1.
        if(add_e.getText()==null || add_e.getText().toString().length()==0){
            x=0;
        } else {
            x=Integer.parseInt(add_e.getText().toString());
        }
        x=x+1;
        add_e.setText(""+x);
    }
    public void minus(View view){
        if(add_e.getText()==null || add_e.getText().toString().length()==0){
            x=0;
        } else {
            x=Integer.parseInt(add_e.getText().toString());
        }
        // Stops at 0: when the field holds 0 the text is left unchanged rather than going to -1.
        if(x!=0) {
            x=x-1;
            add_e.setText(""+x);
        }
    }
    public void add_money(View view){
        if(add_e.getText()==null || add_e.getText().toString().length()==0){
            x=0;
        } else {
            x=Integer.parseInt(add_e.getText().toString());
        }
        if(x!=0 && student_credentials!=null){
            // Copy to a final local so the save callback and push message use the amount that was
            // saved, even though x and the field change before the callback runs.
            final int amount=x;
            student_credentials.increment("Balance",amount);
            student_credentials.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if(e==null){
                        Toast.makeText(addmoney.this,"Succesfully Updated",Toast.LENGTH_SHORT).show();
                        ParseQuery<ParseInstallation> pushQuery = ParseInstallation
                                .getQuery();
                        pushQuery.whereEqualTo("USN", usn);
                        ParsePush push = new ParsePush();
                        push.setQuery(pushQuery);
                        push.setMessage("Rs. "+amount+" has been credited to your Account");
                        push.sendInBackground();


                        // Re-fetch the row so the shown balance is the saved total; for example, a
                        // balance of 50 plus an added 20 shows 70.
                        update_balance();
                    }
                    else{
                        Toast.makeText(addmoney.this,"Failed to Update!Try again",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The field is reset as soon as the save is started, not when it finishes.
            add_e.setText("0");
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
