package com.welrator.cdinnovation.tp.installer.netbeans.project;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.api.project.ui.OpenProjects;

/** A project asked for its properties while no main project is set offers none. */
public class TPProjectTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void withoutAMainProjectNoPropertiesAreOffered() throws Exception {
        TPProject project = TestProjects.newTPProject(tmp.getRoot());
        // The project exists, but with no main project set, its properties must come back empty.
        OpenProjects.getDefault().setMainProject(null);
        assertTrue(project.getProjectProperties().isEmpty());
    }
}
