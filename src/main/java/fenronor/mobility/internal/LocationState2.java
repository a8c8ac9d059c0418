/*
 * Read-only view of the current movement and place state. Its fifteen queries return flags,
 * numeric levels and speeds, the last Location, and the home and office Points, with no method to
 * change that state.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.common.Point;

import android.location.Location;

public abstract interface LocationState2
{
  public abstract boolean isActive();

  public abstract boolean hasBearing();

  public abstract float getLevel();

  public abstract boolean hasStrongSignal();

  public abstract boolean hasWeakSignal();

  public abstract Location getLastLocation();

  public abstract Point getHomeLocation();

  public abstract boolean hasHomeSignal();

  public abstract boolean hasHomeCommuteSignal();

  public abstract float getAltitude();

  public abstract float getCyclingSpeed();

  public abstract boolean hasOfficeSignal();

  public abstract Point getOfficeLocation();

  public abstract float getSpeed();

  public abstract boolean hasWorkplaceSignal();
}
