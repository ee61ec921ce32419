package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.LocalFileSystem;
import org.openide.util.Lookup;

/** The scheduler tab of the Loads window opens, empty, while the main project is not a TP project. */
public class SchedulePanelNetbeansV2Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anotherKindOfMainProjectLeavesThePanelEmpty() throws Exception {
        LocalFileSystem fs = new LocalFileSystem();
        fs.setRootDirectory(tmp.getRoot());
        Project plain = new Project() {
            public FileObject getProjectDirectory() { return fs.getRoot(); }
            public Lookup getLookup() { return Lookup.EMPTY; }
        };
        OpenProjects.getDefault().open(new Project[]{plain}, false);
        OpenProjects.getDefault().setMainProject(plain);
        try {
            assertNull(new SchedulePanelNetbeansV2().tpProject);
        } finally {
            OpenProjects.getDefault().close(new Project[]{plain});
        }
    }
}
