/*
 * Holds an axis-aligned latitude and longitude box given by its lower-left and upper-right
 * corners, and tests whether a point falls inside it.
 */
package fenronor.pd.service;

import fenronor.pd.service.util.Point;

public class TrafficZoneRectangle {

    private Point leftDown;
    private Point rightUp;

    /*package*/ TrafficZoneRectangle(Point leftDown, Point rightUp){
        this.leftDown = leftDown;
        this.rightUp = rightUp;
    }
    /*package*/ TrafficZoneRectangle(){
        this(null, null);
    }
    public Point getLeftDown() {
        return leftDown;
    }

    public void setLeftDown(Point leftDown) {
        this.leftDown = leftDown;
    }

    public Point getRightUp() {
        return rightUp;
    }

    public void setRightUp(Point rightUp) {
        this.rightUp = rightUp;
    }

    @Override
    public String toString(){
        // Writes the corners as latitude, longitude, latitude, longitude, with one decoded
        // separator inside each corner and a second one between the two corners.
        return new StringBuilder().append(leftDown.getLat()).append(decodeString(0,(byte)0,(byte)0).intern()).append(leftDown.getLon()).
                append(decodeString(0,(byte)0,(byte)1).intern()).append(rightUp.getLat()).append(decodeString(0,(byte)0,(byte)0).intern()).
                append(rightUp.getLon()).toString();
    }

    /**
     * A box is empty while either corner is unset, as it is after the no-argument constructor.
     */
    public boolean isEmpty(){
        return leftDown == null || rightUp == null;
    }


    /**
     * Bounds are inclusive, so a point on an edge or corner counts as inside; both corners must be
     * set, and leftDown must hold the smaller latitude and longitude for any point to pass.
     */
    public boolean isInside(Point point) {
        if(point.getLat() < leftDown.getLat()){
            return false;
        }

        if(point.getLat() > rightUp.getLat()){
            return false;
        }

        if(point.getLon() < leftDown.getLon()){
            return false;
        }

        if(point.getLon() > rightUp.getLon()){
            return false;
        }


        return true;
    }

    private static final byte[] encodedStrings = { 93, -117, 48,
        -72 };
    private static int encodeSeed = 130;

    /**
     * Builds a string of 1 - offset * 3 characters: the first byte is size * 15 + 44, and each
     * following byte subtracts the next table entry, starting at entry byteArray * 2 + 4; each
     * byte becomes a char with a zero high byte.
     */
    private static String decodeString(int offset, byte byteArray, byte size) {
        int bytesOffset = byteArray * 2 + 4;
        byte[] stringArray = encodedStrings;
        int stringOffset = size * 15 + 44;
        int length = 1 - offset * 3;
        byte[] byteBuffer = new byte[length];
        int byteIndex;
        int arrayIndex;
        if (stringArray == null) {
            byteIndex = 0;
            arrayIndex = bytesOffset;
            arrayIndex++;
            stringOffset = length + -bytesOffset;
        } else {
            byteIndex = 0;
            arrayIndex = bytesOffset;
        }
        while (true) {
            byteBuffer[byteIndex] = (byte) stringOffset;
            if (++byteIndex == length) {
                return new String(byteBuffer, 0);
            }
            byte delta = stringArray[arrayIndex];
            arrayIndex++;
            stringOffset += -delta;
        }
    }
}
