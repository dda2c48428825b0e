/*
 * Write target fed from an okio Buffer, with close and flush redeclared to throw no IOException.
 */
package bytestream;

import okio.Timeout;
import okio.Buffer;
import java.io.Closeable;
import java.io.Flushable;

public interface ByteSink extends Closeable, Flushable {
    @Override
    void close();

    @Override
    void flush();

    Timeout timeout();

    void write(Buffer source, long byteCount);
}
