package br.gov.sp.cptm.mobile.view;

import br.gov.sp.cptm.mobile.model.TrainLine;
import br.gov.sp.cptm.mobile.model.Work;

/**
 * A {@link Work} object wrapper class for the {@link WorkListAdapter}.
 * The field that isn't null determines the row type (work row or line section header)
 */
public class WorkListRow {
	/**
	 * Set for a work row; WorkListAdapter checks this field first.
	 */
	public Work work;
	public TrainLine line;
}
