/*
 * Checks that removing a logic connector from a sheet deletes its link from the model of the
 * sheet's project and marks that project changed. Two AND devices are added to the edited
 * project's model, shown as elements on a sheet bound to it, and joined by a link from a's out to
 * b's in1 with a connector drawn for it.
 */
package com.welrator.cdinnovation.tp.objectcanvas;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrator.cdinnovation.tp.buttons.LogicElement;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TestProjects;
import com.welrator.eib.Project;
import com.welrator.eib.VDevice;
import com.welrator.eib.VLink;
import com.welrator.eib.ctrl.CtrlFactory;

import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Deleting a link drawn on a sheet marks the sheet's own project changed, so the removal is saved. */
public class LogicConnectorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deletingALinkMarksTheSheetsProjectNotTheFirstOpenOne() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        TPProject first = TestProjects.newTPProject(tmp.newFolder("a"));
        TPProject edited = TestProjects.newTPProject(tmp.newFolder("b"));
        // first is opened before edited, which is made main, so the sheet's project is not the
        // first open one.
        TestProjects.openAsMain(edited, first);
        Project model = edited.getEibProject();
        VDevice a = CtrlFactory.getDeviceDescription("Digital", "AND").newVDevice();
        VDevice b = CtrlFactory.getDeviceDescription("Digital", "AND").newVDevice();
        model.addVDevice(a);
        model.addVDevice(b);
        ObjectCanvas sheet = new ObjectCanvas(800, 600, false, true);
        sheet.setTPProject(edited);
        LogicElement ea = new LogicElement("a", 0, 0, 100, 50, a.getId(), model, false, sheet);
        LogicElement eb = new LogicElement("b", 300, 0, 100, 50, b.getId(), model, false, sheet);
        sheet.add(ea);
        sheet.add(eb);
        VLink link = new VLink(a.getId(), "out", b.getId(), "in1");
        model.addVLink(link);
        // The connector carries the link's ID and its two ends, the output of ea and the input of
        // eb, matching the link's ports.
        LogicConnector connector = new LogicConnector("", link.getId(),
                new LogicElement.LogicIODef(ea, a.getId(), "out", false, true), new LogicElement.LogicIODef(eb, b.getId(), "in1", true, false));
        sheet.add(connector);

        sheet.remove(connector);
        // No link may remain between a's out and b's in1 once the connector is gone.
        assertFalse(model.getVLinks(a.getIODef("out"), b.getIODef("in1")).hasNext());
        assertTrue(edited.isEibProjectChanged());
        assertFalse(first.isEibProjectChanged());
    }
}
