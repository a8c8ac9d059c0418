/*
 * Finds, off the main thread, which POI polygon a location most likely lies in, and hands the
 * result to a callback. The constructor stores the location, the POI list and the callback.
 * doInBackground scores each POI by how many of eight points on the accuracy circle fall inside
 * its polygon, then picks one. onPostExecute delivers that choice through the callback on the main
 * thread.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.api.poi.POI;

import android.location.Location;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PoiMatchTask extends AsyncTask {
  public interface PoiMatchCallback {
    void onPoiMatched(POI poi, float probability);
  }
  private EmptyHolder2 context;
  private PoiMatchTask.PoiMatchCallback listener;
  private ArrayList pois;
  private Location location;

  @Override
  protected final Object doInBackground(Object[] params) {
    Map.Entry match = null;
    Location location = this.location;
    List pois = this.pois;
    Map matchProbabilities = new HashMap();
    // accuracy radius converted from meters to degrees
    double radius = location.getAccuracy() / 1000.0F * 0.0090437173295711D;
    double lat = location.getLatitude();
    double lon = location.getLongitude();

    for (POI poi : (List<POI>) pois) {
      int inside = 0;

      // sample 8 points on a circle around the location and count those inside the polygon
      for(int i = 0; i < 8; ++i) {
        // The angles are 0, 45, up to 315 degrees. x is offset from latitude and y from longitude,
        // both by the same radius in degrees.
        double x = Math.cos(6.283185307179586D * (double)i / (double)8) * radius + lat;
        double y = Math.sin(6.283185307179586D * (double)i / (double)8) * radius + lon;
        if(poi.getPolygon().contains(new Point(x, y))) {
          ++inside;
        }
      }

      if(inside != 0) {
        // The probability is the share of samples inside, from 0.125 to 1. A POI with no sample
        // inside gets no entry, so it can never be chosen.
        matchProbabilities.put(poi, Float.valueOf((float)inside / (float)8));
      }
    }

    if(!matchProbabilities.isEmpty()) {
      float maxProbability = 0.0F;
      float maxPriority = 0.0F;

      // prefer the highest priority, then the highest probability
      for (Map.Entry poiProbability : (Set<Map.Entry>) matchProbabilities.entrySet()) {
        // The first entry visited seeds both maxima. HashMap iteration order is unspecified, so
        // when two entries tie on both priority and probability, whichever comes first is kept.
        if(match == null) {
          maxProbability = ((Float)poiProbability.getValue()).floatValue();
          maxPriority = ((POI)poiProbability.getKey()).getPriority();
          match = poiProbability;
        } else {
          int priority = ((POI)poiProbability.getKey()).getPriority();
          if(priority > maxPriority) {
            maxPriority = priority;
            maxProbability = ((Float)poiProbability.getValue()).floatValue();
            match = poiProbability;
          } else if(priority == maxPriority && maxProbability < ((Float)poiProbability.getValue()).floatValue()) {
            maxProbability = ((Float)poiProbability.getValue()).floatValue();
            match = poiProbability;
          }
        }
      }
    }

    // Null when no POI had any sample inside, which includes an empty list.
    return match;
  }

  @Override
  protected final void onPostExecute(Object o) {
    Map.Entry entry = (Map.Entry)o;
    super.onPostExecute(entry);
    if(entry == null) {
      // With no match the callback still fires, with a null POI and probability 100.
      this.listener.onPoiMatched((POI)null, 100.0F);
    } else {
      this.listener.onPoiMatched((POI)entry.getKey(), ((Float)entry.getValue()).floatValue());
    }

  }

  /**
   * pois must hold only POI instances, because doInBackground casts each element.
   */
  public PoiMatchTask(EmptyHolder2 context, Location location, ArrayList pois, PoiMatchTask.PoiMatchCallback listener) {
    this.context = context;
    this.location = location;
    this.pois = pois;
    this.listener = listener;
  }
}
