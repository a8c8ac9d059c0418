/*
 * Holds one cluster's id and member list, kept by reference so later changes to that list show
 * here; meanX, meanY and label stay zero until assigned.
 */
package fenronor.mobility.internal;

import java.util.ArrayList;

public final class LocationCluster {
    public int id;
    public ArrayList members;
    public double meanX;
    public double meanY;
    public int label;

    public LocationCluster(int clusterId, ArrayList clusterMembers) {
        this.id = clusterId;
        this.members = clusterMembers;
    }
}
