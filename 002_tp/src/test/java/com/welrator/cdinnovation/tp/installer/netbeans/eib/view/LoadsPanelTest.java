/*
 * Opens a project as main and builds a LoadsPanel to see what it picked up. The first test opens a
 * plain project, expects the panel's tpProject field to stay null, and closes the project
 * afterwards. The second opens a TP project, drops a sub group reference whose id the project
 * lacks onto the panel's drop target, and expects the loads table to stay empty.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welrator.cdinnovation.tp.installer.netbeans.project.TestProjects;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;

/** The loads tab of the Loads window: it opens with any main project and takes drops of unknown ids quietly. */
public class LoadsPanelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anotherKindOfMainProjectLeavesThePanelEmpty() throws Exception {
        Project plain = TestProjects.newPlainProject(tmp.getRoot());
        TestProjects.openAsMain(plain);
        try {
            assertNull(new LoadsPanel().tpProject);
        } finally {
            // OpenProjects.getDefault() is shared across the run, so the plain project is closed
            // in finally even when the assertion fails.
            OpenProjects.getDefault().close(new Project[]{plain});
        }
    }

    @Test(timeout = 60000) // a refused load opens a modal dialog
    public void aSubGroupOfAnotherProjectAddsNoLoad() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        TestProjects.openAsMain(TestProjects.newTPProject(tmp.getRoot()));

        LoadsPanel panel = new LoadsPanel();
        // An anonymous DropTargetDropEvent on the panel's own drop target context, with copy as
        // both drop and source action; only getTransferable is overridden, to hand over the string
        // below.
        panel.drop(new DropTargetDropEvent(panel.dropTarget.getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY,
                DnDConstants.ACTION_COPY) {
            public Transferable getTransferable() {
                return new StringSelection("(subgroup)(987654)(Lamp)"); // an id this project has not
            }
        });
        // The unknown id adds no row.
        assertEquals(0, panel.loadsTable.getRowCount());
    }
}
