package br.gov.sp.cptm.mobile;

import static br.gov.sp.cptm.mobile.TestSupport.app;
import static br.gov.sp.cptm.mobile.TestSupport.home;
import static br.gov.sp.cptm.mobile.TestSupport.savedLanguage;
import static br.gov.sp.cptm.mobile.TestSupport.serve;
import static br.gov.sp.cptm.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import br.gov.sp.cptm.mobile.helpers.JSONHelper;
import br.gov.sp.cptm.mobile.model.LineStatus;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void homeListsEveryKnownLineUnderItsType() throws Exception {
        savedLanguage("pt");
        server = TransitServer.start(8080);
        HomeBL home = home();
        ExpandableListView list = home.findViewById(R.id.lineList);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        List<String> groups = new ArrayList<>();
        View coral = null;
        int coralGroup = -1;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View row = adapter.getGroupView(i, false, null, list);
            boolean header = row.findViewById(R.id.txtHeaderTitle) != null;
            groups.add(text(row, header ? R.id.txtHeaderTitle : R.id.txtTitle));
            if (header)
                assertTrue(text(row, R.id.txtUpdateDate).matches("Atualizado em \\d\\d/\\d\\d às \\d\\d:\\d\\d:\\d\\d"));
            if (i == 0)
                assertEquals(R.drawable.ic_cptm, shadowOf(((TextView) row.findViewById(R.id.txtHeaderTitle))
                        .getCompoundDrawables()[0]).getCreatedFromResId());
            if (groups.get(i).equals("11 - Coral")) {
                coral = row;
                coralGroup = i;
            }
        }
        // The stub also serves lines 1, 5, 8 and 15, which the database lacks.
        assertEquals(List.of("CPTM", "10 - Turquesa", "11 - Coral", "12 - Safira", "13 - Jade",
                "METRÔ", "2 - Verde", "3 - Vermelha", "TIC TRENS", "7 - Rubi",
                "VIAMOBILIDADE", "9 - Esmeralda", "VIAQUATRO", "4 - Amarela"), groups);

        assertEquals(Color.parseColor("#F04E23"), ((TextView) coral.findViewById(R.id.txtTitle)).getCurrentTextColor());
        assertEquals("Paralisada", text(coral, R.id.txtStatus));
        assertEquals(app().getColor(R.color.status_red), ((TextView) coral.findViewById(R.id.txtStatus)).getCurrentTextColor());
        assertEquals(View.VISIBLE, coral.findViewById(R.id.groupIcon).getVisibility());
        assertEquals(1, adapter.getChildrenCount(coralGroup));
        assertTrue(text(adapter.getChildView(coralGroup, 0, true, null, list), R.id.txtStatusDescription)
                .startsWith("Circulação interrompida"));
        // Two seconds later the review request runs; with no Play Store here it ends in its failure branch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static ActivityController<HomeBL> loadedHome() {
        ActivityController<HomeBL> controller = Robolectric.buildActivity(HomeBL.class).setup();
        waitUntil(() -> ((ExpandableListView) controller.get().findViewById(R.id.lineList)).getExpandableListAdapter() != null);
        return controller;
    }

    @Test
    public void aRotatedHomeShowsTheListItKept() throws Exception {
        savedLanguage("pt");
        server = TransitServer.start(8080);
        ActivityController<HomeBL> controller = loadedHome();
        server.stop(0);
        controller.recreate();
        ExpandableListView list = controller.get().findViewById(R.id.lineList);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(14, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void leavingBeforeTheReviewPromptSkipsIt() throws Exception {
        savedLanguage("pt");
        server = TransitServer.start(8080);
        loadedHome().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void descriptionsExpandInPortugueseOnly() throws Exception {
        savedLanguage("en");
        server = TransitServer.start(8080);
        ExpandableListView list = home().findViewById(R.id.lineList);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        View coral = adapter.getGroupView(2, false, null, list);
        assertEquals("Stopped", text(coral, R.id.txtStatus));
        assertEquals(0, adapter.getChildrenCount(2));
        assertEquals(View.INVISIBLE, coral.findViewById(R.id.groupIcon).getVisibility());
    }

    @Test
    public void emptyReplyShowsTheEmptyListMessage() throws Exception {
        savedLanguage("pt");
        server = serve(200, "[]");
        HomeBL home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.errorLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.lineList).getVisibility());
        assertEquals(home.getString(R.string.empty_list), text(home.findViewById(R.id.errorLayout), R.id.txtError));
        assertEquals(View.GONE, home.findViewById(R.id.txtErrorDescription).getVisibility());
    }

    @Test
    public void failedRequestShowsTheErrorLayout() {
        savedLanguage("pt");
        HomeBL home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.errorLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.lineList).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtErrorDescription).getVisibility());
    }

    @Test
    public void parseLinesStatusDropsLinesTheDatabaseLacks() throws Exception {
        List<LineStatus> status = JSONHelper.parseLinesStatus(new JSONArray(
                "[{\"LinhaId\":\"99\",\"Status\":\"Operação Normal\",\"Descricao\":\"\",\"DataGeracao\":\"2026-12-17T10:00:00\"},"
                + "{\"LinhaId\":\"12\",\"Status\":\"Operação Normal\",\"Descricao\":\"\",\"DataGeracao\":\"2026-12-17T10:00:00\"}]"), app());
        assertEquals(1, status.size());
        assertEquals("Safira", status.get(0).getTrainLine().getName());
    }
}
