/*
 * Covers the event and work list and detail screens against HTTP services: TransitServer on port
 * 8080 for full answers, or serve for one fixed status and body. The server field holds whichever
 * service is running, so that stopServer frees the port after each test, and tests that swap
 * services keep it current. loaded waits until a list request ends in either its list or its error
 * layout, and startsWhenShownAgain counts onActivityStarted calls across a stop and restart to
 * show that a screen returning to view is started only once.
 */
package br.gov.sp.cptm.mobile;

import static br.gov.sp.cptm.mobile.TestSupport.app;
import static br.gov.sp.cptm.mobile.TestSupport.savedLanguage;
import static br.gov.sp.cptm.mobile.TestSupport.serve;
import static br.gov.sp.cptm.mobile.TestSupport.started;
import static br.gov.sp.cptm.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.gov.sp.cptm.mobile.model.Event;
import br.gov.sp.cptm.mobile.model.Work;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubs.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class EventsAndWorksTest {

    /**
     * The service the running test started, or null once a test has stopped it itself.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    /**
     * Reads a TextView's text, either from a detached row view or, through the overload below,
     * from an activity's window.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Waits for a list screen's request to end, in its list or its error layout. */
    private static ListView loaded(Activity activity, int list) {
        ListView lv = activity.findViewById(list);
        // An adapter is set only after a successful answer, and the error layout shows on failure;
        // waiting for either lets the caller check both outcomes.
        waitUntil(() -> lv.getAdapter() != null || activity.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
        return lv;
    }

    @Test
    public void eventsViewListsTheEventsAndOpensOne() throws Exception {
        savedLanguage("pt");
        server = TransitServer.start(8080);
        EventsView events = Robolectric.setupActivity(EventsView.class);
        ListView list = loaded(events, R.id.evensList);
        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convertView inflates a new row, so its fields can be read without
        // laying out the list.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Exposição de trens históricos", text(first, R.id.txtEventTitle));
        assertEquals("Estação Luz", text(first, R.id.txtEventLocation));
        assertEquals("20", text(first, R.id.txtEventDayOfMonth));
        list.performItemClick(first, 0, 0);
        // The tapped event reaches EventView as a serializable extra under EventsView.EVENT.
        Event event = (Event) started(events, EventView.class).getSerializableExtra(EventsView.EVENT);
        assertEquals(1, event.getEventId());

        // Refresh asks again: with the service gone, the error layout replaces the list.
        server.stop(0);
        // Set to null so that stopServer does not stop it a second time.
        server = null;
        // Refresh goes through the same menu handler as a tap on the refresh action.
        events.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        waitUntil(() -> events.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    private static EventView eventView(Event event) {
        // EventView needs only the event extra to start and request that event's details.
        return Robolectric.buildActivity(EventView.class, new Intent(app(), EventView.class)
                .putExtra(EventsView.EVENT, event)).setup().get();
    }

    @Test
    public void eventViewNoticesAnEventInAnotherLanguage() throws Exception {
        // English is saved before the list loads, so the list and the details are requested in
        // English.
        savedLanguage("en");
        server = TransitServer.start(8080);
        ListAdapter events = loaded(Robolectric.setupActivity(EventsView.class), R.id.evensList).getAdapter();

        EventView english = eventView((Event) events.getItem(0));
        // The description arrives with the detail request, after setup returns, so the test waits
        // for it.
        waitUntil(() -> !text(english, R.id.txtEventDescription).isEmpty());
        assertEquals("Historic train exhibition", text(english, R.id.txtEventTitle));
        // English dates show month first with a 12-hour clock.
        assertEquals("12/20/2026 10:00 AM", text(english, R.id.txtEventStartDate));
        assertTrue(text(english, R.id.txtEventDescription).startsWith("Free exhibition"));
        // The language note stays hidden when the answer comes back in the requested language.
        assertEquals(View.GONE, english.findViewById(R.id.txtLanguageDescription).getVisibility());

        // The second event has no English text: the service answers in Portuguese.
        EventView portuguese = eventView((Event) events.getItem(1));
        waitUntil(() -> !text(portuguese, R.id.txtEventDescription).isEmpty());
        assertTrue(text(portuguese, R.id.txtEventDescription).startsWith("Posto de vacinação"));
        assertEquals(View.VISIBLE, portuguese.findViewById(R.id.txtLanguageDescription).getVisibility());
    }

    @Test
    public void eventsShowTheEmptyListAndTheErrorLayouts() throws Exception {
        savedLanguage("pt");
        // A successful answer with an empty array must show the empty-list message, not a list.
        server = serve(200, "[]");
        EventsView events = Robolectric.setupActivity(EventsView.class);
        loaded(events, R.id.evensList);
        // The empty-list message reuses the error layout's text view.
        assertEquals(events.getString(R.string.empty_list_events), text(events, R.id.txtError));
        assertEquals(View.GONE, events.findViewById(R.id.evensList).getVisibility());

        server.stop(0);
        // The detail request fails with 404, replacing the content with the error layout.
        server = serve(404, "{}");
        // An event built by hand with only an id and a language is enough for EventView to ask for
        // its details.
        Event event = new Event();
        event.setEventId(9);
        event.setLanguage("pt");
        EventView view = eventView(event);
        waitUntil(() -> view.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.contentLayout).getVisibility());
        assertEquals(view.getString(R.string.error_event_msg), text(view, R.id.txtError));
    }

    @Test
    public void worksAreGroupedUnderTheirLinesAndOpenTheirPage() throws Exception {
        savedLanguage("pt");
        server = TransitServer.start(8080);
        WorksView works = Robolectric.setupActivity(WorksView.class);
        ListView list = loaded(works, R.id.worksList);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Enabled rows are works; disabled rows are line headers, written as "[number name]"
            // so both kinds can be checked in one list.
            rows.add(adapter.isEnabled(i) ? text(row, R.id.txtWorkTitle) : "[" + text(row, R.id.lineIcon) + " " + text(row, R.id.txtLineTitle) + "]");
        }
        assertEquals(List.of("[10 Turquesa]", "Nova passarela na estação Santo André", "[11 Coral]",
                "Reforma da plataforma da estação Suzano", "Instalação de elevadores na estação Guaianases"), rows);
        TextView turquesa = adapter.getView(0, null, list).findViewById(R.id.lineIcon);
        TextView badge = adapter.getView(2, null, list).findViewById(R.id.lineIcon);
        assertEquals(Color.parseColor("#F04E23"), ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
        assertEquals(Color.parseColor("#008B8B"), ((GradientDrawable) turquesa.getBackground()).getColor().getDefaultColor());

        list.performItemClick(adapter.getView(4, null, list), 4, 0);
        Intent open = started(works, WorkView.class);
        assertEquals(3, ((Work) open.getSerializableExtra(WorksView.WORK)).getWorkId());
        WorkView work = Robolectric.buildActivity(WorkView.class, open).setup().get();
        waitUntil(() -> !text(work, R.id.txtWorkDescription).isEmpty());
        assertEquals("Instalação de elevadores na estação Guaianases", text(work, R.id.txtWorkTitle));
        // Portuguese dates show day first with a 24-hour clock.
        assertEquals("01/12/2026 00:00", text(work, R.id.txtWorkStartDate));
        assertTrue(text(work, R.id.txtWorkDescription).startsWith("Instalação de dois elevadores"));
    }

    /** Waits for the screen's load, stops it, shows it again, and counts the starts its callbacks see. */
    private static int startsWhenShownAgain(ActivityController<? extends Activity> screen) {
        // Waits until the latest dialog has closed, so the first load has ended before the screen
        // is stopped.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        int[] starts = {0};
        // A dynamic proxy implements the callbacks interface: it counts only onActivityStarted,
        // and every other callback returns null.
        screen.get().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                Application.class.getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class },
                (proxy, method, args) -> method.getName().equals("onActivityStarted") ? starts[0]++ : null));
        // The stop and restart cycle should start the screen exactly once; any further start would
        // show up in the count.
        screen.pause().stop().restart().resume();
        return starts[0];
    }

    @Test
    public void aScreenShownAgainStartsOnce() throws Exception {
        savedLanguage("pt");
        server = TransitServer.start(8080);
        ActivityController<EventsView> events = Robolectric.buildActivity(EventsView.class).setup();
        ListView list = loaded(events.get(), R.id.evensList);
        assertEquals(1, startsWhenShownAgain(events));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The event detail screen opened from the list must also be started only once when shown
        // again.
        assertEquals(1, startsWhenShownAgain(Robolectric.buildActivity(EventView.class, started(events.get(), EventView.class)).setup()));
        WorksView works = Robolectric.setupActivity(WorksView.class);
        ListView workList = loaded(works, R.id.worksList);
        workList.performItemClick(workList.getAdapter().getView(1, null, workList), 1, 0);
        assertEquals(1, startsWhenShownAgain(Robolectric.buildActivity(WorkView.class, started(works, WorkView.class)).setup()));
    }
}
