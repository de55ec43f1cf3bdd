/*
 * Runs AStarRouting.GeographyAStar over the bundled station database, opened before each test and
 * closed after it, and checks the resulting steps, transfer count, fare and flags. Stations are
 * passed by numeric id, and steps() flattens each step into one string so a whole route compares
 * in a single assertion. The last test swaps in a DatabaseOperations whose connection lookup
 * throws, checking that the search gives up with null instead of expanding the station again.
 */
package br.gov.sp.cptm.mobile;

import static br.gov.sp.cptm.mobile.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.gov.sp.cptm.mobile.dao.DatabaseOperations;
import br.gov.sp.cptm.mobile.model.Route;
import br.gov.sp.cptm.mobile.model.RouteStep;
import br.gov.sp.cptm.mobile.model.TrainStation;
import br.gov.sp.cptm.mobile.routing.AStarRouting;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

    /**
     * Opened fresh for each test by open() and closed by close().
     */
    private DatabaseOperations db;

    @Before
    public void open() throws Exception {
        db = new DatabaseOperations(app());
        db.open();
    }

    @After
    public void close() {
        db.close();
    }

    private Route route(int from, int to, boolean accessible) {
        // Null means no route was found, which the accessibility and failure tests expect.
        return new AStarRouting().GeographyAStar(db, db.getStationById(from), db.getStationById(to), accessible);
    }

    /** Each step as "type station line", with "> line" added for a transfer. */
    private static List<String> steps(Route route) {
        // getTransferTo is set only on transfer steps, giving for example "transfer REPÚBLICA 4 >
        // 3".
        return route.getSteps().stream().map((RouteStep s) -> s.getType() + " " + s.getTrainStation().getName() + " "
                + s.getTrainLine().getNumber() + (s.getTransferTo() == null ? "" : " > " + s.getTransferTo().getNumber()))
                .collect(Collectors.toList());
    }

    @Test
    public void routeOnOneLineBoardsAndUnboards() {
        Route route = route(1121, 1129, false);
        assertEquals(List.of("board LUZ 11", "unboard DOM BOSCO 11"), steps(route));
        assertEquals(0, route.getTransfers().intValue());
        // A ride on one line costs 3.
        assertEquals(3, route.getTotalCost(), 0);
    }

    @Test
    public void routeAcrossLinesTransfersAtTheSharedStation() {
        Route route = route(4158, 3143, false);
        assertEquals(List.of("board PAULISTA 4", "transfer REPÚBLICA 4 > 3", "unboard PENHA 3"), steps(route));
        // The transfer step names its own station as well.
        assertEquals("REPÚBLICA", route.getSteps().get(1).getTransferStation().getName());
        assertEquals(1, route.getTransfers().intValue());
        assertFalse(route.getHasPaidTransfer());
        // A free transfer keeps the fare at 3.
        assertEquals(3, route.getTotalCost(), 0);
    }

    @Test
    public void transfersBetweenTheNamedStationsArePaid() {
        // Tatuapé, line 12 (1294) to line 3 (3145).
        Route tatuape = route(1224, 3144, false);
        assertEquals(List.of("board USP LESTE 12", "transfer TATUAPÉ 12 > 3", "unboard CARRÃO 3"), steps(tatuape));
        assertTrue(tatuape.getHasPaidTransfer());
        // The paid transfer makes the fare 6 instead of 3.
        assertEquals(6, tatuape.getTotalCost(), 0);
        // Tatuapé, line 3 (3145) to line 11 (1194).
        assertTrue(route(3146, 1128, false).getHasPaidTransfer());
        // Corinthians-Itaquera, line 3 (3138) to line 11 (1128).
        Route itaquera = route(3139, 1129, false);
        assertEquals("transfer CORINTHIANS-ITAQUERA 3 > 11", steps(itaquera).get(1));
        assertTrue(itaquera.getHasPaidTransfer());
    }

    @Test
    public void consolacaoAndPaulistaAreLinkedBothWays() {
        assertEquals(List.of("board CLÍNICAS 2", "transfer CONSOLAÇÃO 2 > 4", "unboard OSCAR FREIRE 4"), steps(route(2126, 4159, false)));
        assertEquals(List.of("board OSCAR FREIRE 4", "transfer PAULISTA 4 > 2", "unboard CLÍNICAS 2"), steps(route(4159, 2126, false)));
    }

    @Test
    public void accessibleRoutesAvoidInaccessibleTransfers() {
        // Line 13 is reached only through Engenheiro Goulart, which is not accessible.
        assertNotNull(route(1121, 1323, false));
        assertNull(route(1121, 1323, true));
        // A change of section stays allowed, but flags the inaccessible station where it happens.
        Route route = route(1121, 1140, true);
        assertNotNull(route);
        // The route is still returned, but the flag is set.
        assertTrue(route.getHasInaccessibleTransfer());
    }

    @Test
    public void aChangeOfSectionCountsAsATransfer() {
        Route route = route(1121, 1140, false);
        // "11 > 11" is a change of section at GUAIANASES on the same line.
        assertEquals(List.of("board LUZ 11", "transfer GUAIANASES 11 > 11", "unboard ESTUDANTES 11"), steps(route));
        assertEquals(1, route.getTransfers().intValue());
        // Not when the station of the new section is the destination.
        assertEquals(0, route(1130, 1131, false).getTransfers().intValue());
    }

    @Test
    public void aStationWhoseConnectionsCannotBeReadEndsTheSearch() throws Exception {
        DatabaseOperations failing = new DatabaseOperations(app()) {
            // Counts lookups: the first throws IllegalStateException, and any later one throws
            // AssertionError.
            private int calls;

            @Override
            public List<TrainStation> getConnectedTrainStations(int stationId) {
                // An Error passes the routing's catch, so expanding the station again fails the test.
                if (calls++ > 0)
                    throw new AssertionError("expanded again");
                throw new IllegalStateException("unreadable");
            }
        };
        failing.open();
        // The caught exception must end the search with null.
        assertNull(new AStarRouting().GeographyAStar(failing, db.getStationById(1121), db.getStationById(1129), false));
        failing.close();
    }
}
