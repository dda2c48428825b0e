/*
 * Read side that fills an okio Buffer up to a byte count; unlike ByteSink, its close still
 * declares IOException.
 */
package bytestream;

import okio.Timeout;
import okio.Buffer;
import java.io.Closeable;
import java.io.IOException;

public interface ByteSource extends Closeable {
    @Override
    void close() throws IOException;

    long read(Buffer sink, long byteCount);

    Timeout timeout();
}
