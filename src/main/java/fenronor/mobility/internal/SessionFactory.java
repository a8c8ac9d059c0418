package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

public final class SessionFactory {
    private static final byte[] ENCODED_STRINGS = {46, 120, 24, 71, 21, -7, -1, -3, 4, -13, -82, 83, -12, -1, -11,
            -79, 73, -2, -15, -3, -73};

    public static ComponentHolder create(MobilityService service, ProviderType providerType) {
        // The store is named after the provider type, so each type keeps its own preferences file.
        PoiStore store = new PoiStore(service, providerType.name());
        CodedLabel translator;
        switch (providerType) {
            case PRIMARY:
                translator = new PoiTypeCode();
                break;
            case SECONDARY:
                translator = new CommandRequest();
                break;
            // Only PRIMARY (POI) and SECONDARY (command) are supported; any other type throws with the type appended.
            default: {
                byte seed = (byte) (ENCODED_STRINGS[6] + 1);
                throw new IllegalStateException(decodeString(seed, seed, seed).intern() + providerType);
            }
        }
        // The selector shares the translator's type map with the store.
        ThresholdHolder selector = new ThresholdHolder(store, translator.code);
        return new ComponentHolder(selector, store, translator, providerType);
    }

    /**
     * Decodes an obfuscated string from {@link #ENCODED_STRINGS}.
     */
    private static String decodeString(int seed, short offset, short length) {
        byte[] data = ENCODED_STRINGS;
        // Size is 18 - 3 * length, so the length argument must stay below 6.
        int size = 18 - length * 3;
        byte[] result = new byte[size];
        int last = size - 1;
        int value = 85 - seed * 2;
        int index = 3 - offset * 4;
        int position = 0;
        while (true) {
            result[position] = (byte) value;
            index++;
            if (position == last) {
                return new String(result, 0);
            }
            position++;
            // Each next byte is the previous one plus the table entry and 4.
            value = value + data[index] + 4;
        }
    }

}
