/*
 * Renders each Orders item into a list_orders row with the card name, the rid and a three-state
 * status worked out from active_flag and ready_flag.
 */
package com.ralvono.msrit.xerox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvono.msrit.xerox.model.Orders;

import java.util.List;

class OrderAdapter extends ArrayAdapter<Orders> {

    private Context context;
    private List<Orders> OrdersList;

    //constructor, call on creation
    public OrderAdapter(List<Orders> OrderList, Context ctx) {
        super(ctx, R.layout.list_orders, OrderList);
        OrdersList = OrderList;
        context = ctx;
    }

    //called when rendering the list
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list offers no recycled view to reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_orders, parent, false);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.view1);
        TextView idView = (TextView) convertView.findViewById(R.id.view2);
        TextView status = (TextView) convertView.findViewById(R.id.status);
        ImageView image_s = (ImageView) convertView.findViewById(R.id.staus_image);
        //get the current item
        Orders o = OrdersList.get(position);

        //set the text to it
        tv.setText(o.x_name);
        idView.setText(o.rid);
        // Status mapping: active and not ready shows Printing.., active and ready shows Ready!,
        // and inactive shows Received. whatever ready_flag holds; an order created in Details
        // starts as active and not ready.
        if(o.active_flag){
            if(!o.ready_flag){
                image_s.setImageResource(R.drawable.scs_progress_bar);
                status.setText("Printing..");
            }else{
                image_s.setImageResource(R.drawable.green_tick);
                status.setText("Ready!");
            }
        }else{
                image_s.setImageResource(R.drawable.r3);
                status.setText("Received.");

        }

        //return the view to render on screen
        return convertView;
    }
}
