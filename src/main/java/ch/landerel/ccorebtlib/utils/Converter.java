/*
 * Static helpers that turn bytes into hex text or big-endian integers, and back, always reading
 * from index zero.
 */
package ch.landerel.ccorebtlib.utils;

/**
 * Byte conversions, all big endian.
 */
public class Converter {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Returns "" for null.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        // Two hex digits per byte, so {0x1F, 0xA0} becomes "1FA0".
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask stops a negative byte from sign-extending: -1 becomes 255, giving the
            // digits F and F.
            int v = bytes[i] & 0xFF;
            chars[i * 2] = HEX[v >>> 4];
            chars[i * 2 + 1] = HEX[v & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Reads one or two bytes as an unsigned value.
     */
    public static int bytesToShort(byte[] bytes) {
        int value = 0;
        // Bytes past the second are ignored: {0x01, 0x02} gives 258, and an empty array gives 0.
        for (int i = 0; i < bytes.length && i < 2; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * Reads up to four bytes as one value.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < bytes.length && i < 4; i++) {
            // Four bytes with a high first bit give a negative int, e.g. four 0xFF bytes give -1.
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * The reverse of bytesToInt for four bytes: 258 becomes {0, 0, 1, 2}.
     */
    public static byte[] intToBytes(int value) {
        return new byte[] {
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value
        };
    }
}
