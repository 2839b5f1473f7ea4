/*
 * Checks AesCodec against the JDK. Encryption must give uppercase hex made of whole 16-byte
 * blocks, decrypt back to the text, and differ between calls. Its first block must equal plain
 * AES/ECB/NoPadding with the same key. Both methods return null for an empty text or key.
 */
package com.pridefen.ads.utils.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

/** AesCodec is block AES (as the JDK's), with random padding and a length block, and decrypts what it encrypts. */
public class AesCodecTest {
    /**
     * Sixteen ASCII characters, so a 16-byte AES key.
     */
    private static final String KEY = "0123456789abcdef";

    @Test
    public void roundTripAndStandardBlocks() throws Exception {
        String text = "selfie 2026: one."; // 17 bytes: 15 random padding digits
        String hex = AesCodec.encrypt(text, KEY);
        // 17 bytes plus 15 padding bytes make two blocks; with the length block that is three, and
        // each block is 32 hex characters.
        assertTrue(hex, hex.matches("[0-9A-F]+") && hex.length() == 3 * 32);
        assertEquals(text, AesCodec.decrypt(hex, KEY));
        assertNotEquals("the padding is random", hex, AesCodec.encrypt(text, KEY));

        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"));
        // BigInteger with signum 1 reads the bytes as unsigned, and %032X restores the leading
        // zeros it drops, so a block always prints as 32 characters.
        String first = String.format("%032X", new BigInteger(1, aes.doFinal(text.substring(0, 16).getBytes())));
        assertEquals(first, hex.substring(0, 32));

        assertNull(AesCodec.encrypt("", KEY));
        assertNull(AesCodec.decrypt(hex, ""));
    }
}
