/*
 * Lists the logged-in student's visible orders by chaining two background Parse queries. The first
 * fetches orders whose by_usn is the USN saved in the Login preferences and whose showuser_flag is
 * true. For each result, a second query looks up its card to get the name, and only then is the
 * order added to the list and a new OrderAdapter set. Rows therefore appear one at a time, in the
 * order the card lookups finish, and an order whose card lookup fails is not shown; a toast
 * appears instead.
 */
package com.ralvono.msrit.xerox;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvono.msrit.xerox.model.Orders;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class myOrders extends Fragment {
    /**
     * Kept on the fragment and cleared each time the view is created, so rows from an earlier view
     * are not repeated.
     */
    public List<Orders> order_list = new ArrayList<Orders>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootview = inflater.inflate(R.layout.fragment_my_orders, container, false);
        final ListView listView = (ListView) rootview.findViewById(R.id.listview_orders);
        order_list.clear();
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("orders");
        query.whereEqualTo("by_usn", getContext().getSharedPreferences(Login.PREFS_NAME, Context.MODE_PRIVATE).getString("usn", null));
        query.whereEqualTo("showuser_flag", true);
        // Raises the result cap to the largest int so the query is not cut off at Parse's default
        // limit.
        query.setLimit(Integer.MAX_VALUE);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    for (ParseObject ob : objects) {
                        // Final so the inner callback, which runs later, can fill in x_name and
                        // add this same object.
                        final Orders o = new Orders();
                        o.rid = ob.getObjectId();
                        o.xid = ob.getString("Xid");
                        o.ready_flag = ob.getBoolean("ready_flag");
                        o.active_flag = ob.getBoolean("active_flag");
                        ParseQuery<ParseObject> q = new ParseQuery<ParseObject>("Cards");
                        q.whereEqualTo("objectId", o.xid);
                        q.getFirstInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object, ParseException e) {
                                if (e == null) {
                                    o.x_name = object.getString("Xname");
                                    order_list.add(o);
                                    // A new adapter is set after every card lookup, so the list
                                    // grows as each lookup returns; e.g. three orders give three
                                    // adapter swaps, and the last one shows all three.
                                    listView.setAdapter(new OrderAdapter(order_list, rootview.getContext()));
                                } else {
                                    Toast.makeText(rootview.getContext(), "Couldnt retreive the orders! Try again", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } else {
                    Toast.makeText(rootview.getContext(), "Something went wrong! try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootview;
    }
}
