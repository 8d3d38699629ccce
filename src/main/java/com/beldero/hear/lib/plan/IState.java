package com.beldero.hear.lib.plan;

/**
 * Marker of models that keep an active and a focus state.
 */
public interface IState {
}
