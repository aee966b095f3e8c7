/*
 * Shows the signed-in student's profile from the "Credentials" shared preferences and fetches
 * their current balance from the credentials row with the same USN. Name, phone and branch fall
 * back to placeholder text, and sem to -1, when they were never stored; the balance is filled in
 * only if the lookup returns a row.
 */
package com.ralvono.msrit.xerox;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class myAccount extends Fragment {
    TextView name,usn,sem,branch,phone;
    TextView balance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootview=inflater.inflate(R.layout.fragment_my_account, container, false);
        Context context=rootview.getContext();
        SharedPreferences credentialsSharedPref=context.getSharedPreferences("Credentials",Context.MODE_PRIVATE);
        // Null when no USN was stored, and that null is also what the balance query then searches
        // for.
        String USN=credentialsSharedPref.getString("usn",null);
        name=(TextView)rootview.findViewById(R.id.my_name);
        usn=(TextView)rootview.findViewById(R.id.my_usn);
        phone=(TextView)rootview.findViewById(R.id.my_phone);
        branch=(TextView)rootview.findViewById(R.id.my_branch);
        sem=(TextView)rootview.findViewById(R.id.my_sem);
        balance=(TextView)rootview.findViewById(R.id.my_balance);
        usn.setText(USN);
        // Concatenating with "" turns the int into text, so an unset sem shows as "-1".
        sem.setText(""+credentialsSharedPref.getInt("sem",-1));
        name.setText(""+credentialsSharedPref.getString("name","name not set"));
        phone.setText(""+credentialsSharedPref.getString("phone","phone not set"));
        branch.setText(""+credentialsSharedPref.getString("branch","branch not set"));
        ParseQuery<ParseObject> query=ParseQuery.getQuery("credentials");
        query.whereEqualTo("USN",USN);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                // Only a null row triggers the toast; when a row is returned its Balance is shown
                // as text, so 120 becomes "120".
                if(object==null){
                    Toast.makeText(rootview.getContext(),"User Not identified",Toast.LENGTH_SHORT).show();
                }
                else{
                    balance.setText(object.get("Balance").toString());
                }
            }
        });

        return rootview;
    }

}
