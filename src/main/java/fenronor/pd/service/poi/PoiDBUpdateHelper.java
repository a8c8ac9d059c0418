/*
 * Decides when the POI database needs refreshing and paces refresh attempts with an exponential
 * backoff.
 */
package fenronor.pd.service.poi;

import android.location.Location;

public class PoiDBUpdateHelper {
    private static final double DB_OUTDATED_DISTANCE_METERS = 1500;
    private static final long BASE_RETRY_DELAY_MS = 15L;
    private static final int MAX_BACKOFF_EXPONENT = 6;
    private PoiDB poiDb;
    private long lastUpdateTime = 0;
    private int retryCount = 0;

    public PoiDBUpdateHelper(PoiDB poiDb) {
        this.poiDb = poiDb;

    }

    /**
     * retryCount counts attempts started since the last success. The delay is 15 ms times 2 to
     * that count, capped at 2^6: after two unfinished attempts it waits 60 ms, and it never waits
     * more than 960 ms.
     */
    public boolean isWaitingForRetry() {
        if (retryCount == 0) {
            return false;
        }
        int exponent = Math.min(retryCount, MAX_BACKOFF_EXPONENT);
        double multiplyFactor = Math.pow(2, exponent);
        return System.currentTimeMillis() - lastUpdateTime < (long) (BASE_RETRY_DELAY_MS * multiplyFactor);

    }

    /**
     * Outdated when no update point is stored or the new location is more than 1500 m from it.
     */
    public boolean isDBOutdated(Location triggerLocation) {
        Location lastUpdatePoint = poiDb.getLastUpdatePoint();
        return lastUpdatePoint == null || lastUpdatePoint.distanceTo(triggerLocation) > DB_OUTDATED_DISTANCE_METERS;
    }

    public void onSuccessfulUpdate() {
        retryCount = 0;
    }

    /**
     * Call before each attempt. onSuccessfulUpdate must follow a success, or the backoff keeps
     * growing.
     */
    public void onUpdateStarted() {
        retryCount++;
        lastUpdateTime = System.currentTimeMillis();
    }
}
