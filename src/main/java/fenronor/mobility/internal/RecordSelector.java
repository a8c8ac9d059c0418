/*
 * Contract for choosing the best and the worst Rankable from a collection, relative to a
 * candidate. Both arguments are non-null.
 */
package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

public interface RecordSelector {
  Rankable selectBest(@NonNull Collection<Rankable> records, @NonNull Rankable candidate);

  Rankable selectWorst(@NonNull Collection<Rankable> records, @NonNull Rankable candidate);
}
