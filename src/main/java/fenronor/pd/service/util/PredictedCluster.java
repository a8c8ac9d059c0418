/*
 * Holds a point together with a grade, a type code, an age flag, a timestamp and an address,
 * exposed as public fields and through getters. toString joins these values with separator texts
 * that decodeString builds from a byte table.
 */
package fenronor.pd.service.util;

import java.sql.Timestamp;

public class PredictedCluster {
    public Point point;
    public Timestamp lastParkingEvent;
    public String address;

    static private final byte[] encodedMessage = {97, -120, -78, -48, 50, 32, -5, -39, -23, 24, 22, -55, -23, 42, 46, -14, 6, 4, -40, -23, 47, 24, 21, 4, -55, -23, 47, 38, 2, -4, -42, -23, 36, 38, 3, 17, -53, -23, 55, 40, -6, -8, -40, -23};
    static private int decodeStep = 1;
    static private int decodeKey = 79;
    static private int decodePosition = 0;

    /**
     * The first byte is 44 * xORByte + 32, and each later byte adds the next table entry minus 3
     * to the previous one, reading from index startByte1 + 4; the result has lengthByte1 + 5 bytes
     * and is interned.
     */
    static private String decodeString(final byte startByte1, final byte lengthByte1, final short xORByte) {
        int encodedBufferIndex = startByte1 + 4;
        int byteToDecode = xORByte * 44 + 32;
        int length = lengthByte1 + 5;
        final byte[] encodedBuffer = encodedMessage;
        byte[] decodeBuffer = new byte[length];
        int lastByte = length - 1;
        int delta = encodedBufferIndex;
        int decodeBufferIndex = 0;
        if (encodedBuffer != null) {
            decodeBuffer[decodeBufferIndex] = (byte) byteToDecode;
            if (decodeBufferIndex == lastByte)
                return new String(decodeBuffer, 0).intern();
            decodeBufferIndex++;
            delta = encodedBuffer[encodedBufferIndex];
        }
        while (true) {
            byteToDecode = delta + byteToDecode - 3;
            encodedBufferIndex++;
            switch (decodeStep + 49) {
                default:
            }
            decodePosition = (decodeStep + 49) % 128;
            decodeBuffer[decodeBufferIndex] = (byte) byteToDecode;
            if (decodeBufferIndex == lastByte)
                return new String(decodeBuffer, 0).intern();
            decodeBufferIndex++;
            delta = encodedBuffer[encodedBufferIndex];
        }
    }

    public int grade;
    public int type;
    public boolean tooOld;

    /**
     * Values intended for the type field; the constructor stores any int without checking it
     * against them.
     */
    public static final int CANDIDATE = 1;
    public static final int POPULAR_IN_SPOT = 2;
    public static final int POPULAR_IN_MORNING = 3;
    public static final int POPULAR_IN_EVENING = 4;
    public static final int POPULAR_IN_WEKKDAYS = 5;
    public static final int POPULAR_IN_WEEK = 6;


    /**
     * Stores every argument as given, with no null or range checks.
     */
    public PredictedCluster(Point point, int grade, int type, boolean tooOld, Timestamp lastParkingEvent, String address) {
        super();
        this.point = point;
        this.grade = grade;
        this.type = type;
        this.tooOld = tooOld;
        this.lastParkingEvent = lastParkingEvent;
        this.address = address;
    }

    public Point getPoint() {
        return point;
    }

    public int getGrade() {
        return grade;
    }

    public int getType() {
        return type;
    }

    public boolean isTooOld() {
        return tooOld;
    }

    public String getAddress() {
        return address;
    }

    /**
     * point and lastParkingEvent are dereferenced, so if either is null this throws
     * NullPointerException, while a null address is appended as the text "null".
     */
    public String toString() {
        return decodeString((byte) -encodedMessage[6], (byte) (-encodedMessage[6] - 5), (byte) (-encodedMessage[6] - 5 + 1)) +
                point.getLat() + decodeString((byte) encodedMessage[10], (byte) encodedMessage[28], (byte) (encodedMessage[28] - 2)) +
                point.getLon() + decodeString((byte) 34, (byte) encodedMessage[28], (byte) (encodedMessage[28] - 2)) +
                type + decodeString((byte) (57 & decodeKey), (byte) encodedMessage[34], (byte) (encodedMessage[34] - 3)) +
                grade + decodeString((byte) 0, (byte) (0 + 1), (byte) (0 + 1 - 1)) +
                tooOld + decodeString((byte) (encodedMessage[35] - 1), (byte) encodedMessage[28], (byte) (encodedMessage[28] - 2)) +
                lastParkingEvent.toString() + decodeString((byte) 28, (byte) encodedMessage[28], (byte) (encodedMessage[28] - 2)) +
                address;
    }

}
