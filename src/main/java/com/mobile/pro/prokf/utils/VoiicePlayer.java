/*
 * Plays one voice-message file at a time and animates the ImageView of that message, switching
 * between still and animated sent or received icons. A lazy singleton keeps the player, the
 * current message id, the view, its direction and a playing flag. getMsgId and isPlaying read that
 * state. stopPlayVoice, also called on completion, stops the animation, restores the still icon,
 * frees the player and clears the id and flag.
 */
package com.mobile.pro.prokf.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.bean.ChatRecord;

import java.io.File;

public class VoiicePlayer {
    public interface PlayFinsh
    {
        public void playfinsh();

    }
    private MediaPlayer mediaPlayer=null;
    private String msg_id=null;
    private AnimationDrawable animationDrawable=null;
    private ImageView animaview;
    private boolean send;
    private boolean isPlaying=false;
    private Context mcontext;
    private static VoiicePlayer instance=null;
    public  static  VoiicePlayer getInstance(Context context)
    {
        // The first context is kept. Later calls return the same object whatever context they
        // pass.
        if (instance==null)
        {
            instance=new VoiicePlayer(context);
        }
        return instance;
    }

    private VoiicePlayer(Context context){
           mcontext=context;
    }

    public  void  stopPlayVoice()
    {
        // The animation is stopped before the view's image is replaced, since the drawable belongs
        // to that view.
        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable=null;
        }

        // This needs an earlier playVoice, since animaview is set only there.
        if (send) {
            animaview.setImageResource(R.drawable.rc_ic_voice_sent);
        } else {
            animaview.setImageResource(R.drawable.rc_ic_voice_receive);
        }
        if (mediaPlayer != null) {
            // stop then release frees the player. Setting it to null makes later calls skip this
            // block.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying=false;
        // Cleared so getMsgId reports null when nothing is playing.
        msg_id=null;
    }
    public void   playVoice(String path, ChatRecord chatMessage, ImageView imageView, boolean send, String msg_id)
    {
        // A missing file returns silently and leaves all state unchanged.
        if (!new File(path).exists()) return;
        // Stored before playback so stopPlayVoice can restore the right icon on the right view.
        this.msg_id=msg_id;
        this.animaview=imageView;
        this.send=send;
        AudioManager audioManager = (AudioManager) mcontext.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        // Plays on the music stream with the speakerphone on.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(path);
            // prepare is synchronous and blocks the calling thread until the file is ready.
            mediaPlayer.prepare();
            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The player is released and nulled first, so the following
                            // stopPlayVoice only resets the icon and state.
                            mediaPlayer.release();
                            mediaPlayer = null;
                            stopPlayVoice();
                        }
                    });
            mediaPlayer.start();
            if (send) {
                this.animaview.setImageResource(R.drawable.rc_an_voice_sent);
            } else {
                this.animaview.setImageResource(R.drawable.rc_an_voice_receive);
            }

             // The animated resource must be an AnimationDrawable. Otherwise the cast throws and
             // the catch releases the player that was already started.
             animationDrawable = (AnimationDrawable) animaview.getDrawable();
            animationDrawable.start();
            // Set only after playback and animation have both started.
            isPlaying=true;
        } catch (Exception e) {
            // On failure the player is released, isPlaying stays false and msg_id is cleared.
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            this.msg_id=null;
        }
    }
    public  String getMsgId()
    {
        return msg_id;
    }
    public  boolean isPlaying(){
        return isPlaying;
    }
}
