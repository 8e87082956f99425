/*
 * Decodes text from a ByteCursor in which each character carries a 6-bit value, packing every four
 * values into three output characters that are sent through ctx.emit. Characters from space to '?'
 * keep their codes 32 to 63, and '@' to '^' give 0 to 30; any other character goes to
 * BitUtil.reportInvalid. After each full group, BitUtil.readBits checks the next four bits, and a
 * result other than 4 resets the state and stops the loop. Values left over at the end are decoded
 * with an appended value of 31, which the mapping never produces, and the finally block always
 * sets the state back to 0.
 */
package unnamed;

final class StreamDecoder implements Handler {

    @Override
    public final void handle(ByteCursor ctx) {

        StringBuilder b = new StringBuilder();

        while (ctx.hasNext()) {
            char c = ctx.readChar();

            if (c >= 0x20 && c <= 0x3f) {
                // characters from space to '?' are kept as they are
                b.append(c);
            } else if (c >= '@' && c <= '^') {
                // '@' maps to 0x00, 'A' to 0x01 and so on
                b.append((char) (c - 64));
            } else {
                BitUtil.reportInvalid(c);
            }

            ctx.position++;

            // Values pile up until four are held; only then is a group decoded and removed.
            if (b.length() < 4) {
                continue;
            }

            ctx.emit(decodeQuad(b, 0));
            b.delete(0, 4);

            if (BitUtil.readBits(ctx.getSource(), ctx.position, 4) != 4) {
                ctx.setState(0);
                break;
            }
        }

        // The appended value counts in len, so len 1 means nothing was left over and usable (len -
        // 1) is the number of leftover values.
        b.append('\u001f');

        try {
            int len = b.length();

            if (len == 0) {
                return;
            }

            // With nothing left over, the end is marked, and the method returns early if the flags
            // are 0 and at most 2 characters of input remain.
            if (len == 1) {
                ctx.markEnd();
                int remaining = ctx.getInput().getLength() - ctx.getPosition();
                if (ctx.getFlags() == 0 && remaining <= 2) {
                    return;
                }
            }

            if (len > 4) {
                throw new IllegalStateException("Count must not exceed 4");
            }

            int usable = len - 1;
            String result = decodeQuad(b, 0);
            // An error is assumed when the input is spent and at most 2 values are left. It is
            // cleared if, after moving past those values, 3 or more characters still remain, in
            // which case the position also moves past the decoded result.
            boolean error = !ctx.hasNext() && usable <= 2;
            if (usable <= 2) {
                ctx.setPosition(ctx.getPosition() + usable);
                int rem = ctx.getInput().getLength() - ctx.getPosition();
                if (rem >= 3) {
                    error = false;
                    ctx.setPosition(ctx.getPosition() + result.length());
                }
            }
            // On error the cursor rewinds and steps back by the leftover count instead of
            // emitting.
            if (error) {
                ctx.rewind();
                ctx.position -= usable;
            } else {
                ctx.emit(result);
            }
        } finally {
            ctx.setState(0);
        }
    }

    // packs up to four 6-bit values into up to three bytes
    private static String decodeQuad(CharSequence b, int state) {
        int len = b.length();

        if (len == 0) {
            throw new IllegalStateException("StringBuilder must not be empty");
        }

        // Values are shifted by 18, 12, 6 and 0 to form 24 bits, and missing values count as zero;
        // e.g. 1,2,3,4 give 0x420C4, so c0=0x04, c1=0x20 and c2=0xC4.
        int bits = (b.charAt(0) << 18)
                + ((len >= 2 ? b.charAt(1) : 0) << 12)
                + ((len >= 3 ? b.charAt(2) : 0) << 6)
                + ((len >= 4 ? b.charAt(3) : 0));

        char c0 = (char) (bits >> 16 & 0xff);
        char c1 = (char) (bits >> 8 & 0xff);
        char c2 = (char) (bits & 0xff);

        StringBuilder result = new StringBuilder(3);

        // One value yields 1 character, two yield 2, and three or four yield 3.
        result.append(c0);

        if (len >= 2) {
            result.append(c1);
        }

        if (len >= 3) {
            result.append(c2);
        }

        return result.toString();
    }
}
