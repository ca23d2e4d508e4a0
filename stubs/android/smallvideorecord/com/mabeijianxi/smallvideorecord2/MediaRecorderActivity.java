/*
 * Stand-in for small-video-record2 (com.mabeijianxi.smallvideorecord2.MediaRecorderActivity): the
 * recording screen. The real one records a clip and then starts the caller's class again with the
 * extra "video_uri". There is no camera here, so nothing is recorded: the screen closes at once
 * and the caller is not started again.
 */
package com.mabeijianxi.smallvideorecord2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;

public class MediaRecorderActivity extends Activity {

    public static void goSmallVideoRecorder(Activity context, String overActivityClassName, MediaRecorderConfig config) {
        context.startActivity(new Intent(context, MediaRecorderActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
