package com.wellelia.pushmedium;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Byte helpers of the wire format: ids as hex, body slices and the xor of CryptoCodec.
 */
public class DeviceIdCodec {

    /**
     * Gives data[i] ^ key[(seq + i) % 16] in a new array; the data stays unchanged while the key is
     * null.
     */
    public static byte[] xorWithKeyOffset(byte[] data, byte[] key, byte seq) {
        byte[] result = data.clone();
        if (key != null) {
            for (int i = 0; i < result.length; i++) {
                // The key must hold 16 bytes; e.g. seq 15 uses key[15] for byte 0 and key[0] for
                // byte 1.
                result[i] ^= key[(seq + i) % 16];
            }
        }
        return result;
    }

    /**
     * Copies the next length bytes into a new little-endian buffer, or gives null when fewer remain.
     */
    public static ByteBuffer slice(ByteBuffer buffer, int length) {
        if (buffer.remaining() < length) {
            return null;
        }
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        // A copy, so the source buffer only has its position advanced by length.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask keeps negative bytes as two digits, e.g. (byte) -1 gives "ff".
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    // null when the text is not an even run of hex digits
    public static byte[] hexToBytes(String hex) {
        // An empty string matches and gives an empty array.
        if (!hex.matches("([0-9a-fA-F]{2})*")) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * A token is 28 hex digits: IPv4 address (4 bytes), port (2) and the client's own id (8).
     */
    public static boolean isValid(String token) {
        // 28 digits are 14 bytes: 4 for the address, 2 for the port and 8 for the id.
        return token.matches("[0-9a-fA-F]{28}");
    }
}
