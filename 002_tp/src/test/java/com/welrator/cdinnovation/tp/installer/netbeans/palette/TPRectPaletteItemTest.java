/*
 * Checks that the rectangle palette item adds its element to the project of the page open in the
 * editor after another project has been made main. A page file is saved into one project, both
 * projects are opened, the page's editor is reported active, and only then is the main project
 * switched.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.TPDataLoader;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.TPDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TestProjects;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

import java.awt.GraphicsEnvironment;
import java.io.File;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.loaders.DataLoader;

/** An element picked from the palette goes to the project of the page being edited, whichever project is main now. */
public class TPRectPaletteItemTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aRectangleOnAPageOpenedBeforeAnotherProjectWasMadeMainGoesToThePagesProject() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        File dir = tmp.newFolder("a");
        new File(dir, "pages").mkdir();
        new ObjectCanvas(800, 600, true, true).saveCanvas(new File(dir, "pages/Page.tp").getPath());
        TPProject edited = TestProjects.newTPProject(dir);
        TPProject main = TestProjects.newTPProject(tmp.newFolder("b"));
        // openAsMain opens main first, then edited, and makes edited the main project.
        TestProjects.openAsMain(edited, main); // its pages open for editing
        // Looks up the page's data object through the TP loader, so the editor below is built on
        // the page inside edited.
        TPDataObject page = (TPDataObject) DataLoader.getLoader(TPDataLoader.class).findDataObject(
                edited.getProjectDirectory().getFileObject("pages/Page.tp"), f -> { });
        ChangeManager.getDefault().editorActivated(new EditorTopComponent(page));
        OpenProjects.getDefault().setMainProject(main); // the page stays open for editing

        TPRectPaletteItem.getInstance().getAction(null).run(); // arms the canvas, which takes the new element at once
        // The change flags show which project took the rectangle: the page's, not the current main
        // one.
        assertTrue(edited.isEibProjectChanged());
        assertFalse(main.isEibProjectChanged());
    }
}
