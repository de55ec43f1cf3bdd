package br.gov.sp.cptm.mobile.view;

import android.widget.TextView;

import br.gov.sp.cptm.mobile.model.SMSType;

/** Holds the elements for the SMS Lines for selection list
 *
 */

public class SMSTypeHolder {

    /**
     * The list's TextView
     */
    public TextView txtTitle;
    /**
     * The SMSType bound to the row whose text is in txtTitle.
     */
    public SMSType smstype;
}
