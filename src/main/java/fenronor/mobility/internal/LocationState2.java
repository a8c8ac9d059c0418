package fenronor.mobility.internal;

import fenronor.pd.service.api.common.Point;

import android.location.Location;

/**
 * Read-only view of the current location fix and its quality flags.
 */
public abstract interface LocationState2
{
  public abstract boolean isActive();

  public abstract boolean isEnabled();

  public abstract float getAccuracy();

  public abstract boolean isReady();

  public abstract boolean isConnected();

  public abstract Location getLocation();

  public abstract Point getCenterPoint();

  public abstract boolean isValid();

  public abstract boolean isStationary();

  public abstract float getAltitude();

  public abstract float getBearing();

  public abstract boolean isIndoor();

  public abstract Point getAnchorPoint();

  public abstract float getSpeed();

  public abstract boolean isAccurate();
}
