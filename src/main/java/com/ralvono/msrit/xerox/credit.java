/*
 * Shows every student credentials row as a list of name, balance and USN, and opens addmoney for
 * the tapped student with that student's USN in the EXTRA_TEXT extra. The list and its click
 * handler are set up only once the background query succeeds; on failure the list stays empty and
 * a toast is shown.
 */
package com.ralvono.msrit.xerox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvono.msrit.xerox.model.Student;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class credit extends Fragment {
    /**
     * The field outlives the fragment's view, so it is cleared each time onCreateView runs;
     * otherwise students would be listed twice when the view is rebuilt.
     */
    public List<Student> students=new ArrayList<Student>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View rootview= inflater.inflate(R.layout.fragment_credit, container, false);
        students.clear();
        final ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("credentials");
        // Asks for no row cap instead of the query's default limit, so all students are fetched in
        // one call.
        query.setLimit(Integer.MAX_VALUE);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> studs, ParseException e) {
                if(e==null){
                for(int i=0;i<studs.size();i++){
                    Student s=new Student();
                    s.name=studs.get(i).getString("Name");
                    s.balance=studs.get(i).getInt("Balance");
                    s.usn=studs.get(i).getString("USN");
                    students.add(s);
                }

                final StudentAdapter mAdapter = new StudentAdapter(students,rootview.getContext());

                ListView listView = (ListView) rootview.findViewById(R.id.listview);
                listView.setAdapter(mAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // Reads from the adapter, which was built on the students list, so the
                        // position maps to the tapped row.
                        Student s=mAdapter.getItem(position);
                        String usn=s.usn;
                        Intent intent=new Intent(getActivity(),addmoney.class)
                                .putExtra(Intent.EXTRA_TEXT,usn);
                        startActivity(intent);
                    }
                });

                }
                else{
                    Toast.makeText(rootview.getContext(),"Something went wrong! Try again",Toast.LENGTH_SHORT).show();
                }
            }
        });


        return rootview;
    }




}
