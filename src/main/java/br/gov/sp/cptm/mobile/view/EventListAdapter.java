/*
 * Fills event list rows from a list of events. It inflates a row only when no recycled view is
 * passed in, keeps the row's subviews in an EventLineHolder set as the row tag, and on every call
 * binds the holder to the event at that position, writing its title, location, start day and start
 * month.
 */
package br.gov.sp.cptm.mobile.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.gov.sp.cptm.mobile.R;
import br.gov.sp.cptm.mobile.model.Event;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class EventListAdapter extends ArrayAdapter<Event> {

    private Context context;
    private final List<Event> data;
    private int layoutResourceId;

    public EventListAdapter(Context context, int layoutResourceId, List<Event> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        EventLineHolder holder = null;

        // A null convertView means there is no recycled row; otherwise the holder stored in the
        // tag already holds the subviews, so the lookups are skipped.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);

            holder = new EventLineHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.txtEventTitle);
            holder.txtLocation = (TextView) row.findViewById(R.id.txtEventLocation);
            holder.txtDayOfMonth = (TextView) row.findViewById(R.id.txtEventDayOfMonth);
            holder.txtMonth = (TextView) row.findViewById(R.id.txtEventMonth);

            row.setTag(holder);
        } else {
            holder = (EventLineHolder) row.getTag();
        }

        Event event = data.get(position);
        holder.event = event;
        holder.txtTitle.setText(event.getTitle());
        holder.txtLocation.setText(event.getLocation());

        // Dates are formatted with the locale of the context's resource configuration, so month
        // names follow the language set there.
        Locale locale = context.getResources().getConfiguration().locale;

        // Pretty date formatting
        SimpleDateFormat format = new SimpleDateFormat("dd", locale);
        // The "dd" pattern pads the day to two digits, so the 5th shows as "05".
        String monthDay = format.format(event.getStartDate());
        holder.txtDayOfMonth.setText(monthDay);

        // "MMM" gives the locale's short month name.
        format = new SimpleDateFormat("MMM", locale);
        String month = format.format(event.getStartDate());

        holder.txtMonth.setText(month);

        return row;
    }
}
