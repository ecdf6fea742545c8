/*
 * Declares a closeable, flushable interface with a method taking a Buffer and byte count, plus a
 * Timeout accessor; its close and flush declare no checked exception.
 */
package okio;

import java.io.Closeable;
import java.io.Flushable;

public interface G_2 extends Closeable, Flushable {
    void D0(Buffer source, long byteCount);

    @Override
    void close();

    @Override
    void flush();

    Timeout timeout();
}
