/*
 * Plays one raw resource at a time through a single MediaPlayer and fades it out in steps on a
 * Handler. play loads a new resource unless the same one is already playing. fadeOut posts
 * VolumeFadeTask, which lowers the shared volume field and reposts itself until it reaches zero;
 * restoreVolume cancels pending steps and returns to full volume. The volume carries over to later
 * play calls, and after release every method returns at once.
 */
package app.audio;

import app.util.Logger;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.IOException;

public class SoundPlayer
{
    private MediaPlayer mediaPlayer;

    /**
     * Id from the last successful play, or unsetId; play compares it to avoid restarting a
     * resource that is already playing.
     */
    private int currentResId;

    private Context context;

    private float volume;

    private Handler handler;

    private boolean fading;

    private final int unsetId = -1;

    private final float maxVolume = 1f;

    private final float fadeStep = 0.2f;

    /**
     * At 0.2 per step every 400 ms, a fade from full volume ends after about five steps, roughly
     * two seconds.
     */
    private final int fadeDelay = 400;

    public SoundPlayer(Context c) {
        this.context = c;
        this.volume = maxVolume;
        this.handler = new Handler();
        this.currentResId = unsetId;
        if (this.mediaPlayer == null) {
            Logger.logDebug("mediaPlayer\u4f5c\u6210");
            this.mediaPlayer = new MediaPlayer();
        }
    }

    /**
     * Returns null for an unknown id, which play logs and treats as nothing to play.
     */
    private AssetFileDescriptor openResource(int resId) {
        try {
            return this.context.getResources().openRawResourceFd(resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void release() {
        if (this.mediaPlayer == null) {
            return;
        }
        this.mediaPlayer.release();
        this.mediaPlayer = null;
    }

    public void fadeOut() {
        if (this.mediaPlayer == null) {
            return;
        }
        if (!this.mediaPlayer.isPlaying()) {
            return;
        }
        if (this.volume == 0.0f) {
            return;
        }
        if (this.fading) {
            return;
        }
        this.fading = true;
        this.handler.postDelayed(new VolumeFadeTask(), this.fadeDelay);
    }

    /**
     * When resId is already playing, only looping changes, so the sound does not restart. Errors
     * while loading are printed and leave currentResId at unsetId, so the next call reloads.
     */
    public void play(int resId, boolean looping) {
        if (this.mediaPlayer == null) {
            return;
        }
        try {
            if (this.mediaPlayer.isPlaying() && this.currentResId == resId) {
                if (this.mediaPlayer.isLooping() != looping) {
                    this.mediaPlayer.setLooping(looping);
                }
            } else {
                this.mediaPlayer.reset();
                this.currentResId = unsetId;

                // raw から調べる
                AssetFileDescriptor afd = openResource(resId);
                if (afd == null) {
                    Logger.logDebug("\u30ea\u30bd\u30fc\u30b9\u30d5\u30a1\u30a4\u30eb\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093");
                    return;
                }

                try {
                    // The offset and length select this resource's slice, since the descriptor
                    // points into the package file.
                    this.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

                    this.mediaPlayer.prepare();
                    this.mediaPlayer.setVolume(this.volume, this.volume);
                    this.mediaPlayer.setLooping(looping);
                    this.mediaPlayer.start();
                } finally {
                    afd.close();
                }
                this.currentResId = resId;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing fading and removing the pending fade task stop the fade, so a later fadeOut starts
     * the only one.
     */
    public void restoreVolume() {
        if (this.mediaPlayer == null) {
            return;
        }
        this.fading = false;
        this.handler.removeCallbacksAndMessages(null);
        if (this.volume != maxVolume) {
            this.volume = maxVolume;
            this.mediaPlayer.setVolume(maxVolume, maxVolume);
        }
    }

    /**
     * Stopping without a reset keeps currentResId; play then sees isPlaying false and reloads that
     * resource.
     */
    public void stop() {
        if (this.mediaPlayer == null) {
            return;
        }
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
        }
    }

    /**
     * Each run lowers volume by fadeStep, clamped at 0, and reposts itself while volume stays
     * above zero. It clears fading and stops when volume is already 0 or when restoreVolume has
     * cleared fading.
     */
    private class VolumeFadeTask implements Runnable
    {
        public void run() {
            if (SoundPlayer.this.mediaPlayer == null) {
                return;
            }
            if (SoundPlayer.this.volume <= 0.0f || SoundPlayer.this.fading == false) {
                SoundPlayer.this.fading = false;
                return;
            }
                SoundPlayer.this.volume = Math.max((float)0, SoundPlayer.this.volume - fadeStep);
                SoundPlayer.this.mediaPlayer.setVolume(SoundPlayer.this.volume, SoundPlayer.this.volume);
                if (SoundPlayer.this.volume > 0.0f) {
                    SoundPlayer.this.handler.postDelayed(new SoundPlayer.VolumeFadeTask(), SoundPlayer.this.fadeDelay);
                }
        }
    }

}
