package fenronor.mobility.internal;

import java.util.Collection;

/**
 * Chooses the request that a ResultCache applies: selectWorst when an entry is added (the new one
 * counts), selectBest when one leaves (the leaving one does not count).
 */
public interface SelectionStrategy {
    Rankable selectWorst(Collection<Rankable> entries, Rankable added);

    Rankable selectBest(Collection<Rankable> entries, Rankable removed);
}
