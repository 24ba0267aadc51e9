/*
 * Holds the AES key bytes as one shared static constant; the class cannot be instantiated.
 */
package f3;

/**
 * The key that decrypt() uses. The key is not in this repository: this empty one decrypts
 * nothing.
 */
public final class EncryptionKeys {

    private EncryptionKeys() {
    }

    public static final byte[] AES_KEY = new byte[0];
}
