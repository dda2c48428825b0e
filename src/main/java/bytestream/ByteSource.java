package bytestream;

import e.G;
import e.h;
import java.io.Closeable;
import java.io.IOException;

public interface ByteSource extends Closeable {
    /**
     * Unlike ByteSink, close here still declares IOException.
     */
    @Override
    void close() throws IOException;

    long read(h sink, long byteCount);

    G timeout();
}
