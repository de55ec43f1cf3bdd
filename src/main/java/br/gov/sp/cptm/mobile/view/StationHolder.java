package br.gov.sp.cptm.mobile.view;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Holds the elements for stations for selection list
 *
 */

public class StationHolder {

    /**
     * These fields are package-private and filled by StationListAdapter in the same package.
     */
    TextView txtTitle;
    ViewGroup stationIcon;
    LinearLayout layConnections;
    TextView txtAddress;
    public int stationid;
}
