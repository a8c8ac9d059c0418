package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

/**
 * The minimum selection strategy
 */
public final class MinimumSelector implements RecordSelector {


  /**
   * Get the minimal timestamp among the objects of a list and the given object. If the list is
   * empty, the given object's timestamp is used.
   *
   * @param container a list of objects that are TimestampSample instances
   * @param worst     an object that is also taken into the minimum
   * @return the minimal value as a {@link TimestampSample}
   */
  @Override
  public Rankable selectWorst(@NonNull final Collection<Rankable> container,
                              @NonNull final Rankable worst) {
    // Starts from Long.MAX_VALUE so any real timestamp replaces it. Every entry must be a
    // TimestampSample, or the cast throws.
    long minTime = Long.MAX_VALUE;
    for (final Rankable entry : container) {
      minTime = Math.min(((TimestampSample) entry).timestamp, minTime);
    }
    // worst is always part of the minimum, so an empty container returns worst's timestamp.
    minTime = Math.min(((TimestampSample) worst).timestamp, minTime);
    return new TimestampSample(minTime);
  }

  /**
   * Get the minimal timestamp among the objects of a list other than the given one.
   */
  @Override
  public Rankable selectBest(@NonNull final Collection<Rankable> container,
                             @NonNull final Rankable best) {
    // If the container is empty or holds only best, the result carries Long.MAX_VALUE.
    long minTime = Long.MAX_VALUE;
    for (final Rankable entry : container) {
      // Uses reference comparison, so an equal but distinct object is still counted.
      if (entry != best) {
        minTime = Math.min(((TimestampSample) entry).timestamp, minTime);
      }
    }
    // Returns a new sample rather than one of the inputs.
    return new TimestampSample(minTime);
  }
}
