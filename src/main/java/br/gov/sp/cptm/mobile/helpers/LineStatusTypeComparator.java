/*
 * Orders line statuses by the type of their train line, then by line id within one type, so lines
 * of a type group together in id order. Both statuses must carry a non-null train line, which
 * parseLinesStatus ensures by dropping unmatched entries.
 */
package br.gov.sp.cptm.mobile.helpers;

import br.gov.sp.cptm.mobile.model.LineStatus;

import java.util.Comparator;

public class LineStatusTypeComparator implements Comparator<LineStatus> {
	/**
	 * Method to compare two elements, order LineStatus by Type
	 */
    @Override
	public int compare(LineStatus firstLine, LineStatus secondLine) {
		int result = firstLine.getTrainLine().getType().compareTo(secondLine.getTrainLine().getType());
		if (result == 0)
		    result = firstLine.getTrainLine().getLineId().compareTo(secondLine.getTrainLine().getLineId());
		return result;
	}
}
