/*
 * Extends G_2 and WritableByteChannel. Twelve of its sixteen methods return f_2 itself, so calls
 * can be chained; H0 returns a long, and g and j return a Buffer.
 */
package okio;

import java.nio.channels.WritableByteChannel;

public interface f_2
extends G_2,
WritableByteChannel {
    public f_2 D(int value);

    public f_2 G0(String string, int beginIndex, int endIndex);

    public long H0(Source source);

    public f_2 I0(long value);

    public f_2 P(int value);

    public f_2 Z0(byte[] source);

    public f_2 a0();

    public f_2 d(byte[] source, int offset, int byteCount);

    public f_2 d1(ByteString byteString);

    /**
     * Redeclared so that flush, like G_2's, throws no checked IOException, narrowing
     * Flushable.flush.
     */
    @Override
    public void flush();

    public Buffer g();

    public Buffer j();

    public f_2 q0(String string);

    public f_2 t1(long value);

    public f_2 x();

    public f_2 y(int value);
}
