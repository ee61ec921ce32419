package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.LocalFileSystem;
import org.openide.util.Lookup;

/** The loads tab of the Loads window: it opens with any main project and takes drops of unknown ids quietly. */
public class LoadsPanelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalFileSystem folder() throws Exception {
        LocalFileSystem fs = new LocalFileSystem();
        fs.setRootDirectory(tmp.getRoot());
        return fs;
    }

    @Test
    public void anotherKindOfMainProjectLeavesThePanelEmpty() throws Exception {
        LocalFileSystem fs = folder();
        Project plain = new Project() {
            public FileObject getProjectDirectory() { return fs.getRoot(); }
            public Lookup getLookup() { return Lookup.EMPTY; }
        };
        OpenProjects.getDefault().open(new Project[]{plain}, false);
        OpenProjects.getDefault().setMainProject(plain);
        try {
            assertNull(new LoadsPanel().tpProject);
        } finally {
            OpenProjects.getDefault().close(new Project[]{plain});
        }
    }

    @Test(timeout = 60000) // a refused load opens a modal dialog
    public void aSubGroupOfAnotherProjectAddsNoLoad() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        new File(tmp.getRoot(), "tpproject").mkdir();
        try (FileWriter w = new FileWriter(new File(tmp.getRoot(), "tpproject/project.properties"))) {
            w.write("nbtp.width=800\nnbtp.height=600\n");
        }
        Files.copy(getClass().getResourceAsStream("/com/welrator/cdinnovation/tp/installer/netbeans/EIB/project.eib"),
                new File(tmp.getRoot(), "tpproject/project.eib").toPath());
        TPProject project = new TPProject(folder().getRoot(), null);
        OpenProjects.getDefault().open(new Project[]{project}, false);
        OpenProjects.getDefault().setMainProject(project);

        LoadsPanel panel = new LoadsPanel();
        panel.drop(new DropTargetDropEvent(panel.dropTarget.getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY,
                DnDConstants.ACTION_COPY) {
            public Transferable getTransferable() {
                return new StringSelection("(subgroup)(987654)(Lamp)"); // an id this project has not
            }
        });
        assertEquals(0, panel.loadsTable.getRowCount());
    }
}
