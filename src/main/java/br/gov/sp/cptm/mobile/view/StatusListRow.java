/*
 * Holds one list entry: a section header when lineStatus is null, otherwise a line status.
 */
package br.gov.sp.cptm.mobile.view;

import br.gov.sp.cptm.mobile.model.LineStatus;

import java.util.Date;

public class StatusListRow {

	public LineStatus lineStatus;
        public Date updateDate;
	public String headerTitle;
	public Integer headerResource;	
	
}
