package com.beldero.hear.lib.audio;

/**
 * Marker of the players in audio/basic.
 */
public interface IPlayer {
}
