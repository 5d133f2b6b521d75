/*
 * Converts between byte arrays and uppercase hex strings, two characters per byte with the high
 * nibble first; CryptoUtility uses it to pack salt, IV and ciphertext into one string.
 */
package cl.galvitec.parkingapp.utilities;

public class ConvertUtility {

    private static final String TAG = "ConvertUtility";

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF undoes sign extension, so byte -1 becomes 255 and prints as FF.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String byteToHex(byte data) {
        char[] hexChars = new char[2];
        int v = data & 0xFF;
        hexChars[0] = hexArray[v >>> 4];
        hexChars[1] = hexArray[v & 0x0F];

        return new String(hexChars);
    }

    public static byte[] hexToByte(String encrypted) {
        if (encrypted == null) return null;

        // Null, or a string under two characters, gives null. An odd trailing character is
        // ignored, and a pair that is not hex throws NumberFormatException.
        if (encrypted.length() < 2) return null;

        int length = encrypted.length() / 2;
        byte[] result = new byte[length];
        for (int index = 0; index < length; index++) {
            result[index] = Integer.valueOf(encrypted.substring(index * 2, index * 2 + 2), 16).byteValue();
        }
        return result;
    }

}
