/*
 * Drops transfer strings of the form (kind)(id)() onto the links table of an EibLinksPanel bound
 * to an on/off button's "onoff.out" IODef. Each test then asks the eib project through getVLinks
 * whether a link now runs from that send to the dropped sub group or variable. The first test
 * builds the groups inside a TPProject opened as the NetBeans main project. The second clears the
 * main project and uses a bare eib Project holding only a variable.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.windows.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.LogicalPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TestProjects;
import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.MainGroup;
import com.welrator.eib.MidGroup;
import com.welrator.eib.Namespace;
import com.welrator.eib.SubGroup;
import com.welrator.eib.Variable;
import com.welrator.eib.ui.ButOnOff;
import com.welrator.eibbus.data.EibTypeDef;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.StringSelection;
import java.io.File;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;

/** A sub group or a variable dropped on a button's links table, as the Groups and Variables views drag them, links the button's send to it. */
public class EibLinksPanelTest {

    /**
     * A fresh folder per test holds the project that TestProjects creates, and JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 60000) // a refused link opens a modal dialog
    public void aDroppedSubGroupOrVariableLinksTheButton() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless()); // the drop refreshes the EIB view's Groups panel
        File dir = tmp.getRoot();
        TPProject project = TestProjects.newTPProject(dir);
        TestProjects.openAsMain(project);
        com.welrator.eib.Project eib = project.getEibProject();
        // Only the main group is added to the project, so the drop can reach the sub group only
        // through the Light, Floor, Lamp tree built here.
        MainGroup main = new MainGroup("Light", "", 1);
        MidGroup mid = new MidGroup("Floor", "", 2);
        SubGroup lamp = new SubGroup("Lamp", "", 3, EibTypeDef.Helper.get(1000));
        main.addMidGroup(mid);
        mid.addSubGroup(lamp);
        eib.addGroup(main);
        // newUIComponent creates the button's virtual device in this eib project, and its
        // "onoff.out" IODef is the send the panel links from.
        EibVirtualDevice.IODef send = ((EibVirtualDevice) eib.newUIComponent(ButOnOff.class)).getIODef("onoff.out");

        LogicalPanel.getInstance(); // the Groups view the sub group is dragged from
        EventQueue.invokeAndWait(() -> { }); // its project activation has run

        // The panel is bound to the project first and then to the send, and the drops below link
        // to whichever IODef is set.
        EibLinksPanel panel = new EibLinksPanel();
        panel.setProject(eib);
        panel.setIODef(send);
        JTable table = (JTable) ((JScrollPane) panel.getComponent(1)).getViewport().getView(); // the links table
        // The third part of the string is empty. true from importData means the drop was accepted,
        // and the getVLinks check confirms a link from the send to the sub group's empty-named
        // IODef.
        assertTrue(table.getTransferHandler().importData(table, new StringSelection("(subgroup)(" + lamp.getId().getValue() + ")()")));
        assertTrue(eib.getVLinks(send, lamp.getId(), "").hasNext());

        // The variable is added after the first drop, so the second drop shows that entities added
        // to the project later can also be linked.
        Namespace vars = new Namespace("Vars", "");
        eib.addNamespace(vars);
        Variable scene = new Variable("Scene", "");
        vars.addVariable(scene);
        // This importData result is not asserted; the link and the row count below are checked
        // instead.
        table.getTransferHandler().importData(table, new StringSelection("(variable)(" + scene.getId().getValue() + ")()"));
        assertTrue(eib.getVLinks(send, scene.getId(), "").hasNext());
        assertEquals(2, table.getRowCount()); // the sub group's row and the variable's
    }

    @Test(timeout = 60000)
    public void aVariableDroppedWhileNoProjectIsMainIsLinked() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // With no main project, the drop must still resolve the id against the project given
        // through setProject.
        OpenProjects.getDefault().setMainProject(null);
        com.welrator.eib.Project eib = new com.welrator.eib.Project("demo");
        EibVirtualDevice.IODef send = ((EibVirtualDevice) eib.newUIComponent(ButOnOff.class)).getIODef("onoff.out");
        Namespace vars = new Namespace("Vars", "");
        eib.addNamespace(vars);
        Variable scene = new Variable("Scene", "");
        vars.addVariable(scene);

        EibLinksPanel panel = new EibLinksPanel();
        panel.setProject(eib);
        panel.setIODef(send);
        JTable table = (JTable) ((JScrollPane) panel.getComponent(1)).getViewport().getView(); // the links table
        table.getTransferHandler().importData(table, new StringSelection("(variable)(" + scene.getId().getValue() + ")()"));
        assertTrue(eib.getVLinks(send, scene.getId(), "").hasNext());
        // Only the variable's link exists here, so the table has one row.
        assertEquals(1, table.getRowCount());
    }
}
