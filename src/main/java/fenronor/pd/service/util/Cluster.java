/*
 * Cluster pairs an integer id with a list of station names, both fixed at construction, plus a
 * latitude, longitude and count set later and 0 until then.
 */
package fenronor.pd.service.util;

import java.util.List;

public class Cluster{


    private int clusterID;
    private List<String> stations;
    private double lat;
    private double lon;
    private int num;

    /**
     * The list is stored as given, not copied, so later changes by the caller show through
     * getStations.
     */
    public Cluster(int id, List<String> stations){
        this.clusterID =id;
        this.stations=stations;
    }

    public int getClusterID() {
        return clusterID;
    }

    public List<String> getStations() {
        return stations;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
