/*
 * Extends Source and ReadableByteChannel with many accessors. They return ByteString, byte arrays,
 * strings, numbers, an InputStream and a peek view, and j1 takes a G_2.
 */
package okio;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface g_2
extends Source,
ReadableByteChannel {
    public ByteString J0();

    public byte[] K();

    public long L(ByteString bytes);

    public boolean M0(long byteCount);

    public boolean N();

    public String P0();

    public int R0();

    public byte[] S0(long byteCount);

    /**
     * Eight methods here declare EOFException: Y, b0, e1, h1, readFully, readLong, readShort and
     * v1. The other methods declared here list no checked exception.
     */
    public void Y(Buffer sink, long byteCount) throws EOFException;

    public long Z(ByteString targetBytes);

    public long b0() throws EOFException;

    public short e1() throws EOFException;

    public String f0(long count);

    public Buffer g();

    public long h1() throws EOFException;

    public Buffer j();

    /**
     * Takes the write-side G_2 interface, the only method here that links the two interfaces.
     */
    public long j1(G_2 sink);

    public String p(long byteCount);

    /**
     * Returns g_2, so the peek result offers every method declared here.
     */
    public g_2 peek();

    public void r1(long byteCount);

    public byte readByte();

    public void readFully(byte[] sink) throws EOFException;

    public int readInt();

    public long readLong() throws EOFException;

    public short readShort() throws EOFException;

    public void skip(long byteCount);

    public ByteString t(long byteCount);

    public long v1() throws EOFException;

    public String w0(Charset charset);

    /**
     * Exposes the data as a java.io.InputStream.
     */
    public InputStream x1();

    public int z1(Options options);
}
