/*
 * Saves an empty 800 x 600 canvas as pages/Page.tp in a temporary TP project, opens the project as
 * main, loads the page through TPDataLoader and shows it in an EditorView. Adding a rectangle to
 * the canvas the view holds must then turn the page's modified flag on and offer a SaveCookie. The
 * page file is written before the project and the loader look it up.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.editor.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welrator.cdinnovation.tp.installer.netbeans.loader.TPDataLoader;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.TPDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TestProjects;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;

import java.awt.GraphicsEnvironment;
import java.io.File;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.cookies.SaveCookie;
import org.openide.loaders.DataLoader;

/** An edit on the canvas the editor opens marks the page modified, so it can be saved. */
public class EditorViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anEditMarksThePageModified() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless()); // the canvas registers with the palette window
        File dir = tmp.getRoot();
        // Made first so the page file has a folder to be saved in.
        new File(dir, "pages").mkdir();
        new ObjectCanvas(800, 600, true, true).saveCanvas(new File(dir, "pages/Page.tp").getPath());
        TPProject project = TestProjects.newTPProject(dir);
        TestProjects.openAsMain(project);
        // findDataObject takes the file object and a recognized-files callback; the empty lambda
        // ignores what it reports.
        TPDataObject page = (TPDataObject) DataLoader.getLoader(TPDataLoader.class).findDataObject(
                project.getProjectDirectory().getFileObject("pages/Page.tp"), f -> { });

        EditorView view = new EditorView(true);
        view.setTP(page);
        // The cast relies on the view's panel being the ObjectCanvas it edits once setTP has run.
        ObjectCanvas oc = (ObjectCanvas) view.getPanel();
        // Loading and showing the page alone must not mark it modified.
        assertFalse(page.isModified());

        BasicRectangleCanvasObject box = new BasicRectangleCanvasObject("box", 100, 100, 50, 50, 0, null, null);
        oc.add(box);
        assertTrue(page.isModified());
        // The save cookie is what the platform's save action looks up, so its presence means the
        // page can now be saved.
        assertNotNull(page.getCookie(SaveCookie.class));
    }
}
