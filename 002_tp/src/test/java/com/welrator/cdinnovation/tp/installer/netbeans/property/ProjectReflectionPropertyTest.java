/*
 * Checks that setting a project property through ProjectReflectionProperty marks the project it
 * was made for, not the main project.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TestProjects;

import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A project property set on the sheet marks its own project changed, whichever project is main. */
public class ProjectReflectionPropertyTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aPropertySetWhileAnotherProjectIsMainMarksItsOwnProject() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        TPProject edited = TestProjects.newTPProject(tmp.newFolder("a"));
        TPProject main = TestProjects.newTPProject(tmp.newFolder("b"));
        // edited is opened first and main after it, and main is made main, so the property's
        // project is not the main one.
        TestProjects.openAsMain(main, edited);
        new ProjectReflectionProperty("prjp2ga", boolean.class, "Use Main-Sub Group Mode", "Use Main-Sub Group Mode", "2GA",
                edited, true, false, PropertyGroups.GENERAL).setValue(Boolean.TRUE);
        // Only edited's change flag may be set; a set flag on main would mean the change went to
        // the main project.
        assertTrue(edited.isEibProjectChanged());
        assertFalse(main.isEibProjectChanged());
    }
}
