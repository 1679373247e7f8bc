/*
 * Builds list rows for the driver's trips from orders. Each order supplies a trip item for the
 * price, customer id and distance, and a list of trip points for the addresses. getView inflates
 * trip_layout for every row and fills it from the order at that position.
 */
package com.ixvitra.kaedriver.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixvitra.kaedriver.Models.OrderClass;
import com.ixvitra.kaedriver.R;

import java.util.List;

public class TripAdapter extends ArrayAdapter<OrderClass> {

    private List<OrderClass> orders;

    public TripAdapter(Context context, List<OrderClass> objects) {
        super(context, 0, objects);
        this.orders = objects;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder = new ViewHolder();

        View trips = mInflater.inflate(R.layout.trip_layout,null,true);

        viewHolder.price = (TextView) trips.findViewById(R.id.tv_cell_price);
        viewHolder.customer_name = (TextView) trips.findViewById(R.id.tv_customer_name);
        viewHolder.distance = (TextView) trips.findViewById(R.id.tv_distance);
        viewHolder.pickup_pt = (TextView) trips.findViewById(R.id.tv_pickup_address);
        viewHolder.dropoff_pt = (TextView) trips.findViewById(R.id.tv_dropoff_trip);

        OrderClass info = this.orders.get(i);

        // The price gets an "R" prefix and the distance a " km" suffix; the customer id is turned
        // into text by joining it to an empty string.
        viewHolder.price.setText("R" + info.getTripItem().getEstCost());
        viewHolder.customer_name.setText(""+info.getTripItem().getCustomerId());
        viewHolder.distance.setText(info.getTripItem().getEstDistance() + " km");
        // This needs at least one trip point, because an order with an empty point list throws
        // here.
        viewHolder.pickup_pt.setText(info.getTripPoints().get(0).getStartAddress());

        // Two or more points show a fixed text instead of an address. For example, three points
        // give "Multiple Dropoff Locations", while a single point shows that point's end address.
        if (info.getTripPoints().size() >= 2){
            viewHolder.dropoff_pt.setText("Multiple Dropoff Locations");
        } else {
            viewHolder.dropoff_pt.setText(info.getTripPoints().get(0).getEndAddress());
        }

        return trips;
    }

    private static class ViewHolder{
        TextView price, distance, pickup_pt, dropoff_pt, customer_name;
    }
}
