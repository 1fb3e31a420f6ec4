/*
 * Holds the message body that c.a builds when header field c equals 25. b() lets g parse first,
 * then reads a long into a_5 and a string into b from the body buffer. a() and c() return those
 * two values, and toString labels both with entries from z and ends with the inherited text.
 */
package cn.jpush.a.a.a;

import java.nio.ByteBuffer;

public final class b extends g {
    private static final String[] z;
    long a_5;
    String b;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[3];
        String source = "";
        int stage = -1;
        int slot = 0;
        // Three passes fill the table. Stage -1 takes the last else and fills slot 0, stage 0
        // fills slot 1, and stage 1 fills slot 2, then assigns z and leaves the loop.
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
                        chars[pos] = (char) (ch ^ (keyPos != 0 ? keyPos != 1 ? keyPos != 2 ? keyPos != 3 ? 105 : 29 : 36 : 14 : 22));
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

    public b(d header, ByteBuffer byteBuffer) {
        super(header, byteBuffer);
    }

    public final long a() {
        return this.a_5;
    }

    @Override
    public final void b() {
        super.b();
        ByteBuffer byteBuffer = this.f;
        // Both helpers receive the same buffer after super.b(), with a_5 filled before b; swapping
        // the two calls changes which one runs first on that buffer.
        this.a_5 = cn.jpush.android.util.j.d(byteBuffer, this);
        this.b = cn.jpush.a.a.b.a.a(byteBuffer, this);
    }

    public final String c() {
        return this.b;
    }

    @Override
    public final String toString() {
        // Labels are used in index order 0, 2, 1: z[2] sits between the long and the string, and
        // z[1] precedes the inherited text.
        return ((z[0] + this.a_5) + z[2] + this.b) + z[1] + super.toString();
    }
}
