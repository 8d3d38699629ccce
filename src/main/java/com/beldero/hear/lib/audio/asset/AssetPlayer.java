/*
 * Plays one audio asset at a time through a single MediaPlayer built in the constructor, and
 * reports start and end to an optional OnEventListener. exec(4, extra) first stops any current
 * sound through exec(3), then opens the named asset's descriptor, resets the player, sets the byte
 * range and stream type, prepares synchronously and starts, and then fires event -5. A natural end
 * of playback or an explicit exec(3) fires event -4. recycle releases the player and drops the
 * context and callback, so later calls to exec(4) return at the null-context check and setVolume
 * does nothing.
 */
package com.beldero.hear.lib.audio.asset;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.beldero.hear.lib.listener.OnEventListener;
import com.beldero.hear.lib.plan.IExec;
import com.beldero.hear.lib.plan.IRecycle;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Plays an audio file from the application's assets.
 * exec(4, extra) plays the asset named by the "data" string of extra on the stream
 * type given by the "type" int (AudioManager.STREAM_MUSIC by default); exec(3) stops it.
 */
public final class AssetPlayer implements IExec<Bundle, Bundle>, IRecycle {

    /**
     * Holds the application context rather than the passed one, so this object does not keep that
     * context alive; recycle sets it to null, which makes exec(4) return early.
     */
    private Context context;
    /**
     * Optional listener; both notify methods skip it when null, and recycle clears it.
     */
    private OnEventListener callback = null;
    /**
     * One player is reused for every asset: it is reset before each new source, and released and
     * nulled by recycle.
     */
    private MediaPlayer mediaPlayer;

    public AssetPlayer(Context context) {
        this.context = context.getApplicationContext();
        this.mediaPlayer = new MediaPlayer();
        // Reaching the end of the asset fires the same -4 event as an explicit stop through
        // exec(3).
        this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyCompletion();
            }
        });
    }

    private void logDebug(final String message) {
        Log.d(AssetPlayer.class.getSimpleName(), message);
    }

    private void notifyStarted() {
        if (null != callback) {
            // Event -5 is sent with this object as source and no further data, right after start()
            // returns.
            callback.onEvent(this, -5, null, null);
        }
    }

    private void notifyCompletion() {
        if (null != callback) {
            callback.onEvent(this, -4, null, null);
        }
    }

    /**
     * The null extra means code 4 does nothing beyond stopping current playback, since it returns
     * at the null-extra check.
     */
    @Override
    public Bundle exec(int what) {
        return exec(what, null);
    }

    @Override
    public Bundle exec(final int what, final Bundle extra) {
        // Stopping first means a new request always ends the current sound, even when the request
        // itself is rejected further down.
        if (4 == what) {
            exec(3);
            if (null == context) {
                return null;
            }

            if (null == extra) {
                return null;
            }

            // A missing or empty "data" string returns without playing, after the stop above.
            final String data = extra.getString("data", null);
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            final int streamType = extra.getInt("type", AudioManager.STREAM_MUSIC);
            AssetFileDescriptor assetFile = null;
            try {
                // openFd gives a descriptor over the packaged file, so the start offset and length
                // must be passed along with it; a missing or compressed asset throws IOException
                // here.
                assetFile = context.getAssets().openFd(data);
                if (null == assetFile) {
                    return null;
                }

                FileDescriptor fileDescriptor = assetFile.getFileDescriptor();
                if (null == fileDescriptor) {
                    return null;
                }
                if (!fileDescriptor.valid()) {
                    return null;
                }

                // A zero-length range is rejected before the player is touched.
                if (assetFile.getLength() < 1) {
                    return null;
                }

                // reset returns the player to idle, so setDataSource is legal whatever state the
                // last play left it in.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(fileDescriptor, assetFile.getStartOffset(), assetFile.getLength());
                logDebug("exec: assetFile.getStartOffset=" + assetFile.getStartOffset() + " assetFile.getLength=" + assetFile.getLength());
                mediaPlayer.setAudioStreamType(streamType);
                // prepare blocks until the source is ready, so start can follow at once; exec(4)
                // therefore blocks its calling thread while the asset is prepared.
                mediaPlayer.prepare();
                mediaPlayer.start();

                notifyStarted();
                assetFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the descriptor on every exit after a successful open,
                // including the early returns above.
                if (null != assetFile) {
                    try {
                        assetFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // exec returns null on every path; results reach callers only through the listener.
            return null;
        }

        // Code 3 acts only while the player is playing; otherwise nothing happens and no -4 event
        // fires.
        if (3 == what) {
            if (null == mediaPlayer) {
                return null;
            }

            if (!mediaPlayer.isPlaying()) {
                return null;
            }
            mediaPlayer.stop();
            // Reset after stop leaves the player idle and ready for the next exec(4).
            mediaPlayer.reset();
            notifyCompletion();
        }
        return null;
    }

    public boolean isPlaying() {
        return null != mediaPlayer && mediaPlayer.isPlaying();
    }

    @Override
    public void recycle() {
        // Stopping through exec(3) first lets the listener still receive -4 before it is cleared
        // below.
        exec(3);

        if (null != mediaPlayer) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            // A released player cannot be reused; nulling the field below turns isPlaying,
            // setVolume and exec(3) into no-ops.
            mediaPlayer.release();
        }
        callback = null;
        mediaPlayer = null;
        context = null;
    }

    public void setCallback(final OnEventListener value) {
        callback = value;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (null != mediaPlayer) {
            // Each channel is clamped to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
            mediaPlayer.setVolume(Math.max(0.0f, Math.min(1.0f, leftVolume)), Math.max(0.0f, Math.min(1.0f, rightVolume)));
        }
    }
}
