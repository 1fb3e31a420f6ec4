/*
 * Holds one message body that c.a builds when header field c equals 19. b() first lets g do its
 * inherited parsing. It then fills the three int fields and the long field from the body buffer
 * with helper calls. a() exposes the first int, and toString prints the four values with labels
 * from z before the inherited text.
 */
package cn.jpush.a.a.a;

import java.nio.ByteBuffer;

public final class a extends g {
    private static final String[] z;
    int a;
    int b;
    int c;
    long d;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[5];
        String source = "";
        int stage = -1;
        int slot = 0;
        // Each completed pass stores one string in decoded[slot] and sets the next stage and slot.
        // The first pass (stage -1) takes the innermost else and fills slot 0, then stages 0 to 3
        // fill slots 1 to 4. Only stage 3 assigns z and leaves the loop, so z is published only
        // after all five entries are set.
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
                        // The constant XORed into each character depends on its position: keyIndex
                        // % 5 picks one of five values, so positions 0, 5 and 10 share the same
                        // one.
                        chars[pos] = (char) (ch ^ (keyPos != 0 ? keyPos != 1 ? keyPos != 2 ? keyPos != 3 ? 98 : 67 : 37 : 101 : 121));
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
                        if (stage != 1) {
                            if (stage != 2) {
                                if (stage == 3) {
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
                                slot = 4;
                                source = "";
                                stage = 3;
                            }
                        } else {
                            decoded[slot] = value;
                            source = "";
                            stage = 2;
                            slot = 3;
                        }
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

    public a(d header, ByteBuffer byteBuffer) {
        super(header, byteBuffer);
    }

    public final int a() {
        return this.a;
    }

    @Override
    public final String toString() {
        // Labels are used out of index order (4, 0, 2, 1, 3), so each z slot is tied to the field
        // it precedes, not to its position in the array.
        return (((((((z[4] + this.a) + z[0]) + this.b) + z[2]) + this.c) + z[1]) + this.d) + z[3] + super.toString();
    }

    @Override
    public final void b() {
        super.b();
        ByteBuffer byteBuffer = this.f;
        // super.b() runs before these reads, and all four calls take the same buffer, this.f, in a
        // fixed order. Each of the first three results is narrowed with byteValue(), so a, b and c
        // hold signed values from -128 to 127.
        this.a = cn.jpush.android.util.j.c(byteBuffer, this).byteValue();
        this.b = cn.jpush.android.util.j.c(byteBuffer, this).byteValue();
        this.c = cn.jpush.android.util.j.c(byteBuffer, this).byteValue();
        this.d = cn.jpush.android.util.j.d(byteBuffer, this);
    }
}
