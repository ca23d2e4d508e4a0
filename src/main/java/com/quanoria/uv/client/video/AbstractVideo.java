package com.quanoria.uv.client.video;

import com.quanoria.uv.stream.MediaData;

/**
 * Receiver of the media and data messages of a played stream.
 */
public abstract class AbstractVideo {

    public abstract void onAudioData(MediaData data);

    public abstract void onVideoData(MediaData data);

    /**
     * Data that is already in FLV form.
     */
    public abstract void onFlvData(MediaData flvData);

    public abstract void onMetaData(Object data);

    public abstract void onCuePoint(Object data);

    public abstract void onSetDataFrame(String name, Object data);
}
