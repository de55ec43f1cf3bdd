/*
 * Binds each station to a list row that shows its name, address, a line-coloured icon and a strip
 * of badges for connecting lines, bikes and accessibility. Row widgets are looked up once, when a
 * row is inflated, and kept in a StationHolder stored as the row's tag. When the list recycles a
 * row, that holder is reused. The badge strip is rebuilt on every bind, and every row is enabled.
 */
package br.gov.sp.cptm.mobile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.gov.sp.cptm.mobile.R;
import br.gov.sp.cptm.mobile.model.TrainLine;
import br.gov.sp.cptm.mobile.model.TrainStation;

import java.util.List;

/**
 * Populate the data for the particular station
 *
 */

public class StationListAdapter extends ArrayAdapter<TrainStation> {

    private Context context;
    /**
     * The row layout used for new rows; it must contain the stationIcon, stationName,
     * stationAddress and viewConnections views looked up below.
     */
    private int layoutResourceId;
    private List<TrainStation> data;

    /**
     * Instantiates the new Station List Adapter
     *
     * @param context          The context
     * @param layoutResourceId The layout resource id
     * @param data             The input data
     */

    public StationListAdapter(Context context, int layoutResourceId, List<TrainStation> data) {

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
        TrainStation station = data.get(position);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View v = null;
        // A new row gets its holder here, while a recycled row already carries one from an earlier
        // call, so the tag is read after both branches.
        if (convertView == null) {
            v = inflater.inflate(layoutResourceId, parent, false);

            StationHolder holder = new StationHolder();

            holder.stationIcon = (ViewGroup) v.findViewById(R.id.stationIcon);
            holder.txtTitle = (TextView) v.findViewById(R.id.stationName);
            holder.txtAddress = (TextView) v.findViewById(R.id.stationAddress);
            holder.layConnections = (LinearLayout) v.findViewById(R.id.viewConnections);

            v.setTag(holder);

        } else {
            v = convertView;
        }

        StationHolder holder = (StationHolder) v.getTag();

        // A recycled row still holds the badges of the station it showed before, so the strip is
        // emptied first.
        holder.layConnections.removeAllViews();

        // A null or empty connection list adds no line badges.
        if (station.getConnections() != null) {
            if (!station.getConnections().isEmpty()) {

                for (TrainLine cl : station.getConnections()) {
                    // Each connecting line gets its own badge, inflated from a separate layout and
                    // labelled with the line number.
                    TextView txtLine = (TextView) inflater.inflate(R.layout.connection_icon, null, false);
                    txtLine.setText(cl.getNumber());
                    // mutate() gives this badge its own background state, so setting its colour
                    // does not recolour other badges built from the same drawable resource.
                    GradientDrawable gd = (GradientDrawable) txtLine.getBackground().mutate();
                    gd.setColor(Color.parseColor(cl.getLineColor()));
                    holder.layConnections.addView(txtLine);
                }
            }
        }

        // A bike value of 1 adds a cycling icon after the line badges.
        if(station.getBike()==1){
            ImageView imageView = new ImageView(this.context);
            imageView.setImageResource(R.drawable.ic_cycling);

            // 5 dp converted to pixels for the current screen; at a density of 2.0 this is 10 px.
            int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, this.context.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            // The bike icon has no right margin, unlike the accessibility icon, which has margins
            // on all four sides.
            llp.setMargins(dp, dp, 0, dp);

            imageView.setLayoutParams(llp);

            holder.layConnections.addView(imageView);
        }

        // An accessible value of 1 adds the accessibility icon last, so the strip reads lines,
        // then bike, then accessibility.
        if (station.getAccessible() == 1) {

            ImageView imageView = new ImageView(this.context);
            imageView.setImageResource(R.drawable.accessibility2x);

            int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, this.context.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            llp.setMargins(dp, dp, dp, dp);

            imageView.setLayoutParams(llp);

            holder.layConnections.addView(imageView);

        }

        holder.stationIcon.setBackgroundColor(Color.parseColor(station.getTrainLine().getLineColor()));
        holder.txtTitle.setText(station.getName());
        holder.txtAddress.setText(station.getFullAddress());
        // The holder, reachable through the row's tag, records the ID of the station bound in this
        // call.
        holder.stationid = station.getStationId();

        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every station row is selectable, whatever its data.
        return true;
    }
}
