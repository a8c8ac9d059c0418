package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.location.LocationManager;

/**
 * Watches a location provider whose name is produced from encodedTable at construction.
 */
public final class ProviderLocationSource extends LocationProviderWatcher {

    private static int decodeStepA = 0;
    private static int decodeStepB = 1;
    private static final byte[] encodedTable = {58, -26, 89, -50, 17, 18, 0, -10, 13, -17, -15, 18, 0, -10, 13, -17};

    public ProviderLocationSource(MobilityService service, LocationManager manager, LocationDispatcherAlt dispatcher) {
        super(service, manager, dispatcher,
                decodeString((byte) (encodedTable[6] + 1), (byte) (encodedTable[6] + 1), encodedTable[6]).intern());
    }

    private static String decodeString(byte seed, int tableOffset, int lengthParam) {
        byte[] map = encodedTable;

        // Output length shrinks by two per unit of lengthParam; a value above 3 makes len negative
        // and the array allocation throws.
        int len = 7 - lengthParam * 2;
        int iCode = tableOffset * 6 + 4;
        int position = -1;
        int state = (seed << 5) + 80;
        byte[] data = new byte[len];
        int code = len - 1;

        // handle data
        for (;;) {
            // decrypt data byte
            data[++position] = (byte) state;
            if (position == code) {
                // Uses the deprecated String(byte[], int) constructor, which sets each char's high
                // byte to 0.
                return new String(data, 0);
            }
            final byte key = map[iCode];
            // decodeStepA and decodeStepB are static and updated unsynchronized on every byte, but
            // never affect the decoded result.
            int step = decodeStepB + 57;
            decodeStepA = step % 128;
            state += key;
            iCode++;
            step = decodeStepA + 61;
            decodeStepB = step % 128;
        }
    }

    @Override
    public final String describe() {
        byte seed = encodedTable[6];
        return decodeString(seed, seed, seed).intern();
    }

}
