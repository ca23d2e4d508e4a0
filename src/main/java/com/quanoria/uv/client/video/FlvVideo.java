package com.quanoria.uv.client.video;

import com.quanoria.uv.internal.message.StreamTag;
import com.quanoria.uv.stream.MediaData;
import com.quanoria.uv.stream.flv.FlvStreamWriter;

import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Video that writes the received media data to an FLV file.
 * 
 */
public final class FlvVideo extends AbstractVideo {
    private final FlvStreamWriter writer;
    /**
     * null means writes run on the caller's thread.
     */
    private ExecutorService executor = null;

    /**
     * Constructor.
     * 
     * @param filename
     * @throws Exception
     */
    public FlvVideo(final String filename) throws Exception {
        this(filename, true);
    }

    /**
     * Constructor.
     * 
     * @param filename
     * @param bufferSize
     * @throws Exception
     */
    public FlvVideo(final String filename, final int bufferSize) throws Exception {
        this(filename, bufferSize, true);
    }

    /**
     * Constructor.
     * 
     * @param filename
     * @param bufferSize
     * @param synchronize
     *            write synchronously if <code>true</code>;
     * @throws Exception
     */
    public FlvVideo(final String filename, final int bufferSize, final boolean synchronize) throws Exception {
        this.writer = new FlvStreamWriter(filename, false, bufferSize);
        // With synchronize false, a single worker thread runs the tasks one at a time in
        // submission order.
        this.executor = synchronize ? null : Executors.newSingleThreadExecutor();
        this.writer.setExecutor(this.executor);
    }

    /**
     * Constructor.
     * 
     * @param filename
     * @param synchronize
     *            write synchronously if <code>true</code>;
     * @throws Exception
     */
    public FlvVideo(final String filename, final boolean synchronize) throws Exception {
        this(filename, -1, synchronize);
    }

    /**
     * Runs the task directly or on the executor if an asynchronous one is used.
     * 
     * @param runnable
     */
    private synchronized void runSerialized(Runnable runnable) {
        // Together with the single-thread executor, synchronized keeps FLV chunks in call order
        // across calling threads.
        ExecutorService executor = this.executor;
        if (executor == null) {
            runnable.run();
        } else {
            executor.execute(runnable);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onAudioData(final MediaData data) {
        writer.onAudioData(data);
    }

    /** {@inheritDoc} */
    @Override
    public void onCuePoint(final Object data) {
        writer.onNotify(new StreamTag("onCuePoint", data, null));
    }

    /** {@inheritDoc} */
    @Override
    public void onFlvData(final MediaData flvData) {
        runSerialized(new Runnable() {
            @Override
            public void run() {
                try {
                    final OutputStream os = writer.getOutputStream();
                    // Write failures are swallowed: the chunk is lost and no error reaches the
                    // caller.
                    flvData.write(os, 0, flvData.size());
                } catch (final Exception e) {
                }
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void onMetaData(final Object data) {
        writer.onNotify(new StreamTag("onMetaData", data, null));
    }

    /** {@inheritDoc} */
    @Override
    public void onSetDataFrame(final String name, final Object data) {
        writer.onNotify(new StreamTag(name, data, null));
    }

    /** {@inheritDoc} */
    @Override
    public void onVideoData(final MediaData data) {
        writer.onVideoData(data);
    }

    /**
     * Releases resources and shuts down the executor if an asynchronous one is used.
     */
    public void release() {
        writer.release();
        if (this.executor == null) {
            return;
        } else {
            // The pause comes before shutdown(). shutdown() stops new tasks but does not wait for
            // queued ones, which may run after writer.release().
            final long interval = 100/* milliseconds */;
            try {
                Thread.sleep(interval);
            } catch (final Exception e) {
            }

            this.executor.shutdown();
        }
    }
}
