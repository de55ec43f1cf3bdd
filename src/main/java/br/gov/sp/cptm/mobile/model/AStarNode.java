package br.gov.sp.cptm.mobile.model;

public class AStarNode implements Comparable<AStarNode> {
    public Integer NodeID;
    public Integer LineId;
    // The weighted estimated total cost through this node to the destination
    public double f;
    /**
     * The weight that was used to compute f.
     */
    public double w;
    // The cost of this node from the starting node
    public double g;
    // Represent the previous node used to get to this node
    public Integer ParentID;
    public Integer Accessible;

    // The estimated cost from this node to the destination
    public double h;

    public AStarNode(Integer newNodeID, Integer lineID, Integer accessible,
                     Integer newParentID, double g, double h, double newWeight) {
        // this constructor is used to create nodes that contain all the information needed to
        // calculate the shortest path.
        // newNodeID - Node identification number of the node that you are creating.
        // newParentID - The parent of this node on the quickest route back to the start node.
        // g - The travel time of the path between this node and the start node.
        // h - The estimated travel time from this node to the destination node.
        // newWeight - The inflation coefficient.
        NodeID = newNodeID;
        LineId = lineID;
        ParentID = newParentID;
        Accessible = accessible;
        // Calculate the F cost using the weight
        f = (g + h) * newWeight;
        this.g = g;
        this.h = h;
        w = newWeight;
    }

    /**
     * Ties return 1 and never 0, so nodes with equal f both stay in a sorted set, and a node never
     * compares equal to any node.
     */
    @Override
    public int compareTo(AStarNode anotherNode) {
        // Compare two nodes based on their calculated f cost.
        // This is necessary to store AStarNode objects in sorted sets based on the calculated f cost.
        // AStarNodes are not sorted based on creating time

        if (f < anotherNode.f) {
            return -1;
        } else {
            return 1;
        }
    }
}
