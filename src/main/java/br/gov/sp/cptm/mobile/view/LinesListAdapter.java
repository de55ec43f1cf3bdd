package br.gov.sp.cptm.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.gov.sp.cptm.mobile.R;
import br.gov.sp.cptm.mobile.model.TrainLine;

import java.util.List;

/**
 * Adapter used to populate the Available Lines form
 *
 */
public class LinesListAdapter extends ArrayAdapter<TrainLine> {

    private Context context;
    private int layoutResourceId;
    private List<TrainLine> data;

    /**
     * Instantiates a new list adapter
     *
     * @param context          the context
     * @param layoutResourceId the layout resource id
     * @param data             the data
     */

    public LinesListAdapter(Context context, int layoutResourceId, List<TrainLine> data) {

        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    /**
     * Bind the correct data to each view's elements
     *
     * @param position    the position to bind the data to
     * @param convertView the current view
     * @param parent      the parent view group
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        LineHolder holder;

        TrainLine currentLine = data.get(position);

        // A new row is inflated only when there is no recycled view. A reused row brings its
        // LineHolder back from the tag.
        if (row == null) {
            // The context passed to the constructor must be an Activity, or this cast fails.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new LineHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.lineName);
            row.setTag(holder);
        } else {
            holder = (LineHolder) row.getTag();
        }

        holder.txtTitle.setText(currentLine.getFullname());
        // The line color must be a string Color.parseColor accepts, such as "#RRGGBB". Otherwise
        // it throws IllegalArgumentException.
        holder.txtTitle.setTextColor(Color.parseColor(currentLine.getLineColor()));
        // Refreshed on every bind, because a recycled row may have shown another line.
        holder.lineId = currentLine.getLineId();

        return row;
    }
}
