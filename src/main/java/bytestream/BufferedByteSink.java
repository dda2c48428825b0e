/*
 * Buffered write side of the byte-stream layer over okio Buffer and ByteString. It is a ByteSink
 * that is also a WritableByteChannel, and its typed write, emit and emitPending methods return the
 * sink itself so calls can be chained. It redeclares flush with no checked exception, and writeAll
 * reports a long count.
 */
package bytestream;

import okio.Buffer;
import okio.ByteString;
import java.nio.channels.WritableByteChannel;

public interface BufferedByteSink extends ByteSink, WritableByteChannel {
    long writeAll(ByteSource source);

    BufferedByteSink write(ByteString bytes);

    BufferedByteSink writeString(String string);

    BufferedByteSink writeLongText(long value);

    @Override
    void flush();

    BufferedByteSink writeLongValue(long value);

    Buffer getBuffer();

    BufferedByteSink emit();

    BufferedByteSink emitPending();

    BufferedByteSink write(byte[] source);

    BufferedByteSink write(byte[] source, int offset, int byteCount);

    BufferedByteSink writeByte(int b);

    BufferedByteSink writeInt(int i);

    BufferedByteSink writeShort(int s);
}
