/*
 * Puts an OnOffButton on a canvas, sets the text of its area at index 1 to Lamp, opens the find
 * and replace dialog for Lamp, fills Light into its other text fields and clicks Replace All. The
 * dialog is found and driven inside one invokeAndWait on the event thread, so the replace has
 * finished before the asserts run. A single undo through CommandInvoker must then bring Lamp back.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util;

import static org.junit.Assert.assertEquals;

import com.welrator.cdinnovation.tp.buttons.OnOffButton;
import com.welrator.cdinnovation.tp.commands.CommandInvoker;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.ImageButtonCanvasObject;
import com.welrator.eib.Project;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** Search/replace reaches the per-state text of an on/off button's part. */
public class FindReplaceDialogTest {

    /**
     * Collects every component below c, depth first, each added before its own children; c itself
     * is not added.
     */
    private static void all(Container c, List<Component> into) {
        for (Component k : c.getComponents()) {
            into.add(k);
            if (k instanceof Container) {
                all((Container) k, into);
            }
        }
    }

    @Test
    public void replaceChangesTheTextAButtonPartShows() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        ObjectCanvas oc = new ObjectCanvas(800, 600, true, true);
        OnOffButton button = (OnOffButton) OnOffButton.getNewInstance(10, 10, 100, 200, new Project("demo"), null, oc);
        oc.add(button);
        // The cast relies on area 1 being an ImageButtonCanvasObject; that area's text is what the
        // test checks.
        ImageButtonCanvasObject part = (ImageButtonCanvasObject) button.getAreas()[1];
        part.setButtonText("Lamp");

        SwingUtilities.invokeAndWait(() -> {
            FindReplaceDialog.showFindReplace(null, "Lamp", oc);
            for (Window w : Window.getWindows()) {
                // Only a FindReplaceDialog that is showing once showFindReplace returns is filled
                // in and used.
                if (w instanceof FindReplaceDialog && w.isShowing()) {
                    List<Component> cs = new ArrayList<Component>();
                    all(w, cs);
                    for (Component k : cs) {
                        // Fields that do not already hold Lamp are set to Light, so the field
                        // carrying the search text keeps it.
                        if (k instanceof JTextField && !"Lamp".equals(((JTextField) k).getText())) {
                            ((JTextField) k).setText("Light");
                        }
                    }
                    for (Component k : cs) {
                        // Buttons are matched by their label alone.
                        if (k instanceof AbstractButton && "Replace All".equals(((AbstractButton) k).getText())) {
                            ((AbstractButton) k).doClick();
                        }
                    }
                    // Disposed so it no longer shows once the test ends.
                    w.dispose();
                }
            }
        });
        assertEquals("Light", part.getButtonText());
        // The whole replace must undo as one command: a single undo restores Lamp.
        CommandInvoker.getInstance(oc).undoLastCommand();
        assertEquals("Lamp", part.getButtonText());
    }
}
