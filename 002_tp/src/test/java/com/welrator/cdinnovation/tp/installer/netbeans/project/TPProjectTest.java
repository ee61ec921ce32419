package com.welrator.cdinnovation.tp.installer.netbeans.project;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.filesystems.LocalFileSystem;

/** A project asked for its properties while no main project is set offers none. */
public class TPProjectTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void withoutAMainProjectNoPropertiesAreOffered() throws Exception {
        File dir = tmp.getRoot();
        new File(dir, "tpproject").mkdir();
        try (FileWriter w = new FileWriter(new File(dir, "tpproject/project.properties"))) {
            w.write("nbtp.width=800\nnbtp.height=600\n");
        }
        LocalFileSystem fs = new LocalFileSystem();
        fs.setRootDirectory(dir);
        TPProject project = new TPProject(fs.getRoot(), null);
        OpenProjects.getDefault().setMainProject(null);
        assertTrue(project.getProjectProperties().isEmpty());
    }
}
