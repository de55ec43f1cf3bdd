/*
 * Shows each route step as a list row whose layout depends on the step's type: boarding, transfer
 * or unboarding. Each row takes its colours from the line's colour string through Color.parseColor
 * and names the stations involved. The row view carries its step as its tag. Only unboarding rows
 * are enabled.
 */
package br.gov.sp.cptm.mobile.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.gov.sp.cptm.mobile.R;
import br.gov.sp.cptm.mobile.model.RouteStep;

import java.util.List;

/**
 * Populates the Route Results List View Elements
 *
 */
public class RouteResultListAdapter extends ArrayAdapter<RouteStep> {

    /**
     * Used to get the inflater for every row.
     */
    private Context context;
    /**
     * The list passed to the superclass as well; positions index straight into it.
     */
    private List<RouteStep> data;

    /**
     * Instantiates a new RouteResultListAdapter
     *
     * @param context          the context
     * @param layoutResourceId the layout resource id
     * @param data             the data
     */
    public RouteResultListAdapter(Context context, int layoutResourceId, List<RouteStep> data) {

        super(context, layoutResourceId, data);
        this.context = context;
        this.data = data;
    }

    /**
     * Bind the correct data to each view's elements
     *
     * @param position    the position to bind the data to
     * @param convertView the current view
     * @param parent      the parent view group
     * @return the screen's view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type of the step at this position decides which row layout is used.
        RouteStep step = data.get(position);

        LayoutInflater inflater = LayoutInflater.from(this.context);
        // For a type other than the three handled below, the incoming convertView is returned
        // unchanged.
        View v = convertView;

        if (step.getType().equalsIgnoreCase("board")) {
            // A fresh row is inflated on every call instead of reusing convertView, because a
            // recycled row may have been built from either of the other two layouts.
            v = inflater.inflate(R.layout.route_results_row_boarding, parent, false);

            TextView txtLine = (TextView) v.findViewById(R.id.txtLineAName);
            TextView txtTrainStation = (TextView) v.findViewById(R.id.txtStationAName);
            LinearLayout layStationIconHeader = (LinearLayout) v.findViewById(R.id.stationIconHeader);
            LinearLayout layStationIcon = (LinearLayout) v.findViewById(R.id.stationIcon);

            // The boarding row shows the line name in the line's colour, paints both icon blocks
            // with that colour and names the boarding station.
            txtLine.setText(step.getTrainLine().getFullname());
            txtLine.setTextColor(Color.parseColor(step.getTrainLine().getLineColor()));
            layStationIconHeader.setBackgroundColor(Color.parseColor(step.getTrainLine().getLineColor()));
            layStationIcon.setBackgroundColor(Color.parseColor(step.getTrainLine().getLineColor()));
            txtTrainStation.setText(step.getTrainStation().getName());

            v.setTag(step);
        } else if (step.getType().equalsIgnoreCase("transfer")) {

            v = inflater.inflate(R.layout.route_results_row_transfer, parent, false);

            TextView txtLine = (TextView) v.findViewById(R.id.txtConnection);
            txtLine.setText(R.string.routes_transfer_text);

            LinearLayout layStationIconA = (LinearLayout) v.findViewById(R.id.stationAIcon);
            LinearLayout layStationIconB = (LinearLayout) v.findViewById(R.id.stationBIcon);
            LinearLayout layStationIconBHeader = (LinearLayout) v.findViewById(R.id.stationBIconHeader);

            TextView txtLineB = (TextView) v.findViewById(R.id.txtLineBName);
            TextView txtStationA = (TextView) v.findViewById(R.id.txtStationAName);
            TextView txtStationB = (TextView) v.findViewById(R.id.txtStationBName);

            // Side A shows the step's own station and line; side B shows the transfer station and
            // the line transferred to.
            layStationIconA.setBackgroundColor(Color.parseColor(step.getTrainLine().getLineColor()));
            txtLineB.setText(step.getTransferTo().getFullname());
            txtLineB.setTextColor(Color.parseColor(step.getTransferTo().getLineColor()));
            layStationIconBHeader.setBackgroundColor(Color.parseColor(step.getTransferTo().getLineColor()));
            layStationIconB.setBackgroundColor(Color.parseColor(step.getTransferTo().getLineColor()));
            txtStationA.setText(step.getTrainStation().getName());
            txtStationB.setText(step.getTransferStation().getName());

            v.setTag(step);

        } else if (step.getType().equalsIgnoreCase("unboard")) {

            // The unboarding row shows only the station name and the line colour.
            v = inflater.inflate(R.layout.route_results_row_unboarding, parent, false);

            TextView txtTrainStation = (TextView) v.findViewById(R.id.txtStationAName);
            LinearLayout layStationIcon = (LinearLayout) v.findViewById(R.id.stationIcon);

            txtTrainStation.setText(step.getTrainStation().getName());
            layStationIcon.setBackgroundColor(Color.parseColor(step.getTrainLine().getLineColor()));

            v.setTag(step);
        }

        return v;
    }

    @Override
    public boolean isEnabled(int position) {

        RouteStep step = data.get(position);

        // Only unboarding rows can be selected; boarding and transfer rows are displayed but stay
        // disabled.
        if (step.getType().equalsIgnoreCase("unboard")) {
            return true;
        } else {
            return false;
        }
    }

}
