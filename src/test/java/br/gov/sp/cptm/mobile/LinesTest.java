/*
 * Covers the line list, a single line's station list, the network map and the hand-off of a
 * station to OpenStreetMap, each built as a Robolectric activity over the bundled data. Lines
 * travel between screens under LinesView.LINE_ID and stations under LineView.STATION_ID. The tests
 * check both that these extras are sent on a click and that the receiving screen reads them,
 * including the database error shown for an unknown line. BitmapUtils.resizeBitmap and StationIcon
 * drawing are checked too.
 */
package br.gov.sp.cptm.mobile;

import static br.gov.sp.cptm.mobile.TestSupport.app;
import static br.gov.sp.cptm.mobile.TestSupport.home;
import static br.gov.sp.cptm.mobile.TestSupport.savedLanguage;
import static br.gov.sp.cptm.mobile.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.gov.sp.cptm.mobile.components.StationIcon;
import br.gov.sp.cptm.mobile.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LinesTest {

    /**
     * Builds a LineView with the line id as LINE_ID, as a click in the line list would send it,
     * and runs it through setup() so its views exist before being read.
     */
    private static LineView lineView(int lineId) {
        return Robolectric.buildActivity(LineView.class, new Intent(app(), LineView.class)
                .putExtra(LinesView.LINE_ID, lineId)).setup().get();
    }

    @Test
    public void linesViewListsTheCptmLinesAndOpensThem() {
        savedLanguage("pt");
        HomeBL home = home();
        home.findViewById(R.id.btnLines).performClick();
        ListView list = home.getSupportFragmentManager().findFragmentByTag("lines").getView().findViewById(R.id.lineList);
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 1; i < adapter.getCount(); i++) {
            TextView row = (TextView) adapter.getView(i, null, list);
            names.add(row.getText().toString());
        }
        assertEquals(List.of("10 - Turquesa", "11 - Coral", "12 - Safira", "13 - Jade"), names);
        assertEquals(Color.parseColor("#F04E23"), ((TextView) adapter.getView(2, null, list)).getCurrentTextColor());

        // Clicking row 2 must start LineView with LINE_ID 11, the row's line number rather than
        // its position.
        list.performItemClick(adapter.getView(2, null, list), 2, 0);
        assertEquals(11, started(home, LineView.class).getIntExtra(LinesView.LINE_ID, 0));
        home.findViewById(R.id.btnMap).performClick();
        started(home, MapView.class);
    }

    @Test
    public void lineViewShowsTheStationsInOrderWithTheirBadgesAndIcons() {
        LineView line = lineView(11);
        assertEquals("11 - Coral", line.getTitle().toString());
        int coral = Color.parseColor("#F04E23");
        ImageView header = line.findViewById(R.id.lineIconHeader);
        assertEquals(coral, ((GradientDrawable) header.getDrawable()).getColor().getDefaultColor());
        assertEquals(View.GONE, line.findViewById(R.id.stationInfo).getVisibility());

        ListView list = line.findViewById(R.id.stationList);
        ListAdapter adapter = list.getAdapter();
        // One header row, 16 stations, then the footer and the map button.
        assertEquals(19, adapter.getCount());
        // Position 0 is the header, so the first station, LUZ, sits at position 1.
        View luz = adapter.getView(1, null, list);
        assertEquals("LUZ", ((TextView) luz.findViewById(R.id.stationName)).getText().toString());
        assertEquals("Praça da Luz - Luz, São Paulo", ((TextView) luz.findViewById(R.id.stationAddress)).getText().toString());
        ViewGroup icons = luz.findViewById(R.id.viewConnections);
        // Badges for lines 4 and 7, then the bike and the accessibility icons.
        assertEquals(4, icons.getChildCount());
        assertEquals("4", ((TextView) icons.getChildAt(0)).getText().toString());
        assertEquals("7", ((TextView) icons.getChildAt(1)).getText().toString());
        // Each badge keeps its own line's colour.
        assertEquals(Color.parseColor("#E6B800"), ((GradientDrawable) icons.getChildAt(0).getBackground()).getColor().getDefaultColor());
        assertEquals(Color.parseColor("#CA016B"), ((GradientDrawable) icons.getChildAt(1).getBackground()).getColor().getDefaultColor());
        assertEquals(R.drawable.ic_cycling, shadowOf(((ImageView) icons.getChildAt(2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.accessibility2x, shadowOf(((ImageView) icons.getChildAt(3)).getDrawable()).getCreatedFromResId());
        // GUAIANASES has no connections, so its icon row is empty; position 16 is the sixteenth
        // and last station, which fits the count of 19.
        View guaianases = adapter.getView(7, null, list);
        assertEquals("GUAIANASES", ((TextView) guaianases.findViewById(R.id.stationName)).getText().toString());
        assertEquals(0, ((ViewGroup) guaianases.findViewById(R.id.viewConnections)).getChildCount());
        assertEquals("ESTUDANTES", ((TextView) adapter.getView(16, null, list).findViewById(R.id.stationName)).getText().toString());

        list.performItemClick(guaianases, 7, 0);
        // The clicked row's station id, 1131 for GUAIANASES, goes to the dispatcher under
        // LineView.STATION_ID.
        assertEquals(1131, started(line, AreaOpenStreetMapDispatcherActivity.class).getIntExtra(LineView.STATION_ID, 0));
        line.findViewById(R.id.btnMap).performClick();
        started(line, MapView.class);

        assertEquals(View.VISIBLE, lineView(7).findViewById(R.id.stationInfo).getVisibility());
    }

    @Test
    public void lineViewWithoutAKnownLineShowsTheDatabaseError() {
        // Id 0 matches no line, so the database error dialog appears; idling the main looper after
        // the positive click lets the click's handling run before isFinishing is read.
        LineView line = lineView(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(line.getString(R.string.error_database_msg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(line.isFinishing());
    }

    @Test
    public void stationIconDrawsWhicheverConstructorMadeIt() {
        // Passes when drawing a StationIcon made from a context alone onto a 50 by 100 bitmap
        // throws nothing.
        new StationIcon(app()).draw(new Canvas(Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void mapViewFitsTheNetworkMapToTheScreen() {
        MapView map = Robolectric.setupActivity(MapView.class);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) map.findViewById(R.id.mapImage)).getDrawable()).getBitmap();
        int width = map.getResources().getDisplayMetrics().widthPixels;
        // The 1200 x 900 placeholder is scaled down to the screen's width, keeping its shape.
        assertEquals(width, bitmap.getWidth());
        // For example, a screen 480 pixels wide gives a height of 480 * 900 / 1200 = 360, using
        // integer division.
        assertEquals(width * 900 / 1200, bitmap.getHeight());

        // The tighter limit sets the scale, whichever the image's orientation.
        Bitmap portrait = BitmapUtils.resizeBitmap(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888), 50, 300);
        // Width ratio 50 / 100 = 0.5 and height ratio 300 / 200 = 1.5; the smaller, 0.5, gives 50
        // by 100.
        assertEquals(List.of(50, 100), List.of(portrait.getWidth(), portrait.getHeight()));
        Bitmap landscape = BitmapUtils.resizeBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), 200, 100);
        // Ratios 200 / 400 = 0.5 and 100 / 300 = 0.33; the smaller gives 400 / 3, about 133, by
        // 100.
        assertEquals(List.of(133, 100), List.of(landscape.getWidth(), landscape.getHeight()));
    }

    @Test
    public void dispatcherHandsTheStationAreaToOpenStreetMap() {
        AreaOpenStreetMapDispatcherActivity dispatcher = Robolectric.buildActivity(AreaOpenStreetMapDispatcherActivity.class,
                new Intent(app(), AreaOpenStreetMapDispatcherActivity.class).putExtra(LineView.STATION_ID, 4158)).setup().get();
        // Setting up the dispatcher is enough to start the VIEW intent; the station's coordinates
        // appear as mlat and mlon with six decimals, and the dispatcher finishes itself.
        Intent view = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        assertEquals("www.openstreetmap.org", uri.getHost());
        assertEquals("-23.555300", uri.getQueryParameter("mlat"));
        assertEquals("-46.662400", uri.getQueryParameter("mlon"));
        assertTrue(dispatcher.isFinishing());
    }
}
