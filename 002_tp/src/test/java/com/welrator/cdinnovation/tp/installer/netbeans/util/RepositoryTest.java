/*
 * Tests My Palette storage: an element written as repository/<name>.tps with a preview image is
 * found again by initRepository, and a stored element placed through copyElement lands in the
 * canvas's project. The last two tests build a TP project and a canvas tied to it, as the editor
 * would, and place a copy of a stored on/off button.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.xstream.XStream;
import com.welrator.cdinnovation.tp.buttons.OnOffButton;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TestProjects;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.XStreamFontConverter;
import com.welrator.eib.Project;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** An element stored in My Palette (repository/<n>.tps and its preview) is read back at the next start. */
public class RepositoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aStoredButtonIsReadBack() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        OnOffButton button = (OnOffButton) OnOffButton.getNewInstance(10, 10, 100, 200, new Project("demo"), null, new ObjectCanvas(800, 600, true, false));
        File dir = new File("repository"); // Repository's folder, under the working folder
        // made records whether the test created the folder, so cleanup removes it only then and
        // leaves an existing repository alone.
        boolean made = dir.mkdir();
        // The nanoTime in the name keeps the file apart from elements already stored there.
        File tps = new File(dir, "t" + System.nanoTime() + ".tps");
        File png = new File(tps.getPath().replace(".tps", ".png"));
        try {
            XStream x = new XStream(); // as Repository.store writes it
            x.registerConverter(new XStreamFontConverter());
            try (FileWriter w = new FileWriter(tps)) {
                x.toXML(button, w);
            }
            ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "png", png);
            // Counted before reloading so the check below needs the list to have grown, and it
            // takes the last entry as the one just written.
            int before = Repository.getInstance().getAll().length;
            Repository.getInstance().initRepository();
            Repository.Element[] all = Repository.getInstance().getAll();
            assertTrue(all.length > before && all[all.length - 1].getElement() instanceof OnOffButton);
        } finally {
            tps.delete();
            png.delete();
            if (made) {
                dir.delete();
            }
        }
    }

    /**
     * The timeout turns a paste that hangs into a failure after sixty seconds.
     */
    @Test(timeout = 60000)
    public void aStoredImageThatCannotBeCopiedDoesNotHangThePaste() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // No images folder exists in the project, so the stored image has nowhere it can be
        // copied.
        File dir = tmp.newFolder("prj"); // a project without an images folder
        TPProject project = TestProjects.newTPProject(dir);
        TestProjects.openAsMain(project);
        ObjectCanvas canvas = new ObjectCanvas(800, 600, true, false);
        canvas.setFileName(new File(dir, "pages/page.mds").getPath());
        canvas.setTPProject(project); // as the editor sets it
        OnOffButton button = (OnOffButton) OnOffButton.getNewInstance(10, 10, 100, 200, project.getEibProject(), null, canvas);
        File base = new File(tmp.getRoot(), "7"); // a stored element 7.tps with its image 7_1.png
        ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "png", new File(base.getPath() + "_1.png"));
        Repository.Element stored = new Repository.Element(button, null, base.getPath());
        // copyElement must give back a button even though the image cannot go into the project.
        assertTrue(stored.copyElement(canvas) instanceof OnOffButton);
    }

    @Test
    public void aStoredElementPlacedWhileAnotherProjectIsMainGoesToThePagesProject() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        TPProject edited = TestProjects.newTPProject(tmp.newFolder("a"));
        TPProject main = TestProjects.newTPProject(tmp.newFolder("b"));
        // edited is opened first, then main, which becomes the main project, while the canvas
        // below is bound to edited.
        TestProjects.openAsMain(main, edited);
        ObjectCanvas canvas = new ObjectCanvas(800, 600, true, false);
        canvas.setTPProject(edited);
        OnOffButton button = (OnOffButton) OnOffButton.getNewInstance(10, 10, 100, 200, edited.getEibProject(), null, canvas);
        OnOffButton placed = (OnOffButton) new Repository.Element(button, null, new File(tmp.getRoot(), "8").getPath()).copyElement(canvas);
        // The placed copy's peer ID must resolve in edited's EIB model, and only edited is marked
        // changed.
        assertNotNull(edited.getEibProject().get(placed.getPeerID()));
        assertTrue(edited.isEibProjectChanged());
        assertFalse(main.isEibProjectChanged());
    }
}
