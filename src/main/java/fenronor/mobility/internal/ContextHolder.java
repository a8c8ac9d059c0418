package fenronor.mobility.internal;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Holds the context DeviceIdProvider reads settings through, and the table its settings key is
 * built from. The table's bytes are not in the tree: it is zero-filled, long enough for its reader.
 */
final class ContextHolder {
    static byte[] keyTable = new byte[14];
    static int flagA = 0;
    static int flagB = 1;

    final Context context;

    ContextHolder(ContextWrapper context) {
        this.context = context;
    }
}
