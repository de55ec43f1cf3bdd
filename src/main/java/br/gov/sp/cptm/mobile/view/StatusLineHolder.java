package br.gov.sp.cptm.mobile.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.sp.cptm.mobile.model.LineStatus;

/**
 * Model to hold UI controls to populate for each list element
 *
 */

public class StatusLineHolder {

    /**
     * A field holder only: nothing in this class fills these fields, and status keeps the
     * LineStatus shown next to these views.
     */
    public TextView txtTitle;
    public ImageView imgIcon;
    public View statusIcon;
    public LineStatus status;
    public TextView txtStatus;

}
