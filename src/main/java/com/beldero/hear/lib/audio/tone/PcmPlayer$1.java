package com.beldero.hear.lib.audio.tone;

import android.media.AudioTrack;

/**
 * Forwards periodic position updates to player and ignores markers.
 */
class PcmPlayer$1 implements AudioTrack.OnPlaybackPositionUpdateListener
{
    PcmPlayer player;

    @Override
    public void onMarkerReached(AudioTrack audioTrack)
    {
    }

    @Override
    public void onPeriodicNotification(AudioTrack audioTrack)
    {
        this.player.notifyPeriodic();
    }
}
