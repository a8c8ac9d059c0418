/*
 * Serializable holder of a raw HashMap of entries, created empty per instance.
 */
package fenronor.mobility.internal;

import java.io.Serializable;
import java.util.HashMap;

public final class PersistedUserState implements Serializable {
    HashMap entries = new HashMap();
}
