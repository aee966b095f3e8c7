/*
 * Lists the photocopy cards on offer for one semester and branch. These come from the "sem" int
 * and "branch" string extras, which must be present because the title is built from them; for
 * example, 3 and "CSE" give "3 CSE". Matching Cards rows with Xflag true are turned into Cards
 * objects, put in a Cadapter and shown in a vertical RecyclerView. Each card's image file is
 * downloaded afterwards on its own and decoded into the card, and the shared adapter is told to
 * redraw as each image arrives.
 */
package com.ralvono.msrit.xerox;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ralvono.msrit.xerox.model.Cards;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class cardsdisplay extends ActionBarActivity {
    /**
     * Static so the image callbacks can reach the adapter; it is replaced each time the query
     * returns.
     */
    public static Cadapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardsdisplay);

        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Final so the query callback can fill it before handing it to Cadapter.
        final List<Cards> cardslist = new ArrayList<Cards>();//defining the list locally
        Intent i = getIntent();
        Bundle b = i.getExtras();
        getSupportActionBar().setTitle(b.getInt("sem")+" "+b.getString("branch"));
        int sem = b.getInt("sem");
        String branch = b.getString("branch");
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Cards");
        query.whereEqualTo("Xflag", true);
        query.whereEqualTo("Xsem", sem);
        query.whereEqualTo("Xbranch", branch);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    if(objects.size()!=0) {
                        for (int i = 0; i < objects.size(); i++) {
                            final ParseObject ob1 = objects.get(i);
                            final Cards card = new Cards();
                            card.id=ob1.getObjectId();
                            card.name=ob1.getString("Xname");
                            card.price=ob1.getInt("Xprice");
                            card.semester=ob1.getInt("Xsem");
                            card.subject=ob1.getString("Xsubject");
                            // A missing Ximage makes the call below throw; the catch then skips
                            // adding this card and shows a toast, so such cards are not listed.
                            ParseFile ximage = (ParseFile) ob1.get("Ximage");
                            try {
                                ximage.getDataInBackground(new GetDataCallback() {
                                    @Override
                                    public void done(byte[] data, ParseException e) {
                                        if(e==null){
                                            // The card object was already added to cardslist, so
                                            // setting its image and notifying the adapter updates
                                            // that row in place.
                                            Bitmap bMap = BitmapFactory
                                                    .decodeByteArray(data, 0, data.length);
                                            card.image=bMap;
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                                cardslist.add(card);
                            } catch (Exception e1) {
                                Toast.makeText(getApplicationContext(), "Error Retrieving Image", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The adapter is built once, after the loop, so the cards show with their
                        // text at once and their images fill in later as the downloads finish.
                        mAdapter = new Cadapter(cardslist, getApplicationContext());
                        mRecyclerView.setAdapter(mAdapter);
                    }
                    else {
                        // A successful query with no matching rows sets no adapter, so the list
                        // stays empty.
                        Toast.makeText(getApplicationContext(), "No Copies Found. Come back Later", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Network Error! Please try again Later", Toast.LENGTH_SHORT).show();
                }
            }
        });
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
