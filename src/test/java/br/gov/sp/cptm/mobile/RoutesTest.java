/*
 * Exercises route planning in Portuguese. StationSelectionView filters station names and returns
 * the pick, RoutesView checks both picks before starting RouteResults, and RouteResults shows the
 * steps, fare, transfers and the accessibility label or alert. Picks are fed in by calling
 * onActivityResult directly, with request code 1 for the origin and 2 for the destination, instead
 * of running the picker. Dialog messages are read from Robolectric's latest alert dialog, which
 * search() clears before each click so that an earlier dialog is never read by mistake.
 */
package br.gov.sp.cptm.mobile;

import static br.gov.sp.cptm.mobile.TestSupport.app;
import static br.gov.sp.cptm.mobile.TestSupport.savedLanguage;
import static br.gov.sp.cptm.mobile.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    @Before
    public void portuguese() {
        // Runs before each test, so every screen built here reads Portuguese.
        savedLanguage("pt");
    }

    /**
     * Reads adapter items rather than views, so the result follows the current filter.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add((String) list.getAdapter().getItem(i));
        return names;
    }

    @Test
    public void stationSelectionFiltersAsTheUserTypesAndReturnsThePick() {
        StationSelectionView all = Robolectric.setupActivity(StationSelectionView.class);
        ListView list = all.findViewById(R.id.stationList);
        // Each name once, though Luz, Brás and others are on several lines.
        assertEquals(83, list.getAdapter().getCount());
        ((EditText) all.findViewById(R.id.txtSearch)).setText("engenheiro");
        // The lowercase query matches the uppercase names, and the list is read straight after
        // setText.
        assertEquals(List.of("ENGENHEIRO GOULART", "ENGENHEIRO MANOEL FEIO"), names(list));

        // Position 1 of the filtered list, not of the full list, is returned under
        // "selectedStation" with RESULT_OK, and the picker then finishes.
        list.performItemClick(null, 1, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(all).getResultCode());
        assertEquals("ENGENHEIRO MANOEL FEIO", shadowOf(all).getResultIntent().getStringExtra("selectedStation"));
        assertTrue(all.isFinishing());

        // With "accessible" true, neither Engenheiro station is offered.
        StationSelectionView accessible = Robolectric.buildActivity(StationSelectionView.class,
                new Intent(app(), StationSelectionView.class).putExtra("accessible", true)).setup().get();
        ((EditText) accessible.findViewById(R.id.txtSearch)).setText("engenheiro");
        assertEquals(0, ((ListView) accessible.findViewById(R.id.stationList)).getAdapter().getCount());
    }

    private static void pick(RoutesView routes, int requestCode, String station) {
        // The request code chooses the end: 1 fills the origin button, 2 the destination button.
        routes.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("selectedStation", station));
    }

    /** Searches and returns the dialog's message, or null when none is shown. */
    private static String search(RoutesView routes) {
        // Clearing first means a null result really means that this click showed no dialog.
        ShadowAlertDialog.reset();
        routes.findViewById(R.id.btnSearch).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void routesViewChecksThePicksBeforeSearching() {
        RoutesView routes = Robolectric.setupActivity(RoutesView.class);
        routes.findViewById(R.id.btnSelectStationFrom).performClick();
        Intent picker = started(routes, StationSelectionView.class);
        // Read with a default of true, so the check passes only when the extra is present and
        // false.
        assertFalse(picker.getBooleanExtra("accessible", true));
        assertEquals(routes.getString(R.string.routes_selectstationmodal_text), search(routes));

        pick(routes, 1, "LUZ");
        assertEquals("LUZ", ((Button) routes.findViewById(R.id.btnSelectStationFrom)).getText().toString());
        pick(routes, 2, "LUZ");
        // The same station at both ends gives the equal-station message.
        assertEquals(routes.getString(R.string.routes_equalstationmodal_text), search(routes));
        pick(routes, 1, "CONSOLAÇÃO");
        pick(routes, 2, "PAULISTA");
        // CONSOLAÇÃO and PAULISTA get the same message as identical picks.
        assertEquals(routes.getString(R.string.routes_equalstationmodal_text), search(routes));

        pick(routes, 2, "PENHA");
        // A valid pair shows no dialog and starts RouteResults with both names and accessible
        // false.
        assertNull(search(routes));
        Intent results = started(routes, RouteResults.class);
        assertEquals("CONSOLAÇÃO", results.getStringExtra("stationFrom"));
        assertEquals("PENHA", results.getStringExtra("stationTo"));
        assertFalse(results.getBooleanExtra("accessible", true));

        // Ticking "accessible" drops both picks, and the pickers then list accessible stations.
        ((CheckBox) routes.findViewById(R.id.chkAccessible)).setChecked(true);
        // The destination button's text is back to the select prompt, and a search warns again
        // that stations are missing.
        assertEquals(routes.getString(R.string.select), ((Button) routes.findViewById(R.id.btnSelectStationTo)).getText().toString());
        assertEquals(routes.getString(R.string.routes_selectstationmodal_text), search(routes));
        routes.findViewById(R.id.btnSelectStationTo).performClick();
        // Read with a default of false, so the check passes only when true was sent.
        assertTrue(started(routes, StationSelectionView.class).getBooleanExtra("accessible", false));
    }

    private static RouteResults results(String from, String to, boolean accessible) {
        // Builds RouteResults with the same three extras RoutesView sends.
        return Robolectric.buildActivity(RouteResults.class, new Intent(app(), RouteResults.class)
                .putExtra("stationFrom", from).putExtra("stationTo", to).putExtra("accessible", accessible)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void routeResultsShowTheStepsTheFareAndTheTransfers() {
        RouteResults results = results("USP LESTE", "CARRÃO", false);
        // The expected text is built with String.format in the default locale, so it matches
        // whatever decimal separator the screen uses. USP LESTE to CARRÃO crosses the paid Tatuapé
        // transfer, giving 6.0 against 3.0 for PAULISTA to PENHA below.
        assertEquals("R$ " + String.format("%.2f", 6.0), text(results, R.id.txtHeaderTotalCost));
        assertEquals("1", text(results, R.id.txtHeaderTotalTransfer));
        assertEquals(View.GONE, results.findViewById(R.id.lblAccessible).getVisibility());
        assertEquals(View.VISIBLE, results.findViewById(R.id.txtFooterPaidTransfer).getVisibility());

        ListView list = results.findViewById(R.id.stepList);
        ListAdapter adapter = list.getAdapter();
        View board = adapter.getView(0, null, list);
        assertEquals("12 - Safira", ((TextView) board.findViewById(R.id.txtLineAName)).getText().toString());
        assertEquals("USP LESTE", ((TextView) board.findViewById(R.id.txtStationAName)).getText().toString());
        View transfer = adapter.getView(1, null, list);
        assertEquals("TATUAPÉ", ((TextView) transfer.findViewById(R.id.txtStationAName)).getText().toString());
        assertEquals("3 - Vermelha", ((TextView) transfer.findViewById(R.id.txtLineBName)).getText().toString());
        View unboard = adapter.getView(2, null, list);
        assertEquals("CARRÃO", ((TextView) unboard.findViewById(R.id.txtStationAName)).getText().toString());
        // The transfer row is disabled and the unboard row enabled; clicking the latter sends
        // station 3144 under RouteResults.STATION_ID.
        assertFalse(adapter.isEnabled(1));
        assertTrue(adapter.isEnabled(2));

        list.performItemClick(unboard, 2, 0);
        assertEquals(3144, started(results, AreaOpenStreetMapDispatcherActivity.class).getIntExtra(RouteResults.STATION_ID, 0));

        RouteResults free = results("PAULISTA", "PENHA", false);
        assertEquals("R$ " + String.format("%.2f", 3.0), text(free, R.id.txtHeaderTotalCost));
        assertEquals(View.GONE, free.findViewById(R.id.txtFooterPaidTransfer).getVisibility());
    }

    @Test
    public void accessibleRoutesShowTheirLabelOrTheAlert() {
        RouteResults accessible = results("LUZ", "PENHA", true);
        assertEquals(View.VISIBLE, accessible.findViewById(R.id.lblAccessible).getVisibility());
        assertEquals(accessible.getString(R.string.routes_accessible_label), text(accessible, R.id.lblAccessible));

        RouteResults flagged = results("LUZ", "ESTUDANTES", true);
        // The same label shows the alert text instead when an accessible route still changes
        // section at an inaccessible station, as LUZ to ESTUDANTES does in RoutingTest.
        assertEquals(flagged.getString(R.string.routes_accessibility_alert_text), text(flagged, R.id.lblAccessible));
    }

    @Test
    public void noRouteShowsTheAlertAndOkClosesTheScreen() {
        // With no accessible route to this station, an alert appears; its neutral button finishes
        // the screen once the looper runs, and the step list stays gone.
        RouteResults none = results("LUZ", "AEROPORTO-GUARULHOS", true);
        android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(none.getString(R.string.routes_accessibility_alert_text), shadowOf(alert).getMessage().toString());
        alert.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(none.isFinishing());
        assertEquals(View.GONE, none.findViewById(R.id.stepList).getVisibility());
    }
}
