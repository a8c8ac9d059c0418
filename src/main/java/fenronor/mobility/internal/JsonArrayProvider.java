/*
 * A contract for types that can render themselves as an org.json JSONArray.
 */
package fenronor.mobility.internal;

import org.json.JSONArray;

public interface JsonArrayProvider
{
    JSONArray toJsonArray();
}
