/*
 * Wraps a readable channel to track progress: it counts the bytes each read returns and hands the
 * running percentage of expectedSize to a callback.
 */
package util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

/**
 * Channel that reports the percentage read so far to a callback on each read.
 */
class CallbackByteChannel implements ReadableByteChannel {
    private final ReadableByteChannel rbc;
    private final long expectedSize;
    private final ProgressCallBack delegate;
    private long sizeRead = 0;

    CallbackByteChannel(ReadableByteChannel rbc, long expectedSize, ProgressCallBack delegate) {
        this.rbc = rbc;
        this.expectedSize = expectedSize;
        this.delegate = delegate;
    }

    public int read(ByteBuffer bb) throws IOException {
        int n = rbc.read(bb);
        // A read gives -1 at end of stream and may give 0, and neither triggers the callback.
        if (n > 0) {
            sizeRead += n;
            // Example: expectedSize 2000 and 500 bytes read so far give 25.0; the division is in
            // double, so expectedSize 0 gives Infinity and not an exception.
            delegate.callback(this, 100.0 * sizeRead / expectedSize);
        }
        return n;
    }

    public boolean isOpen() {
        return rbc.isOpen();
    }

    public void close() throws IOException {
        rbc.close();
    }
}
