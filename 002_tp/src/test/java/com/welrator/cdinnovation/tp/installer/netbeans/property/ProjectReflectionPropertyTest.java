package com.welrator.cdinnovation.tp.installer.netbeans.property;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.filesystems.LocalFileSystem;

/** A project property set on the sheet marks its own project changed, whichever project is main. */
public class ProjectReflectionPropertyTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private TPProject newProject(String name) throws Exception {
        File dir = tmp.newFolder(name);
        new File(dir, "tpproject").mkdir();
        try (FileWriter w = new FileWriter(new File(dir, "tpproject/project.properties"))) {
            w.write("nbtp.width=800\nnbtp.height=600\n");
        }
        Files.copy(getClass().getResourceAsStream("/com/welrator/cdinnovation/tp/installer/netbeans/EIB/project.eib"),
                new File(dir, "tpproject/project.eib").toPath());
        LocalFileSystem fs = new LocalFileSystem();
        fs.setRootDirectory(dir);
        return new TPProject(fs.getRoot(), null);
    }

    @Test
    public void aPropertySetWhileAnotherProjectIsMainMarksItsOwnProject() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        TPProject edited = newProject("a");
        TPProject main = newProject("b");
        OpenProjects.getDefault().open(new Project[]{edited, main}, false);
        OpenProjects.getDefault().setMainProject(main);
        new ProjectReflectionProperty("prjp2ga", boolean.class, "Use Main-Sub Group Mode", "Use Main-Sub Group Mode", "2GA",
                edited, true, false, PropertyGroups.GENERAL).setValue(Boolean.TRUE);
        assertTrue(edited.isEibProjectChanged());
        assertFalse(main.isEibProjectChanged());
    }
}
