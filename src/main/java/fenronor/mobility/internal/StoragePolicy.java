package fenronor.mobility.internal;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wrapper object handling a collection of items according to a specific policy
 *
 */
public abstract class StoragePolicy<T> {
    /**
     * Internal collection of items
     */
    protected final Set<T> items = Collections.newSetFromMap(new ConcurrentHashMap<T, Boolean>());

    /**
     * Reference back to creation owner
     */
    protected final ProviderRegistry owner;

    /**
     * @param owner The owner of this wrapper
     */
    protected StoragePolicy(ProviderRegistry owner) {
        this.owner = owner;
    }

    /**
     * Add item to collection and return true if collection is first to be filled
     *
     * @param o Item to add to collection
     * @return true if collection is first to be filled
     */
    public final boolean addAndReportFirst(T o) {
        // Size check and add are not atomic; two concurrent first adds can both see empty, but
        // only the one whose add leaves size 1 reports true.
        boolean initiallyEmpty = items.size() == 0;
        items.add(o);

        // Adding a duplicate to a single-item set leaves size 1, but initiallyEmpty is false, so
        // it reports false.
        return items.size() == 1 && initiallyEmpty;
    }

    /**
     * Remove item from collection and return true if the collection was emptied as a result
     *
     * @param o Item to remove from collection
     * @return true if collection is emptied
     */
    public final boolean removeAndReportLast(T o) {
        boolean initiallyContainOne = items.size() == 1;
        items.remove(o);

        // Removing an absent item from a one-item set keeps size 1 and reports false.
        return initiallyContainOne && items.size() == 0;
    }

    /**
     * Return managed item count.
     *
     * @return Count of internal collection
     */

    public final int size() {
        return items.size();
    }

    public abstract T nextItem();

}
