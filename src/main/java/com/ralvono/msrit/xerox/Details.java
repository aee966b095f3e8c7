/*
 * Shows one card picked from the shared Cadapter.cards list and runs the screen's single action
 * button. What that button does depends on Splash.SUPER_FLAG. For a super user it clears the
 * card's Xflag on the Parse "Cards" row and returns to Homepage. For a student it charges the
 * card's price against the Balance on the student's "credentials" row, then saves an "orders" row
 * and sends a push to installations tagged Sem -1. The student path chains its network steps
 * through callbacks, so each step starts only after the step before it has succeeded.
 */
package com.ralvono.msrit.xerox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvono.msrit.xerox.model.Cards;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.List;

public class Details extends ActionBarActivity {

    TextView dname, dprice, dsub, dsem;
    ImageView dimage;
    Button res_del;
    private static App appInstance;
    /**
     * Index of the shown card in Cadapter.cards, parsed from the same extra that selects c.
     */
    int pos;
    /**
     * The card shown and acted on; del_res reads its id and price, so onCreate must set it before
     * the button is pressed.
     */
    Cards c;
    ParseObject ob;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        TextView dname = (TextView)findViewById(R.id.dname);
        TextView dsem = (TextView)findViewById(R.id.dsem);
        TextView dsub = (TextView)findViewById(R.id.dsubject);
        TextView dprice = (TextView)findViewById(R.id.dprice);
        ImageView dimage = (ImageView)findViewById(R.id.dimage);
        Button res_del = (Button)findViewById(R.id.res_del_btn);
        Bundle b = getIntent().getExtras();
         // The "object" extra carries the list index as a string, so "3" selects the fourth card;
         // the list must still hold that entry when this activity starts, or get throws.
         c = Cadapter.cards.get(Integer.parseInt(b.getString("object")));
        pos = Integer.parseInt(b.getString("object"));
        // Concatenating with "" turns numeric fields such as semester and price into a String, so
        // setText does not treat them as resource ids.
        dname.setText("" + c.name);
        dsem.setText("" + c.semester);
        dprice.setText("" + c.price);
        dsub.setText("" + c.subject);
        dimage.setImageBitmap(c.image);
        // SUPER_FLAG is 1 after a super login and 0 after a student login or sign-up, so the same
        // button is labelled as remove for super users and reserve for students.
        if(Splash.SUPER_FLAG==1){
            res_del.setText("Remove Card from List");
            res_del.setBackgroundColor(getResources().getColor(R.color.red));
        }else{
            res_del.setText("Reserve A Copy");
            res_del.setBackgroundColor(getResources().getColor(R.color.green));
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_details, menu);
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
    /**
     * Click handler for the action button; it branches on the same SUPER_FLAG test as onCreate, so
     * the action always matches the label.
     */
    public void del_res(View view) {
        if (Splash.SUPER_FLAG == 1) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Cards");
            try {

                // query.find() runs on the calling thread and waits for the server; if no row
                // matches, o.get(0) throws and the catch shows the generic error toast.
                query.whereEqualTo("objectId", c.id);
                List<ParseObject> o = query.find();
                // Only the Xflag field changes; the Cards row itself is kept.
                o.get(0).put("Xflag", false);
                o.get(0).saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            Toast.makeText(Details.this, "Removed succesfully", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), Homepage.class);
                            // CLEAR_TOP finishes the activities above an existing Homepage, so
                            // Back does not return to this card.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }else {
                            Toast.makeText(Details.this, "Something went Wrong! Try again!", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

            }catch(Exception e1){
                Toast.makeText(this,"Oops Something went wrong!",Toast.LENGTH_SHORT).show();
            }
        } else {
            // The dialog cannot be cancelled, and every branch of the chain below dismisses it, so
            // the user waits until the chain ends in success or an error toast.
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("Please Wait...");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            Thread mThread = new Thread() {
                @Override
                public void run() {
                    // The usn saved at login or sign-up decides which credentials row is charged.
                    final SharedPreferences credentialsSharedPref = getSharedPreferences("Credentials", MODE_PRIVATE);
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("credentials");

                    query.whereEqualTo("USN", credentialsSharedPref.getString("usn", null));
                    query.getFirstInBackground(new GetCallback<ParseObject>() {
                        public void done(ParseObject object, ParseException e) {
                            if (e == null) {
                                int balance = object.getInt("Balance");
                                // Worked example: Balance 50 with price 20 passes, and the
                                // increment of -20 leaves 30; Balance 10 with price 20 fails,
                                // shows the credit toast and saves nothing.
                                if (balance >= c.price) {
                                    // increment records a relative change to Balance instead of
                                    // writing a total computed on the device.
                                    object.increment("Balance", -c.price);
                                    object.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e != null) {
                                                pd.dismiss();
                                                Toast.makeText(getApplicationContext(), "Try again!", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // The order is created only after the balance save has
                                            // succeeded; it links the card by Xid and the student
                                            // by the name and usn held in preferences.
                                            ParseObject order = new ParseObject("orders");

                                            order.put("Xid", c.id);
                                            order.put("by_name", credentialsSharedPref.getString("name", null));
                                            order.put("by_usn", credentialsSharedPref.getString("usn", null));
                                            // New orders start active, not ready and visible to
                                            // the user, which OrderAdapter shows as Printing..
                                            order.put("active_flag", true);
                                            order.put("ready_flag", false);
                                            order.put("showuser_flag", true);
                                            order.saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    if (e == null) {
                                                        pd.dismiss();
                                                        Toast.makeText(getApplicationContext(), "Your Copy has been Reserved", Toast.LENGTH_SHORT).show();
                                                        // Login tags installations with Sem -1 only for
                                                        // super users, so this query sends the new-order
                                                        // notice to those devices alone.
                                                        ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
                                                        pushQuery.whereEqualTo("Sem", -1); // Set our Installation query
                                                        ParsePush push = new ParsePush();
                                                        push.setQuery(pushQuery); // Set our Installation query
                                                        push.setMessage("A new Order!");
                                                        push.sendInBackground();
                                                    } else {
                                                        pd.dismiss();
                                                        Toast.makeText(getApplicationContext(), "Please Try again Later!", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    pd.dismiss();
                                    Toast.makeText(getApplicationContext(), "Not enough Credit in your account", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                pd.dismiss();
                                Toast.makeText(getApplicationContext(), "Please Try again Later!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            };
            mThread.start();
        }

    }
}
