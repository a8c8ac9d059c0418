/*
 * Turns POI events into location-state events: the constructor subscribes to PROGRESS and FOUND,
 * and report() receives each event with a two-element payload. report() reads the POI's type,
 * matches it case-insensitively against a fixed list of names built by decodeString from
 * encodedTable, and maps it to a UserStateLocationType. A match is sent to registry.report as a
 * LocationStateEvent carrying a timestamp, a value and the type; a null or malformed payload, a
 * null type or an unmatched type is logged as an error and dropped. decodeString and the tables
 * and key it reads are static and shared by all instances.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.PoiServiceCallback;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * Forwards poi type info
 */

public final class PoiLocationHandler extends AbstractEventSubscriber {
    /**
     * Subscribes to the POI events PROGRESS and FOUND only, so handleEvent is expected to see just those two
     * activity types.
     */
    public PoiLocationHandler(@NonNull final EventDispatcher registry,
                              @NonNull final UserStateHandler userStateHandler,
                              @NonNull final PoiServiceCallback locationCallback) {
        // The superclass must be initialised before subscribeTo can register this handler for the
        // two types.
        super(registry, userStateHandler, locationCallback);

        final ArrayList<ActivityType> activityTypes = new ArrayList<>();
        activityTypes.add(ActivityType.PROGRESS);
        activityTypes.add(ActivityType.FOUND);

        subscribeTo(activityTypes);
    }

    // Decodes an obfuscated string from the encoded table.
    private static String decodeString(byte lengthKey, int valueKey, int offset) {
        // Produces 47 - lengthKey bytes, e.g. lengthKey 37 gives 10; the first byte is 85 -
        // valueKey, and each next one subtracts the table entry plus 2, reading from offset + 5
        // onward because index rises before each read.
        int length = 47 - lengthKey;
        byte[] table = encodedTable;
        byte[] decoded = new byte[length];
        int last = length - 1;
        int value = 85 - valueKey;
        int index = offset + 4;
        int position = 0;
        while (true) {
            index++;
            decoded[position] = (byte) value;
            int next = position + 1;
            if (position == last) {
                return new String(decoded, 0).intern();
            }
            value = value - table[index] - 2;
            int counter = switchSeedB + 61;
            switchSeedA = counter % 128;
            position = next;
        }
    }


    @Override
    public final void report(final ActivityType activityType, final Object... payload) {
        UserStateLocationType userStateLocationType;
        int counter;
        // A null payload cannot be inspected, so it is logged and the event is dropped.
        if ( payload ==null ){
            Logger.getInstance().log(EventTypes.EventType.ERROR,
                    decodeString(encodedTable[0], encodedTable[8], 150));
            return;
        }

        counter = switchSeedB + 121;
        switchSeedA = counter % 128;

        // Exactly two elements are required: payload[0] holds the progress value and payload[1]
        // the POI.
        if ( payload.length != 2 ){
            counter = switchSeedA + 67;
            switchSeedB = counter % 128;
            Logger.getInstance().log(EventTypes.EventType.ERROR,
                    decodeString(encodedTable[0], encodedTable[8], 150));
            return;
        }

        // A payload[1] that is not a POI makes this cast throw ClassCastException; a POI with a
        // null type is handled below.
        final POI poi = (POI)payload[1];

        String poiType = poi.getType();
        if ( poiType != null ){
            // Both sides are lowercased, so matching ignores case; candidates are tried in order
            // and the first match wins, so reordering branches only matters if two names coincide.
            String lowerType = poiType.toLowerCase();

            if (lowerType.equals(decodeString((byte) -encodedTable[92], (byte) -encodedTable[7], 141).toLowerCase())) {
                counter = switchSeedB + 123;
                switchSeedA = counter % 128;
                userStateLocationType = UserStateLocationType.SCHOOL;
            } else if (lowerType.equals(decodeString((byte) (cipherKey & 0x37), (byte) -encodedTable[7],
                    (short) encodedTable[20]).toLowerCase())) {
                userStateLocationType = UserStateLocationType.MALL;
            } else if (lowerType.equals(decodeString((byte) 39, encodedTable[26],
                    (short) -encodedTable[104]).toLowerCase())) {
                userStateLocationType = UserStateLocationType.DOG_PARK;
            } else if (lowerType.equals(decodeString((byte) -encodedTable[214], encodedTable[8], 108).toLowerCase())) {
                counter = switchSeedA + 79;
                switchSeedB = counter % 128;
                userStateLocationType = UserStateLocationType.PLACE_OF_WORSHIP;
            } else if (lowerType.equals(decodeString((byte) -encodedTable[50], encodedTable[8], 196).toLowerCase())) {
                counter = switchSeedB + 117;
                switchSeedA = counter % 128;
                userStateLocationType = UserStateLocationType.POLICE_STATION;
            } else if (lowerType.equals(decodeString((byte) 36, encodedTable[8],
                    (short) -encodedTable[208]).toLowerCase())) {
                counter = switchSeedB + 31;
                switchSeedA = counter % 128;
                userStateLocationType = UserStateLocationType.PARKING_LOT;
            } else if (lowerType.equals(decodeString((byte) -encodedTable[214], encodedTable[134],
                    (short) -encodedTable[141]).toLowerCase())) {
                counter = switchSeedA + 43;
                switchSeedB = counter % 128;
                userStateLocationType = UserStateLocationType.FOOTBALL_STADIUM;
            } else if (lowerType.equals(decodeString((byte) 44, encodedTable[220],
                    (short) -encodedTable[50]).toLowerCase())) {
                counter = switchSeedB + 9;
                switchSeedA = counter % 128;
                userStateLocationType = UserStateLocationType.GYM;
            } else if (lowerType.equals(decodeString((byte) (cipherKey & 0x3c), encodedTable[103], 135).toLowerCase())) {
                userStateLocationType = UserStateLocationType.AIRPORT;
            } else if (lowerType.equals(decodeString((byte) -encodedTable[92], (byte) -encodedTable[7], 209).toLowerCase())) {
                counter = switchSeedB + 11;
                switchSeedA = counter % 128;
                userStateLocationType = UserStateLocationType.SPORTS;
            } else if (lowerType.equals(decodeString((byte) (cipherKey & 0x30), encodedTable[59], 94).toLowerCase())) {
                counter = switchSeedA + 15;
                switchSeedB = counter % 128;
                userStateLocationType = UserStateLocationType.RAILWAY_STATION;
            } else if (lowerType.equals(decodeString((byte) -encodedTable[128], encodedTable[35], 146).toLowerCase())) {
                userStateLocationType = UserStateLocationType.HOTEL;
            } else {
                // The chain continues in this nested block with the remaining types, ending in ALL
                // when nothing matches.
                byte firstByte = encodedTable[0];
                if (lowerType.equals(decodeString((byte) 37, firstByte, (short) (firstByte | 0x7e)).toLowerCase())) {
                    userStateLocationType = UserStateLocationType.UNIVERSITY;
                } else if (lowerType.equals(decodeString((byte) 39, encodedTable[35],
                        (short) encodedTable[105]).toLowerCase())) {
                    counter = switchSeedB + 95;
                    switchSeedA = counter % 128;
                    userStateLocationType = UserStateLocationType.HOSPITAL;
                } else if (lowerType.equals(decodeString((byte) -encodedTable[208], encodedTable[134], 214).toLowerCase())) {
                    userStateLocationType = UserStateLocationType.FUEL_STATION;
                } else if (lowerType.equals(decodeString((byte) -encodedTable[16], encodedTable[220], 123).toLowerCase())) {
                    counter = switchSeedA + 115;
                    switchSeedB = counter % 128;
                    userStateLocationType = UserStateLocationType.GOLF;
                } else {
                    // ALL marks an unrecognised type; it is never forwarded.
                    userStateLocationType = UserStateLocationType.ALL;
                }
            }
        } else {
            // A POI without a type is treated like an unmatched one and ends in the error log
            // below.
            counter = switchSeedB + 33;
            switchSeedA = counter % 128;
            userStateLocationType = UserStateLocationType.ALL;
        }

        // Only a matched type reaches the registry, so ALL acts purely as a no-match marker here.
        if (userStateLocationType != UserStateLocationType.ALL) {
            // The value comes from payload[0] only for PROGRESS, which must then be a Float. FOUND (the POI was left),
            // and any other type, give 0.
            final LocationStateEvent user = new LocationStateEvent(System.currentTimeMillis(),
                    activityType == ActivityType.PROGRESS ? ((Float) payload[0]).floatValue() + 0.0F
                            : activityType == ActivityType.FOUND ? 0.0F : 0.0F,
                    userStateLocationType);
            // The original payload travels with the new event, so receivers still see the POI and
            // raw value.
            registry.report(user, payload);
            return;
        }

        // Reached only for an unmatched or null type; the event is dropped after logging.
        Logger.getInstance().log(EventTypes.EventType.ERROR,
                decodeString(encodedTable[51], encodedTable[8], (short) -encodedTable[31]));
    }

    private static int switchSeedA = 0;
    private static int switchSeedB = 1;
    /**
     * Every index report passes to decodeString, and every run decodeString walks from it, must
     * stay inside this array; changing an entry changes the names that POI types are matched
     * against.
     */
    private static final byte[] encodedTable =new byte[] {
            0, -110, -122, 0, -23, -9, -3, -2,
            5, -7, 5, 69, -47, -22, -13, -2,
            -43, -2, -7, 16, -1, -13, -2, 74,
            -85, -3, 17, -5, -7, -14, 6, -45,
            6, 69, -82, 13, -19, 5, -52, 10,
            -19, -19, 5, 0, -7, 5, 69, -78,
            -5, -7, -33, 4, 71, -70, -3, -17,
            13, 0, -19, 3, -5, 80, -72, 3,
            -10, -5, 5, -1, 52, 12, -55, -27,
            1, -5, -3, -10, 7, 76, -78, -5,
            10, 0, -21, 9, -8, -1, 76, -86,
            -7, 7, 9, 53, -41, -6, 1, 5,
            -13, 17, -13, -17, -10, -5, -13, 20,
            -26, 87, -85, -3, 17, -21, 9, -8,
            -1, -30, 9, -4, -4, 67, -81, 7,
            68, -57, -26, -5, -3, 9, -3, -9,
            -42, 1, 4, -27, 3, -15, 15, -15,
            -3, 8, -13, -7, -42, -11, 0, -1,
            -5, -4, -18, -7, -9, -2, 1, -41,
            -7, 13, -9, -33, 4, 71, -70, -3,
            -17, 13, 0, -19, 3, -5, 80, -72,
            3, -10, -5, 5, -1, 52, 12, -57,
            -29, 1, -1, 5, 69, -82, 13, -19,
            15, -14, -8, 81, -80, -9, 6, 9,
            -5, -15, 80, -82, 13, -19, 15, -14,
            -8, -33, 1, 1, 4, -4, 67, -53,
            -35, 17, -21, 9, -8, -1, -31, -1,
            -5, -4, -1, -49, 14, -9, 74, -53,
            -35, 17, -21, 9, -8, -1
    };
    /**
     * Masked with constants in report to produce some lengthKey arguments; it is mutable and
     * static, so changing it changes those names for every instance.
     */
    private static int cipherKey = 234;

}
