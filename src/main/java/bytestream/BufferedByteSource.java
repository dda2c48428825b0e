/*
 * Buffered read side of the byte-stream layer over okio types. It is a ByteSource that is also a
 * ReadableByteChannel, offering typed reads, lookahead through peek and request, option matching
 * through select with okio Options, and an InputStream view. Of the methods declared here, only
 * readFully, readText and require declare EOFException; the others declare no checked exception.
 */
package bytestream;

import okio.Buffer;
import okio.ByteString;
import okio.Options;
import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface BufferedByteSource extends ByteSource, ReadableByteChannel {
    int select(Options options);

    String readString(Charset charset);

    void readFully(Buffer sink, long byteCount) throws EOFException;

    ByteString readChunk(long byteCount);

    String readText(long limit) throws EOFException;

    byte[] readByteArray(long byteCount);

    void require(long byteCount) throws EOFException;

    Buffer getBuffer();

    byte[] readByteArray();

    boolean exhausted();

    long readLongText();

    ByteString readChunk();

    String readText() throws EOFException;

    long readLongValue();

    InputStream inputStream();

    BufferedByteSource peek();

    byte readByte();

    void readFully(byte[] sink) throws EOFException;

    int readInt();

    long readLong();

    short readShort();

    boolean request(long byteCount);

    void skip(long byteCount);
}
