/*
 * Works through active photocopy orders. Orders with active_flag true are fetched, and for each
 * one a second query looks up its card by Xid to fill in the copy name; an order is listed only
 * once that lookup succeeds. Tapping a row opens a dialog. Marking the copy ready sets ready_flag,
 * and marking it delivered clears active_flag and drops the row. Each change is saved to the
 * orders row and followed by a push to the devices registered with the student's USN.
 */
package com.ralvono.msrit.xerox;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvono.msrit.xerox.model.Orders;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class pending_copies extends Fragment {
    /**
     * Kept across view rebuilds, so it is cleared in onCreateView before reloading.
     */
    public List<Orders> pending_list=new ArrayList<Orders>();

    /**
     * Stays null until the first card lookup succeeds; rows can only be tapped after that, since
     * the list view has no adapter before then.
     */
    OAdapter mAdapter=null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootview=inflater.inflate(R.layout.fragment_pending_copies, container, false);
        final ListView listView=(ListView)rootview.findViewById(R.id.listview_super_order);
        pending_list.clear();
        ParseQuery<ParseObject> query=new ParseQuery<ParseObject>("orders");
        query.whereEqualTo("active_flag",true);
        // Lifts the default row limit so all active orders come back in one query.
        query.setLimit(Integer.MAX_VALUE);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {

                if(e==null){
                    for(int i=0;i<objects.size();i++){
                        // Final so the nested lookup callback can complete this order and add it
                        // to the list later.
                        final Orders o=new Orders();
                        o.rid=objects.get(i).getObjectId();
                        o.by_name=objects.get(i).getString("by_name");
                        o.by_usn=objects.get(i).getString("by_usn");
                        o.xid=objects.get(i).getString("Xid");
                        o.ready_flag=objects.get(i).getBoolean("ready_flag");
                        o.active_flag=objects.get(i).getBoolean("active_flag");

                        ParseQuery<ParseObject> q=new ParseQuery<ParseObject>("Cards");
                        // Each order starts its own lookup, so rows appear in the order the
                        // lookups finish, not the order of the query results.
                        q.whereEqualTo("objectId",objects.get(i).getString("Xid"));
                        q.getFirstInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object, ParseException e) {
                                if(e==null){
                                    o.x_name=object.getString("Xname");
                                    pending_list.add(o);
                                    // The adapter is rebuilt and reattached on every successful
                                    // lookup, so after n orders it has been replaced n times, each
                                    // time given the whole list so far.
                                    mAdapter=new OAdapter(pending_list,rootview.getContext());
                                    listView.setAdapter(mAdapter);



                                }
                                else{
                                    Toast.makeText(rootview.getContext(),"Couldnt retreive the orders! Try again",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }

                }
                else {
                    Toast.makeText(rootview.getContext(),"Something went wrong! try again.",Toast.LENGTH_SHORT).show();
                }

            }
        });



        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                final Orders o=mAdapter.getItem(position);
                // The chosen item is matched by comparing its label, so these strings and the
                // checks below must stay in step.
                final CharSequence[] items = { "Copy Ready", "Copy Delivered", "Cancel" };

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(o.rid);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        if (items[item].equals("Copy Ready"))
                        {
                            try{
                            // A reference that carries only the order's objectId; saving it sends
                            // just the fields put on it and leaves the rest of the row as stored.
                            ParseObject po=ParseObject.createWithoutData("orders",o.rid);
                            po.put("ready_flag",true);
                            // The local flag is set before the save completes, so the row shows
                            // ready even if the save later fails.
                            o.ready_flag=true;
                            po.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if(e==null){
                                        ParseQuery<ParseInstallation> pushQuery = ParseInstallation
                                                .getQuery();
                                        // Only the student's devices registered with this USN get
                                        // the push.
                                        pushQuery.whereEqualTo("USN", o.by_usn);
                                        ParsePush push = new ParsePush();
                                        push.setQuery(pushQuery);
                                        push.setMessage("Photocopy with id "+o.rid+" is Ready");
                                        push.sendInBackground();

                                        //notify the user that the document is ready to be dispatched
                                    }
                                    else{
                                        Toast.makeText(rootview.getContext(),"Error!",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            }catch (Exception ex){
                                Toast.makeText(getContext(),"Error!",Toast.LENGTH_SHORT).show();
                            }

                            // Redraws straight away so the local ready_flag change shows without
                            // waiting for the save.
                            mAdapter.notifyDataSetChanged();
                        }
                        else if (items[item].equals("Copy Delivered"))
                        {
                            try{
                                ParseObject po=ParseObject.createWithoutData("orders",o.rid);
                                po.put("active_flag",false);

                                po.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if(e==null){
                                            // The row leaves the list only after the server
                                            // accepts the change; if the save fails, the order
                                            // stays listed and "Error!" is shown.
                                            pending_list.remove(o);
                                            mAdapter.notifyDataSetChanged();
                                            ParseQuery<ParseInstallation> pushQuery = ParseInstallation
                                                    .getQuery();
                                            pushQuery.whereEqualTo("USN", o.by_usn);
                                            ParsePush push = new ParsePush();
                                            push.setQuery(pushQuery);
                                            push.setMessage("Photocopy with id "+o.rid+" has been Collected");
                                            push.sendInBackground();
                                        }
                                        else{
                                            Toast.makeText(rootview.getContext(),"Error!",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }catch (Exception ex){
                                Toast.makeText(getContext(),"Error!",Toast.LENGTH_SHORT).show();
                            }

                            mAdapter.notifyDataSetChanged();
                        }
                        else if (items[item].equals("Cancel")) {
                            // Closes the dialog without changing the order.
                            dialog.dismiss();
                        }

                    }
                });
                builder.show();
            }
        });
        return rootview;
    }
}
