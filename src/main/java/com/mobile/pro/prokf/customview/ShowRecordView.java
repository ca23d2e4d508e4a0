/*
 * Shows a recording panel and drives a MediaRecorder from the touch events of a hold-to-talk
 * button, passed in through onPressToSpeakBtnTouch. Touch down starts recording into a new AMR
 * file and shows the panel with a one-second timer. Moving above the button turns the panel red
 * and shows a cancel hint. Release stops recording, then either deletes the file or hands its path
 * and whole-second length to the callback. voicePath and mediaRecorder carry the state between
 * these steps and are cleared when starting fails.
 */
package com.mobile.pro.prokf.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.pro.prokf.utils.DrawInfo;
import com.mobile.pro.prokf.utils.PathUtil;

import java.io.File;
import java.util.UUID;

/**
 * 按住说话时显示的录音提示框，录音用 MediaRecorder 存为 amr 文件。手指上滑到按钮外松开则取消发送。
 */
public class ShowRecordView extends LinearLayout {

    /** 最短录音时长（秒） */
    private static final int MIN_SECONDS = 1;

    private TextView tv_time;
    private TextView tv_hint;
    private MediaRecorder mediaRecorder;
    private String voicePath;
    private long startTime;
    private GradientDrawable background;

    public interface VoiceRecorderCallback {
        /**
         * 开始录音前调用（如检查录音权限）
         */
        void onVoiceRecordStart();

        /**
         * 录音完成，length 为时长（秒）
         */
        void onVoiceRecordComplete(String voicePath, int length);
    }

    /** 每秒刷新录音时长 */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows elapsed whole seconds followed by a quote mark; for example, 3.5 s elapsed
            // shows 3.
            tv_time.setText((System.currentTimeMillis() - startTime) / 1000 + "\"");
            // The runnable reposts itself every second until stopRecording removes it. It runs on
            // the UI thread through this view's message queue.
            postDelayed(this, 1000);
        }
    };

    public ShowRecordView(Context context) {
        super(context);
        init(context);
    }

    public ShowRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = DrawInfo.dip2px(context, 16);
        setPadding(padding, padding, padding, padding);
        background = new GradientDrawable();
        background.setCornerRadius(DrawInfo.dip2px(context, 8));
        setBackground(background);

        tv_time = new TextView(context);
        tv_time.setTextColor(Color.WHITE);
        tv_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        addView(tv_time);
        tv_hint = new TextView(context);
        tv_hint.setTextColor(Color.WHITE);
        tv_hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(tv_hint);
        setVisibility(View.GONE);
    }

    /**
     * 按住说话按钮的触摸事件：按下开始录音，松开结束录音并回调，上滑到按钮外松开取消。
     */
    public void onPressToSpeakBtnTouch(View v, MotionEvent event, VoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The callback runs before recording starts, and startRecording runs afterwards
                // whatever the callback did.
                callback.onVoiceRecordStart();
                startRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                // event.getY() is relative to the button, so a negative value means the finger is
                // above its top edge.
                showCancelHint(event.getY() < 0);
                break;
            case MotionEvent.ACTION_UP:
                // voicePath is null when recording failed to start.
                if (voicePath == null) {
                    break;
                }
                // The length is truncated to whole seconds, so with MIN_SECONDS 1 anything under
                // 1000 ms is too short. A failed stop returns 0 and ends up in the same branch.
                int length = stopRecording();
                if (event.getY() < 0) {
                    // When released above the button, the recording is dropped without calling the
                    // callback.
                    new File(voicePath).delete();
                } else if (length < MIN_SECONDS) {
                    new File(voicePath).delete();
                    Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
                } else {
                    callback.onVoiceRecordComplete(voicePath, length);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture discards the file and makes no callback.
                if (voicePath != null) {
                    stopRecording();
                    new File(voicePath).delete();
                }
                break;
            default:
                break;
        }
    }

    private void startRecording() {
        // voicePath is set before the try so the catch can clear it. The random UUID gives each
        // recording a new file name.
        voicePath = PathUtil.getInstance().getVoicepath() + "/" + UUID.randomUUID().toString() + ".amr";
        mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(voicePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            voicePath = null;
            Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The start time is taken after start() succeeds, so preparation time is not counted.
        startTime = System.currentTimeMillis();
        tv_time.setText("0\"");
        showCancelHint(false);
        setVisibility(View.VISIBLE);
        post(timeRunnable);
    }

    /**
     * 结束录音，返回时长（秒）
     */
    private int stopRecording() {
        // The timer and panel are cleared before the null check, so they go away even when there
        // is no recorder.
        removeCallbacks(timeRunnable);
        setVisibility(View.GONE);
        if (mediaRecorder == null) {
            return 0;
        }
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no audio was captured; the file is then unusable.
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            return 0;
        }
        mediaRecorder.release();
        mediaRecorder = null;
        // Example: a release 2.7 s after start gives 2.
        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    private void showCancelHint(boolean cancel) {
        tv_hint.setText(cancel ? "松开手指，取消发送" : "手指上滑，取消发送");
        background.setColor(cancel ? 0xCCD32F2F : 0xAA000000);
    }
}
