/*
 * Orders works by the ascending id of their train line, so works of the same line end up next to
 * each other.
 */
package br.gov.sp.cptm.mobile.helpers;

import br.gov.sp.cptm.mobile.model.Work;

import java.util.Comparator;

public class WorkLineComparator implements Comparator<Work> {
    @Override
    public int compare(Work first, Work second) {
        return first.getTrainLine().getLineId().compareTo(second.getTrainLine().getLineId());
    }
}
