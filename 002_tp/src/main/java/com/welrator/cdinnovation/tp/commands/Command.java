package com.welrator.cdinnovation.tp.commands;

/**
 * A reversible edit to a canvas; CommandInvoker keeps these in a history and calls undo and redo
 * to step through it.
 */
public interface Command
{

	/**
	 *  The <code>undo</code> should revert all the modifications made by the command,
     * so that the object is back in the state it had before the command was applied.
	 */
	void undo();
	/**
	 *  The <code>redo</code> should apply the modifications of the command again.
     * For some commands the constructor does nothing and the real work is done in the redo.
     */
	void redo();
}
