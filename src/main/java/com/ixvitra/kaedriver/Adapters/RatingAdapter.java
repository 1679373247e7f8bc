/*
 * Turns a list of trip ratings into list rows showing a date, a comment and a star count. The same
 * list is handed to ArrayAdapter and also kept here, and both getCount and getView read the kept
 * list.
 */
package com.ixvitra.kaedriver.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixvitra.kaedriver.Models.TripRating;
import com.ixvitra.kaedriver.R;

import java.util.List;

public class RatingAdapter extends ArrayAdapter<TripRating> {

    private List<TripRating> ratings;

    public RatingAdapter(Context context, List<TripRating> _ratings) {
        super(context, 0, _ratings);
        this.ratings = _ratings;
    }

    @Override
    public int getCount() {
        return this.ratings.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder = new ViewHolder();

        // A new row is inflated on every call; the view passed in is never reused.
        View rating_view = mInflater.inflate(R.layout.rating_layout,null,true);

        viewHolder.date = (TextView) rating_view.findViewById(R.id.tv_rating_date);
        viewHolder.comment = (TextView) rating_view.findViewById(R.id.tv_rating_comment);
        viewHolder.ratingBar = (RatingBar) rating_view.findViewById(R.id.rb_driver);

        TripRating info = this.ratings.get(i);

        viewHolder.date.setText(info.getDate());
        viewHolder.comment.setText(info.getDescription());
        // intValue() keeps only the whole part of the rating, so a fractional rating shows as the
        // lower whole star count.
        viewHolder.ratingBar.setRating(info.getRating().intValue());

        return rating_view;
    }

    private static class ViewHolder{
        TextView date, comment;
        RatingBar ratingBar;
    }

}
