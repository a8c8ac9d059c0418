package fenronor.pd.service.poi;

import fenronor.pd.service.api.poi.POI;

import android.content.Context;
import android.location.Location;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The POIs around the place of the last update, kept in memory and in a private file so that they
 * survive a restart. {@link #update} replaces them all; readers on other threads keep the list
 * they got.
 */
public class PoiDB {
    private static final String FILE_NAME = "poi_db";

    private final Context context;
    private volatile ArrayList<POI> data = new ArrayList<POI>();
    private volatile Location lastUpdatePoint = null;
    private volatile boolean initialized = false;

    public PoiDB(Context context) {
        this.context = context;
    }

    /**
     * Reads the stored POIs and update point, if any; the DB counts as initialized afterwards
     * even when nothing was stored.
     */
    @SuppressWarnings("unchecked")
    public void load() {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(FILE_NAME))) {
            Location point = new Location(in.readUTF());
            point.setLatitude(in.readDouble());
            point.setLongitude(in.readDouble());
            point.setTime(in.readLong());
            data = (ArrayList<POI>) in.readObject();
            lastUpdatePoint = point;
        } catch (FileNotFoundException e) {
            // nothing stored yet
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            data = new ArrayList<POI>();
            lastUpdatePoint = null;
        }
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public ArrayList<POI> getData() {
        return data;
    }

    public Location getLastUpdatePoint() {
        return lastUpdatePoint;
    }

    /**
     * Replaces the POIs with those fetched around the given location and stores them.
     */
    public void update(Location location, List<POI> pois) {
        ArrayList<POI> newData = new ArrayList<POI>(pois);
        Location point = new Location(location);
        data = newData;
        lastUpdatePoint = point;
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE))) {
            out.writeUTF(point.getProvider() == null ? "" : point.getProvider());
            out.writeDouble(point.getLatitude());
            out.writeDouble(point.getLongitude());
            out.writeLong(point.getTime());
            out.writeObject(newData);
        } catch (IOException e) {
            context.deleteFile(FILE_NAME);
        }
    }
}
