/*
 * Inflates a screen with one button per semester and a branch spinner. Each button opens
 * cardsdisplay with a semester number from 1 to 8 and the branch selected at the moment of the
 * click. The eight listeners differ only in their view id and sem value.
 */
package com.ralvono.msrit.xerox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

public class FilterFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, inflate returns the view without adding it, and the fragment
        // manager places it in container.
        View rootview= inflater.inflate(R.layout.fragment_filter, container, false);
        // Final so the listeners can read the spinner's selection when clicked, not when created.
        final Spinner s = (Spinner)rootview.findViewById(R.id.branchfilter);
        rootview.findViewById(R.id.first).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getContext(),cardsdisplay.class);
                // Every listener sends the same two extras: sem as an int and branch as the text
                // of the selected item, so the third button sends sem 3.
                i.putExtra("sem",1);
                i.putExtra("branch",s.getSelectedItem().toString());
                startActivity(i);
            }
        });
        rootview.findViewById(R.id.second).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getContext(),cardsdisplay.class);
                i.putExtra("sem",2);
                i.putExtra("branch",s.getSelectedItem().toString());
                startActivity(i);
            }
        });
        rootview.findViewById(R.id.third).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getContext(),cardsdisplay.class);
                i.putExtra("sem",3);
                i.putExtra("branch",s.getSelectedItem().toString());
                startActivity(i);
            }
        });
        rootview.findViewById(R.id.fourth).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getContext(),cardsdisplay.class);
                i.putExtra("sem",4);
                i.putExtra("branch",s.getSelectedItem().toString());
                startActivity(i);
            }
        });
        rootview.findViewById(R.id.fifth).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getContext(),cardsdisplay.class);
                i.putExtra("sem",5);
                i.putExtra("branch",s.getSelectedItem().toString());
                startActivity(i);
            }
        });
        rootview.findViewById(R.id.sixth).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getContext(),cardsdisplay.class);
                i.putExtra("sem",6);
                i.putExtra("branch",s.getSelectedItem().toString());
                startActivity(i);
            }
        });
        rootview.findViewById(R.id.seventh).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getContext(),cardsdisplay.class);
                i.putExtra("sem",7);
                i.putExtra("branch",s.getSelectedItem().toString());
                startActivity(i);
            }
        });
        // The eighth button is the last semester; no check on the branch happens here, and
        // cardsdisplay receives whatever item is selected.
        rootview.findViewById(R.id.eighth).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getContext(),cardsdisplay.class);
                i.putExtra("sem",8);
                i.putExtra("branch",s.getSelectedItem().toString());
                startActivity(i);
            }
        });

        return rootview;
    }
}
