/*
 * Shared base for queue-driven players built around one MediaPlayer, a list of pending items, a
 * Caller for timed messages and a 0..100 volume. play(source) resets the player and starts an
 * asynchronous prepare; the prepared callback reports 9, which marks the source prepared, and
 * completion reports 10. exec(what) handles clearing, stopping, starting, pausing and resuming,
 * and reports each change that takes effect through onChanged, which subclasses extend.
 * adjustVolume fades toward a target in steps of 2 every 10 ms through the Caller. recycle
 * releases everything once, and most calls return early after it.
 */
package com.beldero.hear.lib.audio.basic;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.beldero.hear.lib.audio.IPlayer;
import com.beldero.hear.lib.listener.OnMessageListener;
import com.beldero.hear.lib.thread.Caller;

import java.util.ArrayList;
import java.util.List;

public abstract class Player<T> extends Model implements IPlayer {

    protected static final int MSG_PLAY_PROGRESS = 1;
    protected static final int MSG_ADJUST_VOLUME = 2;
    /**
     * Item last handed to run, set when next() takes it from the queue; recycle clears it.
     */
    protected T _cur = null;
    protected Caller _caller;
    /**
     * Last applied volume as a whole percent in 0..100.
     */
    protected int _volume = 100;
    /**
     * Pending items in insertion order with no duplicates; next() takes from the front.
     */
    protected List<T> _ls;
    protected MediaPlayer _mp;
    /**
     * Set by the prepared callback through onChanged(9) or by the synchronous prepare in exec(3);
     * cleared by play and by codes 2 and 5.
     */
    protected boolean _isPrepared;
    protected boolean _isPaused;
    /**
     * Makes recycle run only once; many methods return early once it is set.
     */
    private boolean recycled;

    protected Player() {
        super();
        _ls = new ArrayList<>();
        _caller = new Caller();
        // Messages posted to the Caller come back into onMessage, which is where volume fades run.
        _caller.setCallback(new OnMessageListener() {
            @Override
            public void onMessage(final Message message) {
                Player.this.onMessage(message);
            }
        });

        _mp = new MediaPlayer();
        _mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // This fires after prepareAsync in play; _isPrepared is set only inside the base
                // onChanged, so an override that skips super leaves it false.
                Player.this.onChanged(9);
            }
        });
        _mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Player.this.onChanged(10);
            }
        });
    }

    protected boolean add(final T source) {
        // Rejects null, a recycled queue and items already present by equals; the result tells
        // whether the item was appended.
        return null != source && _ls != null && !_ls.contains(source) && _ls.add(source);
    }

    public void adjustVolume(final int aimVol) {
        if (recycled) {
            return;
        }


        if (_mp == null) {
            return;
        }

        // The comparison uses the stored percent, so asking for the current volume posts no fade.
        if (_volume == aimVol) {
            return;
        }

        if (_caller == null) {
            return;
        }

        // Dropping queued fade steps makes a new target replace an older one rather than having
        // two fades run against each other.
        _caller.removeMessages(MSG_ADJUST_VOLUME);

        // arg1 carries the target and arg2 the starting volume; each step posts the updated value
        // forward. For example, going from 100 to 40 takes 30 steps of 2, the first sent at once
        // and the rest 10 ms apart, about 0.3 s in all.
        final Message message = Message.obtain(_caller, MSG_ADJUST_VOLUME, aimVol, _volume);
        message.sendToTarget();
    }

    protected void clear() {
        if (_ls != null) {
            _ls.clear();
        }
    }

    public void exec(final int what) {
        // MIN_VALUE marks no change; the finally block reports nextState only when a branch set
        // it, which happens after its player calls succeed, so rejected or failed commands report
        // nothing.
        int nextState = Integer.MIN_VALUE;
        try {
            // Code 6 only empties the queue, so it still works when the player is gone.
            if (what == 6) {
                clear();
                nextState = 6;
                return;
            }

            if (_mp == null) {
                return;
            }

            // Code 5 stops and resets the player to idle, so playing again needs a new source from
            // play.
            if (what == 5) {
                _mp.stop();
                _mp.reset();
                _isPaused = false;
                _isPrepared = false;
                nextState = 5;
                return;
            }

            // Code 2 stops only a playing or paused player, and clears the paused flag either way;
            // with _isPrepared now false, a later exec(3) prepares again before starting.
            if (what == 2) {
                boolean isActive = isPlaying() || isPaused();

                _isPaused = false;

                if (isActive) {
                    _mp.stop();
                    _isPrepared = false;
                    nextState = 2;
                }
                return;
            }

            // Code 3 starts the player, preparing synchronously first when needed; starting from
            // pause reports 8, the same code the resume branch reports, instead of 3.
            if (what == 3) {
                if (isPlaying()) {
                    return;
                }

                if (!isPrepared()) {
                    _mp.prepare();
                    _isPrepared = true;
                }
                _mp.start();

                boolean isPause = isPaused();
                nextState = 3;
                if (isPause) {
                    nextState = 8;
                }
                _isPaused = false;
                return;
            }

            // Code 4 pauses only a playing player; the paused flag makes repeated calls do
            // nothing.
            if (what == 4) {
                if (isPaused()) {
                    return;
                }

                if (isPlaying()) {
                    _mp.pause();
                    _isPaused = true;
                    nextState = 4;
                }
                return;
            }

            // Code 8 resumes only when paused and not already playing.
            if (what == 8) {
                if (!isPaused()) {
                    return;
                }

                if (isPlaying()) {
                    return;
                }

                _mp.start();
                _isPaused = false;
                nextState = 8;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (nextState != Integer.MIN_VALUE) {
                onChanged(nextState);
            }
        }
    }

    protected T get(final int index) {
        if (recycled) {
            return null;
        }

        // An out-of-range index or a recycled queue returns null instead of throwing.
        if (_ls == null || index < 0 || index >= _ls.size()) {
            return null;
        }
        return _ls.get(index);
    }

    public int getVolume() {
        return _volume;
    }

    protected boolean hasNext() {
        return _ls != null && !_ls.isEmpty();
    }

    protected boolean isPaused() {
        return _isPaused;
    }

    protected boolean isPlaying() {
        return _mp != null && _mp.isPlaying();
    }

    protected boolean isPrepared() {
        return _isPrepared;
    }

    public boolean load(T source) {
        return false;
    }

    /**
     * Takes the head of the queue and hands it to run, so each item is used once; returns false on
     * an empty or recycled queue.
     */
    protected boolean next() {
        if (!hasNext()) {
            return false;
        }

        run(_ls.remove(0));
        return true;
    }

    /**
     * The base version only records preparation; subclasses override it to act on the reported
     * codes and should call super to keep _isPrepared correct.
     */
    protected void onChanged(int state) {
        if (state == 9) {
            _isPrepared = true;
        }
    }

    /**
     * Under MEDIA_ERROR_UNKNOWN only the listed extras count as failures, while SERVER_DIED fails
     * for any extra; a timed-out extra in either case also calls onTimeout(5) before
     * onFail(extra). For example, (UNKNOWN, TIMED_OUT) calls onTimeout(5) and then
     * onFail(TIMED_OUT), while (UNKNOWN, 0) only logs.
     */
    protected boolean onError(final int what, final int extra) {
        println("onError:what=" + what + ", extra=" + extra);

        boolean isFail = false;
        boolean isTimeout = false;

        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            if (extra == MediaPlayer.MEDIA_ERROR_SYSTEM) {
                println("onError: MEDIA_ERROR_SYSTEM");
                isFail = true;
            }

            if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                println("onError: MEDIA_ERROR_IO");
                isFail = true;
            }

            if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                println("onError: MEDIA_ERROR_MALFORMED");
                isFail = true;
            }

            if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                println("onError: MEDIA_ERROR_UNSUPPORTED");
                isFail = true;
            }

            if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                println("onError: MEDIA_ERROR_TIMED_OUT");
                isTimeout = true;
                isFail = true;
            }
        }

        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            if (extra == MediaPlayer.MEDIA_ERROR_SYSTEM) {
                println("onError: MEDIA_ERROR_SYSTEM");
            }

            if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                println("onError: MEDIA_ERROR_IO");
            }

            if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                println("onError: MEDIA_ERROR_MALFORMED");
            }

            if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                println("onError: MEDIA_ERROR_UNSUPPORTED");
            }

            if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                println("onError: MEDIA_ERROR_TIMED_OUT");
                isTimeout = true;
            }

            isFail = true;
        }

        if (isTimeout) {
            onTimeout(5);
        }

        if (isFail) {
            onFail(extra);
        }
        return true;
    }

    protected void onFail(final int code) {
    }

    protected void onMessage(final Message message) {
        if (message == null) {
            return;
        }

        // Fade steps still queued when recycle runs are dropped here.
        if (recycled) {
            return;
        }

        if (message.what == MSG_ADJUST_VOLUME) {
            int aimVol = message.arg1;
            int nowVol = message.arg2;

            if (nowVol != aimVol) {
                // step the volume towards the target by 2 per message
                if (nowVol < aimVol) {
                    nowVol += 2;
                    if (nowVol > aimVol) {
                        nowVol = aimVol;
                    }
                } else {
                    nowVol -= 2;
                    if (nowVol < aimVol) {
                        nowVol = aimVol;
                    }
                }
                setVolume(nowVol);

                // Until the target is reached, a new message with the updated value is posted 10
                // ms later; for example, 95 toward 100 goes to 97, then 99, then 100 through the
                // clamp above.
                if (nowVol != aimVol) {
                    final int ms = 10;
                    final Message msg = Message.obtain();
                    msg.what = MSG_ADJUST_VOLUME;
                    msg.arg1 = aimVol;
                    msg.arg2 = nowVol;

                    _caller.sendMessageDelayed(msg, ms);
                    return;
                }
            }

            println("onMessage: nowVol=aimVol=" + nowVol);
        }
    }

    protected void onTimeout(final int nextCommand) {
    }

    /**
     * Uses the music stream by default.
     */
    protected boolean play(final String source) {
        return play(source, AudioManager.STREAM_MUSIC);
    }

    protected boolean play(final String source, final int streamType) {
        if (recycled) {
            return false;
        }


        if (_mp == null) {
            return false;
        }

        if (TextUtils.isEmpty(source)) {
            return false;
        }

        // A source made only of whitespace is rejected after trimming.
        final String what = source.trim();
        if (TextUtils.isEmpty(what)) {
            return false;
        }

        try {
            // Cleared first so that a failure below leaves the player marked unprepared.
            _isPrepared = false;
            if (_mp.isPlaying()) {
                _mp.stop();
            }
            // reset makes setDataSource legal from any state the player was left in.
            _mp.reset();
            _mp.setDataSource(what);
            // Below API 21 the legacy stream type is set directly; from 21 on it is wrapped in
            // AudioAttributes, with the notification stream tagged as a notification event and
            // every other stream as media.
            if (Build.VERSION.SDK_INT < 21) {
                _mp.setAudioStreamType(streamType);
            } else {
                int usage = AudioAttributes.USAGE_MEDIA;
                if (streamType == AudioManager.STREAM_NOTIFICATION) {
                    usage = AudioAttributes.USAGE_NOTIFICATION_EVENT;
                }

                final AudioAttributes attributes = new AudioAttributes.Builder().setLegacyStreamType(streamType)
                        .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN).setFlags(0).setUsage(usage).build();
                _mp.setAudioAttributes(attributes);
            }
            // Preparation finishes later in the prepared callback, which reports 9; this method
            // returns before that happens.
            _mp.prepareAsync();

            // State 7 marks the model active as soon as preparation is requested.
            setState(7);
            println("play: what=" + what);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after a caught exception: it reports 7 to onChanged and returns false.
        onChanged(7);
        return false;
    }

    @Override
    public void recycle() {
        if (recycled) {
            return;
        }
        recycled = true;

        if (_ls != null) {
            _ls.clear();
        }

        if (_caller != null) {
            // Any fade message that still arrives after this point is dropped by the recycled
            // check in onMessage.
            _caller.recycle();
        }

        if (_mp != null) {
            if (_mp.isPlaying()) {
                _mp.stop();
            }
            _mp.reset();
            _mp.release();
        }
        _ls = null;
        _mp = null;
        _cur = null;
        _caller = null;
    }

    protected void run(T item) {
        _cur = item;
    }

    protected void seekTo(final long offset) {
        if (offset < 0) {
            return;
        }

        if (recycled) {
            return;
        }

        if (_mp == null) {
            return;
        }

        // Offsets beyond int range are clamped because MediaPlayer.seekTo takes an int; for
        // example, 3,000,000,000 becomes 2,147,483,647.
        int value = (int) offset;
        try {
            if (offset > Integer.MAX_VALUE) {
                value = Integer.MAX_VALUE;
                println("seekTo: ms > Integer.MAX_VALUE !");
            }
            _mp.seekTo(value);
        } catch (final IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a percent into the 0..1 gain that MediaPlayer takes and stores the clamped percent, so
     * 150 plays at 1.0 and is stored as 100, while -10 plays at 0. The early return compares the
     * unclamped value, so only an exact repeat is skipped.
     */
    protected void setVolume(int aimVol) {
        if (_mp == null) {
            return;
        }

        if (_volume == aimVol) {
            return;
        }

        final float value = ((float) aimVol) / 100.0f;
        final float fNowVol = Math.max(0.0f, Math.min(1.0f, value)); // 0~1.0
        final int nowVol = (int) (fNowVol * 100.0f);  // 0~100

        _volume = nowVol;
        _mp.setVolume(fNowVol, fNowVol);
    }

    public int size() {
        // Returns 0 after recycle, when the queue is gone.
        return _ls == null ? 0 : _ls.size();
    }
}
