/*
 * Turns a list of Student records into rows for a list view, one row per student showing the name,
 * the balance as "Rs. " followed by the number, and the USN. The same list is given to
 * ArrayAdapter, so getItem(position) and getView read the same entries.
 */
package com.ralvono.msrit.xerox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvono.msrit.xerox.model.Student;

import java.util.List;

class StudentAdapter extends ArrayAdapter<Student> {
    private List<Student> StudentList;
    private Context context;
    public StudentAdapter(List<Student> StudentList, Context ctx) {
        super(ctx, R.layout.list_students, StudentList);
        this.StudentList = StudentList;
        this.context = ctx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row is inflated only when the list view has no recycled row to reuse; a reused row
        // keeps its old texts until they are overwritten below.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_students, parent, false);
        }

        TextView tv = (TextView) view.findViewById(R.id.list_student_textview);
        TextView balanceView = (TextView) view.findViewById(R.id.list_balance_textview1);
        TextView usn=(TextView)view.findViewById(R.id.list_student_usn_textview);
        Student s = StudentList.get(position);
        tv.setText(s.name);
        balanceView.setText("Rs. " + s.balance);
        usn.setText(s.usn);


        return view;
    }

}
