/*
 * Keeps one undo/redo history per ObjectCanvas, created on first request by getInstance and cached
 * in a shared table. Commands enter the list through storeCommand or storeCurrentCommand, which
 * drop every undone command and cap the list at 100 entries. undoLastCommand and redoNextCommand
 * move lastCommandIndex back and forward over that list. After each step the ModifiedListeners are
 * told whether the position equals the one marked by updateStoreCommand, and
 * NetbeansUtil.updateUndoRedoManager is called with the canvas.
 */
package com.welrator.cdinnovation.tp.commands;

import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.ModifiedListener;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class CommandInvoker
{

	/**
	 * Maps each key to its invoker; getInstance reads and fills it while synchronized on this
	 * table.
	 */
	protected static final Hashtable instances = new Hashtable();

	private static final Logger log = Logger.getLogger(CommandInvoker.class);

	private static final int MAX_HISTORY_SIZE = 100;

	private LinkedList commands;

	/**
	 * Index of the command applied last; -1 means none is applied, and every command after it can
	 * be redone.
	 */
	private int lastCommandIndex;
	
	/**
	 * Position marked by updateStoreCommand; -1 matches the empty-history state, and -2 is set
	 * once that position is discarded so no reachable index equals it.
	 */
	private int lastStoreCommandIndex = -1;

	private Command currentCommand;
	

	private ObjectCanvas canvas;
	
	private ArrayList modified = new ArrayList();

	/**
	 * Returns null for a null key; a missing entry is created only for an ObjectCanvas key, and
	 * any other unknown key is logged and yields null.
	 */
	public static CommandInvoker getInstance(Object key)
	{
		if (key == null)
		{
			return null;
		}
		CommandInvoker instance;
		synchronized (instances)
		{
			instance = (CommandInvoker) instances.get(key);

			if (instance == null && key instanceof ObjectCanvas)
			{
				instance = new CommandInvoker((ObjectCanvas)key);
				instances.put(key, instance);
			} else
			if (instance == null)
			{
				log.error("Invalid Key !!!");
			}
		}
		return instance;
	}

	protected CommandInvoker(ObjectCanvas key)
	{
		commands = new LinkedList();
		lastCommandIndex = -1;
		canvas = key;
	}
	
	/**
	 * @return Returns the currentCommand.
	 */
	public Command getCurrentCommand()
	{
		return currentCommand;
	}
	/**
	 * @param currentCommand The currentCommand to set.
	 */
	public void setCurrentCommand(Command currentCommand)
	{
		this.currentCommand = currentCommand;
	}
	
	public void addModifiedListener(ModifiedListener modifiedListener)
	{
		modified.add(modifiedListener);
	}

	public void clear()
	{
		lastCommandIndex = -1;
		commands.clear();
		NetbeansUtil.updateUndoRedoManager(canvas);

	}

	/**
	 * Needs an applied command: with lastCommandIndex at -1, LinkedList.get throws
	 * IndexOutOfBoundsException.
	 */
	public Object getLastCommand()
	{
		return commands.get(lastCommandIndex);
	}

	public void redoNextCommand()
	{
		if (canRedo())
		{
			// Advances first and then redoes; with 3 commands and index 0, command 1 is rerun and
			// the index becomes 1.
			lastCommandIndex++;
			Command nextCommand = (Command) commands.get(lastCommandIndex);
			log.info("Redoing " + nextCommand);
			nextCommand.redo();
			
			// Returning to the marked position clears the modified flag, and any other position
			// sets it.
			if(lastCommandIndex == lastStoreCommandIndex)
				setModified(false);
			else
				setModified(true);
		}
		NetbeansUtil.updateUndoRedoManager(canvas);
	}

	public boolean canRedo()
	{
		// With 3 commands, indices -1, 0 and 1 allow redo and 2 does not.
		return (commands.size() > 0 && lastCommandIndex < commands.size() - 1);
	}
	/**
	 * Stores the command that is currently being constructed and resets it afterwards.
	 */
	public void storeCurrentCommand()
	{
		storeCommand(currentCommand);
		currentCommand = null;
	}
	
	public void storeCommand(Command command)
	{
		log.info("Adding command " +command+" at possition " + (lastCommandIndex + 1));
		setModified(true);
		// the saved position can no longer be reached once the commands after the current one are dropped
		if (lastStoreCommandIndex > lastCommandIndex)
			lastStoreCommandIndex = -2;
		
		// Example: 5 commands at index 1; the new one goes in at 2, the old ones pushed to 3..5
		// are removed from the end, leaving 3 commands.
		lastCommandIndex++;
		commands.add(lastCommandIndex, command);
		while (lastCommandIndex < commands.size() - 1)
		{
			commands.removeLast();
		}
		// remove the oldest command if the stack becomes too large
		if (commands.size() > MAX_HISTORY_SIZE)
		{
			// Dropping the first entry shifts all indices down one, so both positions are
			// decremented to keep pointing at the same commands.
			commands.removeFirst();
			lastCommandIndex--;
			lastStoreCommandIndex--;
		}
		currentCommand = null;
		NetbeansUtil.updateUndoRedoManager(canvas);
	}


	
	public void setModified(boolean bModified)
	{
		Iterator iter = modified.iterator();
		while(iter.hasNext())
		{
			ModifiedListener modifiedListener = (ModifiedListener)iter.next();
			modifiedListener.setModified(bModified);
		}
	}
	
	/**
	 * Mirror of redoNextCommand: undoes the command at lastCommandIndex, then steps back.
	 */
	public void undoLastCommand()
	{
		if (canUndo())
		{
			Command lastCommand = (Command) commands.get(lastCommandIndex);
			log.info("Undoing " + lastCommand);
			lastCommand.undo();
			lastCommandIndex--;
	
			if(lastCommandIndex == lastStoreCommandIndex)
				setModified(false);
			else
				setModified(true);
		}
		NetbeansUtil.updateUndoRedoManager(canvas);
	}

	public boolean canUndo()
	{
		return lastCommandIndex > -1 && lastCommandIndex < commands.size();
	}
	
	/**
	 * Marks the current position so that undoing or redoing back to it reports unmodified.
	 */
	public void updateStoreCommand()
	{
		lastStoreCommandIndex = lastCommandIndex;
	}
	public void markDirty()
	{
		setModified(true);
	}
	

}
