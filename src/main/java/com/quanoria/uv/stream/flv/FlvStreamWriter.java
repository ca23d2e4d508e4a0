package com.quanoria.uv.stream.flv;

import com.quanoria.uv.amf.AmfWriter;
import com.quanoria.uv.amf.support.ObjectCreator;
import com.quanoria.uv.amf.support.ReferenceTable;
import com.quanoria.uv.internal.message.StreamTag;
import com.quanoria.uv.stream.MediaData;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;

/**
 * Writes the frames and data messages of a stream to an FLV file. Write failures are dropped, as
 * a lost frame should not stop the stream.
 */
public final class FlvStreamWriter {

    private final OutputStream out;

    /**
     * null means writes run on the caller's thread.
     */
    private ExecutorService    executor      = null;

    /**
     * Time of the last frame; data messages are written at this time.
     */
    private volatile int       lastTimestamp = 0;

    /**
     * @param filename
     * @param append
     *            true continues an existing file, false starts a new one with the FLV header
     * @param bufferSize
     *            write buffer size in bytes, 0 or below for the default
     * @throws IOException
     */
    public FlvStreamWriter(final String filename, final boolean append, final int bufferSize) throws IOException {
        this.out = new BufferedOutputStream(new FileOutputStream(filename, append), bufferSize > 0 ? bufferSize : 8192);
        if (!append) {
            // "FLV", version 1, audio and video present, header size 9, first previous-tag-size 0
            out.write(new byte[] { 'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0 });
        }
    }

    public void setExecutor(final ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * @return the file stream, for data that is already in FLV form
     */
    public OutputStream getOutputStream() {
        return out;
    }

    public void onAudioData(final MediaData data) {
        writeFrame(8, data);
    }

    public void onVideoData(final MediaData data) {
        writeFrame(9, data);
    }

    /**
     * Writes a script data tag: the name and values in AMF 0.
     */
    public void onNotify(final StreamTag tag) {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream(256);
        try {
            final DataOutputStream output = new DataOutputStream(buffer);
            final ReferenceTable references = new ReferenceTable();
            final ObjectCreator objectCreator = new ObjectCreator();
            AmfWriter.writeValue(output, tag.name, references, objectCreator);
            AmfWriter.writeValue(output, tag.data, references, objectCreator);
            if (tag.args != null) {
                for (final Object arg : tag.args) {
                    AmfWriter.writeValue(output, arg, references, objectCreator);
                }
            }
        } catch (final IOException e) {
            return;
        }
        final byte[] data = buffer.toByteArray();
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    writeTagHeader(18, data.length, lastTimestamp);
                    out.write(data);
                    writeTagEnd(data.length);
                } catch (final IOException e) {
                }
            }
        });
    }

    /**
     * Flushes and closes the file, after the writes already queued.
     */
    public void release() {
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    out.close();
                } catch (final IOException e) {
                }
            }
        });
    }

    private void writeFrame(final int type, final MediaData data) {
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    final int size = data.size();
                    lastTimestamp = data.rtime;
                    writeTagHeader(type, size, data.rtime);
                    data.write(out, 0, size);
                    writeTagEnd(size);
                } catch (final IOException e) {
                }
            }
        });
    }

    private void writeTagHeader(final int type, final int size, final int time) throws IOException {
        // type, 24-bit size, 24-bit time plus its high byte, 24-bit stream id (always 0)
        out.write(new byte[] { (byte) type, (byte) (size >> 16), (byte) (size >> 8), (byte) size, (byte) (time >> 16),
                (byte) (time >> 8), (byte) time, (byte) (time >> 24), 0, 0, 0 });
    }

    private void writeTagEnd(final int size) throws IOException {
        // previous tag size: the 11 header bytes plus the data
        final int tagSize = 11 + size;
        out.write(new byte[] { (byte) (tagSize >> 24), (byte) (tagSize >> 16), (byte) (tagSize >> 8), (byte) tagSize });
    }

    private void run(final Runnable runnable) {
        final ExecutorService executor = this.executor;
        if (executor == null) {
            runnable.run();
        } else {
            executor.execute(runnable);
        }
    }
}
