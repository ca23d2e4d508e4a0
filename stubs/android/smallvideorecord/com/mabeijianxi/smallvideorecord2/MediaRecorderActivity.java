/*
 * Stand-in for small-video-record2 (com.mabeijianxi.smallvideorecord2.MediaRecorderActivity): the
 * recording screen. There is no camera here: what it films is the newest video file (.mp4, .3gp)
 * the user has put in external storage. It writes the clip into the recorder's folder
 * (JianXiCamera's video path, else the cache folder) and, as the real one does once it has
 * recorded, starts the caller's class again with the clip's path as the extra "video_uri"
 * (CLEAR_TOP and SINGLE_TOP: the caller's screen below gets it in onNewIntent). With no video on
 * the device the screen closes and the caller is not started again.
 */
package com.mabeijianxi.smallvideorecord2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

public class MediaRecorderActivity extends Activity {

    public static final String OVER_ACTIVITY_NAME = "over_activity_name";
    public static final String VIDEO_URI = "video_uri";

    public static void goSmallVideoRecorder(Activity context, String overActivityClassName, MediaRecorderConfig config) {
        context.startActivity(new Intent(context, MediaRecorderActivity.class)
                .putExtra(OVER_ACTIVITY_NAME, overActivityClassName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File folder = JianXiCamera.getVideoCachePath() == null ? getCacheDir() : new File(JianXiCamera.getVideoCachePath());
        File video = newestVideo(Environment.getExternalStorageDirectory(), folder, null);
        if (video != null) {
            String name = video.getName();
            File clip = new File(folder, System.currentTimeMillis() + name.substring(name.lastIndexOf('.')).toLowerCase(Locale.ROOT));
            try {
                folder.mkdirs();
                Files.copy(video.toPath(), clip.toPath());
                startActivity(new Intent().setClassName(this, getIntent().getStringExtra(OVER_ACTIVITY_NAME))
                        .putExtra(VIDEO_URI, clip.getAbsolutePath())
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            } catch (IOException e) {
                // the clip could not be written: nothing is handed back
            }
        }
        finish();
    }

    /** The newest video file under dir (hidden files and the recorder's own folder left out), or newest when none is newer. */
    private static File newestVideo(File dir, File folder, File newest) {
        File[] files = dir.listFiles();
        if (files == null) {
            return newest;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (name.startsWith(".") || file.equals(folder)) {
                continue;
            }
            if (file.isDirectory()) {
                newest = newestVideo(file, folder, newest);
            } else if ((name.endsWith(".mp4") || name.endsWith(".3gp"))
                    && (newest == null || file.lastModified() > newest.lastModified())) {
                newest = file;
            }
        }
        return newest;
    }
}
