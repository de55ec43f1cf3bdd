package br.gov.sp.cptm.mobile.view;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the UI elements for the Line selection form
 *
 */

public class LineHolder {
    public TextView txtTitle;
    /**
     * Set on every bind by LinesListAdapter; imgIcon is not assigned there.
     */
    public int lineId;
    public ImageView imgIcon;
}
