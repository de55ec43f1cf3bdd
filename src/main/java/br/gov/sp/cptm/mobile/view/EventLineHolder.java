/*
 * Holds the views of one event row, plus the event it shows, and is kept in the row's tag.
 */
package br.gov.sp.cptm.mobile.view;

import android.widget.ImageView;
import android.widget.TextView;

import br.gov.sp.cptm.mobile.model.Event;

public class EventLineHolder {
	public ImageView imgIcon;
	public TextView txtTitle;
	public TextView txtLocation;
	public TextView txtDayOfMonth;
	public TextView txtMonth;
	public Event event;
}
