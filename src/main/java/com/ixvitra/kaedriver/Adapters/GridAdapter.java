/*
 * Shows a grid of cells, each pairing a label from one array with the image resource at the same
 * index in a second array. getCount takes the cell count from the label array, and getView fills
 * either a recycled cell or a newly inflated gridview_layout with that position's text and image.
 */
package com.ixvitra.kaedriver.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitra.kaedriver.R;

public class GridAdapter extends BaseAdapter{

    private Context _context;
    /**
     * Labels for the cells; the length of this array sets how many cells the grid has.
     */
    private final String[] gvString;

    //Defined Array values to show in gridview
    private final int[] gvImageId ;

    public GridAdapter(Context context, String[] gvString, int[] gvImageId) {
        this._context = context;
        this.gvString = gvString;
        this.gvImageId = gvImageId;
    }

    @Override
    public int getCount() {
        return gvString.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridView;

        // A null view means there is no cell to recycle, so a new one is inflated; otherwise the
        // cell passed in is refilled in place.
        if (view == null) {

            gridView = new View(_context);

            // get layout from gridview_layout.xml
            gridView = inflater.inflate(R.layout.gridview_layout, null);

        } else {
            gridView = view;
        }

        // set value into textview
        TextView textView = (TextView) gridView
                .findViewById(R.id.gv_text);
        textView.setText(gvString[i]);
        // set image for this position
        ImageView imageView = (ImageView) gridView
                .findViewById(R.id.gv_image);


        imageView.setImageResource(gvImageId[i]);

        return gridView;

    }

}
