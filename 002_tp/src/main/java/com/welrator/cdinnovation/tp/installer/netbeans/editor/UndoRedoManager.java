package com.welrator.cdinnovation.tp.installer.netbeans.editor;

import com.welrator.cdinnovation.tp.commands.CommandInvoker;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.TPDataObject;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

import javax.swing.event.ChangeListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.openide.awt.UndoRedo;
import org.openide.util.ChangeSupport;

/**
 * The platform's undo/redo for one page editor, over the CommandInvoker of its canvas. When the
 * editor had no canvas yet on creation, the canvas the data object holds later is used.
 */
public class UndoRedoManager implements UndoRedo {

    /**
     * May be null at first. Once a canvas is found it is kept.
     */
    protected ObjectCanvas canvas;
    protected TPDataObject dataObject;
    protected final ChangeSupport changes = new ChangeSupport(this);

    public UndoRedoManager(ObjectCanvas canvas, TPDataObject dataObject) {
        this.canvas = canvas;
        this.dataObject = dataObject;
    }

    /**
     * Takes the data object's canvas on the first call that finds one. Until then getInstance is
     * given a null canvas, and a null invoker counts as nothing to undo or redo.
     */
    protected CommandInvoker getInvoker() {
        if (canvas == null && dataObject != null) {
            canvas = dataObject.getCanvas();
        }
        return CommandInvoker.getInstance(canvas);
    }

    public boolean canUndo() {
        CommandInvoker invoker = getInvoker();
        return invoker != null && invoker.canUndo();
    }

    public boolean canRedo() {
        CommandInvoker invoker = getInvoker();
        return invoker != null && invoker.canRedo();
    }

    /**
     * Throws CannotUndoException when there is no invoker or nothing to undo, and never calls the
     * invoker then.
     */
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        getInvoker().undoLastCommand();
    }

    /**
     * Same rule as undo: no invoker or nothing to redo throws CannotRedoException.
     */
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        getInvoker().redoNextCommand();
    }

    /**
     * Tells the listeners (the platform's undo and redo actions) that the history changed.
     */
    public void stateChanged() {
        // Listeners only learn of history changes through this call.
        changes.fireChange();
    }

    public void addChangeListener(ChangeListener l) {
        changes.addChangeListener(l);
    }

    public void removeChangeListener(ChangeListener l) {
        changes.removeChangeListener(l);
    }

    /**
     * The undo and redo actions get no command name to show.
     */
    public String getUndoPresentationName() {
        return "";
    }

    public String getRedoPresentationName() {
        return "";
    }
}
