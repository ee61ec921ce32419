/*
 * Builds main group Light holding sub group Lamp in the EIB project of a temporary TP project,
 * gives Lamp a load, then deletes Light through ProjectGroupNode.deleteMainGroup and checks that
 * no load remains for Lamp. The project is opened as main before the groups are added.
 * deleteMainGroup is given only the group, not the project.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.group;

import static org.junit.Assert.assertNull;

import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TestProjects;
import com.welrator.eib.LoadDef;
import com.welrator.eib.MainGroup;
import com.welrator.eib.SubGroup;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.api.project.Project;

/** Deleting a main group also deletes the load of a sub group held by the main group itself. */
public class ProjectGroupNodeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deletingAMainGroupRemovesTheLoadOfItsOwnSubGroup() throws Exception {
        File dir = tmp.getRoot();
        TPProject project = TestProjects.newTPProject(dir);
        TestProjects.openAsMain(project);
        com.welrator.eib.Project eib = project.getEibProject();
        MainGroup light = new MainGroup("Light", "", 1);
        SubGroup lamp = new SubGroup("Lamp", "", 3); // 2-level address 1/3
        light.addSubGroup(lamp);
        eib.addGroup(light);
        // The load belongs to the sub group, not to the main group that is deleted, which is the
        // case under test.
        eib.addLoadDef(new LoadDef(lamp, 0));

        ProjectGroupNode.deleteMainGroup(light);
        assertNull(eib.getLoadDefByConsumer(lamp));
    }
}
