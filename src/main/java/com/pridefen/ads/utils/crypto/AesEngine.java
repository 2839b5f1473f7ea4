/*
 * Builds the AES tables once when the class loads and expands a key into round keys. The static
 * block fills SBOX and the four T tables that one encryption round combines. init derives rounds
 * and roundKeys and keeps its own copy of the key. decryptBlock hands that copy to the platform
 * cipher. init must run before roundKeys, rounds or decryptBlock are used.
 */
package com.pridefen.ads.utils.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (FIPS-197) with a 16, 24 or 32 byte key. AesCodec encrypts a block itself with the round
 * keys and the tables below (big-endian words: T0[x] holds 2·S[x], S[x], S[x], 3·S[x]; T1 to T3
 * are T0 rotated by one, two and three bytes); decryptBlock uses javax.crypto.
 */
final class AesEngine {
    static final int[] SBOX = new int[256];
    static final int[] T0 = new int[256];
    static final int[] T1 = new int[256];
    static final int[] T2 = new int[256];
    static final int[] T3 = new int[256];

    static {
        // S-box: the multiplicative inverse in GF(2^8) followed by the affine map; p runs through
        // the powers of 3 and q through those of its inverse.
        int p = 1;
        int q = 1;
        do {
            // Multiplies p by 3 in GF(2^8): p xor 2p, reduced by the AES polynomial when the top
            // bit was set.
            p = (p ^ (p << 1) ^ ((p & 0x80) != 0 ? 0x1B : 0)) & 0xFF;
            q ^= q << 1;
            q ^= q << 2;
            q ^= q << 4;
            q &= 0xFF;
            // Reduces the product so that q stays the multiplicative inverse of p after every
            // step.
            if ((q & 0x80) != 0) {
                q ^= 0x09;
            }
            // Because q is the inverse of p, x is the affine transform of p's inverse before the
            // constant is added.
            int x = q ^ rotl8(q, 1) ^ rotl8(q, 2) ^ rotl8(q, 3) ^ rotl8(q, 4);
            SBOX[p] = (x ^ 0x63) & 0xFF;
        } while (p != 1);
        // Zero has no inverse and is never reached by the powers of 3, so its entry is the affine
        // constant alone.
        SBOX[0] = 0x63;
        for (int i = 0; i < 256; i++) {
            int s = SBOX[i];
            int s2 = xtime(s);
            int s3 = s2 ^ s;
            // Packs the MixColumns column for byte i. For example, SBOX[0] = 0x63 gives 2·0x63 =
            // 0xC6 and 3·0x63 = 0xA5, so T0[0] = 0xC66363A5.
            int t = (s2 << 24) | (s << 16) | (s << 8) | s3;
            T0[i] = t;
            // Each rotation moves every byte to the next row, so a round needs just one lookup per
            // table for each output word.
            T1[i] = Integer.rotateRight(t, 8);
            T2[i] = Integer.rotateRight(t, 16);
            T3[i] = Integer.rotateRight(t, 24);
        }
    }

    /** the expanded key, 4 * (rounds + 1) big-endian words */
    int[] roundKeys;
    int rounds;
    private byte[] key;

    void init(byte[] key) {
        if (key.length != 16 && key.length != 24 && key.length != 32) {
            throw new IllegalArgumentException("AES key must be 16, 24 or 32 bytes");
        }
        // The copy means later changes to the caller's array do not alter the key that
        // decryptBlock uses.
        this.key = key.clone();
        int nk = key.length / 4;
        // Nk key words give Nk + 6 rounds. Keys of 16, 24 or 32 bytes give 10, 12 or 14 rounds,
        // and 44, 52 or 60 round-key words.
        rounds = nk + 6;
        roundKeys = new int[4 * (rounds + 1)];
        for (int i = 0; i < nk; i++) {
            roundKeys[i] = ((key[4 * i] & 0xFF) << 24) | ((key[4 * i + 1] & 0xFF) << 16)
                    | ((key[4 * i + 2] & 0xFF) << 8) | (key[4 * i + 3] & 0xFF);
        }
        int rcon = 1;
        for (int i = nk; i < roundKeys.length; i++) {
            int temp = roundKeys[i - 1];
            if (i % nk == 0) {
                // Every Nk-th word applies RotWord, then SubWord, then the round constant in the
                // top byte. rcon doubles in GF(2^8): 1, 2, 4 … 0x80, then 0x1B.
                temp = subWord(Integer.rotateLeft(temp, 8)) ^ (rcon << 24);
                rcon = xtime(rcon);
            } else if (nk > 6 && i % nk == 4) {
                temp = subWord(temp);
            }
            roundKeys[i] = roundKeys[i - nk] ^ temp;
        }
    }

    /**
     * Decrypts the 16 bytes of in into out.
     */
    void decryptBlock(byte[] in, byte[] out) {
        try {
            // A new cipher is made for each block. ECB with no padding reads exactly 16 bytes from
            // in and writes 16 to out; any provider error surfaces as IllegalStateException.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            cipher.doFinal(in, 0, 16, out, 0);
        } catch (Exception e) {
            throw new IllegalStateException("AES decryption failed", e);
        }
    }

    private static int subWord(int w) {
        return (SBOX[w >>> 24] << 24) | (SBOX[(w >>> 16) & 0xFF] << 16)
                | (SBOX[(w >>> 8) & 0xFF] << 8) | SBOX[w & 0xFF];
    }

    private static int xtime(int b) {
        return ((b << 1) ^ ((b & 0x80) != 0 ? 0x1B : 0)) & 0xFF;
    }

    private static int rotl8(int x, int shift) {
        return ((x << shift) | (x >>> (8 - shift))) & 0xFF;
    }
}
