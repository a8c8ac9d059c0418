/*
 * Finds, off the main thread, the point of interest the given location most likely lies in, and
 * reports it through a callback. doInBackground asks the PoiDetector for every POI with a
 * confidence and keeps the highest. onPostExecute then hands that entry, or null, to
 * deliverResult, which calls Callback.onSuccess on the main thread.
 */
package fenronor.pd.service.poi;

import fenronor.pd.service.api.poi.POI;

import android.location.Location;
import android.os.AsyncTask;

import java.util.Map;

class DetectPoiAsyncTask extends AsyncTask<Void, Void, Map.Entry<POI,Float>>{

    private PoiDetector poiDetector;
    private Location location;
    private Callback callback;

    public DetectPoiAsyncTask(PoiDetector poiDetector, Location location, Callback callback) {
        this.poiDetector = poiDetector;
        this.location = location;
        this.callback = callback;
    }

    @Override
    protected Map.Entry<POI,Float> doInBackground(Void... params) {
        return getBestPoi(params);
    }

    @Override
    protected void onPostExecute(Map.Entry<POI,Float> poiFloatEntry) {
        deliverResult(poiFloatEntry);
    }

    /**
     * Scans the detector's map once and keeps the entry with the largest confidence. Because the
     * comparison is strict, a tie keeps whichever entry the map iterated first. An empty map
     * leaves the result null.
     */
    protected  Map.Entry<POI,Float> getBestPoi(Void... params) {
        Map<POI, Float> isInPoi = poiDetector.isInPoi(location);
        Map.Entry<POI, Float> bestPoiEntrySoFar = null;
        if (!isInPoi.isEmpty()) {
            float bestConfidenceSoFar = 0f;
            for (Map.Entry<POI, Float> poiFloatEntry : isInPoi.entrySet()) {
                if (bestPoiEntrySoFar == null) {
                    bestPoiEntrySoFar = poiFloatEntry;
                    bestConfidenceSoFar = poiFloatEntry.getValue();
                }
                else if(bestConfidenceSoFar < poiFloatEntry.getValue()){
                    bestPoiEntrySoFar = poiFloatEntry;
                    bestConfidenceSoFar = poiFloatEntry.getValue();
                }
            }
        }
        return bestPoiEntrySoFar;
    }

    /**
     * A null entry means no POI matched, yet the callback is still called, with a null POI, so
     * every Callback implementation must accept a null POI.
     */
    protected void deliverResult(Map.Entry<POI, Float> poiFloatEntry){
        super.onPostExecute(poiFloatEntry);
        if (poiFloatEntry == null) {
            //give some confidence to NONE
            callback.onSuccess(null, 100f);
        }
        else {
            callback.onSuccess(poiFloatEntry.getKey(), poiFloatEntry.getValue());
        }
    }

    public interface Callback {
        public void onSuccess(POI poi, float confidence);
    }
}
