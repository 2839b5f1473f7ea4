/*
 * Encrypts text into an uppercase hex string and back, one 16-byte block at a time with no
 * chaining between blocks. encrypt pads the text's bytes with random digit characters to a
 * multiple of 16 and runs each block through encryptBlock. It then appends one more encrypted
 * block that holds the original byte length. decrypt reverses this with AesEngine.decryptBlock and
 * uses that length block to cut off the padding. Both sides build a fresh AesEngine from the key
 * bytes for every block and share hexToBytes.
 */
package com.pridefen.ads.utils.crypto;

import com.pridefen.ads.utils.YeLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class AesCodec {

    /*
     * 加密
     */
    public static String encrypt(String string_clear, String key) {
        // Null or empty text or key yields null rather than an empty ciphertext.
        if (isEmpty(string_clear) || isEmpty(key)) {
            return null;
        }
        try {
            List<byte[]> data = new ArrayList<byte[]>();
            List<byte[]> target = new ArrayList<byte[]>();
            // Length is counted in bytes of the platform default charset, not in chars, because
            // bytes are what get split into blocks and what decrypt later slices.
            int len = string_clear.getBytes().length; // 原始文本长度
            // 不是16的倍数 后边随机补数字
            int lenremain = len % 16;
            // E.g. 20 bytes leaves remainder 4, so 12 random characters '0' to '9' are appended,
            // giving 32 bytes or two blocks; a length that is already a multiple of 16 gets no
            // padding.
            if (lenremain != 0) {
                Random random = new Random();
                int mm = 16 - lenremain;
                String temp = "";
                for (int i = 0; i < mm; i++) {
                    temp = temp + (char) (random.nextInt(10) + 48);
                }
                string_clear = string_clear + temp;
            }
            // 把字符串转成byte数组
            byte buffer_clear[] = string_clear.getBytes();
            // The division is exact here because padding made the length a multiple of 16.
            final int numberBlocks = buffer_clear.length / 16;
            for (int i = 0; i < numberBlocks; i++) {
                byte[] block = new byte[16];
                int k = 0;
                for (int j = i * 16; j < i * 16 + 16; j++) {
                    block[k++] = buffer_clear[j];
                }
                data.add(block);
            }
            // Each block is encrypted on its own with the same key, so equal plaintext blocks give
            // equal ciphertext blocks.
            for (int i = 0; i < data.size(); i++) {
                target.add(encryptBlock(key, data.get(i)));
            }
            // 最后一块记录原始文本长度，每位数字前补'0'
            String lenText = String.valueOf(len);
            StringBuilder lenDigits = new StringBuilder();
            for (int i = 0; i < lenText.length(); i++) {
                lenDigits.append('0');
                lenDigits.append(lenText.charAt(i));
            }
            String hex = "00000000000000000000000000000000".substring(0,
                    "00000000000000000000000000000000".length()
                            - lenDigits.toString().length())
                    + lenDigits.toString();
            byte[] temp = hexToBytes(hex);
            for (int i = 0; i < temp.length; i++) {
                // Adding '0' turns each digit value into its character code, so the example block
                // becomes fourteen '0' bytes followed by '2' and '0'; decrypt subtracts '0' to
                // undo this.
                temp[i] = (byte) (temp[i] + '0');
            }
            target.add(encryptBlock(key, temp));
            StringBuilder to_return = new StringBuilder();
            // Each block gives 32 hex characters, so 20 input bytes (two data blocks plus the
            // length block) give 96 characters.
            for (int i = 0; i < target.size(); i++) {
                to_return.append(toHex(target.get(i)));
            }
            return to_return.toString().trim();
        } catch (Exception ex) {
            YeLog.d("加密失败");
            return null;
        }
    }

    /**
     * Encrypts one 16-byte block with round keys from a fresh AesEngine built from the key bytes;
     * it reads AesEngine's roundKeys, rounds and lookup tables directly, so it depends on their
     * layout.
     */
    private static byte[] encryptBlock(String key, byte[] buffer_clear) {
        final byte[] bufferEven = new byte[16];
        final AesEngine cipher = new AesEngine();
        cipher.init(key.getBytes());

        // Bytes are packed big-endian into four words; the first byte needs no 0xff mask because
        // its sign-extended upper bits are shifted out by << 24.
        int C0 = (buffer_clear[0] << 24)
                | ((buffer_clear[1] & 0xff) << 16)
                | ((buffer_clear[2] & 0xff) << 8)
                | (buffer_clear[3] & 0xff);
        int C1 = (buffer_clear[4] << 24)
                | ((buffer_clear[5] & 0xff) << 16)
                | ((buffer_clear[6] & 0xff) << 8)
                | (buffer_clear[7] & 0xff);
        int C2 = (buffer_clear[8] << 24)
                | ((buffer_clear[9] & 0xff) << 16)
                | ((buffer_clear[10] & 0xff) << 8)
                | (buffer_clear[11] & 0xff);
        int C3 = (buffer_clear[12] << 24)
                | ((buffer_clear[13] & 0xff) << 16)
                | ((buffer_clear[14] & 0xff) << 8)
                | (buffer_clear[15] & 0xff);
        // The initial key addition uses round key words 0 to 3.
        C0 ^= cipher.roundKeys[0];
        C1 ^= cipher.roundKeys[1];
        C2 ^= cipher.roundKeys[2];
        C3 ^= cipher.roundKeys[3];
        // 中间轮：查表并异或本轮密钥
        int keyIndex = 0;
        // Each of the rounds - 1 table rounds uses the next four round key words, so keyIndex runs
        // from 4 up to 4 * (rounds - 1).
        for (int r = 1; r < cipher.rounds; r++) {
            keyIndex += 4;
            // Each new word takes the top byte of its own column and the lower bytes of the
            // following columns, which folds the row shift into the table lookups.
            int T0 = AesEngine.T0[C0 >>> 24] ^ AesEngine.T1[(C1 >>> 16) & 0xff]
                    ^ AesEngine.T2[(C2 >>> 8) & 0xff]
                    ^ AesEngine.T3[C3 & 0xff] ^ cipher.roundKeys[keyIndex];
            int T1 = AesEngine.T0[C1 >>> 24] ^ AesEngine.T1[(C2 >>> 16) & 0xff]
                    ^ AesEngine.T2[(C3 >>> 8) & 0xff]
                    ^ AesEngine.T3[C0 & 0xff] ^ cipher.roundKeys[keyIndex + 1];
            int T2 = AesEngine.T0[C2 >>> 24] ^ AesEngine.T1[(C3 >>> 16) & 0xff]
                    ^ AesEngine.T2[(C0 >>> 8) & 0xff]
                    ^ AesEngine.T3[C1 & 0xff] ^ cipher.roundKeys[keyIndex + 2];
            int T3 = AesEngine.T0[C3 >>> 24] ^ AesEngine.T1[(C0 >>> 16) & 0xff]
                    ^ AesEngine.T2[(C1 >>> 8) & 0xff]
                    ^ AesEngine.T3[C2 & 0xff] ^ cipher.roundKeys[keyIndex + 3];
            // The words are replaced only after all four are computed, because every T reads all
            // four old values.
            C0 = T0;
            C1 = T1;
            C2 = T2;
            C3 = T3;
        }
        // 最后一轮：S盒替换并异或最后的轮密钥
        keyIndex += 4;
        int K = cipher.roundKeys[keyIndex];
        // Each output byte XORs one S-box byte with the matching byte of the key word; the (byte)
        // cast keeps only the low 8 bits, so K needs no mask.
        bufferEven[0] = (byte) (AesEngine.SBOX[C0 >>> 24] ^ (K >>> 24));
        bufferEven[1] = (byte) (AesEngine.SBOX[(C1 >>> 16) & 0xff] ^ (K >>> 16));
        bufferEven[2] = (byte) (AesEngine.SBOX[(C2 >>> 8) & 0xff] ^ (K >>> 8));
        bufferEven[3] = (byte) (K ^ AesEngine.SBOX[C3 & 0xff]);
        K = cipher.roundKeys[keyIndex + 1];
        bufferEven[4] = (byte) (AesEngine.SBOX[C1 >>> 24] ^ (K >>> 24));
        bufferEven[5] = (byte) (AesEngine.SBOX[(C2 >>> 16) & 0xff] ^ (K >>> 16));
        bufferEven[6] = (byte) (AesEngine.SBOX[(C3 >>> 8) & 0xff] ^ (K >>> 8));
        bufferEven[7] = (byte) (K ^ AesEngine.SBOX[C0 & 0xff]);
        K = cipher.roundKeys[keyIndex + 2];
        bufferEven[8] = (byte) (AesEngine.SBOX[C2 >>> 24] ^ (K >>> 24));
        bufferEven[9] = (byte) (AesEngine.SBOX[(C3 >>> 16) & 0xff] ^ (K >>> 16));
        bufferEven[10] = (byte) (AesEngine.SBOX[(C0 >>> 8) & 0xff] ^ (K >>> 8));
        bufferEven[11] = (byte) (K ^ AesEngine.SBOX[C1 & 0xff]);
        K = cipher.roundKeys[keyIndex + 3];
        bufferEven[12] = (byte) (AesEngine.SBOX[C3 >>> 24] ^ (K >>> 24));
        bufferEven[13] = (byte) (AesEngine.SBOX[(C0 >>> 16) & 0xff] ^ (K >>> 16));
        bufferEven[14] = (byte) (AesEngine.SBOX[(C1 >>> 8) & 0xff] ^ (K >>> 8));
        bufferEven[15] = (byte) (K ^ AesEngine.SBOX[C2 & 0xff]);
        return bufferEven;
    }

    /**
     * Each byte becomes exactly two uppercase hex digits, e.g. 0x0A gives "0A", so the string is
     * twice as long as the buffer.
     */
    private static String toHex(byte[] buffer) {
        String s = "";
        String s4 = "";
        for (int i = 0; i < buffer.length; i++) {
            // The & 0xFF stops negative bytes from becoming eight-digit hex.
            s4 = Integer.toHexString(buffer[i] & 0xFF);
            s = s + (s4.length() == 1 ? "0" + s4 : s4);
        }
        return s.toUpperCase().trim();
    }

    /*
     * 解密
     */
    public static String decrypt(String string_clear, String key) {
        if (isEmpty(string_clear) || isEmpty(key)) {
            return null;
        }
        // The input is expected to be encrypt output made with the same key.
        final byte src[] = hexToBytes(string_clear);
        // Trailing bytes that do not fill a whole block are ignored.
        int blockNum = src.length / 16;
        List<byte[]> data = new ArrayList<byte[]>();
        List<byte[]> target = new ArrayList<byte[]>();
        for (int i = 0; i < blockNum; i++) {
            byte[] temp = new byte[16];
            for (int k = 0; k < 16; k++) {
                temp[k] = src[i * 16 + k];
            }
            data.add(temp);
        }
        for (int i = 0; i < data.size(); i++) {
            byte[] block = data.get(i);
            // A new engine is built for each block, as in encrypt, since the blocks do not depend
            // on each other.
            AesEngine cipher = new AesEngine();
            cipher.init(key.getBytes());
            byte[] bufferEven = new byte[16];
            cipher.decryptBlock(block, bufferEven);
            target.add(bufferEven);
        }
        // Removes the '0' offset added in encrypt, leaving each byte of the last block as a single
        // decimal digit.
        for (int i = 0; i < target.get(target.size() - 1).length; i++) {
            target.get(target.size() - 1)[i] = (byte) (target
                    .get(target.size() - 1)[i] - '0');
        }
        // 最后一块是原始文本长度
        StringBuilder lengthDigits = new StringBuilder();
        byte[] lastBlock = target.get(target.size() - 1);
        // Joins the digits, e.g. fourteen 0s then 2 and 0 give "0000000000000020", which parses as
        // 20.
        for (int i = 0; i < lastBlock.length; i++) {
            String temp = String.valueOf(lastBlock[i]);
            lengthDigits.append(temp);
        }
        int len = Integer.valueOf(lengthDigits.toString());
        // The padding and the length block are copied too, but they lie past len, so new String
        // keeps only the original text bytes.
        byte[] temp = new byte[16 * target.size()];
        int index = 0;
        for (int i = 0; i < target.size(); i++) {
            byte[] t = target.get(i);
            for (int j = 0; j < t.length; j++) {
                temp[index++] = t[j];
            }
        }
        // Decodes with the platform default charset, matching getBytes in encrypt.
        String result = new String(temp, 0, len);
        return result;
    }

    private static final String HEX_DIC_STR = "0123456789ABCDEF";

    /**
     * <p>
     * 16进制字符串转字节数组<br>
     * 将每个字符转码，如:ab cd->0xab 0xcd
     * </p>
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }
        hex = hex.toUpperCase();
        // Two characters make one byte; with an odd length the last character is ignored.
        int length = hex.length() / 2;
        char[] hexChars = hex.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The first character gives the high nibble and the second the low nibble.
            d[i] = (byte) (HEX_DIC_STR.indexOf(hexChars[pos]) << 4 | HEX_DIC_STR
                    .indexOf(hexChars[pos + 1]));
        }
        return d;
    }

    private static boolean isEmpty(String value) {
        return value == null || "".equals(value);
    }
}
