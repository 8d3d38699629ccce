package com.beldero.hear.lib.plan;

/**
 * Runs numbered commands: A is the command's argument, R its result.
 */
public interface IExec<A, R> {

	R exec(int command);

	R exec(int command, A args);
}
