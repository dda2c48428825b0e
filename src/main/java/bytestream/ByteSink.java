package bytestream;

import e.G;
import e.h;
import java.io.Closeable;
import java.io.Flushable;

public interface ByteSink extends Closeable, Flushable {
    /**
     * These overrides drop the checked IOException, so callers need no catch.
     */
    @Override
    void close();

    @Override
    void flush();

    G timeout();

    void write(h source, long byteCount);
}
