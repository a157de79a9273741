package com.belrinor.bluetoothmesh.adk.internal.util;

/**
 * Byte and integer converters. Multi-byte values are little-endian, as mesh messages carry them:
 * the byte at offset is the least significant one.
 */
public class Utils {

    private Utils() {}

    /**
     * Bytes as upper-case hex pairs separated by spaces, e.g. "0A 1B".
     */
    public static String convertByteToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * Bytes as upper-case hex pairs with no separator, e.g. "0A1B".
     */
    public static String convertByteToNoSpacesHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public static int convertUint8ToInt(byte[] bytes, int offset) {
        return bytes[offset] & 0xFF;
    }

    public static int convertUint16ToInt(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8;
    }

    public static Integer convertInt16ToInt(byte[] bytes, int offset) {
        return (int) (short) convertUint16ToInt(bytes, offset);
    }

    public static Integer convertUint24ToInt(byte[] bytes, int offset) {
        return convertUint16ToInt(bytes, offset) | (bytes[offset + 2] & 0xFF) << 16;
    }

    public static int convertInt24ToInt(byte[] bytes, int offset) {
        // Shifting the 24 bits to the top and back extends the sign bit.
        return convertUint24ToInt(bytes, offset) << 8 >> 8;
    }

    /**
     * Values of 0x80000000 and above come out negative, as int cannot hold them.
     */
    public static int convertUint32ToInt(byte[] bytes, int offset) {
        return convertUint24ToInt(bytes, offset) | (bytes[offset + 3] & 0xFF) << 24;
    }

    public static int convertInt32ToInt(byte[] bytes, int offset) {
        return convertUint32ToInt(bytes, offset);
    }

    public static long convertUint40ToLong(byte[] bytes, int offset) {
        return (convertUint32ToInt(bytes, offset) & 0xFFFFFFFFL) | (bytes[offset + 4] & 0xFFL) << 32;
    }

    /**
     * Low byte first; bits above 16 are dropped.
     */
    public static byte[] convertIntToUint16(int value) {
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
    }

    /**
     * The half of a value read by convertUint32ToInt that came from its first two bytes, e.g. the
     * company identifier of a vendor model id.
     */
    public static int firstTwoBytesFrom(int value) {
        return value & 0xFFFF;
    }

    /**
     * The half that came from the last two bytes, e.g. the model identifier of a vendor model id.
     */
    public static int lastTwoBytesFrom(int value) {
        return (value >>> 16) & 0xFFFF;
    }
}
