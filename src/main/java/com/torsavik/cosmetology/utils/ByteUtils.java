package com.torsavik.cosmetology.utils;

/**
 * Byte helpers for the device frames.
 */
public class ByteUtils {

    private ByteUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * XOR of every byte of the array. Callers pass the frame with its checksum slot still zero,
     * so the slot does not change the result.
     */
    public static byte byteXOR(byte[] bytes) {
        byte result = 0;
        for (byte b : bytes) {
            result ^= b;
        }
        return result;
    }

    /**
     * Hex text of the bytes, two upper-case digits each, separated by spaces, e.g. "66 BB 01".
     */
    public static String byteArrayTo16String(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
