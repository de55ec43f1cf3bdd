/*
 * Checks DatabaseOperations queries under Robolectric, with a connection opened before each test
 * and closed after it. The tests cover which lines are listed, the order of a line's stations and
 * their connections, and which stations are linked in the station graph.
 */
package br.gov.sp.cptm.mobile;

import static br.gov.sp.cptm.mobile.TestSupport.app;
import static org.junit.Assert.assertEquals;

import br.gov.sp.cptm.mobile.dao.DatabaseOperations;
import br.gov.sp.cptm.mobile.model.TrainLine;
import br.gov.sp.cptm.mobile.model.TrainStation;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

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

    /**
     * Reduces stations to their ids so that a whole result compares in one assertion; callers sort
     * the ids, so no assertion depends on the order in which the query returns rows.
     */
    private static List<Integer> ids(List<TrainStation> stations) {
        return stations.stream().map(TrainStation::getStationId).collect(Collectors.toList());
    }

    @Test
    public void getLinesListsOnlyTheCptmLines() {
        List<TrainLine> lines = db.getLines();
        assertEquals(List.of(10, 11, 12, 13), lines.stream().map(TrainLine::getLineId).collect(Collectors.toList()));
        assertEquals("#F04E23", lines.get(1).getLineColor());
        assertEquals("11 - Coral", lines.get(1).getFullname());
        assertEquals("TIC TRENS", db.getLineById(7).getType());
    }

    @Test
    public void getLineStationsFollowsThePositionsWithTheirConnections() {
        List<TrainStation> stations = db.getLineStations(db.getLineById(12));
        assertEquals(13, stations.size());
        assertEquals("BRÁS", stations.get(0).getName());
        assertEquals("TATUAPÉ", stations.get(1).getName());
        assertEquals("CALMON VIANA", stations.get(12).getName());
        // Connections are sorted because their order is not checked; the station at index 3 has
        // none, so an empty list is expected rather than null.
        assertEquals(List.of(3, 10, 11), stations.get(0).getConnections().stream()
                .map(TrainLine::getLineId).sorted().collect(Collectors.toList()));
        assertEquals(List.of(13), stations.get(2).getConnections().stream().map(TrainLine::getLineId).collect(Collectors.toList()));
        assertEquals(0, stations.get(3).getConnections().size());
    }

    @Test
    public void connectedStationsAreTheNeighboursAndTheSameStationOnOtherLines() {
        // Tatuapé on line 11: Brás and Corinthians-Itaquera beside it, and Tatuapé on lines 3 and 12.
        assertEquals(List.of(1125, 1128, 1294, 3145), ids(db.getConnectedTrainStations(1194)).stream().sorted().collect(Collectors.toList()));
        // A line's first station has one neighbour.
        assertEquals(List.of(1022, 1125, 1221, 3148), ids(db.getConnectedTrainStations(1021)).stream().sorted().collect(Collectors.toList()));
        // Consolação (line 2) and Paulista (line 4) are linked though their names differ.
        assertEquals(List.of(2126, 2128, 4158), ids(db.getConnectedTrainStations(2127)).stream().sorted().collect(Collectors.toList()));
        // The link holds in both directions: Paulista's neighbours include Consolação, and
        // Consolação's include Paulista.
        assertEquals(List.of(2127, 4157, 4159), ids(db.getConnectedTrainStations(4158)).stream().sorted().collect(Collectors.toList()));
    }
}
