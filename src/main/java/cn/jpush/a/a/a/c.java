/*
 * Turns one raw record into a typed message object. The first 20 bytes are parsed into a header d,
 * and the remaining bytes are wrapped in a ByteBuffer. The header's c field then chooses which g
 * subclass is built around the two. The values 0, 1, 3, 10, 19 and 25 each map to one subclass.
 * The value 100 yields null directly, while any other value is first passed to cn.jpush.a.a.b.b.a
 * and then also yields null.
 */
package cn.jpush.a.a.a;

import java.nio.ByteBuffer;

public final class c {
    private static final String[] z;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[3];
        String source = "";
        int stage = -1;
        int slot = 0;
        outer: while (true) {
            char[] chars = source.toCharArray();
            int length;
            int charCount = length = chars.length;
            int pos = 0;
            int decoding;
            if (charCount <= 1) {
                decoding = 1;
            } else {
                decoding = 0;
            }
            while (true) {
                if (decoding != 0) {
                    int keyIndex = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyPos = keyIndex % 5;
                        chars[pos] = (char) (ch ^ (keyPos != 0 ? keyPos != 1 ? keyPos != 2 ? keyPos != 3 ? 85 : 27 : 50 : 10 : 104));
                        keyIndex++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyIndex;
                    decoding = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    if (stage != 0) {
                        if (stage == 1) {
                            decoded[slot] = value;
                            z = decoded;
                            break outer;
                        }
                        decoded[slot] = value;
                        source = "";
                        stage = 0;
                        slot = 1;
                    } else {
                        decoded[slot] = value;
                        source = "";
                        stage = 1;
                        slot = 2;
                    }
                    break;
                }
                decoding = 1;
            }
        }
    }

    /**
     * Assumes at least 20 bytes, since System.arraycopy rejects copying 20 bytes out of a shorter
     * array. A 32-byte record gives a 20-byte header and a 12-byte body, and exactly 20 bytes give
     * an empty body buffer.
     */
    public static g a(byte[] recordBytes) {
        new StringBuilder(z[0]).append(cn.jpush.a.a.b.c.a(recordBytes));
        // The first 20 bytes hold the header, the rest is the body.
        int bodyLength = recordBytes.length - 20;
        byte[] headerBytes = new byte[20];
        System.arraycopy(recordBytes, 0, headerBytes, 0, 20);
        byte[] bodyBytes = new byte[bodyLength];
        System.arraycopy(recordBytes, 20, bodyBytes, 0, bodyBytes.length);
        ByteBuffer buffer = ByteBuffer.wrap(bodyBytes);
        // The byte-array constructor of d reads a short, two single bytes and two longs, which is
        // 2 + 1 + 1 + 8 + 8 = 20 bytes and matches the split point above.
        d header = new d(false, headerBytes);
        new StringBuilder(z[2]).append(header.toString());
        // header.c comes from the signed byte at offset 3, so it lies in -128 to 127. A byte 0x64
        // gives 100 and returns null without reaching default, while 0xFF gives -1 and falls to
        // default.
        switch (header.c) {
            case 0:
                return new j(header, buffer);
            case 1:
                return new h(header, buffer);
            case 3:
                return new i(header, buffer);
            case 10:
                return new l(header, buffer);
            case 19:
                return new a(header, buffer);
            case 25:
                return new b(header, buffer);
            case 100:
                break;
            default:
                cn.jpush.a.a.b.b.a(z[1]);
                break;
        }
        return null;
    }
}
