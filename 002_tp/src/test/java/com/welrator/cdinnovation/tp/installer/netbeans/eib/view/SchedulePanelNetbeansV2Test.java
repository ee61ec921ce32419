package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import static org.junit.Assert.assertNull;

import com.welrator.cdinnovation.tp.installer.netbeans.project.TestProjects;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;

/** The scheduler tab of the Loads window opens, empty, while the main project is not a TP project. */
public class SchedulePanelNetbeansV2Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anotherKindOfMainProjectLeavesThePanelEmpty() throws Exception {
        Project plain = TestProjects.newPlainProject(tmp.getRoot());
        TestProjects.openAsMain(plain);
        try {
            assertNull(new SchedulePanelNetbeansV2().tpProject);
        } finally {
            OpenProjects.getDefault().close(new Project[]{plain});
        }
    }
}
