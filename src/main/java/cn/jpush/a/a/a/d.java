/*
 * Models the fixed header in front of each record body. It is either built from individual values
 * or parsed from a 20-byte array, and the parsing path is the one c.a uses. The boxed value d and
 * the long f are exposed through a() and b(), and c.a reads field c directly to pick the body
 * type. toString prints the fields with labels from z and includes e only when g is set.
 */
package cn.jpush.a.a.a;

import java.nio.ByteBuffer;

public final class d {
    private static final String[] z;
    /**
     * Decides whether toString includes e; the byte-array constructor always leaves it false.
     */
    private boolean g = false;
    int a;
    int b;
    int c;
    Long d;
    int e;
    long f;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[6];
        String source = "";
        int stage = -1;
        int slot = 0;
        // Six passes fill slots 0 to 5 in order, with stage -1 taking the last else for slot 0.
        // Only stage 4 assigns z and leaves the loop, so z is complete when published.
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
                        // As in the other tables, keyIndex % 5 selects which of five constants is
                        // XORed into the character at that position.
                        chars[pos] = (char) (ch ^ (keyPos != 0 ? keyPos != 1 ? keyPos != 2 ? keyPos != 3 ? 97 : 78 : 77 : 7 : 73));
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
                                if (stage != 3) {
                                    if (stage == 4) {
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
                                    slot = 5;
                                    source = "";
                                    stage = 4;
                                }
                            } else {
                                decoded[slot] = value;
                                source = "";
                                stage = 3;
                                slot = 4;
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

    public d(boolean hasExtra, int version, int type, int flags, long timestamp, int extra, long offset) {
        this.g = hasExtra;
        this.a = 0;
        this.b = type;
        this.c = flags;
        this.d = timestamp;
        this.e = extra;
        this.f = offset;
    }

    /**
     * Delegates with 0 as the second, sixth and seventh arguments, so e and f start at 0, and the
     * long timestamp is boxed into d.
     */
    public d(boolean hasExtra, int type, int flags, long timestamp) {
        this(hasExtra, 0, type, flags, timestamp, 0, 0);
    }

    /**
     * Reads big-endian, the ByteBuffer default: bytes 0-1 go to a, byte 2 to b, byte 3 to c, bytes
     * 4-11 to d and bytes 12-19 to f. Bytes past 20 are ignored, and a shorter array makes one of
     * the get calls throw BufferUnderflowException. The reads are signed, so 0x80 at offset 2
     * makes b equal -128, and e is not read and stays 0.
     */
    public d(boolean b, byte[] bytes) {
        this.g = false;
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        this.a = buffer.getShort();
        this.b = buffer.get();
        this.c = buffer.get();
        this.d = buffer.getLong();
        this.f = buffer.getLong();
    }

    /**
     * Never null for objects made by these constructors, since each stores a primitive long into
     * d.
     */
    public final Long a() {
        return this.d;
    }

    public final long b() {
        return this.f;
    }

    @Override
    public final String toString() {
        // Labels are taken in the order 4, 1, 0, 3, then 2 for the optional e part and 5 just
        // before f.
        StringBuilder sb = new StringBuilder().append(z[4]).append(this.a).append(z[1]).append(this.b).append(z[0]).append(this.c).append(z[3]).append(this.d);
        String extraPart;
        // e appears only when g is true, so headers parsed from bytes never print it; otherwise an
        // empty part keeps the rest of the text unchanged.
        if (this.g) {
            extraPart = new StringBuilder(z[2]).append(this.e).toString();
        } else {
            extraPart = "";
        }
        return sb.append(extraPart).append(z[5]).append(this.f).toString();
    }
}
