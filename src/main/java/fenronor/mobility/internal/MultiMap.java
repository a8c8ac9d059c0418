/*
 * Public HashMap from each key to a caller-managed list of values.
 */
package fenronor.mobility.internal;

import java.util.HashMap;
import java.util.List;

public final class MultiMap<K, V>
{
  public HashMap<K, List<V>> map = new HashMap();
}
