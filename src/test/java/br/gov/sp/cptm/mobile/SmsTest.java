/*
 * Drives the SMS report screen in Spanish. Choosing a line refills the direction and next-station
 * spinners, and sending builds an ACTION_SENDTO intent whose body carries the line, direction,
 * station, type, car number, comment and language. select() idles the main looper after each
 * choice so the selection handling runs before the next step reads the spinners. Also covers the
 * placeholder error and a line whose stations were deleted from the database.
 */
package br.gov.sp.cptm.mobile;

import static br.gov.sp.cptm.mobile.TestSupport.savedLanguage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {

    private SmsView sms;

    @Before
    public void open() {
        savedLanguage("es");
        sms = Robolectric.setupActivity(SmsView.class);
    }

    private void select(int spinner, int position) {
        ((Spinner) sms.findViewById(spinner)).setSelection(position);
        // Without idling, the dependent spinners would still hold the previous line's items.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String item(Spinner spinner, int position) {
        return spinner.getAdapter().getItem(position).toString();
    }

    @Test
    public void messageNamesTheLineDirectionStationTypeCarAndComment() {
        select(R.id.spinLine, 2);
        Spinner direction = sms.findViewById(R.id.spinDirection);
        // The first station, the first one of section 2, and the last.
        assertEquals(4, direction.getAdapter().getCount());
        assertEquals("GUAIANASES", item(direction, 2));
        Spinner types = sms.findViewById(R.id.spinType);
        assertEquals("Vendedores ambulantes", item(types, 1));

        // Next-station position 3 gives "P: TAT" in the body.
        select(R.id.spinNextStation, 3);
        select(R.id.spinType, 1);
        ((EditText) sms.findViewById(R.id.txtCarNumber)).setText("7012");
        ((EditText) sms.findViewById(R.id.txtCommment)).setText("no vagão 3");
        // Direction choices 1 to 3 give these short names in the body, indexed by choice - 1.
        String[] ends = { "LUZ", "GUA", "EST" };
        for (int choice = 1; choice <= 3; choice++) {
            select(R.id.spinDirection, choice);
            sms.findViewById(R.id.btnSend).performClick();
            Intent intent = shadowOf(sms).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, intent.getAction());
            assertEquals("smsto:999990000", intent.getDataString());
            // "Lg: es" follows the language saved in open().
            assertEquals("L: 11, S: " + ends[choice - 1] + ", P: TAT, C: 7012, T: Ambulante, Cm: no vagão 3, Lg: es",
                    intent.getStringExtra("sms_body"));
        }

        // Line 10 has no section 2: position 2 is its last station.
        select(R.id.spinLine, 1);
        select(R.id.spinNextStation, 13);
        select(R.id.spinDirection, 2);
        sms.findViewById(R.id.btnSend).performClick();
        assertEquals("L: 10, S: RGS, P: RGS, C: 7012, T: Ambulante, Cm: no vagão 3, Lg: es",
                shadowOf(sms).getNextStartedActivity().getStringExtra("sms_body"));
    }

    @Test
    public void aSpinnerOnItsPlaceholderShowsTheError() {
        select(R.id.spinLine, 1);
        select(R.id.spinDirection, 1);
        select(R.id.spinNextStation, 1);
        // The type spinner is never moved here, so sending shows sms_error and starts no activity.
        sms.findViewById(R.id.btnSend).performClick();
        assertEquals(sms.getString(R.string.sms_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(sms).getNextStartedActivity());
    }

    @Test
    public void aLineWithoutStationsOffersThePlaceholdersAlone() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(sms.getDatabasePath("cptm.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.delete("train_station", "LineId = ?", new String[] { "10" });
        db.close();
        select(R.id.spinLine, 1);
        assertEquals(1, ((Spinner) sms.findViewById(R.id.spinDirection)).getAdapter().getCount());
        assertEquals(1, ((Spinner) sms.findViewById(R.id.spinNextStation)).getAdapter().getCount());
    }
}
