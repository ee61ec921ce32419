/*
 * Drives one canvas through a move, an undo and a redo with UndoRedoManager, checking the box
 * position and the canUndo and canRedo flags after each step. The second test also follows the
 * modified flag that CommandInvoker.getInstance(oc) reports to a listener, through a save point,
 * an undo and an edit that takes the saved step's place. Each test builds its own canvas, box and
 * manager.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrator.cdinnovation.tp.commands.CommandInvoker;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;

import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.Test;

/** The platform's undo and redo reach the canvas's command history. */
public class UndoRedoManagerTest {

    @Test
    public void undoAndRedoOfAMove() {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless()); // the canvas registers with the palette window
        ObjectCanvas oc = new ObjectCanvas(800, 600, true, true);
        BasicRectangleCanvasObject box = new BasicRectangleCanvasObject("box", 100, 100, 50, 50, 0, null, null);
        oc.add(box);
        // The box is selected so that the moves below act on it.
        box.setSelected(true, false);
        UndoRedoManager undoRedo = new UndoRedoManager(oc, null);
        // The add and select made before the manager exists leave nothing to undo.
        assertFalse(undoRedo.canUndo());

        // A move by (10, 5) takes the box from (100, 100) to (110, 105) and becomes the one
        // undoable step.
        oc.moveSelectedElements(10, 5);
        assertEquals(110, box.getX());
        assertTrue(undoRedo.canUndo());

        undoRedo.undo();
        assertEquals(100, box.getX());
        assertEquals(100, box.getY());
        // With its only step undone, the history has nothing left to undo but can redo the move.
        assertFalse(undoRedo.canUndo());
        assertTrue(undoRedo.canRedo());

        undoRedo.redo();
        assertEquals(110, box.getX());
        assertEquals(105, box.getY());
    }

    @Test
    public void redoOfAnEditMadeAfterSaveAndUndoLeavesThePageModified() {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        ObjectCanvas oc = new ObjectCanvas(800, 600, true, true);
        BasicRectangleCanvasObject box = new BasicRectangleCanvasObject("box", 100, 100, 50, 50, 0, null, null);
        oc.add(box);
        box.setSelected(true, false);
        UndoRedoManager undoRedo = new UndoRedoManager(oc, null);
        // A one-element array lets the lambda store the last modified value the invoker reported,
        // since a local boolean cannot be assigned inside a lambda.
        boolean[] modified = new boolean[1];
        CommandInvoker.getInstance(oc).addModifiedListener(m -> modified[0] = m);

        oc.moveSelectedElements(10, 0);
        CommandInvoker.getInstance(oc).updateStoreCommand(); // saved here
        undoRedo.undo();
        oc.moveSelectedElements(0, 10); // a new edit takes the saved step's place
        undoRedo.undo();
        // Traced: move right is saved, undone, replaced by a move down, which is undone and
        // redone; the page holds the move down, not the saved state, so the last report must be
        // modified.
        undoRedo.redo();
        assertTrue(modified[0]);
    }
}
