package fenronor.pd.service;

import fenronor.mobility.internal.LocationUpdateScheduler;

/**
 * What {@link LocationUpdateScheduler} asks of the service: it is the scheduler's own
 * {@link LocationUpdateScheduler.Callback} (setConfidence, setThreshold, isReady, isEnabled).
 */
public interface MobilityServiceCallback extends LocationUpdateScheduler.Callback {
}
