/*
 * Keeps clusters, their locations and per-cluster station counters in one SQLite database reached
 * through a single shared instance and its DatabaseHelper. Cluster rows hold an id and the station
 * names joined into one string. A separate location row per cluster holds latitude, longitude and
 * a count. Station rows hold a name plus integer counters in columns named by a fixed prefix
 * followed by a cluster id. Writers such as addCluster, addOrUpdateStation and
 * updateClusterLocation change these rows, and getClusters rebuilds Cluster objects by joining
 * each cluster row with its location row. Every table name, column name, SQL text and log text is
 * produced at runtime by decodeString from a byte table.
 */
package fenronor.pd.service.persistency;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.util.Cluster;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The persistency layer for all home/office data
 * 
 * This class is responsible for persisting (and retrieving and modifying) the home/office clusters and their stations.
 */
public class HomeOfficePersistency {

  private static final int constTwo = 2;
  private static int constNinetyNine = 99;
  
  private static final String nullStringA = null;
  private static final String nullStringB = null;
  
  /**
   * Source bytes for the outer decodeString. Many call sites also read single entries of this
   * array as arguments, so changing any byte can change both the decoded strings whose range
   * covers it and the arguments that select other strings.
   */
  private static final byte[] encodedData = new byte[]{67, 77, -86, 66, -44, -9, 59, -76, -18, -18, -7, -10, 6, -22, 73, -79, -21,
      -6, -7, 68, -60, -42, 10, -28, 2, -15, -8, -14, 74, -96, 6, -6, -22, 4, 60, -60, -42, 10, -28, 2, -15, -8, 40, -11, -11,
      10, -26, -10, -7, 8, -11, -26, 37, -53, -6, -7, 35, -52, -9, 16, -42, 10, -28, 2, -15, -8, -14, 74, -7,
      25, -82, -19, 74, -87, -10, -14, 75, -78, -17, -12, -13, -14, -42, 10, -28, 2, -15, -8, 40, 13, -4, 20,
      -49, -4, 3, -6, -28, 6, 25, -50, -18, -7, -10, 6, -22, 29, -44, 3, -7, -28, 2, -15, -8, 69, -30, -28,
      -50, -18, -7, -10, 6, -22, -10, 96, -7, -24, 40, -50, -18, -7, -10, 6, -22, -10, 74, -22, 4, -15, -17,
      -1, -1, -18, -16, -7, -1, -3, -25, 0, -9, -12, -3, -11, 46, -63, -7, -54, 4, -15, -17, -1, 26, -7, -4,
      -2, -92, 7, -21, -12, 4, 34, 4, -23, -11, 0, -17, 75, -10, 10, -28, 2, -15, -8, 43, -4, 3, -6, -28, 6,
      9, -42, 10, -28, 2, -15, -8, 69, -44, -8, -42, 10, -28, 2, -15, -8, -16, -15, -6, 47, -50, -18, -7, -10,
      6, -22, 29, -44, 3, -7, -28, 2, -15, -8, -27, -6, -10, -5, -12, 73, -76, -21, -15, -2, -15, 75, -48, -1,
      -12, -9, 12, -44, 20, -36, 3, -6, -28, 6, 9, -42, 10, -28, 2, -15, -8, 69, -42, 10, -28, 2, -15, -8,
      -14, -7, -24, 40, -50, -18, -7, -10, 6, -22, -48, -7, -1, 13, -32, -9, -12, -3, -11, -27, -16, -2, -7,
      -26, 75, -60, -42, 10, -28, 2, -15, -8, 57, 3, -49, 15, -5, 3, -49, 14, -4, 3, -49, 13, -3, 3, -49, 12,
      -2, 3, -49, 11, -1, 3, -49, 10, 0, 3, -49, 9, 1, 3, -49, 8, 2, 3, -49, 7, 3, 3, -49, 6, 4, 3, -49, 14,
      -8, -5, 3, -49, 14, -9, -4, 3, -49, 14, -10, -3, 3, -49, 14, -11, -2, 3, -49, 14, -12, -1, 3, -49, 14,
      -13, 0, 3, -49, 14, -14, 1, 3, -49, 14, -15, 2, 3, -49, 14, -16, 3, 3, -49, 14, -17, 4, 3, -49, 13, -7,
      -5, 3, -49, 13, -8, -4, 3, -49, 13, -9, -3, 3, -49, 13, -10, 10, -79, -21, -6, -7, 68, -60, -42, 10,
      -28, 2, -15, -8, -14, 74, -27, -16, -2, -7, -26, 75, -49, -27, -16, -2, -7, -26, 75, -50, -4, 15, 3,
      -60, -42, 10, -28, 2, -15, -8, -14, 74, -79, -21, -6, -7, 68, -44, -50, -18, -7, -10, 6, -22, -10, 74,
      -12, -9, 8, -42, 10, -28, 2, -15, -8, 69, -18, -18, -7, -10, 6, -22, 73, -4, 3, -6, -28, 6, 28, -60,
      -42, 10, -28, 2, -15, -8, -14, 74, -60, 5, -24, 43, -49, -10, -16, -2, -24, 6, 60, -92, -10, 10, -28, 2,
      -15, -8, 69, 5, -16, -2, -7, -26, 43, -19, 1, -47, -21, -6, -7, 36, -44, -50, -18, -7, -10, 6, -22, -10,
      -27, -16, -2, -7, -26, 75, -49, 15, -5, 3, -49, 14, -4, 3, -49, 13, -3, 3, -49, 12, -2, 3, -49, 11, -1,
      3, -49, 10, 0, 3, -49, 9, 1, 3, -49, 8, 2, 3, -49, 7, 3, 3, -49, 6, 4, 3, -49, 14, -8, -5, 3, -49, 14,
      -9, -4, 3, -49, 14, -10, -3, 3, -49, 14, -11, -2, 3, -49, 14, -12, -1, 3, -49, 14, -13, 0, 3, -49, 14,
      -14, 1, -37, 14, -15, 2, 3, -49, 14, -16, 3, 3, -49, 14, -17, 4, 3, -49, 13, -7, -5, 3, -49, 13, -8, -4,
      3, -49, 13, -9, -3, 3, -49, 13, -10, 10, -9, -79, -21, -6, -7, 68, -60, -42, 10, -28, 2, -15, -8, -14,
      74, -96, 6, -6, -22, 4, 60, -60, -42, 10, -28, 2, -15, -8, 40, -11, -42, 10, -28, 2, -15, -8, -14, 74,
      -77, -6, -28, 10, 78, -50, -18, -7, -10, 6, -22, -10, -50, -18, -7, -10, 6, -22, 73, -7, -24, 24, -42,
      10, -28, 2, -15, -8, 17, -36, -14, 10, -20, 13, -20, -20, -18, 7, 60, -13, 7, -22, -16, 80, -7, 25, -82,
      -19, 74, -78, -17, -12, -13, -14, -12, 3, -7, -28, 2, -15, -8, 69, -7, -24, 24, -42, 10, -28, 2, -15,
      -8, 15, -20, -20, -18, 7, 60, -27, -16, -2, -7, -26, 75, -53, -30, -28, 63, 3, -53, -44, -8, 57, 3, -55,
      -48, -1, 68, -79, -21, -6, -7, 68, -44, -50, -18, -7, -10, 6, -22, 29, -44, 3, -7, -28, 2, -15, -8, 69,
      -64, -26, -6, -22, 4, 60, -50, -4, -2};
  
  /**
   * Builds a string of length + 1 characters by walking the table. For length 2 it produces v0 =
   * shiftMultiplier + 10, then v1 = v0 - encodedData[758 - shiftStart] - 9, then v2 = v1 -
   * encodedData[759 - shiftStart] - 9. Each value is truncated to a byte.
   */
  private static String decodeString (short length, short shiftStart, byte shiftMultiplier)
  {
    int index = 757 - shiftStart;
    int value = shiftMultiplier + 10;
    // The buffer has length + 1 slots because the loop stores the current value before testing i
    // == length, so a length of 0 still returns one character.
    byte[] result = new byte[length + 1];
    //  Each character is derived from the previous one and the next encoded byte
    for (int i = 0; true; i++)
    {
      index++;
      result[i] = (byte) value;
      // String(byte[], int) with high byte 0 maps each byte to the char of its unsigned value, 0
      // to 255. intern() makes equal results share one instance.
      if (i == length)
      {
        //  Cast and return result.
        return (new String (result, 0)).intern();
      }
      // This line is only reached while i < length, so exactly length table bytes are read, at
      // indexes 758 - shiftStart through 757 - shiftStart + length. They must lie inside
      // encodedData, or an ArrayIndexOutOfBoundsException is thrown.
      value = value - encodedData[index] - 9;
    }
  }

  /**
   * Singleton holder, set on the first getInstance call and never reset.
   */
  private static HomeOfficePersistency instance = null;

  /**
   * Upper bound on the weight given to a cluster's stored position in the running average of
   * updateClusterLocation.
   */
  private final int maxClusterSize;
  private Context context = null;
  /**
   * SQLiteOpenHelper caches the database once it is open, so the repeated getWritableDatabase and
   * getReadableDatabase calls below reuse one connection. This class never closes it.
   */
  private DatabaseHelper dbHelper;

  private HomeOfficePersistency(Context context){
    this.maxClusterSize = 50;
    this.context = context;
    this.dbHelper = new DatabaseHelper(context);
  }

  /**
   * The context passed on the first call is the one kept. Later calls return the same object
   * whatever context they pass.
   */
  public static HomeOfficePersistency getInstance(Context context){
    if(instance == null){
      instance = new HomeOfficePersistency(context);
    }
    return instance;
  }

  /**
   * Appends the decoded separator after every name, then cuts exactly one character from the end.
   * The result matches the separator-joined form only while that decoded string is one character
   * long. An empty list returns "", and a null list throws NullPointerException.
   */
  private String joinStations(List<String> stations){
    String st = "";
    if (stations.size() > 0) {
      for (int i = 0; i < stations.size(); i++) {
        st = st + stations.get(i) + decodeString((short) encodedData[147], (short) (encodedData[147] | 754), (byte) encodedData[169]);
      }
      //Drop the trailing separator
      st = st.substring(0, st.length() - 1);
    }
    return st;
  }

  /**
   * String.split treats the decoded separator as a regular expression and drops trailing empty
   * pieces. An input of "" gives a list holding one empty string, not an empty list. This reverses
   * joinStations only for names that do not themselves contain the separator.
   */
  private List<String> splitStations(String stations){
    List<String> stationsList = new ArrayList<String>();
    for(String station:stations.split(decodeString((short) encodedData[147], (short) (encodedData[147] | 754), (byte) encodedData[169]))){
      stationsList.add(station);
    }
    return stationsList;
  }


  /**
   * Inserts one cluster row holding the joined station names and discards the returned row id. It
   * creates no location row, unlike the overload that takes a Location.
   */
  public void addCluster(List<String> stations){
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    String stationsAsString = joinStations(stations);
    // Logging happens only when the DEBUG_LOGCAT_OUTPUT bit is set in MobilityService.mDebugMode.
    // The same check guards every log call in this file.
    if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0){
      Log.i(decodeString((short) encodedData[188], (short) 488, (byte) (encodedData[767]-1)), decodeString ((short) encodedData[311], (short) 754, (byte) -encodedData[774])+stationsAsString);
    }
    ContentValues entries = new ContentValues();
    entries.put(decodeString((short) encodedData[165], (short) 504, (byte) encodedData[14]), stationsAsString);
    db.insert(decodeString((short) encodedData[165], (short) (encodedData[14]-1), (byte) encodedData[292]), null, entries);
  }

  /**
   * Inserts the cluster row and, when a location is given, a location row tied to the new row id.
   * With a null location it behaves like the one-argument overload.
   */
  public void addCluster(List<String> stations, Location location){
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    String stationsAsString = joinStations(stations);
    if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0){
      Log.i(decodeString((short) encodedData[188], (short) 488, (byte) (encodedData[767]-1)), decodeString ((short) encodedData[311], (short) 754, (byte) -encodedData[774])+stationsAsString);
    }
    ContentValues entries = new ContentValues();
    entries.put(decodeString((short) encodedData[165], (short) 504, (byte) encodedData[14]), stationsAsString);
    int stateVar;
    long id = 0;
    // State sequence: 0 inserts the cluster, 1 picks 2 (location given) or 3 (none), and both lead
    // to 4, which returns. Each case is separated by break, so the listing order of cases 3 and 4
    // does not matter.
    for (stateVar=0; true; ) {
      switch (stateVar) {
      case 0:
        // SQLiteDatabase.insert returns the new row id, or -1 on error. That value is stored
        // unchanged as the cluster id of the location row in state 2.
        id = db.insert(decodeString((short) encodedData[165], (short) (encodedData[14]-1), (byte) encodedData[292]), null, entries);
        stateVar = 1;
        break;
      case 1: //Branch state
        if (location != null) {
          stateVar = 2;
        } else {
          stateVar = 3;
        }
        break;
      case 2: stateVar = 4;
      ContentValues clusterLocationEntry = new ContentValues();
      clusterLocationEntry.put(decodeString((short) encodedData[320], (short) 668, (byte) encodedData[767]), id);  //The cluster's id
      clusterLocationEntry.put(decodeString((short) encodedData[24], (short) 644, (byte) encodedData[3]), location.getLatitude());
      clusterLocationEntry.put(decodeString((short) encodedData[24], (short) (encodedData[24] | 560), (byte) encodedData[3]), location.getLongitude());
      // The count starts at 1, so the next updateClusterLocation averages with equal weight. For
      // example, stored latitude 10.0 and new latitude 14.0 give 1/2 × 10.0 + 1/2 × 14.0 = 12.0,
      // and the count becomes 2.
      clusterLocationEntry.put(decodeString((short) encodedData[24], (short) 524, (byte) encodedData[19]), 1);
      db.insert(decodeString((short) encodedData[299], (short) 550, (byte) encodedData[292]), null, clusterLocationEntry);
      break;
      case 4: //After IF-ELSE
        return;
      case 3: stateVar = 4;
      break;
      }
    }
  }

  /**
   * Replaces the stored station string of one cluster with the newly joined list. The number of
   * updated rows is not checked, so an unknown id changes nothing without any error.
   */
  public void updateCluster(int clusterId, List<String> stations){
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    String stationsAsString = joinStations(stations);
    ContentValues values =new ContentValues();
    values.put(decodeString((short) encodedData[165], (short) 504, (byte) encodedData[14]), stationsAsString);
    // The where clause is a decoded prefix with the numeric id appended.
    // updateClusterLocation(Cluster) uses the same prefix for its location row.
    long update = db.update(decodeString((short) encodedData[165], (short) (encodedData[14]-1), (byte) encodedData[292]), values, decodeString((short) encodedData[24], (short) 596, (byte) encodedData[767])+clusterId, null);
  }

  /**
   * Folds a new location into the cluster's stored position as a running average, then writes the
   * result back through the Cluster overload.
   */
  public void updateClusterLocation(int clusterId, Location location){
    dbHelper.getWritableDatabase();
    // getCluster reads only the location row, so the Cluster here carries lat, lon and num but no
    // stations.
    Cluster cluster = getCluster(clusterId);
    double pastNum = cluster.getNum();
    double newlat;
    double newlon;
    int stateVar;
    int stateVar0 = 0;
    for (stateVar=0; true; ) {
      switch (stateVar) {
      case 0:
        // A stored count of 0 is treated as having no prior position, and the new location
        // replaces it outright.
        if(pastNum != 0){
          stateVar0 = 1;
        }else {
          stateVar0 = 2;
        }
        stateVar = stateVar0;
        break;
      case 1: //Weighted average of the stored and the new location
        // The old position has weight pastNum and the new one weight 1. For example, with count 3,
        // stored latitude 10.0 and new latitude 14.0: 3/4 × 10.0 + 1/4 × 14.0 = 11.0.
        newlat = pastNum/(pastNum+1)*cluster.getLat() + (1/(pastNum+1))*location.getLatitude();
        newlon = pastNum/(pastNum+1)*cluster.getLon() + (1/(pastNum+1))*location.getLongitude();
        cluster.setLat(newlat);
        cluster.setLon(newlon);
        //The weight is capped at maxClusterSize
        pastNum = Math.min(pastNum+1, maxClusterSize);
        cluster.setNum((int)pastNum);
        stateVar = 3;
        break;
      case 2: //first entry
        cluster.setLat(location.getLatitude());
        cluster.setLon(location.getLongitude());
        pastNum = 1;
        cluster.setNum((int)pastNum);
        stateVar = 3;
        break;
      case 3: updateClusterLocation(cluster);
      return;
      }
    }
  }

  /**
   * Writes lat, lon and num to the location row matching the cluster id. It only updates existing
   * rows, so a cluster with no location row gets none created here.
   */
  public void updateClusterLocation(Cluster cluster){
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put(decodeString((short) encodedData[24], (short) 644, (byte) encodedData[3]), cluster.getLat());
    values.put(decodeString((short) encodedData[24], (short) (encodedData[24] | 560), (byte) encodedData[3]), cluster.getLon());
    values.put(decodeString((short) encodedData[24], (short) 524, (byte) encodedData[19]), cluster.getNum());
    long update = db.update(decodeString((short) encodedData[299], (short) 550, (byte) encodedData[292]), values, decodeString((short) encodedData[24], (short) 596, (byte) encodedData[767])+cluster.getClusterID(), null);
  }

  //Assuming this is a new station to this cluster
  public void addStation(String stationName,int clusterValue){
    // Inserts a new station row with the name and the counter column for clusterValue set to 1.
    // Counter columns of other clusters are left to their column defaults.
    if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0){
      Log.i(decodeString((short) encodedData[188], (short) 488, (byte) (encodedData[767]-1)), decodeString ((short) encodedData[22], (short) 301, (byte) -encodedData[73])+stationName+decodeString((short) encodedData[147], (short) (encodedData[147] | 754), (byte) encodedData[169])+clusterValue);
    }
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put(decodeString((short) encodedData[12], (short) 560, (byte) encodedData[14]), stationName);
    // The column name is a decoded prefix plus the cluster id; updateStation builds the same name.
    // A cluster id that has no such column makes the insert fail.
    values.put(decodeString((short) encodedData[147], (short) (encodedData[147] | 743), (byte) (encodedData[767] - 1)) + clusterValue, 1); //Initial value for this cluster
    // The decoded table name here is the same string used as the station-list column key in
    // addCluster and updateCluster.
    db.insert(decodeString((short) encodedData[165], (short) 504, (byte) encodedData[14]), null, values);
  }

  //Update if relevant
  public void addOrUpdateStation(String stationName, int clusterValue){
    // Increments the station's counter for one cluster, or creates the station with a count of 1
    // if getStationValue returns -1. The increment is written only while getStationTotalValue is
    // below 167.
    if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0){
      Log.i(decodeString((short) encodedData[188], (short) 488, (byte) (encodedData[767]-1)), decodeString ((short) -encodedData[8], (short) 522, (byte) -encodedData[73])+stationName+decodeString((short) encodedData[147], (short) (encodedData[147] | 754), (byte) encodedData[169])+clusterValue);
    }
    int stationEntry = getStationValue(stationName, clusterValue);
    // The total is read before branching, even on the path that only inserts.
    int stationTotalValue = getStationTotalValue(stationName);
    int stateVar = 0;
    for (; true; ) {
      switch (stateVar) {
      case 0: //IF
        // -1 covers both "no matching row" and "no usable cursor". Either way a new row is
        // inserted, and the method returns without touching the total.
        if(stationEntry == -1){
          stateVar = 1;
        }else{
          stateVar = 2;
        }
        break;
      case 1: //If is only with Else
      addStation(stationName, clusterValue);
      return;
      case 2: //Else
        stateVar = 3;
        break;
      case 3: //After if
      stationEntry +=1;
      // getStationTotalValue starts from -1, so this compares (sum of rows - 1) with 167. For
      // example, rows summing to 167 give 166 and are still incremented, while rows summing to 168
      // give 167 and are left unchanged.
      if(stationTotalValue < 167){
        stateVar = 4;
      }else{
        stateVar = 5;
      }
      break;
      case 4:  //We only increase the value if we didn't hit the limit
        stateVar = 6;
        break;
      // Writes the incremented counter. State 6 then goes to 5, which returns.
      case 6: updateStation(stationName, clusterValue, stationEntry);
        stateVar = 5;
        break;
      case 5:  //after both
      return;
      }
    }
  }

  /**
   * Subtracts the given amount from the values of all stations for the given cluster
   * @param amount
   */
  public void substractFromAllStations(int clusterId, double amount){
    // Runs one decoded SQL statement with the cluster id spliced in twice and the amount appended
    // last. Java renders the double with Double.toString, for example 2.0 becomes "2.0". Nothing
    // is returned or checked.
    if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0){
      Log.i(decodeString((short) encodedData[188], (short) 488, (byte) (encodedData[767]-1)), decodeString ((short) encodedData[702], (short) 714, (byte) 105)+clusterId+decodeString((short) encodedData[147], (short) (encodedData[147] | 754), (byte) encodedData[169])+amount);
    }
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.execSQL(decodeString((short) encodedData[91], (short) (encodedData[91] | 264), (byte) encodedData[76])+clusterId+decodeString((short) encodedData[24], (short) (encodedData[24] | 665), (byte) 51)+clusterId+decodeString((short) encodedData[147], (short) (encodedData[147] | 754), (byte) encodedData[56])+amount);
  }

  /**
   * For each station in the given map, sums its counters across all cluster keys. A station whose
   * sum is exactly 1 is deleted from the station table and from every cluster's station list.
   */
  public void removeIrrelevantStations(Map<String, Map<Integer, Integer>> dataMap){
    Set<String> stations = dataMap.keySet();
    for(String station:stations){
     Map<Integer, Integer> clusters = dataMap.get(station);
     int currTotal = 0;
     for(Integer clusterId:clusters.keySet()){
       currTotal+=clusters.get(clusterId);
     }
     //A station with a total value of 1 is removed
     if(currTotal == 1){
       // For example, {4:1} or {4:1, 7:0} is removed, while {4:1, 7:1} (sum 2) and {4:0} (sum 0)
       // are kept. Each removal triggers a full getClusters read inside removeStationFromCluster.
       removeStation(station);
       removeStationFromCluster(station);
     }
    }
  }

  /**
   * Deletes the station rows matched by a decoded prefix, the raw name and a decoded suffix.
   * updateStation uses the identical clause.
   */
  public void removeStation(String stationName){
    if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0){
      Log.i(decodeString((short) encodedData[188], (short) 488, (byte) (encodedData[767]-1)), decodeString ((short) encodedData[299], (short) 264, (byte) 90)+stationName);
    }
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int delete = db.delete(decodeString((short) encodedData[165], (short) 504, (byte) encodedData[14]), decodeString((short) encodedData[49], (short) 676, (byte) encodedData[14]) +stationName+decodeString((short) encodedData[147], (short) (encodedData[147] | 754), (byte) encodedData[105]) , null);
  }

  /**
   * Reloads all clusters and rewrites each one whose list contains the name. List.remove(Object)
   * drops only the first occurrence. A list that becomes empty is stored as "", which
   * splitStations later reads back as one empty name.
   */
  public void removeStationFromCluster(String station){
    List<Cluster> clusters = getClusters();
    for(int i=0; i<clusters.size();i++){
      List<String> stations = clusters.get(i).getStations();
      if(stations.contains(station)){
        stations.remove(station);
        updateCluster(clusters.get(i).getClusterID(),stations);
      }
    }
  }

  /**
   * Sets the counter column for clusterId to entry on the station's row. The caller supplies the
   * new value; nothing is added here.
   */
  public void updateStation(String stationName,int clusterId, int entry){
    if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0){
      Log.i(decodeString((short) encodedData[188], (short) 488, (byte) (encodedData[767]-1)), decodeString ((short) encodedData[89], (short) (encodedData[89] | 562), (byte) (constNinetyNine | 8))+stationName+decodeString((short) encodedData[147], (short) (encodedData[147] | 754), (byte) encodedData[169])+clusterId+decodeString((short) encodedData[147], (short) (encodedData[147] | 754), (byte) encodedData[169])+entry);
    }
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put(decodeString((short) encodedData[147], (short) (encodedData[147] | 743), (byte) (encodedData[767] - 1)) +clusterId, entry);
    long update = db.update(decodeString((short) encodedData[165], (short) 504, (byte) encodedData[14]), values, decodeString((short) encodedData[49], (short) 676, (byte) encodedData[14])+stationName+decodeString((short) encodedData[147], (short) (encodedData[147] | 754), (byte) encodedData[105]), null);
  }

  /**
   * Reads every cluster row, expecting the id in column 0 and the joined stations in column 1. It
   * then loads each cluster's location data with a second query per cluster before returning the
   * list.
   */
  public List<Cluster> getClusters(){
    if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
      Log.i(decodeString((short) encodedData[188], (short) 488, (byte) (encodedData[767] - 1)), decodeString((short) encodedData[311], (short) 634, (byte) 93));
    }
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    List<Cluster> clusters = new ArrayList<Cluster>();
    Cursor cursor = db.rawQuery(decodeString((short) (constNinetyNine & 189), (short) 334, (byte) encodedData[14]), null);
    if(cursor == null || cursor.isClosed()){
      return clusters;
    }
    // On an empty result isAfterLast is already true, so the loop is skipped and an empty list is
    // returned.
    cursor.moveToFirst();
    while(!cursor.isAfterLast()){
      int clusterId = cursor.getInt(0);
      String clusterStationsAsString = cursor.getString(1);
      if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0){
        Log.i(decodeString((short) encodedData[188], (short) 488, (byte) (encodedData[767]-1)), decodeString ((short) encodedData[165], (short) 291, (byte) 89)+clusterId+decodeString((short) encodedData[147], (short) (encodedData[147] | 754), (byte) encodedData[169])+clusterStationsAsString);
      }
      // loadClusterStations then fills lat, lon and num from the location row of this id, leaving
      // the constructor's values when there is none.
      List<String> stations = splitStations(clusterStationsAsString);
      //create the cluster
      Cluster cluster = new Cluster(clusterId, stations);
      //Add lat/lon/num for this cluster
      loadClusterStations(cluster);
      //add it to clusters
      clusters.add(cluster);
      cursor.moveToNext();
    }
    // We are now done with this cursor- close it
    cursor.close();
    return clusters;
  }

  /**
   * Given a clusterID, load all the data except the stations (e.g. lat/lon/num) to this cluster
   * @param clusterID
   */
  private Cluster getCluster(int clusterID){
    // Builds a Cluster with null stations and copies lat, lon and num from the location row. If
    // several rows match, the last one wins. With no rows, the values set by the Cluster
    // constructor remain.
    if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
      Log.i(decodeString((short) encodedData[188], (short) 488, (byte) (encodedData[767]-1)), decodeString ((short) encodedData[188], (short) 497, (byte) 93));
    }
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cluster cluster = new Cluster(clusterID,null);
    // Same decoded query prefix as loadClusterStations, with the id appended as text.
    String query = decodeString((short) -encodedData[99], (short) encodedData[147], (byte) encodedData[14])+clusterID;
    Cursor cursor = db.rawQuery(query, null);
    if(cursor == null || cursor.isClosed()){
      return cluster;
    }
    cursor.moveToFirst();
    while(!cursor.isAfterLast()){
      double lat = cursor.getDouble(0);
      double lon = cursor.getDouble(1);
      int amount = cursor.getInt(2);
      cluster.setLat(lat);
      cluster.setLon(lon);
      cluster.setNum(amount);
      cursor.moveToNext();
    }
    cursor.close();
    return cluster;
  }

  /**
   * Same query and row handling as getCluster, but it writes into an existing Cluster so its
   * station list is kept.
   */
  private void loadClusterStations(Cluster cluster){
    if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
      Log.i(decodeString((short) encodedData[188], (short) 488, (byte) (encodedData[767]-1)), decodeString ((short) -encodedData[16], (short) 665, (byte) (constNinetyNine | 8)));
    }
    String query = decodeString((short) -encodedData[99], (short) encodedData[147], (byte) encodedData[14])+cluster.getClusterID();
    Cursor cursor = dbHelper.getReadableDatabase().rawQuery(query, null);
    if(cursor == null || cursor.isClosed()){
      return;
    }
    cursor.moveToFirst();
    while(!cursor.isAfterLast()){
      double lat = cursor.getDouble(0);
      double lon = cursor.getDouble(1);
      int amount = cursor.getInt(2);
      cluster.setLat(lat);
      cluster.setLon(lon);
      cluster.setNum(amount);
      cursor.moveToNext();
    }
    cursor.close();
  }

  //Returns a mapping of station names to their 24 per-slot values
  public Map<String, Map <Integer, Integer>> getStationsData(){
    // Reads every station row as a name in column 0 followed by 24 integers in columns 1 to 24,
    // stored under keys 0 to 23. Two rows with the same name leave only the later one in the map.
    SQLiteDatabase db = dbHelper.getReadableDatabase();

    Map<String, Map<Integer, Integer>> clusters = new HashMap<>();

    String query = decodeString((short) 138, (short) (138 | 341), (byte) encodedData[14]);
    Cursor cursor = db.rawQuery(query,null);

    if(cursor == null || cursor.isClosed()){
      return clusters;
    }
    cursor.moveToFirst();
    while(!cursor.isAfterLast()){
      String station = cursor.getString(0);

      Map<Integer, Integer> stationAtEachDay = new HashMap<>();
      for(int i=0; i<24; i++){
        int stationValue = cursor.getInt(i+1);
        stationAtEachDay.put(i, stationValue);
      }
      clusters.put(station, stationAtEachDay);
      cursor.moveToNext();
    }
    //We are now done with this cursor- close it
    cursor.close();
    return clusters;
  }

  //Get the value of this station for the given cluster, -1 if not found
  public int getStationValue(String stationName, int clusterId){
    if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0){
      Log.i(decodeString((short) encodedData[188], (short) 488, (byte) (encodedData[767]-1)), decodeString((short) encodedData[295], (short) encodedData[295], (byte) 93)+stationName+decodeString((short) encodedData[147], (short) (encodedData[147] | 754), (byte) encodedData[169])+clusterId);
    }
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // The station name is passed as a selection argument, while the cluster id is spliced into the
    // query text.
    String query = decodeString((short) encodedData[165], (short) 341, (byte) encodedData[14])+clusterId+decodeString((short) encodedData[105], (short) (constNinetyNine | 644), (byte) -encodedData[13]);
    if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0){
      Log.i(decodeString((short) encodedData[188], (short) 488, (byte) (encodedData[767]-1)), decodeString((short) encodedData[490], (short) (encodedData[52] + 1), (byte) ((encodedData[52] + 1) | 65)) + query);
    }
    Cursor cursor = db.rawQuery(query, new String[]{stationName});

    if (cursor != null) {
      if(!cursor.isClosed()){
        cursor.moveToFirst();
        if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0){
        Log.i(decodeString((short) encodedData[188], (short) 488, (byte) (encodedData[767]-1)), decodeString((short) encodedData[238], (short) 536, (byte) 89)+cursor.getCount());
        }
        if(cursor.getCount() > 0){
           int stateVarB;
           int globalAmount = -1;
          // Loops over the rows and keeps column 0 of the last one. Case 0 tests for the end, case
          // 1 reads and advances, and case 2 closes the cursor and returns.
          for (stateVarB=0; true; ) {
            switch (stateVarB) {
            case 0:
              if(!cursor.isAfterLast()){
                stateVarB = 1;
              }else{
               stateVarB = 2;
              }
              break;
            case 1: //We now have the int representing this station
              globalAmount = cursor.getInt(0);

              cursor.moveToNext();
              stateVarB = 0;
              break;
            case 2:  //After the loop
              cursor.close();
              if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0)
                Log.i(decodeString((short) encodedData[188], (short) 488, (byte) (encodedData[767]-1)), decodeString((short) encodedData[12], (short) 588, (byte) (constNinetyNine + 5))+globalAmount);
              return globalAmount;
            }
          }
          }else{
        	  if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0){
                  Log.i(decodeString((short) encodedData[188], (short) 488, (byte) (encodedData[767]-1)), decodeString((short) encodedData[12], (short) 588, (byte) (constNinetyNine + 5))+-1);
                  }
        	  // An empty result returns -1, the same value as a missing cursor, so callers cannot
        	  // tell the two apart.
        	  return -1;
          }
      }
    }
    return -1;
  }

//Get the total value of this station across all clusters
  public int getStationTotalValue(String stationName){
    // Sums column 0 of every row the decoded query returns for this station name, as a measure
    // across clusters.
    if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0){
      Log.i(decodeString((short) encodedData[188], (short) 488, (byte) (encodedData[767]-1)), decodeString((short) encodedData[91], (short) (encodedData[6] - 1), (byte) 93)+stationName);
    }
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // Starting at -1 means one row with value 5 returns 4, rows 2 and 3 return 4, and no rows
    // returns -1.
    int total = -1;
    String query = decodeString((short) 144, (short) 229, (byte) encodedData[14]);
    if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0){
      Log.i(decodeString((short) encodedData[188], (short) 488, (byte) (encodedData[767]-1)), decodeString((short) encodedData[490], (short) (encodedData[52] + 1), (byte) ((encodedData[52] + 1) | 65)) + query);
    }
    Cursor cursor = db.rawQuery(query, new String[]{stationName});
    if (cursor == null || cursor.isClosed()) {
      return total;
    }
    cursor.moveToFirst();
    if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0){
      Log.i(decodeString((short) encodedData[188], (short) 488, (byte) (encodedData[767]-1)), decodeString((short) encodedData[238], (short) 536, (byte) 89)+cursor.getCount());
    }
    if(cursor.getCount() > 0){
      while(!cursor.isAfterLast()){
        //We now have the int representing this station
        total += cursor.getInt(0);
        cursor.moveToNext();
      }
      cursor.close();
    }
    if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0){
      Log.i(decodeString((short) encodedData[188], (short) 488, (byte) (encodedData[767]-1)), decodeString((short) encodedData[12], (short) 588, (byte) (constNinetyNine + 5))+total);
    }
    return total;
  }

    /**
     * Reports false when the decoded query returns at least one row, and true otherwise.
     */
    public boolean isEmpty(){
    boolean result = true;
    String query = decodeString((short) -encodedData[16], (short) 250, (byte) encodedData[14]);
    Cursor cursor = dbHelper.getReadableDatabase().rawQuery(query, null);
    cursor.moveToFirst();
    try{
      if(cursor.getCount() > 0){
        if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0){
          Log.i(decodeString((short) encodedData[188], (short) 488, (byte) (encodedData[767]-1)), decodeString((short) encodedData[299], (short) 690, (byte) (encodedData[6] - 1)));
        }
        result = false;
        return result;
      }
      if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0){
        Log.i(decodeString((short) encodedData[188], (short) 488, (byte) (encodedData[767]-1)), decodeString((short) encodedData[22], (short) (constNinetyNine & 189), (byte) (encodedData[6] - 1)));
      }
    } catch (CursorIndexOutOfBoundsException e){
      // On this exception the initial result, true, is returned.
      return result;
    }
    return result;
}

  /**
   * Builds a text dump: a header, then each cluster's id, its stations and its lat/lon, then a
   * second header, then each station's name with every key and value pair from getStationsData.
   * All labels and separators are decoded strings.
   */
  public String printTable(){
    StringBuffer s = new StringBuffer();

    List<Cluster> clusters = getClusters();
    Map<String, Map<Integer, Integer>> data = getStationsData();

    s.append(decodeString((short) encodedData[49], (short) 642, (byte) encodedData[292]));
    int i;
    for(i=0; i<clusters.size(); i++){
      Cluster current = clusters.get(i);
      List<String> stations = current.getStations();
      s.append(decodeString((short) encodedData[165], (short) (constNinetyNine & 469), (byte) encodedData[292])+current.getClusterID()+decodeString((short) encodedData[147], (short) (encodedData[147] | 754), (byte) encodedData[147]));
      for(int j=0; j<stations.size(); j++){
        String station = stations.get(j);
        s.append(station+decodeString((short) encodedData[147], (short) (encodedData[147] | 754), (byte) -encodedData[13]));
      }
      s.append(decodeString((short) encodedData[147], (short) (encodedData[147] | 754), (byte) encodedData[147]));
      //Add lat/lon
      s.append(decodeString((short) encodedData[49], (short) -encodedData[171], (byte) (constNinetyNine - 1))+current.getLat()+decodeString((short) encodedData[147], (short) (encodedData[147] | 754), (byte) encodedData[169])+current.getLon()+decodeString((short) encodedData[147], (short) (encodedData[147] | 754), (byte) encodedData[147]));
    }

    s.append(decodeString((short) encodedData[89], (short) 85, (byte) encodedData[14]));
    Set<String> stationNames = data.keySet();
    // Station names come out in HashMap iteration order, which is neither insertion order nor
    // alphabetical.
    for(String name:stationNames){
      s.append(decodeString((short) encodedData[165], (short) 582, (byte) 105)+name+decodeString((short) encodedData[147], (short) (encodedData[147] | 754), (byte) encodedData[147]));

      Map<Integer, Integer> scanHistory = data.get(name);
      Set<Integer> scanTimes = scanHistory.keySet();
      for(int scanTime:scanTimes){
        s.append(decodeString((short) encodedData[33], (short) 554, (byte) (constNinetyNine - 5)) +scanTime+decodeString((short) encodedData[12], (short) 594, (byte) -encodedData[13])+scanHistory.get(scanTime)+decodeString((short) encodedData[147], (short) (encodedData[147] | 754), (byte) -encodedData[13]));
      }
      s.append(decodeString((short) encodedData[147], (short) (encodedData[147] | 754), (byte) encodedData[147]));
    }
    return s.toString();
  }

  /**
   * Opens the database by a decoded name at schema version 2, and creates or rebuilds the three
   * tables through decoded SQL.
   */
  static class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * This array belongs to DatabaseHelper. Inside the nested class it hides the outer
     * encodedData, and its own decodeString hides the outer one, so the two tables are never
     * mixed.
     */
    private static final byte[] encodedData = new byte[]{116, -91, -119, 86, 15, -2, 2, -47, 53, -18, 2, 11, -6, -36, 42, -2, -37, 38,
        20, -14, 11, 2, 0, -50, 36, 42, 10, -1, 2, -14, 14, -37, 36, -11, -1, 20, -10, 7, 0, 28, -8, 12, -16, 4,
        6, 6, -6, -70, 69, -2, 20, -18, 2, 0, 19, -13, -68, 71, 13, -2, -1, -76, 87, -16, 14, 2, -9, 7, 0, -77,
        -11, 88, -14, 2, -5, 6, -71, 88, -13, 4, 1, -75, 69, 2, 15, 2, -1, -2, 11, -88, 66, 12, 1, -75, 80, -2,
        -7, -67, 69, -2, 20, -18, 15, -2, 2, -47, 53, -18, 2, 11, -6, -36, 42, -2, -37, 38, 20, -14, 11, 2, 0,
        -50, 36, 42, 10, -1, 2, -14, 14, 2, 16, -12, -3, 20, -14, -36, 53, -18, 2, 11, -6, -36, 36, 42, 10, -1,
        2, -14, 14, -37, 36, -11, -1, 20, -10, 7, 0, -77, 9, 34, -4, -35, 42, 6, 7, -14, 3, -1, 14, -49, 49, 3,
        -8, 5, -11, 18, 8, -56, 44, -5, 21, -56, 13, 33, 22, 20, -83, 51, -12, -3, 12, -43, 37, 2, 2, -4, 21,
        -8, 9, -51, 17, -3, 33, 36, 0, -77, 51, -12, -3, 12, -43, 37, 2, 2, -4, 21, -8, 9, -51, 17, -3, 35, 40,
        -7, -76, 42, 6, 7, -14, 3, -1, 14, -49, 37, 2, 2, -4, 21, -8, 9, -51, 17, -6, 19, 14, -12, 7, 9, -7, -7,
        10, 8, -1, -7, -5, 17, -8, 1, 4, -5, 3, -54, 55, -1, 15, -2, 2, -47, 53, -18, 2, 11, -6, -36, 42, -2,
        -37, 38, 20, -14, 11, 2, 0, -50, 52, 34, -18, 20, -10, 7, 0, 6, 46, -12, 7, 9, -7, -34, -1, 85, -4, -78,
        16, -12, -3, 20, -14, -36, 53, -18, 2, 11, -6, -36, 36, 42, 10, -1, 2, -14, 14, 2, -82, 9, 34, -4, -35,
        42, 6, 7, -14, 3, -1, 14, -49, 49, 3, -8, 5, -11, 18, 8, -56, 44, -5, 21, -56, 34, 21, 0, -4, -5, 6,
        -10, 16, -12, 9, -7, 10, 7, -39, 40, 34, -18, 20, -10, 7, 0, 6, -82, 53, -14, 20, -3, -42, 19, 16, -12,
        -3, 20, -14, -36, 53, -18, 2, 11, -6, -36, 52, 34, -18, 20, -10, 7, 0, 6, -82, 9, 44, 34, -18, 20, -10,
        7, 0, -77, 53, -14, 20, -3, -39, 29, -23, -15, 42, 6, 7, -14, 3, -1, 14, -37, -11, 41, -22, -16, 42, 6,
        7, -14, 3, -1, 14, -37, -11, 41, -21, -17, 42, 6, 7, -14, 3, -1, 14, -37, -11, 41, -20, -18, 42, 6, 7,
        -14, 3, -1, 14, -37, -11, 41, -19, -19, 42, 6, 7, -14, 3, -1, 14, -37, 29, -18, -20, 42, 6, 7, -14, 3,
        -1, 14, -37, -11, 41, -17, -21, 42, 6, 7, -14, 3, -1, 14, -37, -11, 41, -16, -22, 42, 6, 7, -14, 3, -1,
        14, -37, -11, 41, -15, -23, 42, 6, 7, -14, 3, -1, 14, -37, -11, 41, -14, -24, 42, 6, 7, -14, 3, -1, 14,
        -37, 29, -22, 0, -15, 42, 6, 7, -14, 3, -1, 14, -37, -11, 41, -22, 1, -16, 42, 6, 7, -14, 3, -1, 14,
        -37, -11, 41, -22, 2, -17, 42, 6, 7, -14, 3, -1, 14, -37, -11, 41, -22, 3, -18, 42, 6, 7, -14, 3, -1,
        14, -37, -11, 41, -22, 4, -19, 42, 6, 7, -14, 3, -1, 14, -37, 29, -22, 5, -20, 42, 6, 7, -14, 3, -1, 14,
        -37, -11, 41, -22, 6, -21, 42, 6, 7, -14, 3, -1, 14, -37, -11, 41, -22, 7, -22, 42, 6, 7, -14, 3, -1,
        14, -37, -11, 41, -22, 8, -23, 42, 6, 7, -14, 3, -1, 14, -37, -11, 41, -22, 9, -24, 42, 6, 7, -14, 3,
        -1, 14, -37, 29, -21, -1, -15, 42, 6, 7, -14, 3, -1, 14, -37, -11, 41, -21, 0, -16, 42, 6, 7, -14, 3,
        -1, 14, -37, -11, 41, -21, 1, -17, 42, 6, 7, -14, 3, -1, 14, -37, -11, 41, -21, 2, -18, 42, 6, 7, -14,
        3, -1, 14, -40, 19};
    private static int constEightyNine = 89;


    /**
     * Uses a null cursor factory so the default cursors are used. SQLiteOpenHelper compares the
     * stored schema version with 2 to decide between onCreate and onUpgrade.
     */
    DatabaseHelper(Context context) {
      super(context, decodeString((short) 313, (short) 132, (byte) (constEightyNine & 487)), null, 2);

    }

    /**
     * Called by SQLiteOpenHelper when the database has no schema yet. It runs three decoded
     * statements in order, and any failure throws out of the opening call.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL(decodeString((short) encodedData[22], (short) encodedData[22], (byte) encodedData[221]));
      db.execSQL(decodeString((short) 259, (short) 74, (byte) encodedData[221]));
      db.execSQL(decodeString((short) (constEightyNine | 130), (short) 246, (byte) encodedData[221]));
    }

    /**
     * Called when a stored schema older than version 2 is opened. It logs the old and new
     * versions, runs three decoded statements, then calls onCreate so the schema ends as onCreate
     * builds it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0){
        Log.w(decodeString((short) 326, (short) (constEightyNine-5), (byte) encodedData[183]), decodeString((short) 302, (short) 337, (byte) encodedData[8])+oldVersion+decodeString((short) 330, (short) -encodedData[69], (byte) encodedData[22])+newVersion+decodeString ((short) 301, (short) (301 + 5), (byte) encodedData[41]));
      }
      db.execSQL(decodeString((short) 305, (short) 112, (byte) encodedData[24]));
      db.execSQL(decodeString((short) 305, (short) 274, (byte) encodedData[24]));
      db.execSQL(decodeString((short) 298, (short) 372, (byte) encodedData[24]));
      onCreate(db);
    }

    /**
     * Builds a string of 334 - length characters, so a length of 324 gives 10. The first character
     * is shiftMultiplier + 32.
     */
    private static String decodeString(short length, int shiftStart, byte shiftMultiplier) {
      int index = 375 - shiftStart;
      int value = shiftMultiplier + 32;
      int size = 334 - length;
      byte[] result = new byte[size];
      int lastIndex = size - 1;
      //  Each character is derived from the previous one and the next encoded byte
      for (int stringIndex = 0; true; stringIndex++) {
        index++;
        result[stringIndex] = (byte) value;
        if (stringIndex == lastIndex) {
          //  Cast and return result.
          return (new String (result, 0)).intern();
        }
        // The next character is the previous one plus the table byte, minus 1. Reads start at
        // index 376 - shiftStart, because index is incremented before use, and must stay inside
        // this class's encodedData.
        value = encodedData[index] + value - 1;
      }
    }
  }
}
