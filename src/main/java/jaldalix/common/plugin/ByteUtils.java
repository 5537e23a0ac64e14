/*
 * Lowercase hex of a byte array, two digits per byte; the array must not be null.
 */
package jaldalix.common.plugin;

public final class ByteUtils {
    private ByteUtils() {
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // %02x formats a byte as unsigned, so (byte) -1 becomes ff and 10 becomes 0a.
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
