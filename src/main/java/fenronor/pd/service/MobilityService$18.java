/*
 * Forwards POI events from PoiLocationDispatcher to the service's UserStateManager dispatcher as
 * [progress, poi] payloads. Progress updates go out as ActivityType.PROGRESS.
 */
package fenronor.pd.service;

import fenronor.mobility.internal.ActivityType;
import fenronor.mobility.internal.PoiLocationDispatcher;
import fenronor.mobility.internal.UserStateManager;
import fenronor.pd.service.api.poi.POI;

public final class MobilityService$18 implements PoiLocationDispatcher.PoiListener {
	
	private MobilityService service;

	MobilityService$18(MobilityService service) {
       this.service = service;
    }

	@Override
	public final void onPoiProgress(POI poi, float progress) {
		UserStateManager userStateManager = this.service.userStateManager;
		userStateManager.dispatcher.dispatch(ActivityType.PROGRESS, new Object[]{progress, poi});
	}

	@Override
	public final void onPoiFound(POI poi) {
        UserStateManager userStateManager = this.service.userStateManager;
        // A found POI reuses the progress payload shape with a fixed 1.0f, so handlers can read
        // both types alike.
        userStateManager.dispatcher.dispatch(ActivityType.FOUND, new Object[]{1.0f, poi});
	}
}
