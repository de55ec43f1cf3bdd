/*
 * Finds a train route between two stations with an A* search over the station graph, read through
 * the data access object, and turns the node chain it finds into numbered board, transfer and
 * unboard steps. On each pass the open list is re-sorted and its head is taken. If the head is the
 * destination, the search ends and the route is built. Otherwise its neighbours are merged into
 * the open list, and the head then moves into a closed map keyed by station ID. Line changes cost
 * extra, leaving the destination's line is barred, and, when requested, a line change involving an
 * inaccessible station is barred too. Errors are logged and the result is null.
 */
package br.gov.sp.cptm.mobile.routing;

import android.util.Log;

import br.gov.sp.cptm.mobile.dao.DatabaseOperations;
import br.gov.sp.cptm.mobile.model.AStarNode;
import br.gov.sp.cptm.mobile.model.Route;
import br.gov.sp.cptm.mobile.model.RouteStep;
import br.gov.sp.cptm.mobile.model.TrainStation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class AStarRouting.
 */
public class AStarRouting {

    /**
     * Geography a star.
     *
     * @param dao                  the dao
     * @param origin               the origin
     * @param destination          the destination
     * @param restrictedToAccessible the restrict to accessible
     * @return the route
     */
    public Route GeographyAStar(DatabaseOperations dao, TrainStation origin, TrainStation destination, boolean restrictedToAccessible) {
        // Nodes waiting to be expanded, kept as a list because it is re-sorted and scanned by
        // station ID on every pass.
        List<AStarNode> AStarOpened = new ArrayList<>();
        // Expanded nodes keyed by station ID, so it holds at most one node per station; the
        // backward walk finds parents here.
        Map<Integer, AStarNode> AStarClosed = new HashMap<>();

        // The root node has parent -1, which stops the backward walk, a starting cost of zero and
        // a heuristic from the origin to the destination.
        AStarOpened.add(
                new AStarNode(
                        origin.getStationId(),
                        origin.getTrainLine().getLineId(),
                        origin.getAccessible(), -1, 0,
                        GetManhattanDistance(origin.getLat(), origin.getLon(), destination.getLat(), destination.getLon()),
                        1));

        Route route = null;

        try {
            while (AStarOpened.size() > 0) {
				/* Sort by weight */
                Collections.sort(AStarOpened);
                // After sorting, the head is the node chosen for this pass; it leaves the open
                // list only in the finally block of the expansion step.
                AStarNode AStarCurrentNode = AStarOpened.get(0);

				/* If it is a destination node */
                if (AStarCurrentNode.NodeID.compareTo(destination.getStationId()) == 0) {
                    // Holds the path from the destination back toward the origin; the root is left
                    // out because the walk stops at parent -1, so the last element is the first
                    // station after the origin.
                    List<AStarNode> result = new ArrayList<>();

                    /* Travel backwards */
                    while (AStarCurrentNode.ParentID != -1) {
                        result.add(AStarCurrentNode);
                        // Each parent was closed before its children could reach the head of the
                        // open list, so this lookup finds it.
                        AStarCurrentNode = AStarClosed.get(AStarCurrentNode.ParentID);
                    }

                    route = new Route();
                    route.setHasPaidTransfer(false);
                    route.setHasInaccessibleTransfer(false);

                    RouteStep Start = new RouteStep();

                    TrainStation newOrigin = dao.getStationById(result.get(result.size() - 1).NodeID);

                    // When the first hop reaches a station with the origin's name but on another
                    // line, boarding is shown at that station, so the trip starts on the line
                    // actually ridden.
                    if (newOrigin != null && newOrigin.getTrainLine().getLineId().compareTo(origin.getTrainLine().getLineId()) != 0 &&
                            newOrigin.getName().equalsIgnoreCase(origin.getName())) {

                        Start.setTrainStation(newOrigin);

                    } else {

                        Start.setTrainStation(origin);
                    }

                    Start.setTrainLine(Start.getTrainStation().getTrainLine());
                    Start.setType("board");
                    Start.setSequence(1);
                    route.addStep(Start);

                    int i = 0;
                    int s = 0;
                    int transfers = 0;

                    // Walks the path from the origin side to the destination side; s numbers the
                    // steps after boarding, which is step 1, and prevResultStation is the station
                    // one hop nearer the destination.
                    for (i = result.size() - 1, s = 2; i >= 0; i--) {

                        TrainStation resultStation = dao.getStationById(result.get(i).NodeID);

                        TrainStation prevResultStation = null;
                        if (i > 0 && result.get(i - 1) != null) {
                            prevResultStation = dao.getStationById(result.get(i - 1).NodeID);
                        }

                        // If the next hop is the destination and lies on another line, the trip
                        // ends here rather than showing a transfer into the destination's line.
                        if (prevResultStation != null &&
                                prevResultStation.getTrainLine().getLineId().compareTo(resultStation.getTrainLine().getLineId()) != 0 &&
                                prevResultStation.getStationId().compareTo(destination.getStationId()) == 0) {

                            RouteStep end = new RouteStep();

                            end.setTrainStation(resultStation);
                            end.setTrainLine(resultStation.getTrainLine());
                            end.setTransferTo(null);
                            end.setSequence(s);
                            end.setType("unboard");
                            route.addStep(end);

                            break;
                        }

                        if (prevResultStation != null) {

                            // A line change between this station and the next becomes a transfer
                            // from this station's line to the next station's line.
                            if (prevResultStation.getTrainLine().getLineId().compareTo(resultStation.getTrainLine().getLineId()) != 0) {

                                // Transfers between these station pairs are paid
                                if (resultStation.getStationId().compareTo(1194) == 0 && prevResultStation.getStationId().compareTo(3145) == 0 ||
                                        resultStation.getStationId().compareTo(1294) == 0 && prevResultStation.getStationId().compareTo(3145) == 0) {
                                    route.setHasPaidTransfer(true);
                                }
                                // The same station pairs are matched in the opposite direction of
                                // travel.
                                if (resultStation.getStationId().compareTo(3145) == 0 && prevResultStation.getStationId().compareTo(1194) == 0 ||
                                        resultStation.getStationId().compareTo(3145) == 0 && prevResultStation.getStationId().compareTo(1294) == 0) {
                                    route.setHasPaidTransfer(true);
                                }

                                if (resultStation.getStationId().compareTo(3138) == 0 && prevResultStation.getStationId().compareTo(1128) == 0 ||
                                        resultStation.getStationId().compareTo(1128) == 0 && prevResultStation.getStationId().compareTo(3138) == 0) {
                                    route.setHasPaidTransfer(true);
                                }

                                RouteStep transfer = new RouteStep();

                                transfer.setTrainStation(resultStation);

                                transfer.setTrainLine(resultStation.getTrainLine());
                                transfer.setTransferTo(prevResultStation.getTrainLine());

                                transfer.setTransferStation(prevResultStation);

                                transfer.setSequence(s);
                                transfer.setType("transfer");

                                route.addStep(transfer);

                                // Only the station being left is checked for the accessibility
                                // flag.
                                if (transfer.getTrainStation().getAccessible() == 0)
                                    route.setHasInaccessibleTransfer(true);

                                s++;
                                transfers++;
                            } else {

                                // On one line, a change of section between consecutive stations is
                                // also shown as a transfer, placed at the station with the higher
                                // section; for example, sections 1 then 2 put it at the second
                                // station, and 2 then 1 at the first.
                                if (prevResultStation.getTrainLine().getLineId().compareTo(resultStation.getTrainLine().getLineId()) == 0 &&
                                        prevResultStation.getSection().compareTo(resultStation.getSection()) != 0
                                        && prevResultStation != null && prevResultStation.getStationId().compareTo(destination.getStationId()) != 0) {

                                    RouteStep transfer = new RouteStep();

                                    if (resultStation.getSection() > prevResultStation.getSection()) {
                                        transfer.setTrainStation(resultStation);
                                        transfer.setTransferStation(resultStation);
                                    } else {
                                        transfer.setTrainStation(prevResultStation);
                                        transfer.setTransferStation(prevResultStation);
                                    }

                                    transfer.setTrainLine(resultStation.getTrainLine());
                                    transfer.setTransferTo(resultStation.getTrainLine());

                                    if (transfer.getTrainStation().getAccessible() == 0)
                                        route.setHasInaccessibleTransfer(true);

                                    transfer.setSequence(s);
                                    transfer.setType("transfer");

                                    route.addStep(transfer);

                                    s++;
                                    transfers++;
                                }

                            }

                        } else {
                            // Reached at i == 0, where no next station exists, so the last node on
                            // the path becomes the unboard step.
                            RouteStep end = new RouteStep();

                            end.setTrainStation(resultStation);
                            end.setTrainLine(resultStation.getTrainLine());
                            end.setTransferTo(null);
                            end.setSequence(s);
                            end.setType("unboard");
                            route.addStep(end);
                            break;
                        }
                    }

                    // The total cost is 6 when any of the listed paid pairs was crossed and 3
                    // otherwise.
                    if (route.getHasPaidTransfer()) {
                        double totalCost = 6;

                        route.setTotalCost(totalCost);
                    } else {
                        double totalCost = 3;

                        route.setTotalCost(totalCost);
                    }
                    route.setTransfers(transfers);
                    return route;
                }

                try {
                    /* Generate the children of this node */
                    List<AStarNode> children = new ArrayList<>();

                    // Each connected station becomes a candidate child whose parent is the current
                    // node.
                    List<TrainStation> connections = dao.getConnectedTrainStations(AStarCurrentNode.NodeID);
                    for (TrainStation connection : connections) {

                        try {
                            double cost;
                            double AStarLineWeight = AStarCurrentNode.w;

                            // The child's cost is the current node's g plus the magnitude of the
                            // connection's weight.
                            cost = AStarCurrentNode.g + this.GetWeight(AStarCurrentNode.g, connection.getWeight());

                            // A line change adds 12 to the cost and one to the carried line
                            // weight, so routes with fewer changes rank lower; for example, g 5
                            // with edge weight 3 gives 8 on the same line and 20 on a new one.
                            if (connection.getTrainLine().getLineId().compareTo(AStarCurrentNode.LineId) != 0) {

                                cost += 4 * 3;
                                AStarLineWeight += 1;
                            }

                            boolean validTransfer = true;

                            // Once on the destination's line, do not leave it
                            if (destination.getTrainLine().getLineId().compareTo(AStarCurrentNode.LineId) == 0
                                    && connection.getTrainLine().getLineId().compareTo(AStarCurrentNode.LineId) != 0) {
                                validTransfer = false;
                            } else {
                                validTransfer = true;
                            }

                            /* If accessible option applies and the two nodes are on different lines and at least one of them
                             * is not accessible */
                            if (restrictedToAccessible
                                    && connection.getTrainLine().getLineId().compareTo(AStarCurrentNode.LineId) != 0
                                    && (connection.getAccessible() == 0 || AStarCurrentNode.Accessible == 0)) {
                                cost += 100000;
                                // The candidate is dropped, so no inaccessible line change enters
                                // the open list.
                                validTransfer = false;
                            }

                            // Heuristic from this neighbour to the destination, using the same
                            // scaled lat/lon distance as the root.
                            double endNodeCost = GetManhattanDistance(connection.getLat(), connection.getLon(), destination.getLat(), destination.getLon());

                            AStarNode node = new AStarNode(
                                    connection.getStationId(),
                                    connection.getTrainLine().getLineId(),
                                    connection.getAccessible(),
                                    AStarCurrentNode.NodeID, cost, endNodeCost, AStarLineWeight);

                            if (validTransfer) {
                                children.add(node);
                            }
                        } catch (Exception ex) {
                            // A failure on one connection drops only that candidate; the remaining
                            // connections are still tried.
                            Log.e("Routing Test", ex.getMessage());
                        }
                    }

                    for (AStarNode node : children) {
                        boolean exists = false;

                        // A station that is already closed is never reopened, even when it is
                        // reached again at a lower cost.
                        if (AStarClosed.get(node.NodeID) != null) {
                            exists = true;
                        } else {
                            for (int x = 0; x < AStarOpened.size(); x++) {
                                if (AStarOpened.get(x).NodeID.compareTo(node.NodeID) == 0) {
                                    // An open entry for the same station is replaced only when the
                                    // new node's f is smaller, which also gives that station the
                                    // current node as its new parent.
                                    if (AStarOpened.get(x).f > node.f) {
                                        AStarOpened.set(x, node);
                                    }
                                    exists = true;
                                    break;
                                }
                            }
                        }

                        if (!exists) {
                            AStarOpened.add(node);
                        }
                    }

                } catch (Exception ex) {
                    // A failure here is logged, and the node is still closed in the finally block
                    // with whatever children had already been merged.
                    Log.e("Routing Test", ex.getMessage());
                } finally {
                    // The current node is closed only after its children are merged, so the
                    // backward walk can find it through the closed map. A node whose expansion
                    // fails is closed all the same, or it would be expanded again for ever.
                    AStarOpened.remove(AStarCurrentNode);
                    AStarClosed.put(AStarCurrentNode.NodeID, AStarCurrentNode);
                }
            }
        } catch (Exception ex) {
            // An error in the loop or while building the route abandons the search and falls
            // through to the null return.
            Log.e("Routing Test", ex.getMessage());
        }

        // Also reached when the open list empties without the destination ever being taken from
        // it.
        return null;
    }

    /**
     * Get the estimated distance from the current node to the destination node
     *
     * @param X  the x (lat) of the current node
     * @param Y  the y (lon) of the current node
     * @param X2 the x2 (lat) of the destination node
     * @param Y2 the y2 (lon) of the destination node
     * @return the manhattan distance
     */

    private double GetManhattanDistance(double X, double Y, double X2, double Y2) {

        // Sum of the absolute latitude and longitude differences, scaled by 10; for example,
        // differences of 0.05 and 0.10 degrees give (0.05 + 0.10) * 10 = 1.5.
        return (Math.abs(X - X2) + Math.abs(Y - Y2)) * 10;

    }

    /**
     * Defines the weight on each road network edge
     *
     * @param origin            the cost accumulated so far (unused)
     * @param destinationWeight the destination weight (fixed distance to the current node)
     * @return the road weight
     */

    private double GetWeight(double origin, double destinationWeight) {

        // Returns the magnitude of the connection's weight, so 2.5 and -2.5 both cost 2.5.
        return Math.abs(0 - destinationWeight);
    }

}
