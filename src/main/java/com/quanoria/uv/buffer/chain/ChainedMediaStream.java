/*
 * Presents an ordered, fixed-capacity list of chunks as one chunk whose size is the sum of the
 * appended sizes. writeTo copies the chunks in order until length bytes have been written.
 * openStream returns a reader that opens each chunk's stream in turn once the previous one reports
 * nothing available. The reader counts down the bytes left across all chunks and ends when they
 * are used up.
 */
package com.quanoria.uv.buffer.chain;

import com.quanoria.uv.internal.chunk.MediaChunk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ChainedMediaStream extends MediaChunk {

    /**
     * Filled from index 0 by append; the first null slot marks the end of the chain for writeTo.
     */
    private MediaChunk[] chunks = null;

    private int count = 0;

    private int totalSize = 0;

    public ChainedMediaStream(MediaChunk.ChunkHost ref, int maxRefCount) {
        super(ref);

        // At most maxRefCount chunks can be appended.
        chunks = new MediaChunk[maxRefCount];
        totalSize = 0;
    }

    @Override
    public int size() {
        return totalSize;
    }

    @Override
    public int writeTo(OutputStream writer, int offset, final int length) throws IOException {
        int readNoTotal = 0;

        for (MediaChunk chunk : chunks) {
            if (chunk == null) {
                break;
            }

            // Each chunk writes the smaller of its size and the quota still left. For example,
            // chunks of 100 and 100 with length 150 write 100, then 50, and the loop stops at the
            // next chunk.
            int noToBeRead = Math.min(chunk.size(), length - readNoTotal);

            if (noToBeRead <= 0) {
                break;
            }

            // Each chunk is written from its own start.
            int readNoThis = chunk.writeTo(writer, 0, noToBeRead);

            readNoTotal += readNoThis;
        }

        return readNoTotal;
    }

    public void append(MediaChunk chunk) {
        chunks[count++] = chunk;
        // Size is taken at append time, and openStream's reader counts down from this total.
        totalSize += chunk.size();
    }

    @Override
    public InputStream openStream() throws IOException {
        return new ChainReader(this.size());
    }

    private final class ChainReader extends InputStream {

        private InputStream current = null;

        private int index = 0;

        private int remaining = 0;

        public ChainReader(int size) {
            super();

            remaining = size;
        }

        @Override
        public int available() throws IOException {
            return remaining; // total size - read
        }

        @Override
        public int read() throws IOException {
            if (remaining == 0) {
                return -1;
            }

            // Opens the next chunk when the current one reports nothing available, then calls
            // itself again so the byte comes from the fresh chunk.
            if (current == null || current.available() == 0) {
                current = chunks[index++].openStream();

                return read();
            }

            --remaining;

            return current.read();
        }

        @Override
        public int read(byte[] b, int off, final int len) throws IOException {
            if (remaining == 0) {
                return -1;
            }

            int readNoTotal = 0;
            // Caps the request at the bytes left in the whole chain.
            int noToBeRead = Math.min(remaining, len);

            int readNoThis = 0;

            while (noToBeRead > 0) {
                if (current == null || current.available() == 0) {
                    current = chunks[index++].openStream();
                }

                // One chunk may supply fewer bytes than asked for; the loop then opens the next
                // chunk for the rest.
                readNoThis = current.read(b, off, noToBeRead);

                readNoTotal += readNoThis;

                off += readNoThis;

                remaining -= readNoThis;

                noToBeRead -= readNoThis;

                if (index >= chunks.length) {
                    break; // there isn't anything left
                }
            }

            return readNoTotal;
        }

        @Override
        public long skip(long n) throws IOException {
            if (n <= 0) {
                return 0;
            }

            if (remaining == 0) {
                return 0;
            }

            long skipNoTotal = 0;
            long skipNoThis = 0;

            while (skipNoTotal < n && skipNoTotal < remaining) {
                if (current == null || current.available() == 0) {
                    current = chunks[index++].openStream();
                }

                // Each step asks for at most what is still wanted; remaining is reduced only once,
                // after the loop.
                skipNoThis = current.skip(Math.min(remaining, n - skipNoTotal));

                skipNoTotal += skipNoThis;

                if (index >= chunks.length) {
                    break; // there isn't anything left
                }
            }

            remaining -= skipNoTotal;

            return skipNoTotal;
        }

    }

}
