package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

public interface RecordSelector {
  /**
   * Both arguments are declared non-null; implementations choose one record relative to the
   * candidate.
   */
  CellIdentity selectBest(@NonNull Collection<CellIdentity> records, @NonNull CellIdentity candidate);

  CellIdentity selectWorst(@NonNull Collection<CellIdentity> records, @NonNull CellIdentity candidate);
}
