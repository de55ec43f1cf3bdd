/*
 * Row tag for a work row, carrying its title view and the work it shows.
 */
package br.gov.sp.cptm.mobile.view;

import android.widget.ImageView;
import android.widget.TextView;

import br.gov.sp.cptm.mobile.model.Work;

public class WorkLineHolder {
	public ImageView imgIcon;
	public TextView txtTitle;
	public TextView txtLine;
	public Work work;
}
