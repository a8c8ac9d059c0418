/*
 * Turns incoming locations into POI match results and reports changes to a MobilityService$18
 * callback. Locations arrive either from the LocationTracker3 through sourceListener, which goes
 * straight to dispatchLocation, or through onLocation, which waits until the tracker has loaded
 * everything and then cancels a running match or, on a significant move, dispatches.
 * dispatchLocation cancels any unfinished PoiMatchTask and starts a new one on a copy of the
 * provider's POI list. Its result returns to poiListener, which compares it with the match held in
 * poiStore, calls the callback and then stores the new match.
 */
package fenronor.mobility.internal;

import fenronor.mobility.internal.EventTypes.EventType;
import fenronor.pd.service.MobilityService;
import fenronor.pd.service.MobilityService$18;
import fenronor.pd.service.api.poi.POI;

import android.location.Location;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public final class PoiLocationDispatcher
{
  public interface PoiListener
  {
    void onPoiFound(POI poi);

    void onPoiProgress(POI poi, float accuracy);
  }

  private static final byte[] bytes = 
    new byte[]{81,99,78,-57,-33,-13,-6,1,84,-84,5,79,-67,-5,3,2,-8,75,-48,1,6,41,-73,-5,52,26};

  private MobilityService$18            callback;
  public LocationTracker3               locationSource;
  private Logger logger;
  private final PoiMatchTask.PoiMatchCallback   poiListener;
  private EmptyHolder2                 poiRanker;
  private LocationChangeFilter         poiSelector;
  public PoiPreferences                poiStore;
  public PoiMatchTask                  poiTask;
  private final String                 sessionKey;
  private LocationTracker3.LocationCallback sourceListener;

  public PoiLocationDispatcher(MobilityService service, String key, MobilityService$18 listener)
  {
    poiTask = null;
    locationSource = null;
    poiSelector = null;
    poiStore = null;
    logger = Logger.getInstance();
    poiListener = new PoiMatchTask.PoiMatchCallback() {
      private static final byte[] bytes = new byte[]{
              90,-43,112,79,-38,-47,-2,5,-6,2,-4,-12,8,-5,40,23,-22,-1,-5,
              -7,-16,14,-2,65,-68,62,-83,-2,3,56,11,-49,-26,-21,84,-32,26,-62,58,-36,76,-83,-2,3,-32,5,65,-32,26,-62
      };
      // Every decode argument below derives from this value and the table, so changing it changes
      // all the rebuilt log text.
      private static int offset = 2;

      // Rebuilds a string from the encoded table above.
      private static String decodeString(byte pos, int stride, short adj)
      {
        byte[] data = bytes;
        // Output length is 23 minus stride; the first byte is pos plus 32 and each later byte
        // subtracts 3 and the next table byte, starting at adj + 4.
        int k = 23 - stride;
        byte[] buf = new byte[k];
        int i = adj + 4;
        int j = 0;
        int b = pos + 32;
        while (true)
        {
          buf[j] = (byte)b;
          j++;
          if (j == k) break;
          b = b - data[i] - 3;
          i++;
        }
        return new String(buf, 0).intern();
      }

      @Override
      public final void onPoiMatched(POI poi, float accuracy)
      {
        // Reads the dispatcher's store at call time; it still holds the previous match because
        // updatePoi runs only at the end.
        POI lastPoi = poiStore.poi;
        float lastAccuracy = poiStore.poiValue;
        String str;
        if (poi != null)
        {
          str = poi.toString();
        }
        else
        {
          // A null match is logged with placeholder text; the identical call below supplies the
          // placeholder for a missing previous match.
          str = decodeString((byte)(offset | 0x2c), 17, (byte)(offset | 0x21));
        }
        String lastStr;
        if (lastPoi != null)
        {
          lastStr = lastPoi.toString();
        }
        else
        {
          lastStr = decodeString((byte)(offset | 0x2c), 17, (byte)(offset | 0x21));
        }
        Logger activeLogger = PoiLocationDispatcher.this.logger;
        EventType logLevel = EventType.INFO;
        byte base = (byte)(offset - 2);
        String current = decodeString((byte)50, base, (byte)-bytes[11]) + str
            + decodeString(base, (byte)(base | 0xa), base) + accuracy
            + decodeString((byte)(bytes[25] - 1), (byte)-bytes[33], (byte)(offset | 0x20));
        String previous = decodeString((byte)-bytes[5], (byte)-bytes[20], (byte)bytes[14]) + lastStr
            + decodeString(base, (byte)(base | 0xa), base) + lastAccuracy
            + decodeString((byte)(bytes[25] - 1), (byte)-bytes[16], base);
        activeLogger.log(logLevel, new Object[]{current, previous});
        if (lastPoi == null)
        {
          // With neither a previous nor a new match it returns before updatePoi, leaving the store
          // as it was.
          if (poi == null)
          {
            return;
          }
          PoiLocationDispatcher.this.callback.onPoiProgress(poi, accuracy);
        }
        else if (poi == null)
        {
          // A lost match reports the old POI as found, and the store then takes null.
          PoiLocationDispatcher.this.callback.onPoiFound(lastPoi);
        }
        else if (lastPoi.getId() != poi.getId())
        {
          // A different POI reports the old one as found and then the new one as progress, in that
          // order.
          PoiLocationDispatcher.this.callback.onPoiFound(lastPoi);
          PoiLocationDispatcher.this.callback.onPoiProgress(poi, accuracy);
        }
        else if (Math.abs(lastAccuracy - accuracy) > 0.01)
        {
          // Same POI: progress only when accuracy moved by more than 0.01 from the stored value.
          // From 0.50 to 0.505 the difference is 0.005, so nothing is reported, yet the store
          // still takes 0.505; drift in small steps may therefore never be reported.
          PoiLocationDispatcher.this.callback.onPoiProgress(poi, accuracy);
        }
        // Reached in every case but the double-null return, so the next comparison is against this
        // match.
        poiStore.updatePoi(poi, accuracy);
      }
    };
    sourceListener = new LocationTracker3.LocationCallback() {
      @Override
      public final void onLocation(Location location, ProviderType providerType)
      {
        // Tracker updates skip the loaded and significance checks of onLocation and always start a
        // new match.
        dispatchLocation(location, providerType);
      }
    };
    sessionKey = key;
    callback = listener;
    poiRanker = new EmptyHolder2();
    poiSelector = new LocationChangeFilter();
    // The tracker receives sourceListener, which therefore has to be assigned before this line.
    locationSource = new LocationTracker3(service, sessionKey, new PoiParser(), sourceListener);
    poiStore = new PoiPreferences(service);
  }

  private void dispatchLocation(Location location, ProviderType providerType)
  {
    Logger activeLogger = logger;
    EventType logLevel = EventType.INFO;
    byte sizeCode = (byte)(bytes[7] - 1);
    byte start = (byte)-bytes[7];
    String message = decodeString(sizeCode, start, (byte)(start + 1)).intern();
    activeLogger.log(logLevel, new Object[]{message, location, providerType.name()});
    // An unfinished previous match is cancelled so the match for this newer location replaces it.
    if (poiTask != null && poiTask.getStatus() != AsyncTask.Status.FINISHED)
    {
      poiTask.cancel(true);
    }
    EmptyHolder2 ranker = poiRanker;
    // The tracker's state entry for this provider holds the POI store; copying its list gives the
    // task a snapshot that later changes to that list do not reach.
    List pois = ((ComponentHolder) locationSource.states.get(providerType)).second.pois;
    ArrayList arrayList = new ArrayList<>(pois);
    PoiMatchTask.PoiMatchCallback matchListener = poiListener;
    poiTask = new PoiMatchTask(ranker, location, arrayList, matchListener);
    poiTask.execute(new Void[0]);
  }

  private static ProviderType resolveSourceType(int sourceType)
  {
    // 1, 2 and 3 map to PRIMARY; any other value, including 0 and negatives, maps to SECONDARY.
    switch (sourceType)
    {
    case 1:
    case 2:
    case 3:
      return ProviderType.PRIMARY;
    default:
      return ProviderType.SECONDARY;
    }
  }

  public final ArrayList<POI> getPois(int sourceType)
  {
    LocationTracker3 tracker = locationSource;
    ProviderType resolveSourceType = resolveSourceType(sourceType);
    PoiStore store = ((ComponentHolder) tracker.states.get(resolveSourceType)).second;
    // Returns a copy, so callers can change it without touching the tracker's list.
    return new ArrayList<>(store.pois);
  }

  public final void onLocation(Location location, int sourceType)
  {
    // Until the tracker reports everything loaded, the location is dropped.
    if (locationSource.allLoaded())
    {
      ProviderType resolveSourceType = resolveSourceType(sourceType);
      // When refresh returns true the running match is cancelled and no new one starts in this
      // call; only otherwise does the significance filter decide on a dispatch.
      if (locationSource.refresh(location, resolveSourceType))
      {
        if (poiTask != null && poiTask.getStatus() != AsyncTask.Status.FINISHED)
        {
          poiTask.cancel(true);
        }
      }
      else if (poiSelector.isSignificantChange(location))
      {
        dispatchLocation(location, resolveSourceType);
      }
    }
  }

  // Rebuilds a string from the encoded table of this class.
  private static String decodeString(byte sizeCode, int start, short seed)
  {
    // Length is twice sizeCode plus 23; the first byte is 65 minus three times seed and each later
    // byte subtracts the next table byte, starting at start + 5.
    int length = sizeCode * 2 + 23;
    byte[] data = bytes;
    byte[] chars = new byte[length];
    int last = length - 1;
    int index = start + 4;
    int value = 65 - seed * 3;
    int pos = 0;
    while (true)
    {
      chars[pos] = (byte)value;
      if (pos == last)
      {
        break;
      }
      index++;
      pos++;
      value -= data[index];
    }
    return new String(chars, 0);
  }
}
